package com.ralrovex.smartmessage.service;

import android.net.Uri;

/**
 * Holds the content URI of the system SMS provider as one shared constant.
 */
public class SMSConstant {
	/** 短信内容提供者的地址 */
	public static final Uri CONTENT_URI = Uri.parse("content://sms");
}
