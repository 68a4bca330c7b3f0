/*
 * Drives the festival library through its three levels against a test server started for each
 * test: festival groups, the template files of a group, and the messages in a file. It checks what
 * each level shows and that files and messages are copied into local tables as they load. It also
 * checks where sending a message leads, which depends on the screen that opened the library, that
 * icons are fetched off the main thread once and then read from the cache, and that feedback
 * reaches the server with its fields.
 */
package com.ralrovex;

import static com.ralrovex.AppTestSupport.count;
import static com.ralrovex.AppTestSupport.rowText;
import static com.ralrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovex.clevermessage.R;
import com.ralrovex.smartmessage.DialogActivity;
import com.ralrovex.smartmessage.FeedBackActivity;
import com.ralrovex.smartmessage.FestivalDetail;
import com.ralrovex.smartmessage.FestivalLibs;
import com.ralrovex.smartmessage.FestivalPackageListActivity;
import com.ralrovex.smartmessage.MsgMultipleSendActivity;
import com.ralrovex.smartmessage.SignatureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.LibraryServer;
import standin.PhoneProviders;

/** The message library, its samples and the feedback screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private LibraryServer server;

	@Before
	public void setUp() throws Exception {
		server = LibraryServer.start();
		PhoneProviders.install();
	}

	/**
	 * A list counts as loaded once it has an adapter with rows and has laid out at least one child
	 * view, since rowText reads those children.
	 */
	private static ListView loadedList(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		return list;
	}

	/** Follows one tap: starts the activity the given one asked for, with its intent. */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Robolectric records started intents without launching them, so each step builds the next
		// activity from the recorded intent, keeping its extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	@Test
	public void groupsFilesAndSamplesThenSendAndCopy() {
		FestivalLibs libs = Robolectric.setupActivity(FestivalLibs.class);
		ListView groups = loadedList(libs, R.id.galaList);
		// The server offers two groups, listed in its order, and the first row's icon must already
		// be set.
		assertEquals(2, groups.getAdapter().getCount());
		assertEquals("圣诞节", rowText(groups, 0, R.id.gala_name));
		assertEquals("元旦", rowText(groups, 1, R.id.gala_name));
		assertNotNull(((ImageView) groups.getChildAt(0).findViewById(R.id.gala_icon)).getDrawable());

		shadowOf(groups).performItemClick(0);
		Activity packages = next(libs, FestivalPackageListActivity.class);
		ListView files = loadedList(packages, R.id.gala_package_list);
		// The title joins the group's name with the list suffix, which shows that the clicked
		// group's data travelled in the intent.
		assertEquals("圣诞节——模板列表", ((TextView) packages.findViewById(R.id.title_text)).getText().toString());
		assertEquals(2, files.getAdapter().getCount());
		assertEquals("圣诞祝福", rowText(files, 0, R.id.gala_name));
		assertEquals("2026-12-01", rowText(files, 0, R.id.gala_date));
		// Loading the file list also stores both of the group's files in libs_package_list.
		waitFor(() -> count("SELECT COUNT(*) FROM libs_package_list WHERE group_id=1") == 2);

		shadowOf(files).performItemClick(0);
		FestivalDetail detail = next(packages, FestivalDetail.class);
		ListView samples = loadedList(detail, R.id.libs_detail_list);
		assertEquals(3, samples.getAdapter().getCount());
		// The first message shows its {c} empty, because no contact is chosen, and shows its {s}
		// as link text; the raw text sent at the end of this test shows both placeholders.
		assertEquals("，圣诞快乐！愿你平安喜乐。签名设置", rowText(samples, 0, R.id.libs_msg_content));
		assertEquals("Merry Christmas, !", rowText(samples, 2, R.id.libs_msg_content));
		// The first file here has ID 16. Opening it stores its three messages and sets its
		// import_state to 1.
		waitFor(() -> count("SELECT COUNT(*) FROM package_detail WHERE packet_id=16") == 3
				&& count("SELECT import_state FROM libs_package_list WHERE packet_id=16") == 1);

		TextView first = (TextView) samples.getChildAt(0).findViewById(R.id.libs_msg_content);
		Spanned text = (Spanned) first.getText();
		// The link is the only clickable span and covers exactly the signature text; clicking it
		// opens SignatureActivity.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		assertEquals("签名设置", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		links[0].onClick(first);
		Intent signature = shadowOf(detail).getNextStartedActivity();
		assertEquals(SignatureActivity.class.getName(), signature.getComponent().getClassName());

		samples.getChildAt(1).findViewById(R.id.libs_copy_btn).performClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying puts the raw template on the clipboard, with {s} still in place rather than the
		// link shown on screen.
		assertEquals("平安夜到了，祝你和家人幸福安康！{s}", clipboard.getText().toString());

		samples.getChildAt(0).findViewById(R.id.libs_send_btn).performClick();
		// Sending from a library that was opened on its own leads to group send, carrying the raw
		// template with its placeholders intact.
		MsgMultipleSendActivity send = next(detail, MsgMultipleSendActivity.class);
		assertEquals("{c}，圣诞快乐！愿你平安喜乐。{s}",
				((EditText) send.findViewById(R.id.editMsgContentBox)).getText().toString());
	}

	@Test
	public void libraryOpenedFromDialogSendsBackToDialog() {
		// When a conversation opens the library, sending goes back to DialogActivity with the
		// template in the msgContent extra instead of opening group send.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
		ArrayList<String> info = new ArrayList<String>(List.of("Amy", "13900139000"));
		open.putStringArrayListExtra("DialogInfo", info);
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, open).setup().get();
		dialog.findViewById(R.id.toLibBtn).performClick();
		FestivalLibs libs = next(dialog, FestivalLibs.class);
		shadowOf(loadedList(libs, R.id.galaList)).performItemClick(0);
		Activity packages = next(libs, FestivalPackageListActivity.class);
		// Picks the second file of the first group this time.
		shadowOf(loadedList(packages, R.id.gala_package_list)).performItemClick(1);
		FestivalDetail detail = next(packages, FestivalDetail.class);
		loadedList(detail, R.id.libs_detail_list).getChildAt(0).findViewById(R.id.libs_send_btn).performClick();
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("平安夜，愿你平平安安。{s}", back.getStringExtra("msgContent"));
	}

	@Test
	public void unknownFileShowsNoContent() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), FestivalDetail.class);
		// A file ID for which the server has no messages leaves the list empty and shows a toast.
		open.putExtra("fileID", 99);
		FestivalDetail detail = Robolectric.buildActivity(FestivalDetail.class, open).setup().get();
		waitFor(() -> "里面没有内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ListView) detail.findViewById(R.id.libs_detail_list)).getAdapter().getCount());
	}

	private int fetches(String icon) {
		// The counts are read while holding the server's lock.
		synchronized (server) {
			return server.iconFetches.getOrDefault(icon, 0);
		}
	}

	/** Waits, running nothing on the main thread, until the server has sent the icon once more. */
	private void awaitIconFetch(String icon, int before) throws InterruptedException {
		// Polls for up to 500 × 20 ms = 10 s without idling the main looper, so a fetch seen here
		// cannot have run as posted main-thread work.
		for (int i = 0; i < 500 && fetches(icon) == before; i++) {
			Thread.sleep(20);
		}
		assertEquals(before + 1, fetches(icon));
	}

	@Test
	public void iconsAreFetchedOffTheMainThreadOnceThenCached() throws Exception {
		// The test compares against counts taken at its start, so it measures only the fetches it
		// causes.
		int newYear = fetches("newyear.png");
		int christmas = fetches("christmas.png");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), FestivalPackageListActivity.class);
		open.putExtra("groupID", 2);
		// Only create runs, so the fetch has to start during creation and carry on while the main
		// thread stays idle.
		Robolectric.buildActivity(FestivalPackageListActivity.class, open).create();
		awaitIconFetch("newyear.png", newYear);
		ActivityController<FestivalLibs> libs = Robolectric.buildActivity(FestivalLibs.class).create();
		awaitIconFetch("christmas.png", christmas);

		// Showing the first activity and then a second one fetches neither icon again, yet the
		// second still shows the group icon, which must come from the cache.
		loadedList(libs.start().resume().visible().get(), R.id.galaList);
		ListView again = loadedList(Robolectric.setupActivity(FestivalLibs.class), R.id.galaList);
		assertNotNull(((ImageView) again.getChildAt(0).findViewById(R.id.gala_icon)).getDrawable());
		assertEquals(christmas + 1, fetches("christmas.png"));
		assertEquals(newYear + 1, fetches("newyear.png"));
	}

	@Test
	public void feedbackReachesTheServer() {
		FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
		// Records how many feeds the server already holds, so the new one can be found by its
		// index.
		int before = server.feeds.size();
		((EditText) feedback.findViewById(R.id.content_text)).setText("希望增加元宵节短信");
		((EditText) feedback.findViewById(R.id.contact_text)).setText("amy@example.com");
		feedback.findViewById(R.id.title_saveBtn).performClick();
		// Sending happens in the background, so the test waits until the server has received one
		// more feed.
		waitFor(() -> server.feeds.size() == before + 1);
		Map<String, String> received = server.feeds.get(before);
		assertEquals("希望增加元宵节短信", received.get("content"));
		assertEquals("amy@example.com", received.get("contact"));
	}
}
