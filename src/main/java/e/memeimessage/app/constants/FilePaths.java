package e.memeimessage.app.constants;

/**
 * Directory names inside the app's external storage folder, without a trailing separator.
 */
public class FilePaths {
    public static final String EXTERNAL_AUDIO_DIRECTORY = "Audio";
    public static final String EXTERNAL_AVATARS_DIRECTORY = "Avatars";
    public static final String EXTERNAL_BACKUP_DIRECTORY = "Backups";
    public static final String EXTERNAL_RECORDING_DIRECTORY = "Recordings";
}
