/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which is part of
 * the device and isn't here: a ContentProvider on SQLite answering the queries the app makes
 * (contacts/<id>, data, data/phones, data/emails) with the columns ContactsContract names, one
 * contact for each raw contact. Contacts go in through ContentResolver.insert: a raw contact,
 * then its data rows.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends ContentProvider {

	private static final int CONTACT = 1, DATA = 2, PHONES = 3, EMAILS = 4, RAW_CONTACTS = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// The null name makes the database in-memory, so its contacts last only as long as this
		// provider instance, whereas the device's provider keeps them on disk.
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
						+ " mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT,"
						+ " data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT)");
				// Here each raw contact is one contact with the same _id, whereas the device's
				// provider can join several raw contacts into one contact.
				db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, EXISTS (SELECT 1 FROM data"
						+ " WHERE raw_contact_id = raw_contacts._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')"
						+ " AS has_phone_number FROM raw_contacts");
				db.execSQL("CREATE VIEW data_view AS SELECT *, raw_contact_id AS contact_id FROM data");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = "data_view";
		String where = null;
		String arg = null;
		switch (MATCHER.match(uri)) {
			case CONTACT:
				table = "contacts";
				where = "_id = ?";
				arg = String.valueOf(ContentUris.parseId(uri));
				break;
			case PHONES:
				where = "mimetype = ?";
				arg = Phone.CONTENT_ITEM_TYPE;
				break;
			case EMAILS:
				where = "mimetype = ?";
				arg = Email.CONTENT_ITEM_TYPE;
				break;
			case DATA:
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (where != null) {
			selection = DatabaseUtils.concatenateWhere(where, selection);
			selectionArgs = DatabaseUtils.appendSelectionArgs(new String[] {arg}, selectionArgs == null ? new String[0] : selectionArgs);
		}
		return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		if (match != RAW_CONTACTS && match != DATA) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = helper.getWritableDatabase().insertOrThrow(match == DATA ? "data" : "raw_contacts", "display_name", values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws here, whereas the device's provider applies updates.
		throw new UnsupportedOperationException("the app changes no contact");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app deletes no contact");
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, whereas the device's provider returns the MIME type of contact
		// and data URIs.
		return null;
	}
}
