/*
 * Edits the reply signature settings kept in the default SharedPreferences. onCreate loads the two
 * checkbox states and the saved signature. The save button writes them back with commit and
 * reports the result in a toast. The return button closes the screen without saving.
 */
package com.ralrovex.smartmessage;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.clevermessage.R;

/**
 * 设置签名
 */
public class SignatureActivity extends Activity {

	private CheckBox checkFromName;// 未保存名字签名
	private CheckBox checkFromNumber;// 向为保存的号码签名
	private EditText signatureSelf;// 自定义签名
	private Button titleReturnBtn, titleSaveBtn;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signature_config);

		checkFromName = (CheckBox) findViewById(R.id.check_from_name_configBtn);
		checkFromNumber = (CheckBox) findViewById(R.id.check_from_number_configBtn);
		signatureSelf = (EditText) findViewById(R.id.signature_setting);
		titleSaveBtn = (Button) findViewById(R.id.title_saveBtn);
		titleReturnBtn = (Button) findViewById(R.id.title_returnBtn);
		titleText = (TextView) findViewById(R.id.title_text);

		SharedPreferences myPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The stored signature is shown as a hint, not as text, so the field starts empty.
		signatureSelf.setHint(myPreferences.getString("signature", "示例公司"));
		checkFromName.setChecked(myPreferences.getBoolean("checkFromName",
				false));
		// The key is spelled "checkFormNumber" in both the read and the write, so any change must
		// touch both places.
		checkFromNumber.setChecked(myPreferences.getBoolean(
				"checkFormNumber", false));

		/** 设置标题 */
		titleText.setText("签名设置");

		/** 注册监听 */
		titleSaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences myPreferences = PreferenceManager
						.getDefaultSharedPreferences(SignatureActivity.this);
				SharedPreferences.Editor editor = myPreferences.edit();

				/** 保存存数据 */
				editor.putBoolean("checkFromName", checkFromName.isChecked());
				editor.putBoolean("checkFormNumber",
						checkFromNumber.isChecked());
				// An empty field skips the put, so the stored signature stays; for example, saving
				// with nothing typed leaves the previous value in place.
				if (!signatureSelf.getText().toString().equals("")) {
					editor.putString("signature", signatureSelf.getText()
							.toString());
				}

				// commit writes synchronously and returns whether the write succeeded, and that
				// result picks the toast.
				if (editor.commit()) {
					Toast.makeText(SignatureActivity.this, "保存成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SignatureActivity.this, "保存失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		titleReturnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SignatureActivity.this.finish();
			}
		});
	}
}
