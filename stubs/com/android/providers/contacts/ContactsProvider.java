// Stand-in for the phone's contacts provider (ContactsContract, authority com.android.contacts; a phone's system app, not on this host): raw contacts, their data rows, contacts, phone lookup and photos, kept in SQLite.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Each raw contact makes one contact of the same id; a contact's name is its structured name's given and family names. */
public class ContactsProvider extends ContentProvider {
    private static final String DATA_VIEW = "SELECT d.*, d.raw_contact_id AS contact_id,"
            + " TRIM(IFNULL(n.data2, '') || ' ' || IFNULL(n.data3, '')) AS display_name"
            + " FROM data d LEFT JOIN data n ON n.raw_contact_id = d.raw_contact_id AND n.mimetype = 'vnd.android.cursor.item/name'";
    private static final String CONTACTS_VIEW = "SELECT r._id AS _id, 'r' || r._id AS lookup, r._id AS name_raw_contact_id,"
            + " (SELECT TRIM(IFNULL(data2, '') || ' ' || IFNULL(data3, '')) FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/name') AS display_name,"
            + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
            + " (SELECT 'content://com.android.contacts/contacts/' || r._id || '/photo' FROM data WHERE raw_contact_id = r._id AND mimetype = 'vnd.android.cursor.item/photo' AND data15 IS NOT NULL) AS photo_uri"
            + " FROM raw_contacts r";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "phone-contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
                StringBuilder columns = new StringBuilder();
                for (int i = 1; i <= 14; i++) {
                    columns.append(", data").append(i).append(" TEXT");
                }
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT"
                        + columns + ", data15 BLOB)");
                db.execSQL("CREATE VIEW view_data AS " + DATA_VIEW);
                db.execSQL("CREATE VIEW view_contacts AS " + CONTACTS_VIEW);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        switch (path.get(0)) {
            case "contacts":
                if (path.size() > 1) {
                    selection = where("_id = " + ContentUris.parseId(uri), selection);
                }
                return db.query("view_contacts", projection, selection, args, null, null, sortOrder);
            case "data":
                if (path.size() > 1 && path.get(1).equals("phones")) {
                    selection = where("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'", selection);
                }
                return db.query("view_data", projection, selection, args, null, null, sortOrder);
            case "phone_lookup":
                return phoneLookup(uri.getLastPathSegment(), projection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The contacts with a number equal to this one, as PhoneNumberUtils compares numbers. */
    private Cursor phoneLookup(String number, String[] projection) {
        String[] columns = projection != null ? projection
                : new String[]{"_id", "contact_id", "display_name", "number", "normalized_number", "photo_uri", "lookup"};
        MatrixCursor result = new MatrixCursor(columns);
        try (Cursor c = db.rawQuery("SELECT d.data1 AS number, d.data4 AS normalized_number, c.* FROM view_data d"
                + " JOIN view_contacts c ON c._id = d.contact_id WHERE d.mimetype = ?", new String[]{Phone.CONTENT_ITEM_TYPE})) {
            while (c.moveToNext()) {
                if (PhoneNumberUtils.compare(number, c.getString(0))) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        row[i] = c.getString(c.getColumnIndexOrThrow(columns[i].equals("contact_id") ? "_id" : columns[i]));
                    }
                    result.addRow(row);
                }
            }
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        if (table.equals("data") && Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            values.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.normalizeNumber(values.getAsString(Phone.NUMBER)));
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (values.containsKey(Phone.NUMBER)) {
            values.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.normalizeNumber(values.getAsString(Phone.NUMBER)));
        }
        return db.update("data", values, "_id IN (SELECT _id FROM view_data WHERE " + where(null, selection) + ")", args);
    }

    /** Deletes the contacts matched (contacts/lookup/KEY or contacts), with their raw contacts and data. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<String> path = uri.getPathSegments();
        if (path.size() > 2 && path.get(1).equals("lookup")) {
            selection = where("lookup = '" + path.get(2).replace("'", "''") + "'", selection);
        }
        String ids = "SELECT _id FROM view_contacts WHERE " + where(null, selection);
        db.delete("data", "raw_contact_id IN (" + ids + ")", args);
        return db.delete("raw_contacts", "_id IN (" + ids + ")", args);
    }

    /** contacts/ID/photo: the contact's photo bytes. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.rawQuery("SELECT data15 FROM data WHERE raw_contact_id = ? AND mimetype = 'vnd.android.cursor.item/photo'",
                new String[]{uri.getPathSegments().get(1)})) {
            if (!c.moveToFirst() || c.isNull(0)) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(getContext().getCacheDir(), "contact-photo-" + uri.getPathSegments().get(1));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(c.getBlob(0));
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    private static String where(String own, String selection) {
        String given = selection == null || selection.isEmpty() ? null : "(" + selection + ")";
        return own == null ? (given == null ? "1" : given) : given == null ? own : own + " AND " + given;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
