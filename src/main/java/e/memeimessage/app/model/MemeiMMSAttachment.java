/*
 * Groups one MMS message's id, text and MIME type with its list of MMSAttachment parts. It maps
 * the MIME type to the content category used for display.
 */
package e.memeimessage.app.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class MemeiMMSAttachment {

    public long id;
    public String text, mimeType;
    /**
     * The constructor stores the caller's list without copying it, so addAttachment also changes
     * that list. A null list makes addAttachment throw.
     */
    public ArrayList<MMSAttachment> attachments;

    public MemeiMMSAttachment(long id, String text, ArrayList<MMSAttachment> attachments){
        this.id = id;
        this.text = text;
        this.attachments = attachments;
    }

    //Add more attachment to MMS attachments
    public void addAttachment(MMSAttachment attachment){
        attachments.add(attachment);
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    //Return the message content type based on MMS mimeType
    public String getMessageContentType(){
        if (TextUtils.isEmpty(mimeType)) {
            return "text";
        }else{
            if (mimeType.equals("text/plain")) {
                return "text";
            }else if(mimeType.startsWith("image/")){
                return "attachment";
            }else if(mimeType.startsWith("audio/")){
                return "audio";
            }else{
                return "attachment";
            }
        }
    }
}
