/*
 * Represents one picked media item, either an image read from a file path or a video read from a
 * content URI. It carries selection and position state for a picker list. Its two metrics methods
 * find the item's pixel size and fit it into the Conversation min/max display bounds by scaling
 * both sides by the same factor. Both return height at index 0 and width at index 1. Videos are
 * measured from a decoded frame, so setFileURI must be called before getVideoThumbnail or
 * getVideoMetrics.
 */
package e.memeimessage.app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import e.memeimessage.app.constants.Conversation;

import java.io.File;

public class MemeiAttachment{
    private boolean selected;
    private String filePath;
    /**
     * Not set by either constructor. Only the video methods read it, so it must be set through
     * setFileURI before they are used.
     */
    private Uri fileURI;
    private int position;
    private Conversation.MEDIA_TYPE type;
    public MemeiAttachment(String filePath, int position, Conversation.MEDIA_TYPE type){
        this.filePath=filePath;
        this.position =position;
        this.selected=false;
        this.type=type;
    }
    /**
     * Leaves position at 0.
     */
    public MemeiAttachment(String filePath, Conversation.MEDIA_TYPE type){
        this.filePath=filePath;
        this.selected=false;
        this.type=type;
    }

    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public Uri getFileURI() {
        return fileURI;
    }
    public void setFileURI(Uri fileURI) {
        this.fileURI = fileURI;
    }
    public Conversation.MEDIA_TYPE getType() {
        return type;
    }
    public void setType(Conversation.MEDIA_TYPE type) {
        this.type = type;
    }

    public boolean isImage(){
        return type== Conversation.MEDIA_TYPE.IMAGE;
    }

    /**
     * True when the path contains a dot anywhere, including in directory names, not only before an
     * extension.
     */
    public boolean isImagePath(){
        return filePath.contains(".");
    }

    /**
     * Reads only the bounds of the file at filePath and scales them. With a height cap of 400, a
     * 1000-wide, 2000-high image gets factor 0.2 and becomes 200 x 400.
     */
    public int[] getImageMetrics(){
        //Get image metrics
        int[] dimen = new int[] {0,0};
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), bmOptions);
        Double height=Double.valueOf(bmOptions.outHeight);
        Double width=Double.valueOf(bmOptions.outWidth);
        // Square images fall into the width branch. In each branch the minimum check runs after
        // the maximum check, so if shrinking drops a side below its minimum it is scaled back up
        // and the minimum wins.
        if(height>width){
            if(height>Conversation.MAX_MEDIA_HEIGHT){
                Double scaleFactor=Conversation.MAX_MEDIA_HEIGHT/height;
                width=width*scaleFactor;
                height=height*scaleFactor;
            }
            if(height< Conversation.MIN_MEDIA_HEIGHT){
                Double scaleFactor=Conversation.MIN_MEDIA_HEIGHT/height;
                width=width*scaleFactor;
                height=height*scaleFactor;
            }
        }else{
            if(width>Conversation.MAX_MEDIA_WIDTH){
                Double scaleFactor=Conversation.MAX_MEDIA_WIDTH/width;
                width=width*scaleFactor;
                height=height*scaleFactor;
            }
            if(width<Conversation.MIN_MEDIA_WIDTH){
                Double scaleFactor=Conversation.MIN_MEDIA_WIDTH/width;
                width=width*scaleFactor;
                height=height*scaleFactor;
            }
        }
        // Height goes first and width second. Math.round returns a long, so the cast to int is
        // needed.
        dimen[0]=(int)Math.round(height);
        dimen[1]=(int)Math.round(width);
        return dimen;
    }

    /**
     * Reads from fileURI, not filePath. getFrameAtTime() with no arguments lets the retriever
     * choose the frame, and it may return null.
     */
    public Bitmap getVideoThumbnail(Context context){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, getFileURI());
            Bitmap thumbnail=retriever.getFrameAtTime();
            return thumbnail;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uses the same fit-to-bounds scaling as getImageMetrics, but on the dimensions of a fully
     * decoded video frame.
     */
    public int[] getVideoMetrics(Context context){
        Bitmap bmThumbnail=getVideoThumbnail(context);
        int[] dimen = new int[] {0,0};
        Double height=Double.valueOf(bmThumbnail.getHeight());
        Double width=Double.valueOf(bmThumbnail.getWidth());
        if(height>width){
            if(height>Conversation.MAX_MEDIA_HEIGHT){
                Double scaleFactor=Conversation.MAX_MEDIA_HEIGHT/height;
                width=width*scaleFactor;
                height=height*scaleFactor;
            }
            if(height< Conversation.MIN_MEDIA_HEIGHT){
                Double scaleFactor=Conversation.MIN_MEDIA_HEIGHT/height;
                width=width*scaleFactor;
                height=height*scaleFactor;
            }
        }else{
            if(width>Conversation.MAX_MEDIA_WIDTH){
                Double scaleFactor=Conversation.MAX_MEDIA_WIDTH/width;
                width=width*scaleFactor;
                height=height*scaleFactor;
            }
            if(width<Conversation.MIN_MEDIA_WIDTH){
                Double scaleFactor=Conversation.MIN_MEDIA_WIDTH/width;
                width=width*scaleFactor;
                height=height*scaleFactor;
            }
        }
        dimen[0]=(int)Math.round(height);
        dimen[1]=(int)Math.round(width);
        return dimen;
    }
}
