// Host stand-in (the phone): its phone book, the ContactsContract provider the app reads (numbers and
// e-mail addresses by contact). Filled from ./run's contact= arguments, or by a test.
package com.jalridor.wfp.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class PhoneBook extends ContentProvider {
	/** The contacts: { name, number[, e-mail] }; a contact's id is its place in the list, from 1. */
	public static final List<String[]> contacts = new ArrayList<String[]>();

	/** Adds a contact given as name:number[:e-mail]. */
	public static void add(String contact) {
		contacts.add(contact.split(":"));
	}

	/**
	 * Ignores selection, its arguments and sort order, which the Android contacts provider
	 * applies.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < contacts.size(); i++) {
			String[] p = contacts.get(i);
			if (phones) {
				c.addRow(new Object[] { i + 1, p[0], p[1] });
			} else if (p.length > 2) {
				c.addRow(new Object[] { i + 1, p[2] });
			}
		}
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String s, String[] a) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues v, String s, String[] a) {
		return 0;
	}
}
