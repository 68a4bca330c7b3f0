package com.ralrovex;

import static com.ralrovex.AppTestSupport.addContact;
import static com.ralrovex.AppTestSupport.waitFor;

import android.widget.TextView;

import com.ralrovex.clevermessage.R;
import com.ralrovex.custom_entity.PersonAttribute;
import com.ralrovex.smartmessage.MyApplocation;
import com.ralrovex.smartmessage.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LibraryServer;
import standin.PhoneProviders;

/**
 * Starts the app: the launcher StartActivity under Robolectric, with the stand-in providers
 * holding a few contacts and the stand-in library server running. Run it with
 * mvn -B test -Dtest=StartApp (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// The server starts first, so the property that holds its address is set before the
		// activity starts.
		LibraryServer.start();
		PhoneProviders.install();
		addContact("张三", "zhang san", "138 0013 8000");
		addContact("李四", "li si", "13900139000");
		addContact("Amy", "amy", "13700137000", "13600136000");
		StartActivity activity = Robolectric.setupActivity(StartActivity.class);
		MyApplocation app = (MyApplocation) activity.getApplication();
		// Polls until the phonebook list has any entry. The seeded contacts hold four numbers in
		// all, two of them for Amy.
		waitFor(() -> !app.getPhonebookListData().isEmpty());
		System.out.println("Started: " + ((TextView) activity.findViewById(R.id.title_text)).getText()
				+ " [" + ((TextView) activity.findViewById(R.id.title_saveBtn)).getText() + "]");
		for (PersonAttribute person : app.getPhonebookListData()) {
			System.out.println("  contact " + person.getUsrName() + " " + person.getPhoneNumber());
		}
	}
}
