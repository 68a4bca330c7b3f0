/*
 * Watches the SMS provider at SMSConstant.CONTENT_URI and, on each change, reads one row of
 * received or sent messages. When that row is a received message (type 1, protocol 0) whose body
 * contains one of a fixed keyword list, it looks up the sender's contact name. It then posts a
 * MessageItem as msg.obj to the handler given at construction, which SMSHandler reads. That same
 * handler goes to the ContentObserver constructor, so it also runs onChange.
 */
package com.ralrovex.smartmessage.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

public class SMSObserver extends ContentObserver {

	/** 最大的短信ID */
	private static final int MAX_ID = 0;

	/**
	 * The order of these columns fixes the COLUMN_INDEX constants below; protocol sits at 7
	 * because thread_id and read come before it.
	 */
	private static final String[] PROJECTION = new String[] {
			"_id", "type",
			"address", "body",
			"date", "thread_id",
			"read", "protocol" };

	/** 选择条件：_id大于最大id 并且 type = 1或type = 2 */
	private static final String SELECTION = "_id > %s and (type=1 or type=2)";

	/** 列索引：ID */
	private static final int COLUMN_INDEX_ID = 0;

	/** 列索引：短信类型（1表示收到的信息，2表示发出的信息，3表示草稿箱） */
	private static final int COLUMN_INDEX_TYPE = 1;

	/**
	 * Column index of the address, the other party's phone number.
	 */
	private static final int COLUMN_INDEX_PHONE = 2;

	/** 列索引：短信正文 */
	private static final int COLUMN_INDEX_BODY = 3;

	/** 列索引：短信日期 */
	private static final int COLUMN_INDEX_DATE = 4;

	/** 列索引：通信协议 */
	private static final int COLUMN_INDEX_PROTOCOL = 7;

	private ContentResolver mResolver;
	private Handler mHandler;

	private String sms_body; // 短信正文
	private String sms_phone; // 短信手机号
	
	private Context context;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            the context used to look up contacts
	 * @param resolver
	 *            the content resolver to use
	 * @param handler
	 *            the handler to run {@link #onChange} on and to receive
	 *            matched messages
	 */
	public SMSObserver(Context context,ContentResolver resolver, Handler handler) {
		super(handler);
		mResolver = resolver;
		mHandler = handler;
		this.context = context;

	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor;
		 // With MAX_ID 0 the selection becomes "_id > 0 and (type=1 or type=2)", so received and
		 // sent rows match, and only the first row the cursor returns is examined.
		 cursor = mResolver.query(SMSConstant.CONTENT_URI, PROJECTION,
				String.format(SELECTION, MAX_ID), null, null);
		
		final String keyWords[] = { "圣诞", "圣诞快乐","平安夜","Christmas","christmas" };
		// 判断Cursor是否为空
		if (cursor != null) {
			if (cursor.moveToNext()) {
				// 获取短信相关信息
				int id = cursor.getInt(COLUMN_INDEX_ID);
				int type = cursor.getInt(COLUMN_INDEX_TYPE);
				int protocol = cursor.getInt(COLUMN_INDEX_PROTOCOL);
				long date = cursor.getLong(COLUMN_INDEX_DATE);
				sms_phone = cursor.getString(COLUMN_INDEX_PHONE);
				sms_body = cursor.getString(COLUMN_INDEX_BODY);
				// The break stops at the first keyword found, so a body holding several keywords
				// still posts one message.
				for (String key : keyWords) {
					if (type == 1 && protocol == 0 && sms_body != null && sms_body.contains(key)){// 收到的普通短信且内容包含关键字
						String name = getContactNameFromPhoneNum(context ,sms_phone);
						MessageItem message = new MessageItem(id, type, protocol, date, 
								sms_phone, name, sms_body);
						Message msg = new Message();
						msg.obj = message;
						mHandler.sendMessage(msg);
						break;
					}
				}
			}
			cursor.close();
		}
	}
	
	
	/**
	 * 通过电话号码获取联系人
	 * 
	 * @param context
	 * @param inputNum
	 * @return
	 */
	public String getContactNameFromPhoneNum(Context context,String inputNum) {
		
		// Removes the first three characters whenever "+86" appears, e.g. "+86123" becomes "123"
		// before the contacts lookup.
		if(inputNum.contains("+86")){
			inputNum=inputNum.substring(3, inputNum.length());
		}
		ContentResolver cr = context.getContentResolver();
		Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
				new String[] { inputNum }, null);

		String contactName;
		// if contact does not exist, then inputNum is the contactName
		if (pCur.moveToFirst()) {

			// Only the display name of the first matching contact row is used.
			contactName = pCur
					.getString(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			Log.d("dk", "contactName = " + contactName);
		} else {
			contactName = inputNum;
		}
	
		pCur.close();
		return contactName;
	}

}
