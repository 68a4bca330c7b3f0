/*
 * Shows the saved auto-reply records in a list and opens a conversation screen for a tapped
 * record. onCreate reads the records through DatabaseManager, binds them with ReplyRecordAdapter
 * and wires the title buttons. onResume then points listData at the application's history list,
 * and the adapter always reads whichever list listData holds when it draws. Tapping an item hands
 * that record's user name and user ID to DialogActivity.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovex.clevermessage.R;
import com.ralrovex.custom_entity.MsgEntity;
import com.ralrovex.handle.DatabaseManager;

import java.util.ArrayList;

/**
 * 回复记录
 */
public class ReplyHistoryActivity extends Activity {
	private Button titleReturnBtn, titleSaveBtn;
	private TextView titleText;
	private ListView historyList;
	private ReplyRecordAdapter myAdapter;
	private ArrayList<MsgEntity> listData;
	private MyApplocation application;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_record);
		
		historyList = (ListView) findViewById(R.id.reply_history_list);
		application = (MyApplocation) getApplication();
		titleReturnBtn = (Button) findViewById(R.id.title_returnBtn);
		titleSaveBtn = (Button) findViewById(R.id.title_saveBtn);
		titleText = (TextView) findViewById(R.id.title_text);
		
		titleSaveBtn.setText("清空");
		// The clear button gets a label but stays invisible, and an invisible view receives no
		// taps, so its handler below cannot fire while this holds.
		titleSaveBtn.setVisibility(View.INVISIBLE);
		titleText.setText("回复记录");

		DatabaseManager dbManager = new DatabaseManager(this);
		listData = dbManager.getReplyRecord(); //从数据库直接读取回复记录数据
		myAdapter = new ReplyRecordAdapter();
		historyList.setAdapter(myAdapter);
		
		historyList.setOnItemClickListener(new ItemClickListener());

		/** 按钮监听 */
		titleReturnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReplyHistoryActivity.this.finish();
			}
		});

		titleSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseManager dbManager = new DatabaseManager(ReplyHistoryActivity.this);
				
				/** 删除短信记录历史表 */
				dbManager.emptyTable("reply_record");
				/** 删除短信详细历史表 */
				dbManager.emptyTable("msg_detail");
				// Emptying the in-memory list and notifying the adapter removes every row on
				// screen without reading the database again.
				listData.clear();
				myAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on every start the adapter ends up reading
		// the application's history list rather than the list read from the database in onCreate.
		listData = application.getHistoryData();
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Holds the three TextViews of one row, so a recycled row can skip findViewById.
	 */
	class ViewHolder {
		private TextView usrName;
		private TextView msgContent;
		private TextView sendDate;
	}

	class ReplyRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			MsgEntity msg = listData.get(position);
			ViewHolder holder;
			
			// A null convertView means no row is free for reuse, so a new one is inflated and its
			// holder is stored as the tag. Otherwise the holder saved on the earlier inflation is
			// read back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.record_list_item, null);
				holder.usrName = (TextView) convertView.findViewById(R.id.usr_name);
				holder.msgContent = (TextView) convertView.findViewById(R.id.msg_content);
				holder.sendDate = (TextView) convertView.findViewById(R.id.history_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.usrName.setText(msg.getUsrName());
			holder.msgContent.setText(msg.getMsgContent());
			holder.sendDate.setText(msg.getDate());

			return convertView;
		}

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The extra is an ordered list with the user name at index 0 and the user ID at index
			// 1, so the receiver gets them by position.
			Intent intent = new Intent(ReplyHistoryActivity.this, DialogActivity.class);
			ArrayList<String> dialogInfo = new ArrayList<String>();
			dialogInfo.add(listData.get(position).getUsrName());
			dialogInfo.add(listData.get(position).getUserID());
			intent.putStringArrayListExtra("DialogInfo", dialogInfo);
			startActivity(intent);
		}
	}
}
