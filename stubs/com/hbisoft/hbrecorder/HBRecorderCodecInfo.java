// Stand-in for HBRecorder's HBRecorderCodecInfo (hbisoft, not served): what the device's video encoders support, read from MediaCodecList.
package com.hbisoft.hbrecorder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.HashMap;

public class HBRecorderCodecInfo {

    /** Encoder MIME type and the output format it records. */
    private static final String[][] FORMATS = {
            {"video/avc", "MPEG_4"}, {"video/mp4v-es", "MPEG_4"}, {"video/3gpp", "THREE_GPP"}, {"video/x-vnd.on2.vp8", "WEBM"}
    };

    public ArrayList<String> getSupportedVideoFormats() {
        HashMap<String, String> mimeTypes = getSupportedVideoMimeTypes();
        ArrayList<String> formats = new ArrayList<>();
        for (String[] format : FORMATS) {
            if (mimeTypes.containsValue(format[0]) && !formats.contains(format[1])) formats.add(format[1]);
        }
        return formats;
    }

    /** The video encoders, each name mapped to the MIME type it encodes. */
    public HashMap<String, String> getSupportedVideoMimeTypes() {
        HashMap<String, String> mimeTypes = new HashMap<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.startsWith("video/")) mimeTypes.put(info.getName(), type);
            }
        }
        return mimeTypes;
    }

    /** The highest bit rate any encoder of the type takes; 0 when there is none. */
    public int getMaxSupportedBitrate(String mimeType) {
        int max = 0;
        for (MediaCodecInfo.VideoCapabilities video : videoCapabilities(mimeType, MediaCodecList.ALL_CODECS)) {
            max = Math.max(max, video.getBitrateRange().getUpper());
        }
        return max;
    }

    public boolean isSizeAndFramerateSupported(int width, int height, int fps, String mimeType, int codecKind) {
        for (MediaCodecInfo.VideoCapabilities video : videoCapabilities(mimeType, codecKind)) {
            if (video.areSizeAndRateSupported(width, height, fps)) return true;
        }
        return false;
    }

    private static ArrayList<MediaCodecInfo.VideoCapabilities> videoCapabilities(String mimeType, int codecKind) {
        ArrayList<MediaCodecInfo.VideoCapabilities> capabilities = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(codecKind).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
                    if (video != null) capabilities.add(video);
                }
            }
        }
        return capabilities;
    }
}
