package com.jalridor.wfp.rest;

/**
 * Contacts by user, as ContactListActivity once kept them.
 */
public class ContactListNewResponse {

	public static class User {
	}
}
