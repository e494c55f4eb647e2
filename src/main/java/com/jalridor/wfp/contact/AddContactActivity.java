package com.jalridor.wfp.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

/**
 * Adds a contact to the phone book: hands the name, mobile number and e-mail on to the phone's
 * own contacts screen.
 */
public class AddContactActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Takes the extras "your_name", "your_mobile" and "your_email" of the starting intent.
		Intent insert = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		insert.putExtra(ContactsContract.Intents.Insert.NAME, getIntent().getStringExtra("your_name"));
		insert.putExtra(ContactsContract.Intents.Insert.PHONE, getIntent().getStringExtra("your_mobile"));
		insert.putExtra(ContactsContract.Intents.Insert.EMAIL, getIntent().getStringExtra("your_email"));
		startActivity(insert);
		// Finishes at once, so going back from the contacts screen returns to the screen that
		// started this one.
		finish();
	}
}
