// Stand-in for BlurView's RenderScriptBlur (not served; RenderScript is gone): the blur algorithm the app hands its BlurViews, which draw an overlay instead.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur {

    public RenderScriptBlur(Context context) {
    }
}
