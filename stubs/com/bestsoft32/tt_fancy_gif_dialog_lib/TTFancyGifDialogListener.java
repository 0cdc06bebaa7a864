// Stand-in for TTFancyGifDialog's button listener (bestsoft32, not served).
package com.bestsoft32.tt_fancy_gif_dialog_lib;

public interface TTFancyGifDialogListener {
    void OnClick();
}
