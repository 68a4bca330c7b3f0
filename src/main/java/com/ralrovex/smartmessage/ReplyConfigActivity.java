/*
 * Settings screen with one switch, randomConfig, stored in the default SharedPreferences. onCreate
 * reads the saved value, picks the checked or unchecked drawable, and keeps the state in the
 * button's tag. Each click flips the tag, the drawable and the preference together, then commits
 * and reports the result in a toast.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.clevermessage.R;

public class ReplyConfigActivity extends Activity {
	// 状态:勾选和未勾选
	public static final Boolean CHECKED = true;
	public static final Boolean UNCHECK = false;
	private Button titleReturnBtn, titleSaveBtn; // 标题左返回按钮,标题右保存按钮
	private TextView titleText;// 标题。
	private ImageButton randomConfigBtn;// 回复内容随机发送
	private SharedPreferences myPreferences;
	private SharedPreferences.Editor editor;// 声明编辑

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_config_view);
		titleReturnBtn = (Button) findViewById(R.id.title_returnBtn);
		titleSaveBtn = (Button) findViewById(R.id.title_saveBtn);
		titleText = (TextView) findViewById(R.id.title_text);
		titleSaveBtn.setVisibility(View.INVISIBLE);
		titleText.setText("回复设置");
		myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		randomConfigBtn = (ImageButton) findViewById(R.id.random_config_btn);
		// A missing key reads as false, so the switch starts unchecked on first run.
		if (myPreferences.getBoolean("randomConfig", UNCHECK)) {
			randomConfigBtn.setBackgroundResource(R.drawable.signature_checked);
		} else {
			randomConfigBtn.setBackgroundResource(R.drawable.signature_uncheck);
		}
		// Clicks read this tag, not the drawable, to learn the current state.
		randomConfigBtn
				.setTag(myPreferences.getBoolean("randomConfig", UNCHECK));
		// 回复内容随机发送控制启动
		randomConfigBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor = myPreferences.edit();
				// Autoboxing turns true and false into the cached Boolean.TRUE and Boolean.FALSE,
				// so the constants and the tag hold the same objects and == matches them.
				if ((Boolean) v.getTag() == CHECKED) {// 当前为随机发送，点击后取消随机发送
					v.setBackgroundResource(R.drawable.signature_uncheck);
					editor.putBoolean("randomConfig", UNCHECK);
					v.setTag(UNCHECK);
				} else if ((Boolean) v.getTag() == UNCHECK) {// 当前不随机发送，点击后开启随机发送
					v.setBackgroundResource(R.drawable.signature_checked);
					editor.putBoolean("randomConfig", CHECKED);
					v.setTag(CHECKED);
					
				}
				// commit() writes synchronously and returns whether the write succeeded, which
				// decides the toast.
				if (editor.commit()) {
					Toast.makeText(ReplyConfigActivity.this, "保存成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ReplyConfigActivity.this, "保存失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 返回事件侦听机制
		titleReturnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
