/*
 * Gathers feedback text and a contact from two text boxes and, when the title bar's submit button
 * is tapped, passes them to SoapHelper on a background AsyncTask together with the name held in
 * METHOD. Each tap starts a new task, and nothing is shown when it finishes.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrovex.clevermessage.R;
import com.ralrovex.handle.SoapHelper;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends Activity {
	private Button btn_back, rightBtn;
	private TextView topTitle;
	/**
	 * Passed to each task as its only parameter and given to SoapHelper's constructor.
	 */
	private String METHOD = "setFeed";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		rightBtn = (Button)findViewById(R.id.title_saveBtn);
		topTitle = (TextView)findViewById(R.id.title_text);
		btn_back = (Button)findViewById(R.id.title_returnBtn);
		rightBtn.setText("提交");
		topTitle.setText("意见反馈");
		
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		rightBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				FeedSubmitTask feedTask = new FeedSubmitTask();
				feedTask.execute(METHOD);
			}
		});
	}
	
	class FeedSubmitTask extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			// 把反馈内容和联系方式提交给服务器
			Map<String, Object> feed = new HashMap<String, Object>();
			feed.put("content", ((EditText) findViewById(R.id.content_text)).getText().toString());
			feed.put("contact", ((EditText) findViewById(R.id.contact_text)).getText().toString());
			// The map's two entries, under the keys content and contact, are handed to init; the
			// task returns no result.
			new SoapHelper(params[0]).init(feed);
			return null;
		}
		
	}
}
