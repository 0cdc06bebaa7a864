/*
 * Pairs two string identifiers, one for an image and one for text, with no behavior beyond storing
 * and returning them.
 */
package e.memeimessage.app.model;

public class ViewMode {
    String imageid,textid;

    public ViewMode(String imageid, String textid) {
        this.imageid = imageid;
        this.textid = textid;
    }

    public String getImageid() {
        return imageid;
    }

    public void setImageid(String imageid) {
        this.imageid = imageid;
    }

    public String getTextid() {
        return textid;
    }

    public void setTextid(String textid) {
        this.textid = textid;
    }

    public ViewMode() {
    }
}
