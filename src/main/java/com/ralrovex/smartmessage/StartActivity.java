/*
 * Main screen that starts SMS watching and fills the application's shared caches. onCreate
 * registers an SMSObserver on SMSConstant.CONTENT_URI and onDestroy unregisters it, so the
 * observer lives as long as this activity. It then starts up to three AsyncTasks, each only when
 * its MyApplocation cache is empty: address-book contacts, the saved white list and the reply
 * history. Each task loads its data off the main thread and hands it to the application in
 * onPostExecute. The start button records the reply state through DatabaseManager.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.clevermessage.R;
import com.ralrovex.custom_entity.MsgEntity;
import com.ralrovex.custom_entity.PersonAttribute;
import com.ralrovex.handle.DatabaseManager;
import com.ralrovex.smartmessage.service.SMSConstant;
import com.ralrovex.smartmessage.service.SMSHandler;
import com.ralrovex.smartmessage.service.SMSObserver;

import java.util.ArrayList;

/**
 * 服务启动界面
 */
public class StartActivity extends Activity {
	private LinearLayout startBtn;
	private Button returnBtn;
	private Button setupBtn;
	private TextView titleText;
	private MyApplocation myApplication;

	private SMSObserver observer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		ContentResolver resolver = getContentResolver();
		observer = new SMSObserver(this, resolver, new SMSHandler(this));
		// Passing true also reports changes to URIs below CONTENT_URI.
		resolver.registerContentObserver(SMSConstant.CONTENT_URI,
				true, observer);

		startBtn = (LinearLayout) findViewById(R.id.startBtn);
		setupBtn = (Button) findViewById(R.id.title_saveBtn);
		returnBtn = (Button) findViewById(R.id.title_returnBtn);
		titleText = (TextView) findViewById(R.id.title_text);
		myApplication = (MyApplocation) getApplication();

		returnBtn.setVisibility(View.INVISIBLE);
		setupBtn.setText("设置");
		titleText.setText("聪信回复助手");

		setupBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartActivity.this,
						SetupActivity.class);
				startActivity(intent);
			}
		});

		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(StartActivity.this, "短信监听已启用",
						Toast.LENGTH_SHORT).show();
				DatabaseManager dbManager = new DatabaseManager(
						getApplicationContext());
				// Each tap creates a new DatabaseManager on the application context and calls
				// setReplyState again.
				dbManager.setReplyState();
			}
		});

		/** 读取通讯录用于自动回复白名单功能 */
		if (myApplication.getPhonebookListData().isEmpty()) {
			ReadContactsTask myTask = new ReadContactsTask();
			myTask.execute("");
		}
		/** 获取上次保存的白名单 */
		if (myApplication.getWhiteListData().isEmpty()) {
			GetWhiteList getWhiteListTask = new GetWhiteList();
			getWhiteListTask.execute();
		}
		/** 获取历史记录 */
		if (myApplication.getHistoryData().isEmpty()) {
			GetHistoryRecord getHistoryRecord = new GetHistoryRecord();
			getHistoryRecord.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 界面销毁时注销短信监听，重建的界面会注册新的监听
		getContentResolver().unregisterContentObserver(observer);
	}

	class GetHistoryRecord extends
			AsyncTask<String, Integer, ArrayList<MsgEntity>> {
		DatabaseManager dbManager;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The DatabaseManager is built on the main thread in onPreExecute and then used from
			// doInBackground.
			dbManager = new DatabaseManager(StartActivity.this);
		}

		@Override
		protected ArrayList<MsgEntity> doInBackground(String... params) {
			ArrayList<MsgEntity> recordList = new ArrayList<MsgEntity>();
			// getReplyRecord is called twice, once to test for null and once for the value. A null
			// result keeps the empty list, so onPostExecute can call isEmpty safely.
			if (dbManager.getReplyRecord() != null) {
				recordList = dbManager.getReplyRecord();
			}
			return recordList;
		}

		@Override
		protected void onPostExecute(ArrayList<MsgEntity> historyData) {
			super.onPostExecute(historyData);
			// Empty results are not stored, so the application's history keeps its earlier
			// contents.
			if (!historyData.isEmpty()) {
				myApplication.setHistoryData(historyData);
			}
		}

	}

	class GetWhiteList extends
			AsyncTask<String, Integer, ArrayList<PersonAttribute>> {
		DatabaseManager dbManager;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dbManager = new DatabaseManager(StartActivity.this);
		}

		@Override
		protected ArrayList<PersonAttribute> doInBackground(String... params) {
			ArrayList<PersonAttribute> returnList = new ArrayList<PersonAttribute>();
			// Uses the same null handling as GetHistoryRecord: a null from query() becomes an
			// empty list.
			if (dbManager.query() != null) {
				returnList = dbManager.query();
			}
			return returnList;
		}

		@Override
		protected void onPostExecute(ArrayList<PersonAttribute> whiteList) {
			super.onPostExecute(whiteList);
			if (!whiteList.isEmpty()) {
				myApplication.setWhiteListData(whiteList);
			}
		}
	}

	@SuppressWarnings("deprecation")
	class ReadContactsTask extends
			AsyncTask<String, Integer, ArrayList<PersonAttribute>> {
		ContentResolver cr;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cr = StartActivity.this.getContentResolver();
		}

		@Override
		protected ArrayList<PersonAttribute> doInBackground(String... params) {
			// Contacts are read sorted by "sort_key". For each contact whose HAS_PHONE_NUMBER is
			// above zero, a second query fetches its phone rows by CONTACT_ID.
			Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
					"sort_key asc");
			ArrayList<PersonAttribute> contactList = new ArrayList<PersonAttribute>();

			if (cursor.getCount() > 0) {// 返回多条联系人记录，下面遍历每一条记录，取出其中的电话号码
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID)); // 返回联系人ID
					String name = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					int flag = cursor
							.getInt(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					if (flag > 0) {
						Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id },
								null);
						while (pCur.moveToNext()) {
							// 每个号码一条独立记录
							PersonAttribute personAttr = new PersonAttribute();
							String phoneNumber = pCur
									.getString(pCur
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
									.replaceAll("\\s*", "");
							personAttr.setUsrName(name);
							personAttr.setPhoneNumber(phoneNumber);
							contactList.add(personAttr);
						}
						// Each phone cursor is closed once its rows are read, before the next
						// contact is handled.
						pCur.close();
					}
				}
			}
			cursor.close();

			return contactList;
		}

		@Override
		protected void onPostExecute(ArrayList<PersonAttribute> result) {
			super.onPostExecute(result);
			// Unlike the other two tasks, this one stores the result even when it is empty.
			myApplication = (MyApplocation) getApplication();
			myApplication.setPhonebookListData(result);
		}

	}

}
