// Stand-in for ScalableVideoView's ScalableType (yqritc, not served): how the video frame fits the view.
package com.yqritc.scalablevideoview;

public enum ScalableType {
    /** The frame is stretched to the view. */
    NONE,
    /** The frame keeps its aspect ratio, fills the view and is cut at the overflowing edges. */
    CENTER_CROP
}
