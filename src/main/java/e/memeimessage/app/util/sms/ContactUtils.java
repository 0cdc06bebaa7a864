package e.memeimessage.app.util.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import e.memeimessage.app.model.MemeiContact;

import java.util.Locale;

/**
 * Contact lookups that read the Context stored by startInstance. Every static method uses that
 * Context, so startInstance has to run before any lookup.
 */
public class ContactUtils {

    // Static
    private static ContactUtils contactUtilsInstance;

    // Private
    private static Context context;

    /**
     * This guard only trips on a second construction. startInstance is the entry point, and later
     * calls keep the first Context.
     */
    private ContactUtils(Context context) {
        if(contactUtilsInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        ContactUtils.context = context;
    }

    /**
     * Synchronized so two first calls cannot both construct. Later calls return the existing
     * instance and ignore their argument.
     */
    public static synchronized ContactUtils startInstance(Context context) {
        if(contactUtilsInstance == null) {
            contactUtilsInstance = new ContactUtils(context);
        }
        return contactUtilsInstance;
    }

    /**
     * Returns null without permission. On no match or any query failure it falls back to a contact
     * with a null id, the formatted number as name and the raw number as phone.
     */
    public static <T> T getContactFromPhoneNumber(String phoneNumber) {
        if(!hasPermission()) {
            return null;
        }

        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] mPhoneNumberProjection = {PhoneLookup.CONTACT_ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.NORMALIZED_NUMBER};
        MemeiContact contact;

        Cursor cur = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cur = cr.query(lookupUri, mPhoneNumberProjection, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String id = cur.getString(cur.getColumnIndexOrThrow(PhoneLookup.CONTACT_ID));
                    String name = cur.getString(cur.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
                    String phone = cur.getString(cur.getColumnIndexOrThrow(PhoneLookup.NORMALIZED_NUMBER));
                    // A contact without a display name shows the number formatted for the device's
                    // country instead.
                    if(TextUtils.isEmpty(name)) {
                        name = formatPhone(phoneNumber);
                    }
                    contact = new MemeiContact(name);
                    contact.setId(id);
                    contact.setPhone(phone);
                    cur.close();
                    return (T) contact;
                }
            }
        } catch(Exception ignored) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        contact = new MemeiContact(formatPhone(phoneNumber));
        contact.setId(null);
        contact.setPhone(phoneNumber);

        return (T) contact;
    }

    /**
     * Returns the number itself when permission is missing, nothing matches or the query fails. A
     * matched contact whose name is null yields null.
     */
    public static String getNameFromPhoneNumber(String phoneNumber) {
        if(!hasPermission()) {
            return phoneNumber;
        }

        String outputName = phoneNumber;

        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] mPhoneNumberProjection = {PhoneLookup.DISPLAY_NAME};

        Cursor cur = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cur = cr.query(lookupUri, mPhoneNumberProjection, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String name = cur.getString(cur.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
                    outputName = name;
                }
            }
        } catch(Exception ignored) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return outputName;
    }

    /**
     * Returns "" without permission, without a match or on failure. A matched contact without a
     * photo yields what the column holds, which may be null.
     */
    public static String getPhotoUriFromPhoneNumber(String phoneNumber) {
        if(!hasPermission()) {
            return "";
        }

        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] mPhoneNumberProjection = {PhoneLookup.PHOTO_URI};

        Cursor cur = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cur = cr.query(lookupUri, mPhoneNumberProjection, null, null, null);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    return cur.getString(cur.getColumnIndexOrThrow(PhoneLookup.PHOTO_URI));
                }
            }
        } catch(Exception ignored) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return "";
    }

    /**
     * The region comes from the default locale's country, so the same number can format
     * differently per device setting.
     */
    public static String formatPhone(String phoneNumber) {
        return PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().getCountry());
    }

    // Class Utils
    public static boolean hasPermission() {
        // Checked on every lookup, so granting or revoking at runtime takes effect on the next
        // call.
        return (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
    }
}
