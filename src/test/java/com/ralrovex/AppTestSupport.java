/*
 * Gives the tests their shared steps: polling until the app's asynchronous work shows a result,
 * reading the rows of lists on screen, reading single numbers back from the app's database, and
 * adding contacts with phone numbers to the contacts provider the tests install.
 */
package com.ralrovex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovex.database.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared steps of the tests: waiting on the app's background work, and seeding the stand-in contacts. */
public class AppTestSupport {
	/** Runs the main looper until the condition holds, giving AsyncTasks and threads time to finish. */
	public static void waitFor(BooleanSupplier condition) {
		// Sets a ten-second deadline. Each pass runs posted main-thread work first, so results
		// that background threads hand back to the UI are in place before the check.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Sleeping between passes lets background threads make progress instead of the
				// loop spinning.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached in 10 s");
	}

	/** The text of one view in the list's row at that position, which must be on screen. */
	public static String rowText(ListView list, int position, int id) {
		// ListView has child views only for visible rows, so the position is made relative to the
		// first visible one; a row that is off screen gives a null child and the call fails.
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	/** The first column of the first row that the query, with its arguments, finds in the app's database. */
	public static int count(String sql, String... args) {
		// Opens a new helper on each call and closes it afterwards, so each count sees whatever
		// the app has committed up to that moment.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		// The query must return a row; with none, getInt has no row to read and throws.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	/** Adds a contact with its numbers to the stand-in contacts provider. */
	public static void addContact(String name, String sortKey, String... numbers) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		// sort_key is stored exactly as given, so the test decides the order in which contacts
		// sort, such as "li si" for a Chinese name.
		contact.put("sort_key", sortKey);
		Uri row = resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact);
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			// Each number is linked to the new contact through the ID at the end of the URI that
			// the insert returned.
			phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, row.getLastPathSegment());
			phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
			resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
		}
	}
}
