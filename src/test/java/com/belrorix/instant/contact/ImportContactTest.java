/*
 * Checks the contact import. Contacts are written through the content resolver into the
 * ContactsProvider registered for the contacts authority. The item is bought so that the import
 * popup opens the picker, and the picker's result is fed back with receiveResult. The test then
 * compares each card field on screen and in the saved preferences, including fields that must be
 * cleared when a second contact lacks them. A second test times the popup's automatic hiding on
 * the main looper's clock.
 */
package com.belrorix.instant.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.PopupWindow;

import com.android.providers.contacts.ContactsProvider;
import com.android.vending.billing.StoreBillingService;
import com.fennonia.contactcard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class ImportContactTest extends AppTest {

	/**
	 * Arguments alternate column, value, column, value; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last column.
	 */
	private static ContentValues row(String mimetype, String... columnsAndValues) {
		ContentValues row = new ContentValues();
		row.put(Data.MIMETYPE, mimetype);
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		return row;
	}

	/** Puts a contact into the phone's contacts, as the phone's own contacts app does. */
	private long contact(ContentValues... rows) {
		// An empty raw contact is inserted first, and its id is parsed from the returned URI.
		// Every row is then linked to it through RAW_CONTACT_ID, so all rows belong to one
		// contact. pick puts this returned id into the Contacts URI.
		long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
		for (ContentValues row : rows) {
			row.put(Data.RAW_CONTACT_ID, id);
			app.getContentResolver().insert(Data.CONTENT_URI, row);
		}
		return id;
	}

	/** Taps the popup's button and picks the contact in the phone's picker. */
	private void pick(Activity firstScreen, long id) {
		tapImportPopup(firstScreen);
		Intent picker = shadowOf(firstScreen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// receiveResult delivers the result to the screen's onActivityResult, as if the picker had
		// returned that contact's URI.
		shadowOf(firstScreen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, id)));
	}

	@Test
	public void aPickedContactFillsTheCardAndIsSaved() {
		// The provider is registered before any insert, so the resolver routes the inserts to it.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		long ann = contact(row(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Ann", StructuredName.FAMILY_NAME, "Lee"),
				row(Website.CONTENT_ITEM_TYPE, Website.URL, "www.example.com"),
				row(Note.CONTENT_ITEM_TYPE, Note.NOTE, "met at the fair"),
				row(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "1 Main St", StructuredPostal.CITY, "Springfield",
						StructuredPostal.REGION, "IL", StructuredPostal.POSTCODE, "62701"),
				row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555 1234"),
				row(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "ann@example.com"));
		long bob = contact(row(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, "Bob"),
				row(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "bob@example.com"));
		// The item is bought through the popup first, and the pause and resume follow the
		// checkout, so later popup taps open the picker.
		StoreBillingService.setSelling(true);
		ActivityController<SnapInstantContactActivity> controller = start(SnapInstantContactActivity.class, null);
		tapImportPopup(controller.get());
		controller.pause().resume();
		SnapInstantContactActivity firstScreen = controller.get();

		pick(firstScreen, ann);
		int[] fields = {R.id.et_fname, R.id.et_lname, R.id.et_web, R.id.et_notes, R.id.et_address, R.id.et_phone, R.id.et_email};
		String[] keys = {"fname", "lname", "web", "notes", "address", "phone", "email"};
		// The expected address joins street, city, region and postcode as "street city, region
		// postcode", for example "1 Main St Springfield, IL 62701".
		String[] expected = {"Ann", "Lee", "www.example.com", "met at the fair", "1 Main St Springfield, IL 62701", "555 1234", "ann@example.com"};
		for (int i = 0; i < fields.length; i++) {
			assertEquals(expected[i], field(firstScreen, fields[i]));
			assertEquals(expected[i], card().getString(keys[i], null));
		}

		// Bob has no phone and no address, so picking him must clear those fields and the saved
		// phone instead of keeping Ann's values.
		pick(firstScreen, bob);
		assertEquals("Bob", field(firstScreen, R.id.et_fname));
		assertEquals("", field(firstScreen, R.id.et_phone));
		assertEquals("", field(firstScreen, R.id.et_address));
		assertEquals("", card().getString("phone", null));
	}

	@Test
	public void theImportPopupHidesAfterFourSeconds() {
		start(SnapInstantContactActivity.class, null).get().findViewById(R.id.et_fname).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The popup is still showing at 3900 ms and hidden by 4000 ms, so its hiding is delayed by
		// more than 3900 ms and at most 4000 ms of main looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertTrue(popup.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(popup.isShowing());
	}
}
