/*
 * Reads, creates, updates and deletes entries in the device contacts provider, and checks
 * SMS-related status. Lookups turn a phone number into a display name or a MemeiContact and fall
 * back to the formatted number when no contact matches. Listing is paged 35 rows at a time, with a
 * separate count query that uses the same name filter. Writes are built as
 * ContentProviderOperation batches and applied in one applyBatch call whose errors are printed,
 * not thrown.
 */
package e.memeimessage.app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.role.RoleManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;

import androidx.core.content.ContextCompat;

import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.util.sms.ContactUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SMSUtils {
    @SuppressLint("Range")
    public static String getContactName(Context context, String phoneNumber) {
        // Without permission the number comes back unformatted, while a number with no matching
        // contact comes back formatted by formatPhone.
        if (!ContactUtils.hasPermission()) {
            return phoneNumber;
        }
        // The number is URI-encoded because it becomes a path segment. Only the first matching
        // row's display name is used.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[] {PhoneLookup.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        String result = formatPhone(phoneNumber);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
            cursor.close();

        }
        return result;
    }

    /**
     * Formats with the device locale's country code as the default region.
     */
    public static String formatPhone(String phone) {
        return PhoneNumberUtils.formatNumber(phone, Locale.getDefault().getCountry());
    }

    @SuppressLint("Range")
    public static <T> T getContact(Context context, String phoneNumber) {
        MemeiContact contact;
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        String[] PROJECTION = new String[] {
                PhoneLookup._ID,
                PhoneLookup.DISPLAY_NAME,
                PhoneLookup.NUMBER};
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, null);

        if (cursor.moveToFirst()) {
            contact = new MemeiContact(cursor.getString(cursor .getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME)));
            // PhoneLookup._ID and Contacts._ID both name the _id column, so the lookup cursor has
            // it.
            contact.setId(cursor.getString(cursor.getColumnIndexOrThrow(Contacts._ID)));
            contact.setPhone(phoneNumber);

            cursor.close();
        } else {
            // With no match, the contact is named by the formatted number and gets an empty-string
            // id rather than null.
            contact = new MemeiContact(formatPhone(phoneNumber));
            contact.setId("");
            contact.setPhone(phoneNumber);

            cursor.close();
        }

        return (T)contact;
    }

    @SuppressLint("Range")
    public static int getPhoneContactsCount(Context context, String filter) {
        Uri uri = Contacts.CONTENT_URI;
        ContentResolver cr = context.getContentResolver();

        String[] projection = new String[]{Contacts.DISPLAY_NAME, Contacts._ID};
        String selection = Contacts.DISPLAY_NAME + " LIKE " + "? ";
        // The filter is bound as a parameter, but % and _ inside it still act as LIKE wildcards.
        // An empty filter becomes %% and matches every contact with a non-null name.
        String[] selection_args = new String[]{'%' + filter + '%'};

        Cursor cursor = cr.query(uri, projection, selection, selection_args, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @SuppressLint("Range")
    public static ArrayList<MemeiContact> getPhoneContacts(Context context, String filter, int scrollPage) {
        Uri uri = Contacts.CONTENT_URI;
        ContentResolver cr = context.getContentResolver();

        String[] projection = new String[]{Contacts.DISPLAY_NAME, Contacts._ID, Contacts.HAS_PHONE_NUMBER};
        String selection = Contacts.DISPLAY_NAME + " LIKE " + "? ";
        String[] selection_args = new String[]{'%' + filter + '%'};
        // LIMIT and OFFSET are added to the sort clause, so page 0 reads rows 0 to 34 and page 2
        // skips 70 rows. Contacts without a number are dropped after paging, so a page can hold
        // fewer than 35 entries.
        String sort = Contacts.DISPLAY_NAME + " ASC LIMIT " + 35 + " OFFSET " + (scrollPage * 35);

        Cursor cursor = cr.query(uri, projection, selection, selection_args, sort);

        ArrayList<MemeiContact> contacts = new ArrayList<>();

        int nameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
        int contactIDIndex = cursor.getColumnIndex(Contacts._ID);
        int hasPhoneNumberIndex = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);

        while (cursor.moveToNext()) {
            String name = cursor.getString(nameIndex);
            String contactID = cursor.getString(contactIDIndex);
            MemeiContact contact = new MemeiContact(name);
            contact.setId(contactID);

            // Each contact's numbers come from a second query on the Phone table, keyed by contact
            // id.
            if (cursor.getInt(hasPhoneNumberIndex) > 0) {
                // get contact # list
                Cursor mPhoneNumberCur = cr.query(CommonDataKinds.Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",  new String[] { contactID }, null);

                int phoneNumberCurIndex = mPhoneNumberCur.getColumnIndex(Phone.NUMBER);

                // setPhone and setImage run once per number, so a contact with several numbers
                // keeps the number and photo URI from the last row.
                while (mPhoneNumberCur.moveToNext()) {
                    String phoneNumber = mPhoneNumberCur.getString(phoneNumberCurIndex);
                    contact.setPhone(phoneNumber);

                    String whatsAppURI = ContactUtils.getPhotoUriFromPhoneNumber(phoneNumber);
                    contact.setImage(whatsAppURI);
                }

                mPhoneNumberCur.close();
                contacts.add(contact);
            }
        }

        cursor.close();

        return contacts;
    }

    @SuppressLint("Range")
    public static void deletePhoneContacts(Context context, String targetId) {
        Uri uri = Contacts.CONTENT_URI;
        ContentResolver cr = context.getContentResolver();

        String selection = "_id=?";
        String[] selectionArgs = new String[]{String.valueOf(targetId)};

        Cursor cur = cr.query(uri, null, selection, selectionArgs, null);
        int idx = cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);

        if (cur != null) {
            while (cur.moveToNext()) {
                try {
                    String lookupKey = cur.getString(idx);
                    Uri uriParameter = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
                    cr.delete(uriParameter, selection, selectionArgs);

                } catch (Exception e) {
                    ;
                }
            }
            cur.close();
        }
    }

    /**
     * The raw contact is inserted with a null account type and name, which makes it a local
     * contact on the device.
     */
    public static void createPhoneContact(Context context, MemeiContact contact) {
        // Creating a new contact
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // withValueBackReference with index 0 fills RAW_CONTACT_ID with the id made by the first
        // operation in this batch, so the raw-contact insert must stay at index 0.
        ops.add(ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getName())
                .build());


        ops.add(ContentProviderOperation.
                newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());

        // The image is taken as a file path. A photo row is added only when the file decodes to a
        // bitmap; otherwise the contact is created without one. The quality argument is ignored
        // for PNG, which is lossless.
        if (contact.getImage() != null) {
            ByteArrayOutputStream stream = null;
            File mediaFile = new File(contact.getImage());

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath(), bmOptions);

            if (bitmap != null) {
                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
                        .build());
            }
        }

        try{
            // A failed batch is only printed, so the caller gets no sign that the contact was not
            // created.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates existing data rows matched by contact ID and never inserts missing ones. Only the
     * phone row of TYPE_MOBILE is touched, and if no photo row exists no photo is added.
     */
    public static void updatePhoneContact(Context context, MemeiContact contact) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // The name and phone updates match on Data.CONTACT_ID, so they reach the rows of every raw
        // contact joined under that contact.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        builder.withSelection(
                ContactsContract.Data.CONTACT_ID + "=? AND "+
                        ContactsContract.Data.MIMETYPE + "=?",
                new String[] {
                        String.valueOf(contact.getId()),
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE});
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contact.getName());
        ops.add(builder.build());

        builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
        builder.withSelection(
                ContactsContract.Data.CONTACT_ID + "=? AND "+
                        ContactsContract.Data.MIMETYPE + "=? AND "+
                        ContactsContract.CommonDataKinds.Phone.TYPE + "=?",
                new String[] { String.valueOf(contact.getId()),
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        String.valueOf(CommonDataKinds.Phone.TYPE_MOBILE)});
        builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone());
        ops.add(builder.build());

        if (contact.getImage() != null) {
            // If the file does not decode, compress throws on the null bitmap. The catch then
            // drops only the photo update, and the name and phone updates are still applied.
            try{
                ByteArrayOutputStream stream = null;
                File mediaFile = new File(contact.getImage());

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(mediaFile.getAbsolutePath(), bmOptions);

                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);

                builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                builder.withSelection(
                        ContactsContract.Data.CONTACT_ID + "=? AND " +
                                ContactsContract.Data.MIMETYPE + "=?",
                        new String[] { String.valueOf(contact.getId()), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE});
                builder.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());
                ops.add(builder.build());
            } catch (Exception ignore) {}
        }

        try{
            // As in createPhoneContact, failures are printed and not rethrown.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDefaultSMSApp(Context context){
        boolean result = false;
        String packageName = context.getPackageName();
        // RoleManager is used only above Android 10 (Q), so Android 10 itself takes the Telephony
        // path. The SMS role must be both available and held.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);

            result  = roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_SMS)
                    && roleManager.isRoleHeld(RoleManager.ROLE_SMS);
        } else {
            // getDefaultSmsPackage can return null when no default is set, which is why the null
            // check comes before the comparison.
            String myPackage = Telephony.Sms.getDefaultSmsPackage(context);

            // Check the default SMS APP is our APP
            if (myPackage != null && myPackage.equals(packageName)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Needs both READ_SMS and READ_CONTACTS; if either is missing, the result is false.
     */
    public static boolean hasPermission(Context context){
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
}
