/*
 * Lists the device's phone contacts that have a number and, on a tap, opens an SMS composer
 * addressed to that number with an invite text. onCreate reads the contacts synchronously and
 * hands them to ContactAdapter. init sizes the header. buildShareText adds a share link built from
 * the session user's id, or from the stored user name when only credentials exist.
 */
package com.mirenor.Mirenor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.dialog.Contact;
import app.game2.SessionManager;
import app.game2.ShareLinkBuilder;

public class ContactsActivity extends MainActivity implements AdapterView.OnItemClickListener {

	private ShareLinkBuilder shareLinkBuilder = null;
	private RelativeLayout headerLayout = null;
	private ImageView titleImage = null;
	private ImageView backIcon = null;
	private ListView contactsList = null;

	ArrayList<Contact> contacts = null;
	Contact currentContact = null;

	/**
	 * Uses a view holder kept in each row's tag, so recycled rows skip the lookups. Text, size,
	 * font and padding are still set on every getView call.
	 */
	private class ContactAdapter extends ArrayAdapter<Contact> {
		int layoutResId;
		private ArrayList<Contact> contacts;

		public ContactAdapter(Context c, int layoutResourceId, ArrayList<Contact> contacts) {
			super(c, layoutResourceId, contacts);
			this.layoutResId = layoutResourceId;
			this.contacts = contacts;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactViewHolder contactHolder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layoutResId, parent, false);
				contactHolder = new ContactViewHolder(convertView);
				convertView.setTag(contactHolder);
			} else {
				contactHolder = (ContactViewHolder) convertView.getTag();
			}

			Contact contact = contacts.get(position);
			contactHolder.nameView.setText(contact.getName());
			contactHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) scaleDensityPx(16));
			contactHolder.nameView.setTypeface(appStorage.getFonts().primaryFont);
			contactHolder.nameView.setPadding(scaleWidthPx(5), 0, 0, 0);

			contactHolder.phoneView.setText(contact.getPhone());
			contactHolder.phoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleDensityPx(14));
			contactHolder.phoneView.setTypeface(appStorage.getFonts().secondaryFont);
			contactHolder.phoneView.setPadding(scaleWidthPx(5), 0, 0, 0);

			return convertView;
		}

		private class ContactViewHolder {

			TextView nameView = null;
			TextView phoneView = null;

			ContactViewHolder(View v) {
				nameView = (TextView) v.findViewById(R.id.conName);
				phoneView = (TextView) v.findViewById(R.id.conPhNo);
			}
		}
	}

	/**
	 * Posts the header sizing to the UI thread; all sizes are scaled from the screen width.
	 */
	private void setupHeader() {
		ContactsActivity.this.runOnUiThread(new Thread() {
			public void run() {

				headerLayout.getLayoutParams().height = scaleHeightPx(44);

				LinearLayout backborder = (LinearLayout) findViewById(R.id.backborder);
				backborder.setPadding(scaleWidthPx(16), 0, 0, 0);
				backborder.getLayoutParams().height = scaleWidthPx(44);
				backborder.getLayoutParams().width = scaleWidthPx(44);
				backborder.setOnClickListener(ContactsActivity.this);
				titleImage.getLayoutParams().width = scaleWidthPx(126);
				titleImage.getLayoutParams().height = scaleWidthPx(28);

				backIcon.getLayoutParams().width = scaleWidthPx(12);
				backIcon.getLayoutParams().height = scaleWidthPx(20);

			}
		});
	}

	private void closeScreen() {
		finish();

		overridePendingTransition(R.anim.slideinfromleft, R.anim.slideouttoright);
	}

	/**
	 * Phone.CONTENT_URI returns one row per phone number, so a contact with two numbers appears
	 * twice. Rows whose number is null or empty are skipped.
	 */
	private ArrayList<Contact> loadContacts() {

		ArrayList<Contact> contactListing = new ArrayList<Contact>();
		Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
		while (phones.moveToNext()) {
			String name = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
			String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
			if (phoneNumber != null && !phoneNumber.isEmpty()) {
				// currentContact is overwritten for each kept row and ends as the last contact
				// added.
				currentContact = new Contact(name, phoneNumber);
			
				contactListing.add(currentContact);
			}
		}
		phones.close();

		return contactListing;
	}

	@Override
	public void init() {

		setupHeader();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.backborder || id == R.id.ivBack)
			closeScreen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyOrientationSetting();
		setContentView(R.layout.activity_contacts);

		headerLayout = (RelativeLayout) findViewById(R.id.rlnewheading);
		titleImage = (ImageView) findViewById(R.id.ivMirenor);
		backIcon = (ImageView) findViewById(R.id.ivBack);
		contactsList = (ListView) findViewById(R.id.contactslist);

		backIcon.setOnClickListener(this);
		contacts = loadContacts();
		contactsList.setAdapter(new ContactAdapter(this, R.layout.contact_row, contacts));
		contactsList.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The number is read from the tapped row's phone text view, not from the contacts list.
		String selectedNumber = ((TextView) view.findViewById(R.id.conPhNo)).getText().toString();
		// An smsto: URI with ACTION_SENDTO sends the intent to SMS apps, already addressed to that
		// number.
		String uriString = "smsto:" + selectedNumber;
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriString));
		String shareText = buildShareText();
		// With neither a session nor stored credentials, shareText is null and the body ends with
		// the dash and a space.
		String bodyText = "Let's play a round of Mirenor, it's the best word game for Android for free - " + (shareText != null ? shareText : "");
		smsIntent.putExtra("sms_body", bodyText);
		smsIntent.putExtra("compose_mode", true);
		startActivity(smsIntent);
	}

	public String buildShareText() {
		String shareStr = null;
		// A logged-in session wins over stored credentials. The builder's first flag is true only
		// on the credentials path; with neither, the method returns null.
		if (SessionManager.isLoggedIn())
		{
			shareLinkBuilder = new ShareLinkBuilder(false, false, SessionManager.getInstance(this).getUser().getUserId());
			shareStr = shareLinkBuilder.build();
		}
		else  if (prefs.hasUserCredentials())
		{
			shareLinkBuilder = new ShareLinkBuilder(true, false, prefs.getUserName());
			shareStr = shareLinkBuilder.build();
		}
		
		return shareStr;
	}

	@Override
	public void onKeyPressed(int keyCode, KeyEvent event) {
		// Back leaves the screen with the same slide used by the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeScreen();
		}
	}
}
