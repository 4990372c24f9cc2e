/*
 * Lets the user type a phone number or pick one from the contacts, then returns it to the calling
 * screen. The contact button starts a picker with request code 0. onActivityResult reads the
 * chosen contact's first phone number, strips dashes and spaces, and fills the deputy_number
 * field. The add button checks that field and, when it is non-empty and passes Util.isNumber,
 * finishes with result code 1 and the number under "newMobile".
 */
package com.norneren.mt.client.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

public class AddCallinActivity extends LemiActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcallin);

		setBackEvent();
		setAddEvent();
		setGuestureEvent(this, R.id.parentframe);
		setContactEvent();
	}

	private void setContactEvent() {
		ImageButton contact = (ImageButton) findViewById(R.id.contact);
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 利用Intent打开本地系统通信录手机界面
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/contact");
				// Request code 0 is the case that onActivityResult handles.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:// 读取系统手机通信录返回的联系人信息
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				// 利用ContentProvider获取联系人ID
				Cursor c = managedQuery(contactData, null, null, null, null);
				String phoneNumber = null;

				if (c.moveToFirst()) {
					String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					// HAS_PHONE_NUMBER is "1" when the contact has at least one number; it is
					// turned into "true" or "false" and parsed below.
					if (hasPhone.equalsIgnoreCase("1")) {
						hasPhone = "true";
					} else {
						hasPhone = "false";
					}
					String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
					if (Boolean.parseBoolean(hasPhone)) {
						Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId },
								null);
						// Only the first phone row is used, even when the contact has several.
						if (phones.moveToNext()) {
							phoneNumber = phones.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						phones.close();
					}
					// Strips separators only when one appears past the first character. For
					// example "12-34 56" becomes "1234 56" and then "123456".
					if (phoneNumber != null && phoneNumber.indexOf("-") > 0) {
						phoneNumber = phoneNumber.replaceAll("-", "");
					}
					if (phoneNumber != null && phoneNumber.indexOf(" ") > 0) {
						phoneNumber = phoneNumber.replaceAll(" ", "");
					}
					// phoneNumber stays null when the contact has no number.
					setEditText(R.id.deputy_number, phoneNumber);
				}
			}
			break;

		}
	}

	private void setAddEvent() {
		Button add = (Button) findViewById(R.id.deputy_add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String newMobile = getEditText(R.id.deputy_number);
				if (newMobile == null || "".equals(newMobile)) {
					showDialogOne(AddCallinActivity.this, getString(R.string.txt_tip),
							getString(R.string.please_input_call_in_number));
				} else if (!Util.isNumber(newMobile))
				{
					showDialogOne(AddCallinActivity.this, getString(R.string.txt_tip),
							getString(R.string.call_in_number_wrong_input_again));
				} else {
					Intent i = new Intent();
					i.putExtra("newMobile", newMobile);
					// Uses result code 1, not RESULT_OK, so the caller must test for 1.
					setResult(1, i);
					// Going back finishes the activity, which delivers the result set above.
					onBackPressed();
				}
			}
		});
	}
}
