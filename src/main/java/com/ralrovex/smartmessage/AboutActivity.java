/*
 * Shows the about screen in the shared title-bar layout: it sets the title text, hides the right
 * title button and closes the screen when the back button is tapped.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovex.clevermessage.R;

public class AboutActivity extends Activity {
	private Button btn_back, rightBtn;
	private TextView topTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		topTitle = (TextView)findViewById(R.id.title_text);
		rightBtn = (Button)findViewById(R.id.title_saveBtn);
		btn_back = (Button)findViewById(R.id.title_returnBtn);
		// INVISIBLE hides the button but keeps its space, so the title bar's layout does not
		// shift.
		rightBtn.setVisibility(View.INVISIBLE);
		topTitle.setText("关于我们");
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

}
