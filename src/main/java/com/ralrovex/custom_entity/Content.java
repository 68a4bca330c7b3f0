/*
 * Holds one row of the address-book list: the index letter, name and number, which are fixed at
 * construction, and a tick state that starts unticked and is the only value that can change later.
 */
package com.ralrovex.custom_entity;

/*
 * 通讯录列表项：拼音首字母、姓名、号码和勾选状态
 */
public class Content {
	private String letter;
	private String name;
	private String number;
	private boolean checkState = false;
	
	public Content(String letter, String name, String number) {
		this.letter = letter;
		this.name = name;
		this.number = number;
	}
	public String getLetter() {
		return letter;
	}
	public String getName() {
		return name;
	}
	public String getNumber() {
		return number;
	}
	public boolean getCheckState() {
		return checkState;
	}
	public void setCheckState(boolean checkState) {
		this.checkState = checkState;
	}
}
