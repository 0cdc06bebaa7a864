package e.memeimessage.app.model;

public class MemeiMessagePin {
    private String id, convId, title, msgId;

    public MemeiMessagePin() {
    }

    public MemeiMessagePin(String convId, String title, String msgId) {
        this.convId = convId;
        this.title = title;
        this.msgId = msgId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
