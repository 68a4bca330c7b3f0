/*
 * Checks the contact picker and the white list end to end. Contacts are added to the provider,
 * StartActivity loads them into the application object, and the picker and white-list screens are
 * then driven by clicks and touches. Results are read back from the lists on screen, the intents
 * the screens start, the application's shared lists and the white_list table.
 */
package com.ralrovex;

import static com.ralrovex.AppTestSupport.addContact;
import static com.ralrovex.AppTestSupport.count;
import static com.ralrovex.AppTestSupport.rowText;
import static com.ralrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovex.clevermessage.R;
import com.ralrovex.smartmessage.BlackAndWhiteActivity;
import com.ralrovex.smartmessage.MsgMultipleSendActivity;
import com.ralrovex.smartmessage.MyApplocation;
import com.ralrovex.smartmessage.PhoneBookActivity;
import com.ralrovex.smartmessage.SideBar;
import com.ralrovex.smartmessage.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import standin.PhoneProviders;

/** The contact picker and the white list, on contacts in the stand-in provider. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private MyApplocation app;

	@Before
	public void setUp() {
		PhoneProviders.install();
		app = (MyApplocation) RuntimeEnvironment.getApplication();
	}

	/**
	 * StartActivity fills the application's phone-book list in the background; the wait ends once
	 * that list holds exactly the number of contacts that were added.
	 */
	private void loadContacts(int count) {
		Robolectric.setupActivity(StartActivity.class);
		waitFor(() -> app.getPhonebookListData().size() == count);
	}

	/**
	 * The extra's key names the calling screen, which decides where saving leads; idling lets the
	 * list fill before the test reads it.
	 */
	private static ActivityController<PhoneBookActivity> openPicker(String from) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneBookActivity.class);
		intent.putExtra(from, true);
		ActivityController<PhoneBookActivity> book = Robolectric.buildActivity(PhoneBookActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return book;
	}

	@Test
	public void pickerGroupsByPinyinJumpsBySideBarAndSavesAll() {
		// Adds 27 contacts whose sort keys give 1 under A, 10 under B, 1 under L and 15 under M,
		// so the list has four letter groups.
		addContact("Amy", "amy", "13700137000");
		for (int i = 0; i < 10; i++) {
			addContact("Bob" + i, "bob" + i, "1360013600" + i);
		}
		addContact("李四", "li si", "13900139000");
		for (int i = 0; i < 15; i++) {
			addContact("Mike" + i, "mike" + i, "135001350" + (10 + i));
		}
		loadContacts(27);
		ActivityController<PhoneBookActivity> picker = openPicker("form_MsgMultipleSendActivity");
		PhoneBookActivity book = picker.get();
		ListView list = (ListView) book.findViewById(R.id.phonebook_list);
		// The first row opens group A, so its header shows. Row 2 is the second B contact, and its
		// header is hidden because row 1 already opened group B.
		assertEquals("A", rowText(list, 0, R.id.catalog));
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.catalog).getVisibility());

		picker.pause().resume();
		SideBar sideBar = (SideBar) book.findViewById(R.id.sideBar);
		// Aims at the middle of slot 12 of 28: the side bar computes y * 28 / height = 12.5,
		// truncated to 12, which is 'L' because slot 0 is '!'.
		float y = sideBar.getHeight() * ('L' - 'A' + 1.5f) / 28;
		long now = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The single A contact and the ten B contacts fill positions 0 to 10, so the L group
		// starts at 11.
		assertEquals(11, list.getFirstVisiblePosition());
		assertEquals("L", rowText(list, 11, R.id.catalog));
		assertEquals("李四", rowText(list, 11, R.id.usr_name));
		// The letter overlay lives in its own window, so the test looks for it among the views the
		// window manager holds rather than in the activity's layout.
		List<View> windows = ((ShadowWindowManagerImpl) shadowOf(book.getWindowManager())).getViews();
		assertTrue(windows.stream().anyMatch(v -> v instanceof TextView && v.isShown() && "L".contentEquals(((TextView) v).getText())));
		// Lifting the finger makes the side bar hide the overlay again.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));

		// Select all ticks every row, and the save button's label shows how many are ticked.
		book.findViewById(R.id.selectAll).performClick();
		assertEquals("保存（27）", ((TextView) book.findViewById(R.id.saveBtn)).getText().toString());
		book.findViewById(R.id.saveBtn).performClick();
		assertEquals(MsgMultipleSendActivity.class.getName(),
				shadowOf(book).getNextStartedActivity().getComponent().getClassName());
		// Saving when the picker was opened from group send hands all 27 ticked contacts to the
		// application's filtered list.
		assertEquals(27, app.getFiltData().size());
	}

	@Test
	public void pickedContactsBecomeTheWhiteList() {
		// The sort keys put the Latin name at position 0 and the other contact at position 1, so
		// clicking position 1 picks the contact sorted under Z.
		addContact("张三", "zhang san", "13800138000");
		addContact("Amy", "amy", "13700137000");
		loadContacts(2);
		PhoneBookActivity book = openPicker("form_BlackAndWhiteActivity").get();
		shadowOf((ListView) book.findViewById(R.id.phonebook_list)).performItemClick(1);
		book.findViewById(R.id.saveBtn).performClick();
		assertEquals(BlackAndWhiteActivity.class.getName(),
				shadowOf(book).getNextStartedActivity().getComponent().getClassName());
		// The pick reaches the application's white list at once, but the database write lands
		// later, hence the wait for the row.
		assertEquals("张三", app.getWhiteListData().get(0).getUsrName());
		waitFor(() -> count("SELECT COUNT(*) FROM white_list WHERE _phone_number='13800138000'") == 1);
	}

	@Test
	public void whiteListAddsTypedNumbersAndDeletes() {
		addContact("张三", "zhang san", "13800138000");
		BlackAndWhiteActivity screen = Robolectric.setupActivity(BlackAndWhiteActivity.class);
		EditText number = (EditText) screen.findViewById(R.id.newNumEditbox);
		// Types three numbers in turn: one that belongs to a contact, one only 7 digits long, and
		// one that belongs to no contact. The short one is rejected with a toast and never stored,
		// which leaves 2 rows.
		for (String typed : new String[] { "13800138000", "1380013", "13900139000" }) {
			number.setText(typed);
			screen.findViewById(R.id.addNumBtn).performClick();
		}
		assertEquals("号码错误，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, count("SELECT COUNT(*) FROM white_list"));
		ListView list = (ListView) screen.findViewById(R.id.whiteList);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("张三", rowText(list, 0, R.id.usr_name));
		// A number with no matching contact is listed under the fixed placeholder name.
		assertEquals("陌生人", rowText(list, 1, R.id.usr_name));

		// Deleting the first row removes it from both the list and the table, leaving only the
		// number with no contact.
		list.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("13900139000", rowText(list, 0, R.id.usr_number));
		assertEquals(0, count("SELECT COUNT(*) FROM white_list WHERE _phone_number='13800138000'"));
		assertEquals(1, count("SELECT COUNT(*) FROM white_list"));
	}
}
