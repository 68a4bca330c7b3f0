/*
 * Receives messages whose obj is a MessageItem and looks for the sender's number among the persons
 * DatabaseManager returns. For each matching person whose state is 0, it sends that person one
 * text picked at random from queryDetailContent(16, …) and then calls updateWhite_list with the
 * sender's number.
 */
package com.ralrovex.smartmessage.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrovex.custom_entity.PersonAttribute;
import com.ralrovex.handle.DatabaseManager;
import com.ralrovex.handle.SendMessage;

import java.util.ArrayList;

public class SMSHandler extends Handler {

	private Context mContext;
	
	public SMSHandler(Context context){
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {

		MessageItem message = (MessageItem)msg.obj;
		DatabaseManager mManager = new DatabaseManager(mContext);
		if(mManager.query()!=null){
			for(PersonAttribute person:mManager.query()){
				if(person.getPhoneNumber().equals(message.getPhone())){
					if(person.getState()==0){
						ArrayList<String> contents = mManager.queryDetailContent(16, mContext);
						// Math.random() lies in [0,1), so with 5 stored contents the index is 0 to
						// 4.
						int randomNum=(int)(Math.random()*contents.size());
						String messageContent= contents.get(randomNum);
						ArrayList<PersonAttribute> list=new ArrayList<PersonAttribute>();
						list.add(person);
						SendMessage sendmessage =new SendMessage(mContext,list, messageContent);
						sendmessage.sendMsg();
						mManager.updateWhite_list(message.getPhone());
					}
				}
			}
		}
	}
}
