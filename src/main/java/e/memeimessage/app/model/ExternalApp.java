/*
 * Holds an app's icon value, name and link as given to the constructor. The fields have package
 * access and no setters, so only code in this package can change them after construction.
 */
package e.memeimessage.app.model;

public class ExternalApp{
    int appIcon;
    String appName;
    String appLink;

    public ExternalApp(int appIcon, String appName, String appLink) {
        this.appIcon = appIcon;
        this.appName=appName;
        this.appLink=appLink;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLink() {
        return appLink;
    }
}
