/*
 * Checks the launcher screen against seeded contacts and a white-list row. The app's phonebook and
 * white-list data must load, the start button must turn listening on and reset the row's reply
 * state, and the title bar button must lead to the settings menu.
 */
package com.ralrovex;

import static com.ralrovex.AppTestSupport.addContact;
import static com.ralrovex.AppTestSupport.count;
import static com.ralrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.ralrovex.clevermessage.R;
import com.ralrovex.custom_entity.PersonAttribute;
import com.ralrovex.database.DatabaseHelper;
import com.ralrovex.smartmessage.MyApplocation;
import com.ralrovex.smartmessage.SetupActivity;
import com.ralrovex.smartmessage.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.PhoneProviders;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Before
	public void setUp() {
		PhoneProviders.install();
	}

	@Test
	public void startLoadsContactsAndStartButtonResetsReplyStates() {
		addContact("张三", "zhang san", "138 0013 8000");
		addContact("Amy", "amy", "13900139000", "13700137000");
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// The third value, 1, gives the row a reply state that the start button is expected to
		// reset.
		db.execSQL("INSERT INTO white_list VALUES(?, ?, ?)", new Object[] { "13900139000", "Amy", 1 });
		db.close();

		StartActivity activity = Robolectric.setupActivity(StartActivity.class);
		MyApplocation app = (MyApplocation) activity.getApplication();
		// The lists are not necessarily filled when setupActivity returns, so the test polls until
		// three numbers and one white-list entry are present.
		waitFor(() -> app.getPhonebookListData().size() == 3 && app.getWhiteListData().size() == 1);
		List<String> numbers = new ArrayList<String>();
		for (PersonAttribute person : app.getPhonebookListData()) {
			numbers.add(person.getUsrName() + " " + person.getPhoneNumber());
		}
		// There is one entry per number, so Amy appears twice, in insertion order. The spaces in
		// 张三's number are removed, and Amy comes first.
		assertEquals(List.of("Amy 13900139000", "Amy 13700137000", "张三 13800138000"), numbers);
		assertEquals("聪信回复助手", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());

		activity.findViewById(R.id.startBtn).performClick();
		assertEquals("短信监听已启用", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("SELECT reply_state FROM white_list"));

		activity.findViewById(R.id.title_saveBtn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
	}
}
