package com.jalridor.wfp.contact;

/**
 * A friend to delete from the contact book.
 */
public class Friend {

	/**
	 * Null until filled; the class has no setter.
	 */
	private String id_user;

	public String getId_user() {
		return id_user;
	}
}
