/*
 * Holds one SMS/MMS conversation for display: its thread id, last-message snippet, date, read
 * state and title, plus per-conversation look settings such as background, bubble colors and audio
 * or video background files. compareTo orders conversations newest first by date, so sorting a
 * list puts the most recent thread at the top. getSnippet reads the MMS store when no snippet is
 * set, and it does so only after setDBId has given the object a non-empty id.
 */
package e.memeimessage.app.model;

import android.text.TextUtils;

import e.memeimessage.app.util.sms.ThreadUtils;

import java.util.ArrayList;

public class MemeiSMSConversation implements Comparable<MemeiSMSConversation>{

    /**
     * Thread id in the system message store; getSnippet queries MMS by it, and compareTo ignores
     * it.
     */
    private long treadId;
    private String snippet;
    private long date;
    private boolean read;
    private String title;
    private String id;
    private String background;
    private int incomingColor;
    private int outGoingColor;
    private boolean group;
    private boolean groupReady;
    private ArrayList<String> phoneNumbers;
    private boolean isMemiMMSGroup;
    private String audioBGFile;
    private String videoBGFile;
    /**
     * Video background is off by default; its source and camera stay 0 until set.
     */
    private boolean isVideoBGEnabled = false;
    private int videoBGSource = 0;
    private int videoBGCamera = 0;;

    public MemeiSMSConversation() {
    }

    /**
     * Leaves id unset, so getSnippet returns the given snippet unchanged, even an empty one, until
     * setDBId is called.
     */
    public MemeiSMSConversation(String snippet, String title, long treadId, long date, boolean read) {
        this.treadId = treadId;
        this.snippet = snippet;
        this.date = date;
        this.read = read;
        this.title = title;
        this.groupReady = false;
    }

    public String getSnippet() {

        // Falls back to the thread's newest MMS only when no snippet exists and the conversation
        // has a database id; otherwise the stored snippet is returned as is, null or empty
        // included.
        if(TextUtils.isEmpty(this.snippet) && !TextUtils.isEmpty(this.id)){
            //Get the latest message
            ArrayList<MemeiMessage> messages = ThreadUtils.getMMS(this.treadId, "_id DESC LIMIT 1");

            // A thread with no MMS gives an empty string rather than the null or empty snippet.
            if(messages.size() > 0){
                MemeiMessage message = messages.get(0);

                String messageType = message.getMMSAttachment().getMessageContentType();
                // Maps the attachment content type to a label: "text" shows the message body,
                // "audio" and "attachment" give fixed words, and any other type gives the generic
                // multimedia label. The result is not stored in snippet, so each call repeats the
                // query.
                switch(messageType){
                    case "audio":
                        return "Audio";
                    case "text":
                        return message.getContent();
                    case "attachment":
                        return "Image";
                    default:
                        return "Multimedia message";
                }
            }
            return "";
        } else {
            return snippet;
        }
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTreadId() {
        return treadId;
    }

    public void setTreadId(long treadId) {
        this.treadId = treadId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Database id, separate from the thread id; setting it to a non-empty value enables the MMS
     * fallback in getSnippet.
     */
    public String getDBId() {
        return id;
    }

    public void setDBId(String id) {
        this.id = id;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getIncomingColor() {
        return incomingColor;
    }

    public void setIncomingColor(int incomingColor) {
        this.incomingColor = incomingColor;
    }

    public int getOutGoingColor() {
        return outGoingColor;
    }

    public void setOutGoingColor(int outGoingColor) {
        this.outGoingColor = outGoingColor;
    }

    public boolean isGroupSMS() {
        return group;
    }

    public void setGroupSMS(boolean group) {
        this.group = group;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(ArrayList<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public int compareTo(MemeiSMSConversation memeiSMSConversation) {
        // Sorts by date descending: for this.date 200 and other 100, Long.compareTo gives 1 and
        // the method returns -1, which places this first; equal dates give 0.
        Long aLong = memeiSMSConversation.getDate();

        //Compare the dates
        int date = Long.valueOf(this.date).compareTo(aLong);
        if (date == 0) {
            return 0;
        } else if (date < 0) {
            return 1;
        } else {
            return -1;
        }
    }

    public boolean isGroupReady() {
        return groupReady;
    }

    public void setGroupReady(boolean groupReady) {
        this.groupReady = groupReady;
    }

    public boolean isMemiMMSGroup() {
        return isMemiMMSGroup;
    }

    public void setMemiMMSGroup(boolean memiMMSGroup) {
        isMemiMMSGroup = memiMMSGroup;
    }

    public String getAudioBGFile() {
        return audioBGFile;
    }

    public void setAudioBGFile(String audioBGFile) {
        this.audioBGFile = audioBGFile;
    }

    public String getVideoBGFile() {
        return videoBGFile;
    }

    public void setVideoBGFile(String videoBGFile) {
        this.videoBGFile = videoBGFile;
    }

    public boolean isVideoBGEnabled() {
        return isVideoBGEnabled;
    }

    public void setVideoBGEnabled(boolean videoBGEnabled) {
        isVideoBGEnabled = videoBGEnabled;
    }

    public int getVideoBGSource() {
        return videoBGSource;
    }

    public void setVideoBGSource(int videoBGSource) {
        this.videoBGSource = videoBGSource;
    }

    public int getVideoBGCamera() {
        return videoBGCamera;
    }

    public void setVideoBGCamera(int videoBGCamera) {
        this.videoBGCamera = videoBGCamera;
    }
}
