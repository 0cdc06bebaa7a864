// Stand-in for HBRecorder (hbisoft, not served; screen capture is the device's): takes the settings, creates the file it names, shows its notification while "recording" and reports start, complete and error. No frames are captured: the file stays empty.
package com.hbisoft.hbrecorder;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HBRecorder {

    private static final int GENERAL_ERROR = 100;
    private static final String CHANNEL_ID = "hbrecorder";
    private static final int NOTIFICATION_ID = 101;

    private final Context context;
    private final HBRecorderListener listener;
    /** The settings, as the recorder's capture service would receive them. */
    private final Bundle settings = new Bundle();
    private String outputPath;
    private String fileName;
    private String filePath;
    private boolean busyRecording;

    public HBRecorder(Context context, HBRecorderListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public int getDefaultWidth() {
        return displayMetrics().widthPixels;
    }

    public int getDefaultHeight() {
        return displayMetrics().heightPixels;
    }

    private DisplayMetrics displayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    public void enableCustomSettings() {
        settings.putBoolean("customSettings", true);
    }

    public void isAudioEnabled(boolean enabled) {
        settings.putBoolean("audio", enabled);
    }

    public void setAudioSource(String source) {
        settings.putString("audioSource", source);
    }

    public void setScreenDimensions(int heightInPixels, int widthInPixels) {
        settings.putInt("height", heightInPixels);
        settings.putInt("width", widthInPixels);
    }

    public void setOutputFormat(String format) {
        settings.putString("outputFormat", format);
    }

    public void setVideoEncoder(String encoder) {
        settings.putString("videoEncoder", encoder);
    }

    public void setVideoFrameRate(int fps) {
        settings.putInt("videoFrameRate", fps);
    }

    public void setVideoBitrate(int bitrate) {
        settings.putInt("videoBitrate", bitrate);
    }

    public void setAudioBitrate(int bitrate) {
        settings.putInt("audioBitrate", bitrate);
    }

    public void setAudioSamplingRate(int samplingRate) {
        settings.putInt("audioSamplingRate", samplingRate);
    }

    public void recordHDVideo(boolean hd) {
        settings.putBoolean("hdVideo", hd);
    }

    public void setNotificationSmallIcon(int drawable) {
        settings.putInt("notificationSmallIcon", drawable);
    }

    public void setNotificationTitle(String title) {
        settings.putString("notificationTitle", title);
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isBusyRecording() {
        return busyRecording;
    }

    /** data and resultCode are the screen-capture consent's result. */
    public void startScreenRecording(Intent data, int resultCode, Activity activity) {
        if (resultCode != Activity.RESULT_OK) {
            if (listener != null) listener.HBRecorderOnError(GENERAL_ERROR, "Screen capture was not allowed");
            return;
        }
        File directory = outputPath != null ? new File(outputPath) : context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        String name = fileName != null ? fileName : new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        File file = new File(directory, name + extension(settings.getString("outputFormat", "DEFAULT")));
        try {
            if (directory == null || (!directory.isDirectory() && !directory.mkdirs()) || (!file.exists() && !file.createNewFile())) {
                throw new IOException("Cannot create " + file);
            }
        } catch (IOException | SecurityException e) {
            if (listener != null) listener.HBRecorderOnError(GENERAL_ERROR, e.getMessage());
            return;
        }
        filePath = file.getAbsolutePath();
        busyRecording = true;
        showNotification();
        if (listener != null) listener.HBRecorderOnStart();
    }

    public void stopScreenRecording() {
        if (!busyRecording) return;
        busyRecording = false;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        if (listener != null) listener.HBRecorderOnComplete();
    }

    private static String extension(String outputFormat) {
        switch (outputFormat) {
            case "THREE_GPP":
                return ".3gp";
            case "WEBM":
                return ".webm";
            default:
                return ".mp4";
        }
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen recording", NotificationManager.IMPORTANCE_LOW));
        }
        int icon = settings.getInt("notificationSmallIcon", android.R.drawable.presence_video_online);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(settings.getString("notificationTitle", "Recording your screen"))
                .setOngoing(true)
                .build());
    }
}
