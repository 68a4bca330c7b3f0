/*
 * Sends one text to each contact in a list, first filling its placeholders through
 * MsgBodyEncapsulation with that contact's name. Messages over 70 characters go out as a multipart
 * SMS. After each send the message is logged through DatabaseManager as an outgoing entry, the
 * application's history list is reloaded from the reply record, and two seconds later a copy is
 * written to the system sent box.
 */
package com.ralrovex.handle;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;

import com.ralrovex.custom_entity.MsgEntity;
import com.ralrovex.custom_entity.PersonAttribute;
import com.ralrovex.smartmessage.MyApplocation;

import java.util.ArrayList;
import java.util.List;

public class SendMessage {
	/**
	 * Stored as the type column in msg_detail to mark a message this app sent.
	 */
	private final static int TO=4;
	private SmsManager smsManager;
	private MyApplocation application;
	private ArrayList<PersonAttribute> targetListData;//目标对象列表
	private DatabaseManager dbManager;
	private String msgContent;
	private Context ctx;
	public SendMessage(Context ctx,ArrayList<PersonAttribute> targetObject,String msgContent){
		this.ctx=ctx;
		this.msgContent=msgContent;
		targetListData=targetObject;
		application=(MyApplocation) this.ctx.getApplicationContext();
		dbManager=new DatabaseManager(ctx);
	}
	public void sendMsg(){
		
		smsManager=SmsManager.getDefault();
		Intent sentIntent=new Intent();
		PendingIntent sentPI=PendingIntent.getBroadcast(ctx, 0, sentIntent, 0);
		Intent deliverIntent=new Intent();
		PendingIntent deliverPI=PendingIntent.getBroadcast(ctx, 0, deliverIntent, 0);
		 
		MsgBodyEncapsulation msgHandler=new MsgBodyEncapsulation(ctx);
		
		 for(final PersonAttribute targetObject:targetListData){
			
			 String convertedMsgContent=msgHandler.encapsulationMsg(targetObject.getUsrName(), msgContent);//扩展发送内容
			 String targetNum=targetObject.getPhoneNumber();//对应的用户的电话号码
			 Log.d("test", "发送的电话号码是： "+targetNum);
			 // 70 characters is the single-segment SMS limit in the 16-bit encoding used for
			 // Chinese text; longer text is split by divideMessage and sent as linked parts.
			 if(convertedMsgContent.length()>70){
				 //对短信内容进行分割
				 List<String> contents=smsManager.divideMessage(convertedMsgContent);
				 
				 ArrayList<String> parts=new ArrayList<String>();
				 ArrayList<PendingIntent> sendIntents=new ArrayList<PendingIntent>();
				 ArrayList<PendingIntent> deliveryIntents=new ArrayList<PendingIntent>();
				 for(String sms:contents){
					 // One sent and one delivery PendingIntent is added per part so the three
					 // lists have the same length; with the same request code and Intent,
					 // getBroadcast returns matching PendingIntents each time.
					 PendingIntent sent=PendingIntent.getBroadcast(ctx, 0, sentIntent, 0);
					 PendingIntent deliver=PendingIntent.getBroadcast(ctx, 0, deliverIntent, 0);
					 parts.add(sms);
					 sendIntents.add(sent);
					 deliveryIntents.add(deliver);
				 }
				 smsManager.sendMultipartTextMessage(targetNum, null, parts, sendIntents, deliveryIntents);
			 }else{
				 smsManager.sendTextMessage(targetNum, null, convertedMsgContent, sentPI, deliverPI);
			 }
			 //更新数据库记录
			MsgEntity historyItem=new MsgEntity();
			historyItem.setMsgContent(convertedMsgContent);
			historyItem.setUsrName(targetObject.getUsrName());
			historyItem.setUserID(targetObject.getPhoneNumber());
			dbManager.addHistoryList(historyItem, TO);
			// History is reloaded after every contact, so the application's list follows each send
			// in turn.
			application.setHistoryData(dbManager.getReplyRecord());
			//把发送的短信写入数据库
			new Handler().postDelayed(new Runnable(){
				
				@Override
				public void run() {
					// Runs two seconds later on the thread that called sendMsg, which needs a
					// Looper for new Handler() to work; type 2 marks the row as sent in the system
					// SMS store, and date is the time of this insert.
					ContentValues values = new ContentValues();  
					values.put("date", System.currentTimeMillis());  
					values.put("read", 0);  
					values.put("type", 2);  
					values.put("address", targetObject.getPhoneNumber());  
					values.put("body",convertedMsgContent);  
					ctx.getContentResolver().insert(Uri.parse("content://sms/sent"), values); 
				}
				
			}, 2000);
			
		}
		
	}
}
