/*
 * Bundles the fields of one SMS, all set once at construction. Only the phone number can be read
 * from outside; the other values are stored but have no getter here.
 */
package com.ralrovex.smartmessage.service;

/**
 * 一条短信的信息，由SMSObserver交给SMSHandler
 */
public class MessageItem {
	private int id;
	private int type;
	private int protocol;
	private long date;
	private String phone;
	private String name;
	private String body;

	public MessageItem(int id, int type, int protocol, long date,
			String phone, String name, String body) {
		this.id = id;
		this.type = type;
		this.protocol = protocol;
		this.date = date;
		this.phone = phone;
		this.name = name;
		this.body = body;
	}

	public String getPhone() {
		return phone;
	}
}
