/*
 * Covers the messaging paths on the SMS provider and SmsManager of the test environment: automatic
 * replies to greetings from white-listed numbers, group send with placeholder filling, and the
 * reply history leading to a conversation that can send. Messages come in by being inserted into
 * SMS folders. Sends are observed through the recorded SmsManager parameters and the sent folder,
 * and the app's own tables are read with count.
 */
package com.ralrovex;

import static com.ralrovex.AppTestSupport.addContact;
import static com.ralrovex.AppTestSupport.count;
import static com.ralrovex.AppTestSupport.rowText;
import static com.ralrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrovex.clevermessage.R;
import com.ralrovex.custom_entity.PersonAttribute;
import com.ralrovex.database.DatabaseHelper;
import com.ralrovex.handle.DatabaseManager;
import com.ralrovex.smartmessage.DialogActivity;
import com.ralrovex.smartmessage.MsgMultipleSendActivity;
import com.ralrovex.smartmessage.MyApplocation;
import com.ralrovex.smartmessage.PhoneBookActivity;
import com.ralrovex.smartmessage.ReplyHistoryActivity;
import com.ralrovex.smartmessage.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.PhoneProviders;

/** Auto-reply, group send, reply history and the dialog, on the stand-in SMS provider. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
	private ShadowSmsManager sms;

	@Before
	public void setUp() {
		PhoneProviders.install();
		// ShadowSmsManager records only the last send; clearing it at the start means a null
		// result shows that nothing was sent.
		sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
	}

	/** Stores a message in the stand-in SMS provider's folder: inbox for one received, sent for one the user sent. */
	private static void addSms(String folder, String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", System.currentTimeMillis());
		values.put("protocol", 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/" + folder), values);
		// Idling after the insert lets any observers the app registered handle the change before
		// the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages the stand-in SMS provider holds in its sent folder, as "address body". */
	private static Set<String> sentFolder() {
		// Runs three seconds of main-thread time first, so delayed main-thread work has finished
		// before the folder is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms"),
				new String[] { "address", "body" }, "type=2", null, null);
		Set<String> sent = new HashSet<String>();
		while (cursor.moveToNext()) {
			sent.add(cursor.getString(0) + " " + cursor.getString(1));
		}
		cursor.close();
		return sent;
	}

	@Test
	public void christmasGreetingFromWhiteListGetsOneReply() {
		// Stores two templates for file 16 and one white-listed contact directly, so an incoming
		// Christmas greeting has something to reply with.
		DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
		db.insertDetailContent(16, new ArrayList<String>(List.of("{c}，圣诞快乐！{s}", "Merry Christmas!")));
		PersonAttribute amy = new PersonAttribute();
		amy.setUsrName("Amy");
		amy.setPhoneNumber("13900139000");
		db.insertContent(new ArrayList<PersonAttribute>(List.of(amy)));
		// After StartActivity has been created and then destroyed, a greeting from the
		// white-listed number draws no reply.
		Robolectric.buildActivity(StartActivity.class).setup().destroy();
		addSms("inbox", "13900139000", "祝你圣诞快乐！");
		assertNull(sms.getLastSentTextMessageParams());
		Robolectric.setupActivity(StartActivity.class);
		// A message the user sends to that number does not trigger a reply either, though it still
		// appears in the sent folder checked below.
		addSms("sent", "13900139000", "Amy，圣诞快乐！");
		assertNull(sms.getLastSentTextMessageParams());

		// Now an incoming greeting gets exactly one reply: one of the two templates, with {c}
		// filled with the white-list name and {s} with a signature text.
		addSms("inbox", "13900139000", "祝你圣诞快乐！");
		ShadowSmsManager.TextSmsParams reply = sms.getLastSentTextMessageParams();
		assertEquals("13900139000", reply.getDestinationAddress());
		assertTrue(Set.of("Amy，圣诞快乐！示例公司", "Merry Christmas!").contains(reply.getText()));
		// The reply marks the number as replied and adds one history row.
		assertEquals(1, count("SELECT reply_state FROM white_list WHERE _phone_number='13900139000'"));
		assertEquals(1, count("SELECT COUNT(*) FROM reply_record WHERE _phone_number='13900139000'"));
		// the reply's time is local (the tests run in Asia/Shanghai, see pom.xml)
		long localMinute = LocalDateTime.now().toEpochSecond(ZoneOffset.UTC) / 60;
		assertTrue(Math.abs(localMinute - count("SELECT strftime('%s', recent_time) / 60 FROM reply_record")) <= 1);
		assertEquals(Set.of("13900139000 Amy，圣诞快乐！", "13900139000 " + reply.getText()), sentFolder());

		// With the number already marked as replied, a second greeting draws no reply, and neither
		// does a greeting from a number that is not on the white list.
		sms.clearLastSentTextMessageParams();
		addSms("inbox", "13900139000", "平安夜快乐");
		addSms("inbox", "13700137000", "Merry Christmas");
		assertNull(sms.getLastSentTextMessageParams());
	}

	@Test
	public void groupSendFillsEachTargetAndDrains() {
		// Adds one contact, waits for StartActivity to load it, and sets the signature preference
		// that {s} expands to.
		addContact("张三", "zhang san", "13800138000");
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		waitFor(() -> ((MyApplocation) start.getApplication()).getPhonebookListData().size() == 1);
		PreferenceManager.getDefaultSharedPreferences(start).edit().putString("signature", "聪信科技").commit();

		ActivityController<MsgMultipleSendActivity> controller = Robolectric.buildActivity(MsgMultipleSendActivity.class).setup();
		MsgMultipleSendActivity send = controller.get();
		send.findViewById(R.id.addNameBtn).performClick();
		Intent pick = shadowOf(send).getNextStartedActivity();
		// The send screen is paused while the picker runs, then receives the picker's result
		// through newIntent before resuming, as an existing activity would when returned to.
		controller.pause();
		PhoneBookActivity book = Robolectric.buildActivity(PhoneBookActivity.class, pick).setup().get();
		shadowOf((ListView) book.findViewById(R.id.phonebook_list)).performItemClick(0);
		book.findViewById(R.id.saveBtn).performClick();
		controller.newIntent(shadowOf(book).getNextStartedActivity()).resume();

		EditText number = (EditText) send.findViewById(R.id.newNumEditbox);
		// Five digits fail the mobile-number check and show a toast. The 11-digit number that
		// follows is added, which makes two targets together with the picked contact.
		number.setText("12345");
		send.findViewById(R.id.addNumBtn).performClick();
		assertEquals("号码不对，请重新输入！", ShadowToast.getTextOfLatestToast());
		number.setText("13700137000");
		send.findViewById(R.id.addNumBtn).performClick();
		ListView targets = (ListView) send.findViewById(R.id.targetList);
		assertEquals(2, targets.getAdapter().getCount());

		((EditText) send.findViewById(R.id.editMsgContentBox)).setText("{c}，圣诞快乐！{s}");
		send.findViewById(R.id.sendMsgBtn).performClick();
		// Each target gets its own copy. The contact's name fills {c} for the picked contact, the
		// typed number gets the fixed form of address, and both messages end with the signature.
		assertEquals(Set.of("13800138000 张三，圣诞快乐！聪信科技", "13700137000 测试对方称呼，圣诞快乐！聪信科技"), sentFolder());
		// Both sent messages are also recorded in msg_detail with type 4.
		assertEquals(2, count("SELECT COUNT(*) FROM msg_detail WHERE type=4"));
		// The target list empties as sending finishes, and the completion toast is shown at the
		// end.
		waitFor(() -> targets.getAdapter().getCount() == 0 && "全部发送完毕".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void historyNewestFirstOpensDialogThatSends() {
		// Writes two history rows with different times, and a two-message conversation, straight
		// into the tables before StartActivity loads the history.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("INSERT INTO reply_record VALUES('13800138000', '张三', '新年好', '2026-01-01 10:00:00')");
		db.execSQL("INSERT INTO reply_record VALUES('13900139000', 'Amy', '圣诞快乐', '2026-12-24 20:00:00')");
		db.execSQL("INSERT INTO msg_detail(_phone_number, type, content) VALUES('13900139000', 1, '圣诞快乐')");
		db.execSQL("INSERT INTO msg_detail(_phone_number, type, content) VALUES('13900139000', 4, '同乐同乐')");
		db.close();
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		waitFor(() -> ((MyApplocation) start.getApplication()).getHistoryData().size() == 2);

		ReplyHistoryActivity history = Robolectric.setupActivity(ReplyHistoryActivity.class);
		ListView records = (ListView) history.findViewById(R.id.reply_history_list);
		shadowOf(Looper.getMainLooper()).idle();
		// Rows are shown newest first, so the later record is at the top even though it was
		// inserted second.
		assertEquals("Amy", rowText(records, 0, R.id.usr_name));
		assertEquals("张三", rowText(records, 1, R.id.usr_name));
		shadowOf(records).performItemClick(0);
		Intent open = shadowOf(history).getNextStartedActivity();
		// The clicked row passes its name and number to DialogActivity.
		assertEquals(List.of("Amy", "13900139000"), open.getStringArrayListExtra("DialogInfo"));

		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, open).setup().get();
		ListView rows = (ListView) dialog.findViewById(R.id.dialog_list);
		shadowOf(Looper.getMainLooper()).idle();
		// The type 1 message is laid out on the left and the type 4 message on the right, as
		// DialogAdapter chooses.
		assertEquals(Gravity.LEFT, ((LinearLayout) rows.getChildAt(0)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(Gravity.RIGHT, ((LinearLayout) rows.getChildAt(1)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals("同乐同乐", rowText(rows, 1, R.id.content_btn));

		((EditText) dialog.findViewById(R.id.editMsgContentBox)).setText("明年见");
		dialog.findViewById(R.id.sendMsgBtn).performClick();
		assertEquals("13900139000", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("明年见", sms.getLastSentTextMessageParams().getText());
		shadowOf(Looper.getMainLooper()).idle();
		// The sent message is appended as a third row, on the right.
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals(Gravity.RIGHT, ((LinearLayout) rows.getChildAt(2)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

		// The filled text is 4 + 96 = 100 characters, more than the 70 Unicode characters one SMS
		// holds, so it goes out as a multipart message whose parts join back into the whole text.
		String wishes = "新年快乐万事如意心想事成".repeat(8);
		((EditText) dialog.findViewById(R.id.editMsgContentBox)).setText("{c}，" + wishes);
		dialog.findViewById(R.id.sendMsgBtn).performClick();
		ShadowSmsManager.TextMultipartParams multipart = sms.getLastSentMultipartTextMessageParams();
		assertEquals("13900139000", multipart.getDestinationAddress());
		String filled = "Amy，" + wishes;
		assertEquals(filled, String.join("", multipart.getParts()));
		// The message is stored once, with the placeholder already filled.
		assertEquals(1, count("SELECT COUNT(*) FROM msg_detail WHERE type=4 AND content=?", filled));
	}
}
