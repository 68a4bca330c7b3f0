/*
 * Shows the message thread with one phone number and sends new messages to it. The starting intent
 * gives the display name and number, plus optional text to pre-fill; the thread is loaded from
 * DatabaseManager by that number and shown through DialogAdapter. Sending passes the typed text to
 * SendMessage and appends an entry to the adapter at once. Another button opens FestivalLibs, and
 * scrolling or touching empty space hides the soft keyboard.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.clevermessage.R;
import com.ralrovex.custom_entity.MsgEntity;
import com.ralrovex.custom_entity.PersonAttribute;
import com.ralrovex.data_source.DialogAdapter;
import com.ralrovex.handle.DatabaseManager;
import com.ralrovex.handle.MsgBodyEncapsulation;
import com.ralrovex.handle.SendMessage;

import java.util.ArrayList;

public class DialogActivity extends Activity {
	private ListView listView;
	private Button sendMsgBtn, toMsgLibBtn;
	private Button titleReturnBtn, titleSaveBtn;
	private TextView titleText;
	private EditText msgEditBox;
	private ArrayList<MsgEntity> detailList;
	private DialogAdapter myAdapter;
	private String targetNumber;
	private DatabaseManager dbManager;
	private Intent receiveIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view);
		
		sendMsgBtn = (Button)findViewById(R.id.sendMsgBtn);
		toMsgLibBtn = (Button)findViewById(R.id.toLibBtn);
		listView = (ListView)findViewById(R.id.dialog_list);
		msgEditBox = (EditText)findViewById(R.id.editMsgContentBox);
		msgEditBox.setHint("请输入内容， 发送");
		titleReturnBtn = (Button)findViewById(R.id.title_returnBtn);
		titleSaveBtn = (Button)findViewById(R.id.title_saveBtn);
		titleText = (TextView)findViewById(R.id.title_text);
		dbManager = new DatabaseManager(this);
		titleSaveBtn.setVisibility(View.INVISIBLE);
		
		receiveIntent = getIntent();
		// DialogInfo must be a string list holding the display name at index 0 and the number at
		// index 1; a shorter list throws here.
		targetNumber = receiveIntent.getStringArrayListExtra("DialogInfo").get(1);
		titleText.setText(receiveIntent.getStringArrayListExtra("DialogInfo").get(0));
		if(receiveIntent.getStringExtra("msgContent") != null){
			msgEditBox.setText(receiveIntent.getStringExtra("msgContent"));
		}
	
		// This has to follow reading targetNumber and creating dbManager, since loadDialogContent
		// uses both.
		detailList = loadDialogContent();
		myAdapter = new DialogAdapter(this, detailList);
		listView.setAdapter(myAdapter);
		
		toMsgLibBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogActivity.this, FestivalLibs.class);
				intent.putExtra("form_DialogActivity", true);
				startActivity(intent);
				
			}
		});
		
		sendMsgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty text only brings up a toast; text of just spaces is not empty and is sent.
				if(!msgEditBox.getText().toString().equals("")){
					MsgBodyEncapsulation convertMsg = new MsgBodyEncapsulation(DialogActivity.this);
					MsgEntity newContent = new MsgEntity();
					// The list entry shows the text after MsgBodyEncapsulation, while SendMessage
					// below gets the raw typed text, so what is shown may differ from what is
					// sent.
					newContent.setMsgContent(convertMsg.encapsulationMsg(" ", msgEditBox.getText().toString()));
					// 4 marks a sent message
					newContent.setType(4);
					// The one recipient is wrapped in a list, built from targetNumber and the name
					// shown in the title.
					ArrayList<PersonAttribute> targetPersonInfoList = new ArrayList<PersonAttribute>();
					PersonAttribute personInfo = new PersonAttribute();
					personInfo.setPhoneNumber(targetNumber);
					personInfo.setUsrName(titleText.getText().toString());
					targetPersonInfoList.add(personInfo);
					SendMessage sentTask = new SendMessage(DialogActivity.this, targetPersonInfoList, msgEditBox.getText().toString());
					sentTask.sendMsg();
					// The box is cleared only after its text has been read for both the entry and
					// SendMessage.
					msgEditBox.setText("");
					myAdapter.addItem(newContent);
				}
				else{
					Toast.makeText(DialogActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		titleReturnBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
    	
    	listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Any change of scroll state, including a return to idle, hides the keyboard.
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(DialogActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		updateCache();
	}
	
	public void updateCache(){
		
	}
	
	/**
	 * Activity.onTouchEvent runs only for touches no view consumed, so tapping empty space hides
	 * the keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}
	
	private ArrayList<MsgEntity> loadDialogContent(){
		return dbManager.getDialogContent(targetNumber);
	}

	/**
	 * When a running instance gets a new intent, only msgContent is applied; the number, title and
	 * loaded thread stay, and getIntent still returns the first intent.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		receiveIntent = intent;
		if(receiveIntent.getStringExtra("msgContent") != null){
			msgEditBox.setText(receiveIntent.getStringExtra("msgContent"));
		}
		
	}
	
}
