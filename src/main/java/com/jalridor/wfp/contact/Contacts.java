/*
 * One phone-book entry as read from the device: its id, name, number and e-mail. They are set once
 * in the constructor and never changed.
 */
package com.jalridor.wfp.contact;

/**
 * One entry of the phone book.
 */
public class Contacts {

	private String contact_id, name, number, email;

	public Contacts(String contact_id, String name, String number, String email) {
		this.contact_id = contact_id;
		this.name = name;
		this.number = number;
		this.email = email;
	}

	public String getContact_id() {
		return contact_id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getEmail() {
		return email;
	}
}
