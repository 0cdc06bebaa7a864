package e.memeimessage.app.model;

public class YoutubeVideo {
    private String title, desc, videoId, thumbUrl;

    public YoutubeVideo(String title, String desc, String videoId, String thumbUrl) {
        this.title = title;
        this.desc = desc;
        this.videoId = videoId;
        this.thumbUrl = thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
