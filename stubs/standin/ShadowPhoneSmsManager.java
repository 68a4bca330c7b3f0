/*
 * Stand-in for the phone's SMS service, which Robolectric lacks: SmsManager.divideMessage asks
 * that service for the subscription and fails without it. This shadow keeps Robolectric's
 * ShadowSmsManager (the sent messages stay readable) and splits the text as a phone does.
 * Registered for every test and run with the shadows= line in robolectric.properties.
 */
package standin;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

@Implements(SmsManager.class)
public class ShadowPhoneSmsManager extends ShadowSmsManager {
	/** One part up to 160 7-bit characters or 70 others; longer text in parts of 153 or 67. */
	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		// Counts every character below 0x80 as one 7-bit unit, while phones use the GSM alphabet,
		// where some of these take two.
		boolean sevenBit = text.chars().allMatch(c -> c < 0x80);
		int single = sevenBit ? 160 : 70;
		int part = sevenBit ? 153 : 67;
		ArrayList<String> parts = new ArrayList<String>();
		if (text.length() <= single) {
			parts.add(text);
			return parts;
		}
		for (int start = 0; start < text.length(); start += part) {
			parts.add(text.substring(start, Math.min(text.length(), start + part)));
		}
		return parts;
	}
}
