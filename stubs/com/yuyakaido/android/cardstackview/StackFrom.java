// Stand-in for CardStackView's StackFrom (yuyakaido, not served): the edge the cards behind the top one peek out from.
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None, Bottom
}
