/*
 * Shows a static sharing page whose title reads "分享"; the right title button is hidden and the
 * back button closes the screen.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovex.clevermessage.R;

/**
 * 新功能分享
 */
public class ShareActivity extends Activity {
	private Button btn_back, rightBtn;
	private TextView topTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		
		topTitle = (TextView) findViewById(R.id.title_text);
		rightBtn = (Button) findViewById(R.id.title_saveBtn);
		btn_back = (Button) findViewById(R.id.title_returnBtn);
		
		topTitle.setText("分享");
		// INVISIBLE hides the shared title bar's save button but keeps its space, so the title
		// layout does not shift.
		rightBtn.setVisibility(View.INVISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareActivity.this.finish();
			}
		});
	}

}
