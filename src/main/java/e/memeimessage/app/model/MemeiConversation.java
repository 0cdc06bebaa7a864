/*
 * Holds the settings and metadata of one conversation: identity, type, colours, creator,
 * background audio/video choices, locale, viewpoint user and the time of the last message. The
 * is*Conversation helpers compare the type string with Conversation constants. compareTo orders
 * conversations by lastMessageTime, newest first, so a sorted list shows the most recent chats on
 * top.
 */
package e.memeimessage.app.model;

import e.memeimessage.app.constants.Conversation;

public class MemeiConversation implements Comparable<MemeiConversation>{
    private String id, name, created, type, background, creator, fireRef, audioBGFile, videoBGFile, directChatUIDIndex, localeCode, viewPointUserId;
    /**
     * The flags start out false. grouped has no initializer and also defaults to false.
     */
    private boolean isVideoBGEnabled = false, grouped, isViewersDisabled=false;
    /**
     * The two colours default to 0 when never set, as do videoBGSource and videoBGCamera.
     */
    private int incomingColor, outGoingColor, videoBGSource=0, videoBGCamera=0;
    /**
     * Stays 0 until set, so a conversation with no recorded message time sorts after all that have
     * one.
     */
    private long lastMessageTime=0l;

    /**
     * Leaves every field at its default; id and type stay null until set.
     */
    public MemeiConversation(){}

    public MemeiConversation(String id){
        this.id=id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getFireRef() {
        return fireRef;
    }

    public void setFireRef(String fireRef) {
        this.fireRef = fireRef;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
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

    /**
     * type must be set before this or any other type check is called, because equals is invoked on
     * it and a null type throws NullPointerException.
     */
    public boolean isLocalConversation(){
        return type.equals(Conversation.CONVERSATION_TYPE_LOCAL);
    }
    public boolean isAILocalConversation(){
        return type.equals(Conversation.CONVERSATION_TYPE_AI_LOCAL_CHAT);
    }

    public boolean isSMSConversation(){
        return type.equals(Conversation.CONVERSATION_TYPE_SMS);
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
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

    public boolean isViewersDisabled() {
        return isViewersDisabled;
    }

    public void setViewersDisabled(boolean viewersDisabled) {
        isViewersDisabled = viewersDisabled;
    }

    /**
     * Reverses the natural order of lastMessageTime. If this conversation's time is 200 and the
     * other's is 100, Long.compareTo gives a positive result, this method returns -1, and this
     * conversation is placed first.
     */
    @Override
    public int compareTo(MemeiConversation memeiConversation) {
        // new Long is deprecated in recent Java; Long.compare gives the same ordering.
        Long l2 = new Long(memeiConversation.getLastMessageTime());
        Long l1 = new Long(lastMessageTime);
        int mCompareType = l1.compareTo(l2);
        if(mCompareType == 0){
            return 0;
        }else if(mCompareType < 0){
            return 1;
        }else{
            return -1;
        }
    }

    public String getDirectChatUIDIndex() {
        return directChatUIDIndex;
    }

    public void setDirectChatUIDIndex(String directChatUIDIndex) {
        this.directChatUIDIndex = directChatUIDIndex;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode;
    }

    /**
     * Same precondition as the other type checks: type must not be null.
     */
    public boolean isDirectRemoteChat(){
        return type.equals(Conversation.CONVERSATION_TYPE_DIRECT);
    }

    public String getViewPointUserId() {
        return viewPointUserId;
    }

    /**
     * A null id is stored as "me" instead, so once this setter has run the getter never returns
     * null.
     */
    public void setViewPointUserId(String viewPointUserId) {
        if(viewPointUserId!=null) {
            this.viewPointUserId = viewPointUserId;
        }else{
            this.viewPointUserId = "me";
        }
    }
}
