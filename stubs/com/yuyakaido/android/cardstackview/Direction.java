// Stand-in for CardStackView's Direction (yuyakaido, not served): the way a card left the stack.
package com.yuyakaido.android.cardstackview;

public enum Direction {
    Left, Right, Top, Bottom
}
