// Stand-in for CutOut (gabrielbb, not served): starts CutOutActivity on an image and reads the image it returns.
package com.github.gabrielbb.cutout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CutOut {

    public static final int CUTOUT_ACTIVITY_REQUEST_CODE = 368;
    public static final int CUTOUT_ACTIVITY_RESULT_ERROR_CODE = 3680;

    static final String EXTRA_SOURCE = "CUTOUT_EXTRA_SOURCE";
    static final String EXTRA_CROP = "CUTOUT_EXTRA_CROP";
    static final String EXTRA_RESULT = "CUTOUT_EXTRA_RESULT";
    static final String EXTRA_RESULT_ERROR = "CUTOUT_EXTRA_RESULT_ERROR";

    private CutOut() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static Uri getUri(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_RESULT);
    }

    public static Exception getError(Intent data) {
        return data == null ? null : (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR);
    }

    public static final class ActivityBuilder {
        private Uri source;
        private boolean crop = true;

        private ActivityBuilder() {
        }

        public ActivityBuilder src(Uri source) {
            this.source = source;
            return this;
        }

        /** Skips the crop step that otherwise comes before the background is removed. */
        public ActivityBuilder noCrop() {
            crop = false;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CutOutActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_CROP, crop);
            activity.startActivityForResult(intent, CUTOUT_ACTIVITY_REQUEST_CODE);
        }
    }
}
