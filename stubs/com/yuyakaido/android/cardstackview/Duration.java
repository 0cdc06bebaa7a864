// Stand-in for CardStackView's Duration (yuyakaido, not served): swipe animation length in milliseconds.
package com.yuyakaido.android.cardstackview;

public enum Duration {
    Normal(200);

    public final int duration;

    Duration(int duration) {
        this.duration = duration;
    }
}
