/*
 * Lets the user build a list of recipients and send one text to all of them. The recipient list is
 * a static field that onResume points at the application's filtered list. Numbers typed here,
 * contacts picked in PhoneBookActivity and row deletions all change that one list, and the adapter
 * is refreshed after each change. Sending passes the list and text to SendMessage, then
 * dynamicRemove drops one row per second through the handler until a done toast shows.
 */
package com.ralrovex.smartmessage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.clevermessage.R;
import com.ralrovex.custom_entity.PersonAttribute;
import com.ralrovex.handle.PhoneNuHandle;
import com.ralrovex.handle.SendMessage;

import java.util.ArrayList;

public class MsgMultipleSendActivity extends Activity {

	private ImageButton toPhoneBookBtn, addNumBtn; // 去通讯录,增加号码
	private EditText editNewNum, msgEditbox; // 新的电话号码,短信内容输入框
	private ListView targetList; // 群发目标联系人列表
	/**
	 * Static, so every instance shares it. After onResume it is the application's own list, so
	 * adds and removes here change that shared list too.
	 */
	private static ArrayList<PersonAttribute> targetListData;
	private Button sendMsgBtn, titleReturnBtn, titleSaveBtn, toMsgLibBtn; // 发送消息，返回按钮,标题保存按钮,去短信库
	private static CustomAdapter myAdapter;
	private TextView titleText;// 标题。
	/**
	 * Created in onCreate on the main thread, so it is bound to the main looper and handleMessage
	 * may touch the list and adapter.
	 */
	DynamicRemoveHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_multi_send_view);
		sendMsgBtn = (Button) findViewById(R.id.sendMsgBtn);
		editNewNum = (EditText) findViewById(R.id.newNumEditbox);
		targetListData = new ArrayList<PersonAttribute>();
		titleReturnBtn = (Button) findViewById(R.id.title_returnBtn);
		titleText = (TextView) findViewById(R.id.title_text);
		msgEditbox = (EditText) findViewById(R.id.editMsgContentBox);
		titleSaveBtn = (Button) findViewById(R.id.title_saveBtn);
		toMsgLibBtn = (Button) findViewById(R.id.toLibBtn);
		addNumBtn = (ImageButton) findViewById(R.id.addNumBtn);
		toPhoneBookBtn = (ImageButton) findViewById(R.id.addNameBtn);
		myHandler = new DynamicRemoveHandler();
		targetList = (ListView) findViewById(R.id.targetList);
		// The adapter holds no copy and reads targetListData on each call, so reassigning the
		// field in onResume only needs notifyDataSetChanged.
		myAdapter = new CustomAdapter();
		targetList.setAdapter(myAdapter);
		Intent receiveIntent = getIntent();
		if (receiveIntent.getStringExtra("msgContent") != null) {
			msgEditbox.setText(receiveIntent.getStringExtra("msgContent"));
		}
		titleText.setText("短信群发");
		titleSaveBtn.setVisibility(View.INVISIBLE);
		toMsgLibBtn.setOnClickListener(new BtnClickListener());
		sendMsgBtn.setOnClickListener(new BtnClickListener());
		toPhoneBookBtn.setOnClickListener(new BtnClickListener());
		addNumBtn.setOnClickListener(new BtnClickListener());
		titleReturnBtn.setOnClickListener(new BtnClickListener());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so that a selection saved by PhoneBookActivity, which replaces
		// the application's filtered list, appears here.
		targetListData = ((MyApplocation) getApplication()).getFiltData();
		myAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// onCreate does not run again for a reused instance, so new text arrives here; an intent
		// without msgContent leaves the box as it is.
		if (intent.getStringExtra("msgContent") != null) {
			msgEditbox.setText(intent.getStringExtra("msgContent"));
		}

	}

	/**
	 * Starts a thread that posts size + 1 messages, one per second, and each makes the handler
	 * remove the head row. With 3 recipients it posts 4 messages over about 4 seconds: three
	 * removals, then the done toast. The count is fixed when the thread starts.
	 */
	public void dynamicRemove() {
		Thread rmThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int times = targetListData.size() + 1;
					for (int i = 0; i < times; i++) {
						Thread.sleep(1000);
						Message msg = new Message();
						msg.what = 1;
						myHandler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag that the exception cleared; the loop ends, so no
					// more removals are posted.
					Thread.currentThread().interrupt();
				}
			}
		});
		rmThread.start();

	}

	// ListView适配器
	class CustomAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return targetListData.size();
		}

		public void addItem(PersonAttribute item) {
			targetListData.add(item);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return targetListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder = null;
			// A row is inflated and its views cached in a ViewHolder only when convertView is
			// null; recycled rows reuse the cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.black_white_list_item, null);
				holder.usrName = (TextView) convertView
						.findViewById(R.id.usr_name);
				holder.usrNumber = (TextView) convertView
						.findViewById(R.id.usr_number);
				holder.deleteBtn = (Button) convertView
						.findViewById(R.id.deleteBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listener and position tag are set on every bind because a recycled row may now show
			// a different position.
			holder.deleteBtn.setOnClickListener(new DeleteListener());
			holder.deleteBtn.setTag(Integer.valueOf(position)); // 将position保存在控件的tag中
			String name = targetListData.get(position).getUsrName();
			holder.usrName.setText(name);
			holder.usrNumber.setText(targetListData.get(position)
					.getPhoneNumber());
			return convertView;
		}

		class DeleteListener implements View.OnClickListener {
			@Override
			public void onClick(View clickBtn) {
				// intValue() selects remove(int index); passing the Integer would call
				// remove(Object) and match nothing.
				Integer tag = (Integer) clickBtn.getTag();
				targetListData.remove(tag.intValue());
				notifyDataSetChanged();
			}
		}
	}

	// ListView内部类优化
	class ViewHolder {
		private TextView usrName, usrNumber;
		private Button deleteBtn;
	}

	// 内部事件处理类
	class BtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View clickBtn) {
			int id = clickBtn.getId();
			switch (id) {

			case R.id.title_returnBtn:
				finish();
				break;
			case R.id.addNameBtn:
				Intent toPhoneBookIntent = new Intent(
						MsgMultipleSendActivity.this, PhoneBookActivity.class);
				toPhoneBookIntent.putExtra("form_MsgMultipleSendActivity", true);
				startActivity(toPhoneBookIntent);
				break;
			case R.id.addNumBtn:

				String str = editNewNum.getText().toString();
				PersonAttribute personAttr = new PersonAttribute();
				personAttr.setPhoneNumber(str);
				personAttr.setUsrName("测试对方称呼");
				PhoneNuHandle checkIllegal = new PhoneNuHandle();
				// Empty or rejected input only gets a toast; a valid number is added with a fixed
				// placeholder name, and the box is cleared either way.
				if (str.equals("") || !checkIllegal.isMobileNum(str)) {
					Toast.makeText(getApplicationContext(), "号码不对，请重新输入！",
							Toast.LENGTH_SHORT).show();
				} else {
					myAdapter.addItem(personAttr);
				}
				editNewNum.setText("");
				break;
			case R.id.toLibBtn:
				Intent intent = new Intent(MsgMultipleSendActivity.this,
						FestivalLibs.class);
				intent.putExtra("form_MsgMultipleSendActivity", true);
				startActivity(intent);
				break;
			case R.id.sendMsgBtn:
				// Needs at least one recipient and non-empty text, with a toast for each failure;
				// on success the text box is cleared and the rows start being removed.
				if (targetListData.size() > 0) {
					if (!msgEditbox.getText().toString().equals("")) {
						SendMessage sentTask = new SendMessage(
								MsgMultipleSendActivity.this, targetListData,
								msgEditbox.getText().toString());
						sentTask.sendMsg();
						msgEditbox.setText("");
						dynamicRemove();
					} else {
						Toast.makeText(MsgMultipleSendActivity.this, "请添加短信内容",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MsgMultipleSendActivity.this, "请添加目标联系人",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Only what == 1 is handled: each tick removes row 0 while rows remain, and a tick that finds
	 * the list empty shows the done toast.
	 */
	@SuppressLint("HandlerLeak") class DynamicRemoveHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (targetListData.size() > 0) {
					targetListData.remove(0);
					myAdapter.notifyDataSetChanged();
				} else if (targetListData.size() == 0) {
					Toast.makeText(MsgMultipleSendActivity.this, "全部发送完毕",
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}

	}

}
