// Stand-in for Google Play services' vision TextBlock (com.google.android.gms.vision.text): a paragraph the recognizer read.
package com.google.android.gms.vision.text;

import android.graphics.Point;

public class TextBlock {
    private final String value;
    private final Point[] cornerPoints;

    TextBlock(String value, Point[] cornerPoints) {
        this.value = value;
        this.cornerPoints = cornerPoints;
    }

    /** The block's lines, joined by newlines. */
    public String getValue() {
        return value;
    }

    /** Top-left, top-right, bottom-right, bottom-left, in the frame's pixels. */
    public Point[] getCornerPoints() {
        return cornerPoints;
    }
}
