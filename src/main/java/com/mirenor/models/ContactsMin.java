/*
 * Produces the same list as the ContactsContract version, but through the older deprecated
 * Contacts.People API. People are read sorted by name together with their primary email id. Each
 * person with such an id is matched to the ContactMethods email rows carrying that id, giving one
 * LexContactsModel per row, with ids counting up from 0.
 */
package com.mirenor.models;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Contacts;

import java.util.Vector;

public class ContactsMin extends ContactAccessor {
	@Override
	@SuppressWarnings("deprecation")
	public Vector<LexContactsModel> getContactsModel(
			ContentResolver contentResolver) {
		String[] contactDetails = {Contacts.People.NAME,Contacts.People.PRIMARY_EMAIL_ID};
		Cursor contactCursor = contentResolver.query(
				Contacts.People.CONTENT_URI, contactDetails, null, null,
				Contacts.People.NAME);
		Vector<LexContactsModel> lexContactsModel = new Vector<LexContactsModel>();
		int lexconid = 0;
		if (contactCursor.moveToFirst()) {
			do {
				String name = contactCursor.getString(contactCursor.getColumnIndex(Contacts.People.NAME));
				String emailid = contactCursor.getString(contactCursor.getColumnIndex(Contacts.People.PRIMARY_EMAIL_ID));
				
				// People without a primary email id are skipped without a second query.
				if (emailid != null) {
				Cursor emailCur = contentResolver.query(
						Contacts.ContactMethods.CONTENT_EMAIL_URI,
						null,
						Contacts.ContactMethods.PRIMARY_EMAIL_ID + " = ?",
						new String[] { emailid }, null);
				while (emailCur.moveToNext()) {
					String email = emailCur.getString(emailCur.getColumnIndex(Contacts.ContactMethods.DATA));					
					lexContactsModel.add(new LexContactsModel(lexconid, name, email));
					lexconid++;
				}
				emailCur.close();
				}
			} while (contactCursor.moveToNext());
		}
		contactCursor.close();
		return lexContactsModel;
	}
}
