/*
 * Lists the email addresses of the device's contacts through the ContactsContract provider, giving
 * one LexContactsModel per address. Contacts are read sorted by display name, and for each contact
 * id a second query fetches its email rows. A contact with three addresses yields three entries
 * and one with none yields nothing. Entries get consecutive ids starting at 0 in that order.
 */
package com.mirenor.models;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.Vector;

public class ContactsMax extends ContactAccessor {
	@Override
	public Vector<LexContactsModel> getContactsModel(
			ContentResolver contentResolver) {
		String[] contactDetails = { 
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts._ID
				};
		Cursor contactCursor = contentResolver.query(
				ContactsContract.Contacts.CONTENT_URI, contactDetails, null,
				null, ContactsContract.Contacts.DISPLAY_NAME);
		Vector<LexContactsModel> lexContactsModel = new Vector<LexContactsModel>();
		int lexconid = 0;
		// An empty contact cursor skips the loop and returns an empty vector.
		if (contactCursor.moveToFirst()) {
			do {
				String name = contactCursor.getString(contactCursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String cid = contactCursor.getString(contactCursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				
				if (cid != null) {
				Cursor emailCur = contentResolver.query(
						ContactsContract.CommonDataKinds.Email.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
						new String[] { cid }, null);
				while (emailCur.moveToNext()) {
					String email = emailCur.getString(emailCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));					
					lexContactsModel.add(new LexContactsModel(lexconid, name,email));
					lexconid++;
				}
				// Each per-contact email cursor is closed before moving on to the next contact.
				emailCur.close();
				}
			} while (contactCursor.moveToNext());
		}
		contactCursor.close();
		return lexContactsModel;
	}
}
