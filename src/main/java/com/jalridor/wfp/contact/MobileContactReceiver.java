package com.jalridor.wfp.contact;

import java.util.List;

/**
 * The phone-book entries collected for the server's contact matching; null until collected.
 */
public class MobileContactReceiver {

	/**
	 * One list for the whole process; setting it replaces the old one for every reader.
	 */
	public static List<Contacts> mobileContacts;
}
