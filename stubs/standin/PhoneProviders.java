/*
 * Stand-in for Android's contacts and SMS content providers, which Robolectric lacks.
 * One in-memory SQLite database per registered authority answers Contacts.CONTENT_URI,
 * Phone.CONTENT_URI and content://sms (with its inbox and sent folders); inserts notify
 * the URI's observers. Tests and runs register it with install().
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

public class PhoneProviders extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers the contacts provider and the SMS provider. */
	public static void install() {
		Robolectric.setupContentProvider(PhoneProviders.class, "com.android.contacts");
		Robolectric.setupContentProvider(PhoneProviders.class, "sms");
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " has_phone_number INTEGER DEFAULT 0, sort_key TEXT)");
		db.execSQL("CREATE TABLE phones(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " data1 TEXT, display_name TEXT)");
		db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, address TEXT,"
				+ " body TEXT, date INTEGER, thread_id INTEGER DEFAULT 0, read INTEGER DEFAULT 0, protocol INTEGER)");
		return true;
	}

	private static String table(Uri uri) {
		if (uri.getAuthority().equals("sms")) {
			return "sms";
		}
		return uri.getPath().startsWith("/data/phones") ? "phones" : "contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if (sortOrder == null && table.equals("sms")) {
			sortOrder = "date DESC, _id DESC";
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		values = new ContentValues(values);
		if (table.equals("sms") && !values.containsKey("type")) {
			values.put("type", "sent".equals(uri.getLastPathSegment()) ? 2 : 1);
		}
		if (table.equals("phones")) {
			String contactId = values.getAsString("contact_id");
			db.execSQL("UPDATE contacts SET has_phone_number=1 WHERE _id=?", new Object[] { contactId });
			if (!values.containsKey("display_name")) {
				Cursor c = db.rawQuery("SELECT display_name FROM contacts WHERE _id=?", new String[] { contactId });
				if (c.moveToFirst()) {
					values.put("display_name", c.getString(0));
				}
				c.close();
			}
		}
		long id = db.insert(table, null, values);
		Uri row = Uri.withAppendedPath(uri, String.valueOf(id));
		getContext().getContentResolver().notifyChange(uri, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and always returns 0, unlike Android's contacts and SMS providers, which
		// update the matching rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing and returns 0, where the Android providers remove the matching rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI. The Android providers give each of their URIs a MIME type.
		return null;
	}
}
