package e.memeimessage.app.util;

import android.text.TextUtils;

import com.pixplicity.easyprefs.library.Prefs;

/**
 * Reads and clears the stored licence code. The app itself never stores one.
 */
public class LicenseUtils {

    private static final String LICENSE_CODE = "license_code";

    public static boolean isLicenseCodeExist() {
        return !TextUtils.isEmpty(Prefs.getString(LICENSE_CODE, ""));
    }

    public static void clearLicense() {
        Prefs.remove(LICENSE_CODE);
    }
}
