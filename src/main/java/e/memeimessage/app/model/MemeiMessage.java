/*
 * One chat message, used for app chats, AI chats and SMS/MMS. moment holds epoch milliseconds as a
 * string, set to the current time by the content constructor. The formatting methods turn moment
 * into display text and fall back to the raw string on any parse error. Members marked @Exclude
 * are left out when Firebase maps the object. compareTo parses moment to order messages newest
 * first, so moment must hold a number before sorting.
 */
package e.memeimessage.app.model;

import android.provider.Telephony;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.google.firebase.database.Exclude;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class MemeiMessage implements Comparable<MemeiMessage>{
    private String id, content, messageType, senderId, moment, pinId, localId, chatGPTRole, address;
    private int bubbleColor, status, statusType;
    private boolean timeVisible, readVisible, isGroupMMS, isOptimistic;
    private MemeiMMSAttachment memeiMMSAttachment;
    private Conversation.MESSAGE_REACTIONS reaction;
    private long threadId;

    /**
     * Leaves every field at its default, including a null reaction and a null moment.
     */
    public MemeiMessage(){}

    /**
     * Each message gets a random UUID id, the current time as moment and no reaction.
     */
    public MemeiMessage(String content, String senderId, String messageType){
        this.id= UUID.randomUUID().toString();
        this.content=content;
        this.senderId=senderId;
        this.messageType=messageType;
        this.moment=String.valueOf(new Date().getTime());
        this.reaction= Conversation.MESSAGE_REACTIONS.NONE;
        this.timeVisible=false;
        this.readVisible=false;
        this.isGroupMMS=false;
        this.isOptimistic = false;
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getMessageType() {
        return messageType;
    }
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
    public String getSenderId() {
        return senderId;
    }
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }
    public String getMoment() {
        return moment;
    }
    public void setMoment(String moment) {
        this.moment = moment;
    }

    public Conversation.MESSAGE_REACTIONS getReaction() {
        return reaction;
    }

    public void setReaction(Conversation.MESSAGE_REACTIONS reaction) {
        this.reaction = reaction;
    }

    public String getChatGPTRole() {
        // An unset role reads as the USER role value, so callers never get null here.
        return chatGPTRole==null?Conversation.CHAT_GPT_MESSAGE_ROLE.USER.getValue():chatGPTRole;
    }

    public void setChatGPTRole(String chatGPTRole) {
        this.chatGPTRole = chatGPTRole;
    }

    @Exclude
    public String getFormattedMoment(boolean removeTime) {
        try{
            Calendar messageTime=Calendar.getInstance();
            // A 10-character moment is taken as epoch seconds and gets "000" appended to become
            // milliseconds. For example, "1234567890" is read as 1234567890000 ms. Any other
            // length is used as is.
            messageTime.setTimeInMillis(Long.valueOf(moment.length()==10?moment+"000":moment));
            Calendar currentCal = Calendar.getInstance();
            String format="MMMM d yyyy, h:mm aa";
            if(removeTime){format="MMMM d yyyy";}
            // Cloning and subtracting one day gives yesterday's calendar date. Calendar.add
            // carries across month and year boundaries.
            Calendar yesterdayCal = (Calendar) currentCal.clone();
            yesterdayCal.add(Calendar.DAY_OF_YEAR, -1);
            if(isSameDay(currentCal, messageTime)){
                // With removeTime the result is "Today " with a trailing space. Otherwise the time
                // is appended, as in "Today 3:07 PM".
                return String.format("Today %s", removeTime?"":DateFormat.format("h:mm aa", messageTime));
            }else if(isSameDay(yesterdayCal, messageTime)){
                return String.format("Yesterday %s", removeTime?"":DateFormat.format("h:mm aa", messageTime));
            }else{
                return DateFormat.format(format, messageTime).toString();
            }
        }catch (Exception e) {
            return moment;
        }
    }

    /**
     * Compares year and day-of-year in each Calendar's time zone. Both callers pass default-zone
     * instances.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    @Exclude
    public String getWhatsAppTimeFormat() {
        try{
            Calendar messageTime=Calendar.getInstance();
            // moment is read only as milliseconds here; the 10-digit seconds form that
            // getFormattedMoment converts is not converted.
            messageTime.setTimeInMillis(Long.valueOf(moment));
            return DateFormat.format("h:mm aa", messageTime).toString();
        }catch (Exception e) {
            return moment;
        }
    }

    @Exclude
    public String getTwitterTimeFormat() {
        try{
            Calendar messageTime=Calendar.getInstance();
            messageTime.setTimeInMillis(Long.valueOf(moment));
            // Upper-casing turns the am/pm marker into AM/PM.
            return DateFormat.format("dd/MM/yy, h:mm aa", messageTime).toString().toUpperCase();
        }catch (Exception e) {
            return moment;
        }
    }

    @Exclude
    public String getReadText() {
        // The read time comes from a shared preference, not from this message, so all messages
        // show the same text. If the preference is unset, the current time is used.
        long readMoment=Prefs.getLong(SharedPreferences.READ_TAG_TIME, new Date().getTime());
        boolean fullTime=Prefs.getBoolean(SharedPreferences.READ_TAG_TIME_MODE, false);
        try{
            Calendar messageTime=Calendar.getInstance();
            messageTime.setTimeInMillis(readMoment);
            String format="d/MM/yyyy";
            // When READ_TAG_TIME_MODE is true only the time is shown; otherwise only the date is
            // shown.
            if(fullTime){format="h:mm aa";}
            return "Read "+DateFormat.format(format, messageTime).toString();
        }catch (Exception e) {
            return moment;
        }
    }

    public boolean isTimeVisible() {
        return timeVisible;
    }

    public void setTimeVisible(boolean timeVisible) {
        this.timeVisible = timeVisible;
    }

    public boolean isReadVisible() {
        return readVisible;
    }

    public void setReadVisible(boolean readVisible) {
        this.readVisible = readVisible;
    }

    public int getBubbleColor() {
        return bubbleColor;
    }

    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
    }

    public String getPinId() {
        return pinId;
    }

    public void setPinId(String pinId) {
        this.pinId = pinId;
    }

    @Exclude
    public String getLocalId() {
        return localId;
    }

    @Exclude
    public void setLocalId(String localId) {
        this.localId = localId;
    }

    @Exclude
    public MemeiMMSAttachment getMMSAttachment() {
        return memeiMMSAttachment;
    }

    @Exclude
    public void setMMSAttachment(MemeiMMSAttachment mmsAttachment) {
        this.memeiMMSAttachment = mmsAttachment;
    }

    @Exclude
    public String getAddress() {
        return address;
    }

    @Exclude
    public void setAddress(String address) {
        this.address = address;
    }

    @Exclude
    public boolean hasAttachments(){
        // False when there is no MMS data or its part list is empty. A non-null MMS object with a
        // null list throws.
        return !(memeiMMSAttachment==null)&&memeiMMSAttachment.attachments.size()>0;
    }

    @Exclude
    public int getStatus() {
        return status;
    }

    @Exclude
    public void setStatus(int status) {
        this.status = status;
    }

    @Exclude
    public int getStatusType() {
        return statusType;
    }

    @Exclude
    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    @Exclude
    public boolean isFailedSMS(){
        // Compares statusType with the Android SMS provider's failed message type.
        return statusType== Telephony.TextBasedSmsColumns.MESSAGE_TYPE_FAILED;
    }

    @Exclude
    public boolean isGroupMMSText(){
        // content must not be null, because length() is called on it.
        return !hasAttachments() &&getContent().length()>0;
    }

    @Exclude
    public long getThreadId() {
        return threadId;
    }

    @Exclude
    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    @Exclude
    public boolean isSMSorMMS(){
        return !TextUtils.isEmpty(threadId+"");
    }

    @Exclude
    public boolean isGroupMMS() {
        return isGroupMMS;
    }

    @Exclude
    public void setGroupMMS(boolean groupMMS) {
        isGroupMMS = groupMMS;
    }

    @Exclude
    public boolean isOptimistic() {
        return isOptimistic;
    }

    @Exclude
    public void setOptimistic(boolean optimistic) {
        this.isOptimistic = optimistic;
    }

    /**
     * Parses both moments as Long, so a non-numeric or null moment throws NumberFormatException.
     * The order is reversed: moment "200" compared with "100" returns -1, so the later message
     * sorts first. Seconds and millisecond strings are compared as raw numbers.
     */
    @Override
    public int compareTo(MemeiMessage memeiMessage) {
        Long l2 = new Long(memeiMessage.getMoment());
        Long l1 = new Long(moment);
        int mCompareType = l1.compareTo(l2);
        if(mCompareType == 0){
            return 0;
        }else if(mCompareType < 0){
            return 1;
        }else{
            return -1;
        }
    }
}
