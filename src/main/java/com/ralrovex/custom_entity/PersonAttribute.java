/*
 * Describes one contact as mutable fields. The name starts as an empty string, the number starts
 * as null, and the reply state starts at 0 because it is an int.
 */
package com.ralrovex.custom_entity;

/*
 * 联系人信息：姓名、号码和回复状态
 */
public class PersonAttribute {
	private String usrName = "";//联系人姓名，未知时为空串
	private String phoneNumber;//电话号码
	private int state;//回复状态：0未回复，1已回复
	
	public String getUsrName() {
		return usrName;
	}
	public void setUsrName(String usrName) {
		this.usrName = usrName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
}
