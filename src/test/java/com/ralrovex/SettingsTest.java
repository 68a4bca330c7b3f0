/*
 * Drives the settings screens through Robolectric and checks what the framework records: the
 * intents an activity started, the latest toast, the default shared preferences and view state.
 * Each test builds its activities with setupActivity, so they are resumed before any click. A
 * second instance of the same screen within one test reads back what the first one stored, which
 * is how the tests check that settings persist.
 */
package com.ralrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrovex.clevermessage.R;
import com.ralrovex.handle.MsgBodyEncapsulation;
import com.ralrovex.smartmessage.AboutActivity;
import com.ralrovex.smartmessage.BlackAndWhiteActivity;
import com.ralrovex.smartmessage.FeedBackActivity;
import com.ralrovex.smartmessage.FestivalLibs;
import com.ralrovex.smartmessage.MsgMultipleSendActivity;
import com.ralrovex.smartmessage.ReplyConfigActivity;
import com.ralrovex.smartmessage.ReplyHistoryActivity;
import com.ralrovex.smartmessage.SetupActivity;
import com.ralrovex.smartmessage.ShareActivity;
import com.ralrovex.smartmessage.SignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The settings menu and the screens it leads to that keep settings or only show text. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void eachSettingsRowOpensItsScreenAndShareOffersTheText() {
		SetupActivity setup = Robolectric.setupActivity(SetupActivity.class);
		// Maps each menu row id to the screen its click should start. Map.of has no fixed
		// iteration order, which does no harm here because each click is checked on its own.
		Map<Integer, Class<?>> rows = Map.of(R.id.signature, SignatureActivity.class,
				R.id.reply_config, ReplyConfigActivity.class, R.id.msg_libs, FestivalLibs.class,
				R.id.black_white_list, BlackAndWhiteActivity.class, R.id.msgMultiSend, MsgMultipleSendActivity.class,
				R.id.reply_record, ReplyHistoryActivity.class, R.id.about, AboutActivity.class,
				R.id.feedback, FeedBackActivity.class);
		for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
			setup.findViewById(row.getKey()).performClick();
			// getNextStartedActivity removes the intent it returns, so every pass sees only the
			// intent started by its own click.
			assertEquals(row.getValue().getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
		}
		setup.findViewById(R.id.share).performClick();
		// The share row is expected to start a chooser that wraps an ACTION_SEND intent, so the
		// text is read from the wrapped intent in EXTRA_INTENT.
		Intent chooser = shadowOf(setup).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("聪信，聪明的短信助手！！"));
	}

	@Test
	public void signatureIsSavedShownAndUsedForPlaceholder() {
		SignatureActivity first = Robolectric.setupActivity(SignatureActivity.class);
		((EditText) first.findViewById(R.id.signature_setting)).setText("聪信科技");
		((CheckBox) first.findViewById(R.id.check_from_number_configBtn)).setChecked(true);
		first.findViewById(R.id.title_saveBtn).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The template's {c} is filled from the first argument and {s} from the signature just
		// saved, giving Amy，圣诞快乐！聪信科技.
		assertEquals("Amy，圣诞快乐！聪信科技", new MsgBodyEncapsulation(first).encapsulationMsg("Amy", "{c}，圣诞快乐！{s}"));

		SignatureActivity again = Robolectric.setupActivity(SignatureActivity.class);
		// A fresh instance shows the stored signature as the field's hint, not its text, and
		// restores the checkbox choice.
		assertEquals("聪信科技", ((EditText) again.findViewById(R.id.signature_setting)).getHint().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.check_from_number_configBtn)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.check_from_name_configBtn)).isChecked());
		// Saving again with the field left empty must keep the stored signature and not replace it
		// with an empty string.
		again.findViewById(R.id.title_saveBtn).performClick();
		assertEquals("聪信科技", PreferenceManager.getDefaultSharedPreferences(again).getString("signature", null));
	}

	@Test
	public void replyConfigClickFlipsRandomSendingAndBack() {
		ReplyConfigActivity config = Robolectric.setupActivity(ReplyConfigActivity.class);
		View button = config.findViewById(R.id.random_config_btn);
		// getCreatedFromResId tells which drawable resource the background came from, which is how
		// the button shows its state.
		assertEquals(R.drawable.signature_uncheck, shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		// The default passed to getBoolean is the opposite of the expected value, here and at the
		// second check, so a key that was never written fails the assertion.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(config).getBoolean("randomConfig", false));
		assertEquals(R.drawable.signature_checked, shadowOf(button.getBackground()).getCreatedFromResId());
		button.performClick();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(config).getBoolean("randomConfig", true));
		assertEquals(R.drawable.signature_uncheck, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aboutAndShareShowTitlesAndBackCloses() {
		// Both screens share the same title bar, so one loop checks the title text and that the
		// return button finishes the activity.
		for (Class<? extends Activity> screen : List.of(AboutActivity.class, ShareActivity.class)) {
			Activity activity = Robolectric.setupActivity(screen);
			String title = ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
			assertEquals(screen == AboutActivity.class ? "关于我们" : "分享", title);
			activity.findViewById(R.id.title_returnBtn).performClick();
			assertTrue(activity.isFinishing());
		}
	}
}
