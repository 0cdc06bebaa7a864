package e.memeimessage.app.model;

public class MemeiSettings {
    private String id;
    private boolean notifications;

    public MemeiSettings() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isNotifications() {
        return notifications;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }
}
