/*
 * Holds a contact's list index, name and primary email, set once by the constructor and only read
 * afterward.
 */
package com.mirenor.models;

public class LexContactsModel {

	private String	__contactName			= null;
	private String	__contactPrimaryEmail	= null;
	private int		__index					= 0;

	public LexContactsModel(int index, String name, String email) {
		__index = index;
		__contactName = name;
		__contactPrimaryEmail = email;
	}

	/**
	 * @return the contact name
	 */
	public String getContactName() {
		return __contactName;
	}

	public int getIndex() {
		return __index;
	}

	/**
	 * @return the primaryEmail
	 */
	public String getContactPrimaryEmail() {
		return __contactPrimaryEmail;
	}
}
