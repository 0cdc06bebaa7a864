/*
 * Carries one video entry: its name, size, absolute file path and a Bitmap thumbnail, all set
 * through the constructor and changeable through setters.
 */
package e.memeimessage.app.model;

import android.graphics.Bitmap;

public class VideoModel {
    private String name;
    private long videosize;
    private String absolutePath;
    /**
     * The Bitmap is held by reference, so every model kept alive also keeps its thumbnail in
     * memory.
     */
    private Bitmap image;

    public VideoModel(String name, long videosize, String absolutePath, Bitmap image) {
        this.name = name;
        this.videosize = videosize;
        this.absolutePath = absolutePath;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getVideosize() {
        return videosize;
    }

    public void setVideosize(long videosize) {
        this.videosize = videosize;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
