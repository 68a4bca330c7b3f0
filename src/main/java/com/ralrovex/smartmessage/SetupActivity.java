/*
 * Settings hub that turns taps on its rows into screen launches. Each row and the exit button get
 * a ClickListener that switches on the tapped view's ID. Most cases start one activity, the share
 * case opens a system chooser with a plain-text message, and the exit case leaves the app. The
 * title's save button is hidden and the return button closes the screen.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovex.clevermessage.R;

/**
 * 设置首页
 */
public class SetupActivity extends Activity {
	private Button exitBtn, titleSavebtn, titleReturnBtn;
	private RelativeLayout signature_Layout, replyConfig_Layout, msgLib_Layout, black_white_Layout,
			replyHistory_Layout, about_Layout, feedBack_Layout, share_Layout, msgMultipleSend;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_view);

		signature_Layout = (RelativeLayout) findViewById(R.id.signature);
		replyConfig_Layout = (RelativeLayout) findViewById(R.id.reply_config);
		msgLib_Layout = (RelativeLayout) findViewById(R.id.msg_libs);
		black_white_Layout = (RelativeLayout) findViewById(R.id.black_white_list);
		replyHistory_Layout = (RelativeLayout) findViewById(R.id.reply_record);
		about_Layout = (RelativeLayout) findViewById(R.id.about);
		feedBack_Layout = (RelativeLayout) findViewById(R.id.feedback);
		share_Layout = (RelativeLayout) findViewById(R.id.share);
		msgMultipleSend = (RelativeLayout) findViewById(R.id.msgMultiSend);
		exitBtn = (Button) findViewById(R.id.exit_btn);
		
		titleReturnBtn = (Button) findViewById(R.id.title_returnBtn);
		titleSavebtn = (Button) findViewById(R.id.title_saveBtn);
		titleText = (TextView) findViewById(R.id.title_text);
		
		titleSavebtn.setVisibility(View.INVISIBLE);
		titleText.setText("设置");

		/** 注册监听 */
		titleReturnBtn.setOnClickListener(new ClickListener());
		signature_Layout.setOnClickListener(new ClickListener());
		replyConfig_Layout.setOnClickListener(new ClickListener());
		msgLib_Layout.setOnClickListener(new ClickListener());
		black_white_Layout.setOnClickListener(new ClickListener());
		replyHistory_Layout.setOnClickListener(new ClickListener());
		about_Layout.setOnClickListener(new ClickListener());
		feedBack_Layout.setOnClickListener(new ClickListener());
		share_Layout.setOnClickListener(new ClickListener());
		msgMultipleSend.setOnClickListener(new ClickListener());
		exitBtn.setOnClickListener(new ClickListener());
		
		// This replaces the ClickListener set on the return button above, since a view keeps only
		// one click listener; both versions finish the activity.
		titleReturnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetupActivity.this.finish();	
			}
		});
	}

	/**
	 * One handler serves every registered view: v.getId() picks the case, and an ID with no
	 * matching case does nothing.
	 */
	public class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			case R.id.title_returnBtn:
				SetupActivity.this.finish();
				break;
			case R.id.signature:
				// jumpIntent is declared in this case and reassigned in the later ones, which
				// compiles because all cases share the switch's scope.
				Intent jumpIntent = new Intent(SetupActivity.this,
						SignatureActivity.class);
				startActivity(jumpIntent);
				break;
			case R.id.reply_config:
				jumpIntent = new Intent(SetupActivity.this,
						ReplyConfigActivity.class);
				startActivity(jumpIntent);
				break;
			case R.id.msg_libs:
				jumpIntent = new Intent(SetupActivity.this, FestivalLibs.class);
				startActivity(jumpIntent);
				break;
			case R.id.black_white_list:
				jumpIntent = new Intent(SetupActivity.this,
						BlackAndWhiteActivity.class);
				startActivity(jumpIntent);
				break;
			case R.id.msgMultiSend:
				jumpIntent = new Intent(SetupActivity.this,
						MsgMultipleSendActivity.class);
				startActivity(jumpIntent);
				break;
			case R.id.reply_record:
				jumpIntent = new Intent(SetupActivity.this,
						ReplyHistoryActivity.class);
				startActivity(jumpIntent);
				break;
			case R.id.about:
				jumpIntent = new Intent(SetupActivity.this,
						AboutActivity.class);
				startActivity(jumpIntent);
				break;
			case R.id.feedback:
				jumpIntent = new Intent(SetupActivity.this,
						FeedBackActivity.class);
				startActivity(jumpIntent);
				break;
			case R.id.share:
				// ACTION_SEND with type text/plain lets any app that accepts shared text receive
				// the message. createChooser shows the picker with the given title on every tap
				// rather than using a default app.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				/** 设置分享内容 */
				intent.putExtra(Intent.EXTRA_TEXT, "聪信，聪明的短信助手！！ 过节还在手动输入落款啊？还在为不知道怎么回复而烦恼吗？自动回复，设置签名，试试聪信吧！");
				/** 设置分享对话框标题 */
				startActivity(Intent.createChooser(intent, "聪信分享"));
				break;
			case R.id.exit_btn:
				// Above API level ECLAIR_MR1 the home screen is brought to the front first and
				// then the process ends with System.exit(0). On older levels
				// ActivityManager.restartPackage stops the package instead.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					// FLAG_ACTIVITY_NEW_TASK starts the launcher's home activity in its own task
					// rather than in this app's task.
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					System.exit(0);
				} else {
					ActivityManager am = (ActivityManager) SetupActivity.this
							.getSystemService(Context.ACTIVITY_SERVICE);
					am.restartPackage(getPackageName());
				}
				break;
			}
		}
	}
}
