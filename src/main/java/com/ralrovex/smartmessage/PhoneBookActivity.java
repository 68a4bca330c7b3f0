/*
 * Shows the application's stored contacts as a lettered list and lets the user tick contacts to
 * hand back to the screen that opened it. Each stored contact becomes a Content row keyed by its
 * first pinyin letter, and NameAdapter keeps the tick state. Every tap or select-all copies the
 * adapter's ticked contacts into contactFilt and updates the save label. The opening intent's flag
 * decides where a save goes: into the application's filtered list for MsgMultipleSendActivity, or
 * its white list plus a database insert for BlackAndWhiteActivity.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.clevermessage.R;
import com.ralrovex.custom_entity.Content;
import com.ralrovex.custom_entity.PersonAttribute;
import com.ralrovex.data_source.NameAdapter;
import com.ralrovex.handle.DatabaseManager;
import com.ralrovex.handle.PinyinLetterHelper;

import java.util.ArrayList;
import java.util.List;

public class PhoneBookActivity extends Activity {
	// 状态:勾选和未勾选
	public static final Boolean CHECKED = true;
	public static final Boolean UNCHECK = false;

	private Button saveBtn, titleReturnBtn, titleSaveBtn, allCheckBtn; // 保存按钮，返回主界面，标题保存按钮,全部选择
	private ListView phoneBookList; // 联系人列表视图
	public NameAdapter nameAdapter; // 自己的数据适配器
	private SideBar sideBar;
	private TextView mDialogView;
	private TextView titleText;// 标题。
	private MyApplocation application;//全局变量
	/**
	 * Stays null if no intent carried either flag, and then saving does nothing.
	 */
	private Class<?> returnTarget;
	ArrayList<PersonAttribute> result;// 从全局变量获取的数据
	private ArrayList<PersonAttribute> contactFilt; // 选中的结果
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams lp; // 悬浮字母视图的布局参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_list);
		application = (MyApplocation) getApplication();
		titleReturnBtn = (Button) findViewById(R.id.title_returnBtn);
		titleSaveBtn = (Button) findViewById(R.id.title_saveBtn);
		titleText = (TextView) findViewById(R.id.title_text);
		phoneBookList = (ListView) findViewById(R.id.phonebook_list);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		allCheckBtn = (Button) findViewById(R.id.selectAll);
        sideBar = (SideBar) findViewById(R.id.sideBar);  
        mDialogView = (TextView) LayoutInflater.from(this).inflate(R.layout.phonebook_list_center_position, null); 
		titleSaveBtn.setVisibility(View.INVISIBLE);
		titleText.setText("通讯录");
		allCheckBtn.setTag(UNCHECK);
		Intent intent = getIntent();
		if (intent.getBooleanExtra("form_MsgMultipleSendActivity", false)) {
			returnTarget = MsgMultipleSendActivity.class;
		} else if (intent.getBooleanExtra("form_BlackAndWhiteActivity", false)) {
			returnTarget = BlackAndWhiteActivity.class;
		}
		mDialogView.setVisibility(View.INVISIBLE);  
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        // Not focusable or touchable, so the floating letter never takes keys or taps from the
        // list beneath it.
        lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_APPLICATION,  
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSLUCENT);  
        // Added in onResume and removed in onPause. The getParent check there stops a second
        // removal from throwing.
        sideBar.setTextView(mDialogView); 

		
		phoneBookList.setEnabled(true);
		// The application's own list, not a copy; it is only read here.
		result = application.getPhonebookListData();// 获取的联系人列表结果
		contactFilt = new ArrayList<PersonAttribute>();
		
		List<Content> list = new ArrayList<Content>();
		getDataIntoList(list);

		nameAdapter = new NameAdapter(this, list);
		phoneBookList.setAdapter(nameAdapter);
		phoneBookList.setOnItemClickListener(new ListItemClickListener());
		sideBar.setListView(phoneBookList);

		// 保存按钮事件侦听机制
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is saved until at least one contact is ticked.
				if (contactFilt.size() == 0) {
					Toast.makeText(PhoneBookActivity.this, "您还没选择需要添加的联系人",
							Toast.LENGTH_SHORT).show();
				} else {
					if (returnTarget != null) {
						if (returnTarget.equals(MsgMultipleSendActivity.class)) {
							application.setFiltData(contactFilt);
						} else if (returnTarget
								.equals(BlackAndWhiteActivity.class)) {
							application.setWhiteListData(contactFilt);
							// The database insert runs on its own thread, and it reads contactFilt
							// when it runs, not when it is started.
							Thread newThread = new Thread(new Runnable() {
								@Override
								public void run() {
									DatabaseManager dbManager = new DatabaseManager(PhoneBookActivity.this);									
									dbManager.insertContent(contactFilt);
								}
							});
							newThread.start();
						}
						// Opens the target screen with a new intent instead of returning a result,
						// then closes this one.
						Intent intent = new Intent(PhoneBookActivity.this,
								returnTarget);
						startActivity(intent);
						finish();
					}
				}
			}
		});

		// 返回按钮事件侦听机制
		titleReturnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 全部选择按钮事件侦听机制
		allCheckBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button's tag holds the select-all state and flips on each click; the label
				// names the opposite action.
				if ((Boolean) view.getTag()) {// 已经全选状态
					allCheckBtn.setText("全部选择");
					nameAdapter.repealCheck();
					view.setTag(UNCHECK);
				} else {
					allCheckBtn.setText("撤销全选");
					nameAdapter.allCheck();
					view.setTag(CHECKED);
				}
				// Read again after each change because the adapter owns the tick state; the size
				// keeps the save label current.
				contactFilt=nameAdapter.getFiltedContact();
				saveBtnShow(contactFilt.size()); 
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance picks up its return target here; an intent with neither flag keeps the
		// previous target.
		if (intent.getBooleanExtra("form_MsgMultipleSendActivity", false)) {
			returnTarget = MsgMultipleSendActivity.class;
		} else if (intent.getBooleanExtra("form_BlackAndWhiteActivity", false)) {
			returnTarget = BlackAndWhiteActivity.class;
		}
	}

	/* 样本字符显示数据内容 */
	public void getDataIntoList(List<Content> list) {
		// Adds one Content per stored contact, in stored order; an empty store leaves the list
		// empty.
		if (result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				String letter = PinyinLetterHelper.getPinyinFirstLetter(result
						.get(i).getUsrName());
				list.add(new Content(letter, result.get(i).getUsrName(), result
						.get(i).getPhoneNumber()));
			}
		} else
			return;
	}

	// ListView单击事件
	class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Hands the tapped position to the adapter, then reads back the ticked contacts and
			// their count.
			nameAdapter.setIsSelected(position);
			contactFilt=nameAdapter.getFiltedContact();
			saveBtnShow(contactFilt.size());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次恢复时重新添加onPause中移除的悬浮视图
		mWindowManager.addView(mDialogView, lp);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 已移除时不再移除
		if (mDialogView.getParent() != null) {
			mWindowManager.removeView(mDialogView);
		}
	}

	/**
	 * For example, 3 ticked contacts give the label 保存（3）, and 0 gives the plain 保存.
	 */
	private void saveBtnShow(int size) {
		if (size > 0) {
			saveBtn.setText("保存（" + size + "）");
		} else if (size == 0) {
			saveBtn.setText("保存");
		}
	}

	
}
