package com.ralrovex.custom_entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgEntity implements Parcelable {
	
	private String usrID;
	private String usrName;
	private int type;
	private String msgContent;
	private String date;
	
	public MsgEntity() {
		super();
	}
	/**
	 * This constructor sets only usrID and msgContent. usrName and date stay null, and type stays
	 * 0, until their setters run; the no-argument constructor leaves every field unset.
	 */
	public MsgEntity(String userId,String descr) {
		this.usrID = userId;
		this.msgContent = descr;
	}
	public void setUserID(String usrid) {
		this.usrID = usrid;
	}
	public String getUserID() {
		return usrID;
	}
	public void setUsrName(String usrName) {
		this.usrName = usrName;
	}
	public String getUsrName() {
		return usrName;
	}
	public void setType(int mstyp) {
		this.type = mstyp;
	}
	public int getType() {
		return type;
	}
	public void setMsgContent(String msg) {
		this.msgContent = msg;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public int describeContents() {
		return 1;
	}

	public void writeToParcel(Parcel dest, int flags) {
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
