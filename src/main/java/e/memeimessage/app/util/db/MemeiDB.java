/*
 * Stores the app's conversations, messages, conversation users, characters, both image galleries,
 * message pins and upload records in one SQLite database, and maps rows to and from the model
 * objects. The constructor opens the writable database once, keeps it in db and registers itself
 * as the instance that getInstance returns, so it must run before any getInstance call. Readers
 * build a query, walk the cursor and fill a fresh model object per row. Writers fill ContentValues
 * and return a row id or a changed-row count. Conversations own their users and messages through
 * text convId columns, and deletes cascade by hand. exportConversations and importConversations
 * move local and AI-local conversations through a JSON object, renumbering ids on import.
 */
package e.memeimessage.app.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.model.CharacterAvatar;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.model.MemeiMessagePin;
import e.memeimessage.app.screens.Messages;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.MemeiDBMocker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemeiDB extends SQLiteOpenHelper {
    /**
     * Writable handle opened by the constructor and used by the instance methods. onCreate,
     * onUpgrade, initiateDBVersion1 and preload work on the handle passed to them instead, because
     * onCreate runs inside the constructor's getWritableDatabase call before this field is
     * assigned.
     */
    public final SQLiteDatabase db;

    /**
     * Column names for the conversation table. Readers look columns up by these names with
     * getColumnIndexOrThrow, so a name that differs from an existing install's table throws
     * IllegalArgumentException when that column is read.
     */
    protected static final String CONVERSATION_TABLE = "Conversations";
    protected static final String CONVERSATION_ID = "id";
    protected static final String CONVERSATION_CREATED = "created";
    protected static final String CONVERSATION_NAME = "name";
    protected static final String CONVERSATION_BACKGROUND = "background";
    protected static final String CONVERSATION_OUT_COLOR = "out_color";
    protected static final String CONVERSATION_IN_COLOR = "in_color";
    protected static final String CONVERSATION_GROUPED = "grouped";
    protected static final String CONVERSATION_TYPE = "type";
    protected static final String CONVERSATION_REF_ID = "ref_id";
    protected static final String CONVERSATION_GROUP_MMS_READY = "groupMMSReady";
    protected static final String CONVERSATION_MODIFIED = "modified";
    protected static final String CONVERSATION_AUDIO_BG_FILE = "audioBGFile";
    protected static final String CONVERSATION_VIDEO_BG_ENABLED = "videoBGEnabled";
    protected static final String CONVERSATION_VIDEO_BG_SOURCE = "videoBGSource";
    protected static final String CONVERSATION_VIDEO_BG_CAMERA = "videoBGCamera";
    protected static final String CONVERSATION_VIDEO_BG_FILE = "videoBGFile";
    protected static final String CONVERSATION_SNIPPET = "snippet";
    protected static final String CONVERSATION_PHONES = "phoneNumbers";
    protected static final String CONVERSATION_VIEW_POINT_USER = "viewPointUserId";
    protected static final String CONVERSATION_LANGUAGE = "language";
    protected static final String CONVERSATION_SEEN = "seen";

    /**
     * Pin rows name their conversation and the message they mark, and the message row points back
     * through MESSAGE_PIN; createMessagePin and deleteMessagePin keep both sides in step.
     */
    protected static final String MESSAGE_PINS_TABLE = "MessagePins";
    public static final String MESSAGE_PIN_ID = "id";
    public static final String MESSAGE_PIN_TITLE = "title";
    public static final String MESSAGE_PIN_CONVID = "convId";
    public static final String MESSAGE_PIN_MSG_ID = "msgId";

    /**
     * MESSAGE_SENDER holds either a conversation user id as text or a literal such as "me" (kept
     * by importConversations) or "bot" (skipped by getFirstMessage); MESSAGE_CONVERSATION holds
     * the conversation id as text.
     */
    protected static final String MESSAGES_TABLE = "Messages";
    protected static final String MESSAGE_ID = "id";
    protected static final String MESSAGE_CONTENT = "content";
    protected static final String MESSAGE_TYPE = "type";
    protected static final String MESSAGE_SENDER = "sender";
    protected static final String MESSAGE_CONVERSATION = "convId";
    protected static final String MESSAGE_TIME_VISIBLE = "showTime";
    protected static final String MESSAGE_REACTION = "reaction";
    protected static final String MESSAGE_COLOR = "color";
    protected static final String MESSAGE_CREATED = "created";
    protected static final String MESSAGE_THREAD_ID = "thread";
    protected static final String MESSAGE_THREAD_MSG_STATUS = "threadMsgStatus";
    protected static final String MESSAGE_THREAD_MSG_TYPE = "threadMsgType";
    protected static final String MESSAGE_GROUP_MMS = "groupMMS";
    protected static final String MESSAGE_THREAD_MSG_ID = "threadMsgId";
    protected static final String MESSAGE_PIN = "pinId";
    protected static final String MESSAGE_CHAT_GPT_ROLE = "chatGPTRole";

    /**
     * Conversation users are per-conversation rows: CONVUSER_CONVID ties each to one conversation,
     * and CONVUSER_ORIGIN_CONTACT_ID keeps the source id that the create methods pass in as origin
     * id.
     */
    protected static final String CONV_USERS_TABLE = "ConvUser";
    public static final String CONVUSER_ID = "convUserId";
    public static final String CONVUSER_NAME = "name";
    public static final String CONVUSER_CONVID = "convId";
    public static final String CONVUSER_IMAGE = "image";
    public static final String CONVUSER_BIO = "bio";
    public static final String CONVUSER_GROUP_MMS_ID = "groupMMSId";
    public static final String CONVUSER_ORIGIN_CONTACT_ID = "originContactId";

    protected static final String CONVUSER_GALLERY_TABLE = "ConvUserImages";
    public static final String CONVUSER_GALLERY_CONVUSER_ID = "convUserId";

    /**
     * These two constants hold the same strings as CHARACTER_IMAGE_ID and CHARACTER_IMAGE_DATA.
     * onCreate builds both gallery tables with these two, and getCharacterAvatars reads the
     * character gallery with the CHARACTER_IMAGE names, so changing one pair without the other
     * breaks those lookups.
     */
    public static final String CONVUSER_GALLERY_IMAGE_ID = "id";
    public static final String CONVUSER_GALLERY_IMAGE_DATA = "image";
    protected static final String CHARACTER_GALLERY_TABLE = "CharacterImages";
    public static final String CHARACTER_IMAGE_CHARACTER_ID = "characterId";
    public static final String CHARACTER_IMAGE_ID = "id";
    public static final String CHARACTER_IMAGE_DATA = "image";

    /**
     * Upload records, one per file name and user id pair, since insertUploadRecord refuses a pair
     * already present; UPLOAD_TIME is epoch milliseconds as text.
     */
    protected static final String UPLOADS_TABLE = "Uploads";
    protected static final String UPLOAD_ID = "id";
    protected static final String UPLOAD_FILE_NAME = "filename";
    protected static final String UPLOAD_USER_ID = "userid";
    protected static final String UPLOAD_TIME = "time";

    /**
     * Characters live in the table named Contacts. CHARACTER_TYPE separates kinds of character,
     * and getCharacterByName and getAllAICharacters filter on it.
     */
    protected static final String CHARACTERS_TABLE = "Contacts";
    public static final String CHARACTER_ID = "id";
    public static final String CHARACTER_NAME = "name";
    public static final String CHARACTER_IMAGE = "image";
    public static final String CHARACTER_BIO = "bio";
    public static final String CHARACTER_TYPE = "characterType";

    /**
     * Set by the most recent constructor call; getInstance hands it out and throws while it is
     * still null.
     */
    private static MemeiDB dbHelperInstance = null;
    private static final String DATABASE_NAME = "MemeiMessage";

    /**
     * getWritableDatabase runs onCreate on a fresh install, or onUpgrade when the stored version
     * is below 16, before db is assigned. The 16 here also appears as dbVersion in exported
     * backups, so the two move together.
     */
    public MemeiDB(Context context) {
        super(context, DATABASE_NAME, null, 16);
        this.db = getWritableDatabase();
        dbHelperInstance = this;
    }

    /**
     * Only checks and returns the stored instance; it never builds one, so the application must
     * call the constructor first or every caller gets a RuntimeException.
     */
    public static synchronized MemeiDB getInstance() {
        if (dbHelperInstance == null) {
            throw new RuntimeException("Create DBHelper Instance on Application level class");
        }
        return dbHelperInstance;
    }

    /**
     * Runs once when the database file has no version yet, inside the constructor's
     * getWritableDatabase call. The field db is still null here, which is why every statement and
     * preload use the parameter handle.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every conversation column has a default, so createLocalConversation can insert with only
        // grouped set and get a local-type row whose created value comes from CURRENT_TIMESTAMP,
        // which SQLite writes in UTC as yyyy-MM-dd HH:mm:ss.
        db.execSQL(
                "CREATE TABLE " + CONVERSATION_TABLE +
                        " (" +
                        CONVERSATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        CONVERSATION_NAME + " TEXT DEFAULT NULL, " +
                        CONVERSATION_CREATED + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                        CONVERSATION_TYPE + " TEXT DEFAULT '" + Conversation.CONVERSATION_TYPE_LOCAL + "'," +
                        CONVERSATION_GROUPED + " BOOLEAN DEFAULT 0," +
                        CONVERSATION_IN_COLOR + " INTEGER DEFAULT 0," +
                        CONVERSATION_OUT_COLOR + " INTEGER DEFAULT 0," +
                        CONVERSATION_BACKGROUND + " TEXT DEFAULT NULL," +
                        CONVERSATION_REF_ID + " TEXT DEFAULT NULL," +
                        CONVERSATION_GROUP_MMS_READY + " BOOLEAN DEFAULT 0," +
                        CONVERSATION_MODIFIED + " LONG DEFAULT 0," +
                        CONVERSATION_AUDIO_BG_FILE + " TEXT DEFAULT NULL," +
                        CONVERSATION_VIDEO_BG_ENABLED + " BOOLEAN DEFAULT 0," +
                        CONVERSATION_VIDEO_BG_SOURCE + " INTEGER DEFAULT 0," +
                        CONVERSATION_VIDEO_BG_CAMERA + " INTEGER DEFAULT 0," +
                        CONVERSATION_VIDEO_BG_FILE + " TEXT DEFAULT NULL," +
                        CONVERSATION_SNIPPET + " TEXT DEFAULT NULL," +
                        CONVERSATION_PHONES + " TEXT DEFAULT NULL," +
                        CONVERSATION_VIEW_POINT_USER + " TEXT DEFAULT 'me'," +
                        CONVERSATION_LANGUAGE + " TEXT DEFAULT 'en-US'," +
                        CONVERSATION_SEEN + " BOOLEAN DEFAULT 0" +
                        ")");

        // No uniqueness constraint here; the one-record-per-file-and-user rule lives only in
        // insertUploadRecord.
        db.execSQL(
                "CREATE TABLE " + UPLOADS_TABLE +
                        " (" +
                        UPLOAD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        UPLOAD_FILE_NAME + " TEXT," +
                        UPLOAD_USER_ID + " TEXT," +
                        UPLOAD_TIME + " TEXT" +
                        ")");


        // sender and convId are NOT NULL, so an insert missing either is rejected and
        // SQLiteDatabase.insert returns -1. threadMsgStatus and threadMsgType default to -1,
        // showTime and groupMMS to 0.
        db.execSQL(
                "CREATE TABLE " + MESSAGES_TABLE +
                        " (" +
                        MESSAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        MESSAGE_CONTENT + " TEXT," +
                        MESSAGE_TYPE + " TEXT," +
                        MESSAGE_SENDER + " TEXT NOT NULL," +
                        MESSAGE_CONVERSATION + " TEXT NOT NULL," +
                        MESSAGE_TIME_VISIBLE + " INTEGER DEFAULT 0," +
                        MESSAGE_REACTION + " TEXT," +
                        MESSAGE_COLOR + " INTEGER," +
                        MESSAGE_CREATED + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                        MESSAGE_THREAD_ID + " TEXT DEFAULT NULL," +
                        MESSAGE_THREAD_MSG_STATUS + " INTEGER DEFAULT -1," +
                        MESSAGE_THREAD_MSG_TYPE + " INTEGER DEFAULT -1,"+
                        MESSAGE_GROUP_MMS + " BOOLEAN DEFAULT 0," +
                        MESSAGE_THREAD_MSG_ID + " TEXT DEFAULT NULL," +
                        MESSAGE_PIN + " TEXT DEFAULT NULL," +
                        MESSAGE_CHAT_GPT_ROLE + " TEXT DEFAULT NULL" +
                        ")");

        // name is NOT NULL and characterType defaults to 0, so a character inserted without a type
        // falls into kind 0.
        db.execSQL(
                "CREATE TABLE " + CHARACTERS_TABLE +
                        " (" +
                        CHARACTER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        CHARACTER_NAME + " TEXT NOT NULL," +
                        CHARACTER_BIO + " TEXT DEFAULT NULL," +
                        CHARACTER_IMAGE + " TEXT DEFAULT NULL," +
                        CHARACTER_TYPE + " INTEGER DEFAULT 0" +
                        ")");

        // convId is NOT NULL; importConversations relies on this to reject users whose backup
        // conversation id has no mapping.
        db.execSQL(
                "CREATE TABLE " + CONV_USERS_TABLE +
                        " (" +
                        CONVUSER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        CONVUSER_NAME + " TEXT," +
                        CONVUSER_CONVID + " TEXT NOT NULL," +
                        CONVUSER_IMAGE + " TEXT DEFAULT NULL," +
                        CONVUSER_BIO + " TEXT DEFAULT NULL," +
                        CONVUSER_ORIGIN_CONTACT_ID + " TEXT DEFAULT NULL," +
                        CONVUSER_GROUP_MMS_ID + " TEXT DEFAULT NULL" +
                        ")");

        // Built with the CONVUSER_GALLERY id and image constants, which hold the same strings as
        // the CHARACTER_IMAGE ones, and keyed by characterId.
        db.execSQL(
                "CREATE TABLE " + CHARACTER_GALLERY_TABLE +
                        " (" +
                        CONVUSER_GALLERY_IMAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        CHARACTER_IMAGE_CHARACTER_ID + " INTEGER NOT NULL," +
                        CONVUSER_GALLERY_IMAGE_DATA + " TEXT DEFAULT NULL" +
                        ")");

        db.execSQL(
                "CREATE TABLE " + CONVUSER_GALLERY_TABLE +
                        " (" +
                        CONVUSER_GALLERY_IMAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        CONVUSER_GALLERY_CONVUSER_ID + " INTEGER NOT NULL," +
                        CONVUSER_GALLERY_IMAGE_DATA + " TEXT DEFAULT NULL" +
                        ")");

        // convId is INTEGER NOT NULL while msgId may be NULL; getConversationPins binds the
        // conversation id as text, and SQLite compares it numerically because of the column's
        // INTEGER affinity.
        db.execSQL(
                "CREATE TABLE " + MESSAGE_PINS_TABLE +
                        " (" +
                        MESSAGE_PIN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        MESSAGE_PIN_TITLE + " TEXT NOT NULL," +
                        MESSAGE_PIN_CONVID + " INTEGER NOT NULL," +
                        MESSAGE_PIN_MSG_ID + " INTEGER" +
                        ")");

        // The help chat with the help bot, which the local page opens in HelpChat by this id. Its
        // type is "local" in lower case: the local page lists types with LIKE, which ignores case,
        // while the export takes exactly LOCAL and AI_LOCAL, so no backup holds a copy of it.
        ContentValues helpChat = new ContentValues();
        helpChat.put(CONVERSATION_ID, Conversation.CONVERSATION_ID_HELP_CHAT);
        helpChat.put(CONVERSATION_NAME, "Help");
        helpChat.put(CONVERSATION_TYPE, Conversation.CONVERSATION_TYPE_LOCAL.toLowerCase());
        // Inserting with an explicit id gives the help chat a fixed row id; AUTOINCREMENT then
        // hands out ids larger than any id the table has held, this one included.
        db.insert(CONVERSATION_TABLE, null, helpChat);
        // Deleting the help chat only clears it: the row is made again.
        db.execSQL(String.format("CREATE TRIGGER help_chat_stays AFTER DELETE ON %1$s WHEN old.%2$s = %5$d BEGIN "
                        + "INSERT INTO %1$s (%2$s, %3$s, %4$s) VALUES (old.%2$s, old.%3$s, old.%4$s); END",
                CONVERSATION_TABLE, CONVERSATION_ID, CONVERSATION_NAME, CONVERSATION_TYPE, Conversation.CONVERSATION_ID_HELP_CHAT));

        // Seeds the characters table from the asset list through the parameter handle, one
        // characters row per record.
        MemeiDBMocker mocker = new MemeiDBMocker();
        preload(db, mocker.loadContactsJSONFromAsset(-1));
    }

    /**
     * Called by SQLiteOpenHelper from getWritableDatabase when the stored version is below 16. The
     * old version number is passed to MemeiDBMigration.runDBMigrations, which applies the changes
     * between versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 1) {
            initiateDBVersion1(db);
        }
        MemeiDBMigration.runDBMigrations(oldVersion, db);
    }

    /**
     * Drops the conversation, upload, conversation user, message and character tables, losing
     * their rows, then rebuilds through onCreate, which also reinserts the help chat and the
     * seeded characters.
     */
    private void initiateDBVersion1(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + CONVERSATION_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + UPLOADS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + CONV_USERS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + MESSAGES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + CHARACTERS_TABLE);
        onCreate(db);
    }

    /**
     * Returns every conversation whose type matches the local or AI-local constant. LIKE without
     * wildcards acts as an equality that ignores ASCII case, so the lower-case help chat is
     * included. Each conversation carries the time of its newest message when it has one, and the
     * list is then ordered by MemeiConversation's own comparison. One getLastMessage query runs
     * per row, so the cost grows with the number of conversations.
     */
    public ArrayList<MemeiConversation> getLocalConversations() {
        String query = String.format("SELECT %s FROM %s WHERE %s LIKE '%s' OR %s LIKE '%s'", "*", CONVERSATION_TABLE, CONVERSATION_TYPE, Conversation.CONVERSATION_TYPE_LOCAL, CONVERSATION_TYPE, Conversation.CONVERSATION_TYPE_AI_LOCAL_CHAT);
        Cursor res = db.rawQuery(query, null);
        ArrayList<MemeiConversation> dbConversations = new ArrayList<>();
        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                // The INTEGER id is read as text, so an id of 7 becomes "7", the form the other
                // methods take as a conversation id.
                String id = res.getString(res.getColumnIndexOrThrow(CONVERSATION_ID));
                MemeiConversation conv = new MemeiConversation(id);
                conv.setCreated(res.getString(res.getColumnIndexOrThrow(CONVERSATION_CREATED)));
                conv.setName(res.getString(res.getColumnIndexOrThrow(CONVERSATION_NAME)));
                conv.setBackground(res.getString(res.getColumnIndexOrThrow(CONVERSATION_BACKGROUND)));
                conv.setIncomingColor(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_IN_COLOR)));
                conv.setOutGoingColor(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_OUT_COLOR)));
                conv.setGrouped(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_GROUPED)) == 1);
                conv.setType(res.getString(res.getColumnIndexOrThrow(CONVERSATION_TYPE)));
                conv.setFireRef(res.getString(res.getColumnIndexOrThrow(CONVERSATION_REF_ID)));
                conv.setAudioBGFile(res.getString(res.getColumnIndexOrThrow(CONVERSATION_AUDIO_BG_FILE)));
                conv.setVideoBGEnabled(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_VIDEO_BG_ENABLED)) == 1);
                conv.setVideoBGCamera(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_VIDEO_BG_CAMERA)));
                conv.setVideoBGSource(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_VIDEO_BG_SOURCE)));
                conv.setVideoBGFile(res.getString(res.getColumnIndexOrThrow(CONVERSATION_VIDEO_BG_FILE)));
                conv.setViewPointUserId(res.getString(res.getColumnIndexOrThrow(CONVERSATION_VIEW_POINT_USER)));
                // getLastMessage leaves the moment as the raw created text, yyyy-MM-dd HH:mm:ss,
                // not epoch milliseconds, and that text is what formatLastMessageTimeAsTimestamp
                // receives. A conversation with no messages keeps whatever last-message time a new
                // MemeiConversation starts with.
                MemeiMessage lastMsg = getLastMessage(id);
                if (lastMsg != null) {
                    conv.setLastMessageTime(ConversationUtils.formatLastMessageTimeAsTimestamp(lastMsg.getMoment()));
                }

                dbConversations.add(conv);
                res.moveToNext();
            }
            res.close();
        }
        Collections.sort(dbConversations);
        return dbConversations;
    }

    /**
     * Uses the same row mapping as getLocalConversations for dual-type rows, but sets no
     * last-message time and does no sorting, so the order is whatever SQLite returns. The language
     * column is read only by getConversation.
     */
    public ArrayList<MemeiConversation> getRemoteConversations() {
        String query = String.format("SELECT %s FROM %s WHERE %s LIKE '%s'", "*", CONVERSATION_TABLE, CONVERSATION_TYPE, Conversation.CONVERSATION_TYPE_DUAL);
        Cursor res = db.rawQuery(query, null);
        ArrayList<MemeiConversation> dbConversations = new ArrayList<>();
        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                MemeiConversation conv = new MemeiConversation(res.getString(res.getColumnIndex(CONVERSATION_ID)));
                conv.setCreated(res.getString(res.getColumnIndexOrThrow(CONVERSATION_CREATED)));
                conv.setName(res.getString(res.getColumnIndexOrThrow(CONVERSATION_NAME)));
                conv.setBackground(res.getString(res.getColumnIndexOrThrow(CONVERSATION_BACKGROUND)));
                conv.setIncomingColor(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_IN_COLOR)));
                conv.setOutGoingColor(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_OUT_COLOR)));
                conv.setGrouped(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_GROUPED)) == 1);
                conv.setType(res.getString(res.getColumnIndexOrThrow(CONVERSATION_TYPE)));
                conv.setFireRef(res.getString(res.getColumnIndexOrThrow(CONVERSATION_REF_ID)));
                conv.setAudioBGFile(res.getString(res.getColumnIndexOrThrow(CONVERSATION_AUDIO_BG_FILE)));
                conv.setVideoBGEnabled(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_VIDEO_BG_ENABLED)) == 1);
                conv.setVideoBGCamera(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_VIDEO_BG_CAMERA)));
                conv.setVideoBGSource(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_VIDEO_BG_SOURCE)));
                conv.setVideoBGFile(res.getString(res.getColumnIndexOrThrow(CONVERSATION_VIDEO_BG_FILE)));
                conv.setViewPointUserId(res.getString(res.getColumnIndexOrThrow(CONVERSATION_VIEW_POINT_USER)));

                dbConversations.add(conv);
                res.moveToNext();
            }
            res.close();
        }
        return dbConversations;
    }

    /**
     * Counts rows whose type matches CONVERSATION_TYPE_LOCAL while ignoring ASCII case, which
     * includes the help chat. AI-local conversations are not counted, unlike in
     * getLocalConversations.
     */
    public int getLocalConversationsCount() {
        String query = String.format("SELECT %s FROM %s WHERE %s LIKE '%s'", "id", CONVERSATION_TABLE, CONVERSATION_TYPE, Conversation.CONVERSATION_TYPE_LOCAL);
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts dual-type rows; getCount on a cursor of ids is the row count of the query.
     */
    public int getRemoteConversationsCount() {
        String query = String.format("SELECT %s FROM %s WHERE %s LIKE '%s'", "id", CONVERSATION_TABLE, CONVERSATION_TYPE, Conversation.CONVERSATION_TYPE_DUAL);
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Generic only in its return type. The row is always built as a MemeiConversation, and the
     * unchecked cast is checked where the caller assigns the result, so a caller expecting another
     * type gets ClassCastException there. Returns null when no row has this id. This is the only
     * reader that fills the locale code from the language column.
     */
    public <T> T getConversation(String conversationId) {
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", "*", CONVERSATION_TABLE, CONVERSATION_ID);
        // A null id goes through String.valueOf(Object) and binds as the text "null", which
        // matches no integer id, so the method returns null.
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(conversationId)});
        if (res.moveToFirst()) {
            MemeiConversation conv = new MemeiConversation(conversationId);
            conv.setCreated(res.getString(res.getColumnIndexOrThrow(CONVERSATION_CREATED)));
            conv.setName(res.getString(res.getColumnIndexOrThrow(CONVERSATION_NAME)));
            conv.setBackground(res.getString(res.getColumnIndexOrThrow(CONVERSATION_BACKGROUND)));
            conv.setIncomingColor(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_IN_COLOR)));
            conv.setOutGoingColor(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_OUT_COLOR)));
            conv.setGrouped(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_GROUPED)) == 1);
            conv.setType(res.getString(res.getColumnIndexOrThrow(CONVERSATION_TYPE)));
            conv.setFireRef(res.getString(res.getColumnIndexOrThrow(CONVERSATION_REF_ID)));
            conv.setAudioBGFile(res.getString(res.getColumnIndexOrThrow(CONVERSATION_AUDIO_BG_FILE)));
            conv.setVideoBGEnabled(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_VIDEO_BG_ENABLED)) == 1);
            conv.setVideoBGCamera(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_VIDEO_BG_CAMERA)));
            conv.setVideoBGSource(res.getInt(res.getColumnIndexOrThrow(CONVERSATION_VIDEO_BG_SOURCE)));
            conv.setVideoBGFile(res.getString(res.getColumnIndexOrThrow(CONVERSATION_VIDEO_BG_FILE)));
            conv.setViewPointUserId(res.getString(res.getColumnIndexOrThrow(CONVERSATION_VIEW_POINT_USER)));
            conv.setLocaleCode(res.getString(res.getColumnIndexOrThrow(CONVERSATION_LANGUAGE)));

            res.close();
            return (T) conv;
        }
        return null;
    }

    /**
     * Returns all users whose convId equals the given id, in table order, or an empty list when
     * there are none. The origin contact id is not copied into the returned users.
     */
    public ArrayList<MemeiConvUser> getConversationUsers(String convId) {
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", "*", CONV_USERS_TABLE, CONVUSER_CONVID);
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(convId)});
        ArrayList<MemeiConvUser> convUsers = new ArrayList<>();
        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                MemeiConvUser convUser = new MemeiConvUser();
                convUser.setId(res.getString(res.getColumnIndexOrThrow(CONVUSER_ID)));
                convUser.setName(res.getString(res.getColumnIndexOrThrow(CONVUSER_NAME)));
                convUser.setBio(res.getString(res.getColumnIndexOrThrow(CONVUSER_BIO)));
                convUser.setProfileURL(res.getString(res.getColumnIndexOrThrow(CONVUSER_IMAGE)));
                convUser.setGroupMMSId(res.getString(res.getColumnIndexOrThrow(CONVUSER_GROUP_MMS_ID)));
                convUsers.add(convUser);
                res.moveToNext();
            }
            res.close();
        }
        return convUsers;
    }

    /**
     * Returns the id of the oldest message by row id whose sender is not the literal bot, or null
     * when the conversation has no other message.
     */
    public String getFirstMessage(String conversationId) {
        String query = String.format("SELECT %s FROM %s WHERE %s = ? AND %s != \"%s\" ORDER BY %s ASC limit 1", MESSAGE_ID, MESSAGES_TABLE, MESSAGE_CONVERSATION, MESSAGE_SENDER, "bot", MESSAGE_ID);
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(conversationId)});
        String firstId = null;
        if (res.moveToFirst()) {
            firstId = res.getString(res.getColumnIndex(MESSAGE_ID));
        }
        res.close();
        return firstId;
    }

    /**
     * Returns the newest message by row id, filled with only content, type and the raw created
     * text as its moment; id, sender, reaction and the rest keep MemeiMessage's defaults. Returns
     * null when the conversation has no messages. Unlike the paging readers, it does not turn the
     * moment into epoch milliseconds.
     */
    public <T> T getLastMessage(String conversationId) {
        String query = String.format("SELECT %s FROM %s WHERE %s = ? ORDER BY %s DESC limit 1", MESSAGE_CONTENT + ", " + MESSAGE_TYPE + ", " + MESSAGE_CREATED, MESSAGES_TABLE, MESSAGE_CONVERSATION, MESSAGE_ID);
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(conversationId)});
        if (res.moveToFirst()) {
            MemeiMessage msg = new MemeiMessage();
            msg.setContent(res.getString(res.getColumnIndexOrThrow(MESSAGE_CONTENT)));
            msg.setMessageType(res.getString(res.getColumnIndexOrThrow(MESSAGE_TYPE)));
            msg.setMoment(res.getString(res.getColumnIndexOrThrow(MESSAGE_CREATED)));
            res.close();
            return (T) msg;
        }
        return null;
    }

    /**
     * Inserts a conversation of the default local type, marked grouped unless exactly one user is
     * given, so an empty list also yields a grouped row. Each given user's getId is treated as a
     * character id. A conversation user row is made from the user, and every image in that
     * character's gallery is copied into the new user's gallery, so later character deletes leave
     * the copies in place. Returns the new conversation's row id.
     */
    public long createLocalConversation(ArrayList<MemeiConvUser> convUsers) {
        long newConvId;
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONVERSATION_GROUPED, convUsers.size() == 1 ? 0 : 1);
        newConvId = db.insert(CONVERSATION_TABLE, null, contentValues);
        for (MemeiConvUser user : convUsers) {
            long newConvUserId = createConversationUser(String.valueOf(newConvId), user);
            ArrayList<CharacterAvatar> characterAvatarArrayList = getCharacterAvatars(user.getId());
            for (CharacterAvatar avatar : characterAvatarArrayList) {
                createConversationUserImage(String.valueOf(newConvUserId), avatar.getImageData());
            }
        }
        return newConvId;
    }

    /**
     * Inserts an AI-local conversation with the given language, grouped when more than one contact
     * is given, and one conversation user per contact, keeping the contact id as origin id.
     * botPrompts is changed in place: it is copied, cleared and refilled under the new user ids,
     * so positions with no prompt vanish from it and the caller reads the result from the same
     * map.
     */
    public long createBOTConversation(ArrayList<MemeiContact> convUsers, HashMap<String, String> botPrompts, String locale) {
        long newConvId;
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONVERSATION_TYPE, Conversation.CONVERSATION_TYPE_AI_LOCAL_CHAT);
        // ContentValues.put with a Boolean is stored by SQLite as 1 or 0, the same values
        // createLocalConversation writes as ints and the readers compare against 1.
        contentValues.put(CONVERSATION_GROUPED, convUsers.size() > 1);
        contentValues.put(CONVERSATION_LANGUAGE, locale);
        newConvId = db.insert(CONVERSATION_TABLE, null, contentValues);
        // The copy is taken before clear so lookups by list position still work while the same map
        // is refilled with the new keys.
        HashMap<String, String> positionPrompts = new HashMap<>(botPrompts);
        botPrompts.clear();
        for (int i = 0; i < convUsers.size(); i++) {
            MemeiContact user = convUsers.get(i);
            MemeiConvUser updatedUser = new MemeiConvUser(user.getName());
            updatedUser.setOriginId(user.getId());
            updatedUser.setBio(user.getBio());
            updatedUser.setProfileURL(user.getImage());
            long newConvUserId = createConversationUser(String.valueOf(newConvId), updatedUser);
            // botPrompts arrives keyed by list position and is rekeyed to the new conversation
            // user ids. For example, {"0": p} becomes {"42": p} when the first user is inserted
            // as row 42.
            if (positionPrompts.containsKey("" + i)) {
                botPrompts.put(String.valueOf(newConvUserId), positionPrompts.get("" + i));
            }
        }
        return newConvId;
    }

    /**
     * Like createBOTConversation, but copies existing conversation users, keeps each source id as
     * origin id and leaves the language at its default. For each source user with a prompt, the
     * prompt moves from the old id key to the new one in botPrompts, and usersMap records the old
     * id against the new id; users without prompts appear in neither map. Example: {"5": p} with
     * user 5 inserted as row 12 leaves botPrompts {"12": p} and usersMap {"5": "12"}.
     */
    public long createBOTConversationWithConversationUsers(ArrayList<MemeiConvUser> convUsers, HashMap<String, String> botPrompts, HashMap<String, String> usersMap) {
        long newConvId;
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONVERSATION_TYPE, Conversation.CONVERSATION_TYPE_AI_LOCAL_CHAT);
        contentValues.put(CONVERSATION_GROUPED, convUsers.size() > 1);
        newConvId = db.insert(CONVERSATION_TABLE, null, contentValues);
        for (int i = 0; i < convUsers.size(); i++) {
            MemeiConvUser user = convUsers.get(i);
            MemeiConvUser newUser = new MemeiConvUser(user.getName());
            newUser.setOriginId(user.getId());
            newUser.setBio(user.getBio());
            newUser.setProfileURL(user.getProfileURL());
            long newConvUserId = createConversationUser(String.valueOf(newConvId), newUser);
            String userId = user.getId();
            if (botPrompts.containsKey(userId)) {
                String prompt = botPrompts.get(userId);
                botPrompts.remove(userId);
                botPrompts.put(String.valueOf(newConvUserId), prompt);
                usersMap.put(userId, newConvUserId + "");
            }
        }
        return newConvId;
    }

    /**
     * Removes the conversation row, then all its messages by convId, then its users and their
     * galleries through deleteConversationUsers. For the help chat, the trigger reinserts the row
     * as soon as it is deleted.
     */
    public void deleteConversation(String convId) {
        db.delete(CONVERSATION_TABLE,
                CONVERSATION_ID + " = ?",
                new String[]{convId});
        db.delete(MESSAGES_TABLE,
                MESSAGE_CONVERSATION + " = ?",
                new String[]{convId});
        deleteConversationUsers(convId);
    }

    /**
     * Reads the users first, then deletes each with deleteMessages false, since deleteConversation
     * has already removed the conversation's messages; called on its own it leaves messages sent
     * by those users in place.
     */
    public void deleteConversationUsers(String convId) {
        ArrayList<MemeiConvUser> convUsers = getConversationUsers(convId);
        for (MemeiConvUser user : convUsers) {
            deleteConversationUser(user.getId(), false);
        }
    }

    /**
     * A colour of 0 means leave unchanged, so neither colour can be set to 0 through this method.
     * When both are 0 the ContentValues is empty and SQLiteDatabase.update throws
     * IllegalArgumentException.
     */
    public void updateConversationColours(int outColor, int inColor, String convId) {
        ContentValues contentValues = new ContentValues();
        if (outColor != 0) {
            contentValues.put(CONVERSATION_OUT_COLOR, outColor);
        }
        if (inColor != 0) {
            contentValues.put(CONVERSATION_IN_COLOR, inColor);
        }
        db.update(CONVERSATION_TABLE, contentValues, CONVERSATION_ID + " = ? ", new String[]{convId});
    }

    /**
     * A null audioFile stores SQL NULL, which readers return as null.
     */
    public void updateConversationAudioSettings(String audioFile, String convId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONVERSATION_AUDIO_BG_FILE, audioFile);
        db.update(CONVERSATION_TABLE, contentValues, CONVERSATION_ID + " = ? ", new String[]{convId});
    }

    /**
     * All four video columns are written on every call, so callers pass the full current settings,
     * not only the changed ones.
     */
    public void updateConversationVideoSettings(boolean enabled, int videoBGSource, int videoBGCamera, String videoFileName, String convId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONVERSATION_VIDEO_BG_ENABLED, enabled);
        contentValues.put(CONVERSATION_VIDEO_BG_SOURCE, videoBGSource);
        contentValues.put(CONVERSATION_VIDEO_BG_CAMERA, videoBGCamera);
        contentValues.put(CONVERSATION_VIDEO_BG_FILE, videoFileName);
        db.update(CONVERSATION_TABLE, contentValues, CONVERSATION_ID + " = ? ", new String[]{convId});
    }

    /**
     * Also removes every pin whose msgId is this message, so no pin is left pointing at a missing
     * message.
     */
    public void deleteConversationMessage(String msgId) {
        db.delete(MESSAGES_TABLE,
                MESSAGE_ID + " = ?",
                new String[]{msgId});
        db.delete(MESSAGE_PINS_TABLE,
                MESSAGE_PIN_MSG_ID + " = ?",
                new String[]{msgId});
    }

    /**
     * Inserts a message and returns its row id, or -1 when SQLiteDatabase.insert fails, for
     * example on a null sender. With useExistingMoment the moment is stored exactly as given, so
     * it must already be yyyy-MM-dd HH:mm:ss text for the readers to parse it. Otherwise the
     * current time is formatted in the device's default time zone. getReaction must not be null,
     * and its toString is what the readers later pass to MESSAGE_REACTIONS.valueOf.
     */
    public long createConversationMessage(String conversationId, MemeiMessage message, boolean useExistingMoment) {
        long newMessageId;
        ContentValues contentValues = new ContentValues();
        contentValues.put(MESSAGE_CONVERSATION, conversationId);
        contentValues.put(MESSAGE_CONTENT, message.getContent());
        contentValues.put(MESSAGE_SENDER, message.getSenderId());
        contentValues.put(MESSAGE_TYPE, message.getMessageType());
        contentValues.put(MESSAGE_CHAT_GPT_ROLE, message.getChatGPTRole());
        if (useExistingMoment) {
            contentValues.put(MESSAGE_CREATED, message.getMoment());
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currentTime = new Date();
            contentValues.put(MESSAGE_CREATED, sdf.format(currentTime));
        }
        contentValues.put(MESSAGE_REACTION, message.getReaction().toString());
        newMessageId = db.insert(MESSAGES_TABLE, null, contentValues);
        return newMessageId;
    }

    /**
     * Rewrites content, sender, type, created, reaction, time visibility and bubble colour of the
     * row with message.getId, and returns the number of rows changed, 0 or 1. The moment must be
     * epoch milliseconds as text, the form the paging readers produce. An empty or non-numeric
     * moment, including the empty one readers set when parsing fails, throws NumberFormatException
     * before anything is written.
     */
    public long updateConversationMessage(MemeiMessage message) {
        String messageId = message.getId();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MESSAGE_CONTENT, message.getContent());
        contentValues.put(MESSAGE_SENDER, message.getSenderId());
        contentValues.put(MESSAGE_TYPE, message.getMessageType());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = java.util.Calendar.getInstance();
        // Millis parsed by a reader in the default time zone and formatted back here in the same
        // zone give the same yyyy-MM-dd HH:mm:ss text, so an unchanged message keeps its stored
        // time.
        c.setTimeInMillis(Long.parseLong(message.getMoment()));
        contentValues.put(MESSAGE_CREATED, sdf.format(c.getTime()));
        contentValues.put(MESSAGE_REACTION, message.getReaction().toString());
        contentValues.put(MESSAGE_TIME_VISIBLE, message.isTimeVisible());
        contentValues.put(MESSAGE_COLOR, message.getBubbleColor());
        return db.update(MESSAGES_TABLE, contentValues, MESSAGE_ID + " = ? ", new String[]{messageId});
    }

    /**
     * A null background stores SQL NULL; the row is matched by id only.
     */
    public void updateConversationBackground(String convId, String conversationBackground) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONVERSATION_BACKGROUND, conversationBackground);
        db.update(CONVERSATION_TABLE, contentValues, CONVERSATION_ID + " = ? ", new String[]{convId});
    }

    /**
     * Sets only the name; a null name stores SQL NULL.
     */
    public void updateConversationName(String convId, String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONVERSATION_NAME, name);
        db.update(CONVERSATION_TABLE, contentValues, CONVERSATION_ID + " = ? ", new String[]{convId});
    }

    /**
     * Stores the user id whose point of view the conversation is shown from; the column defaults
     * to "me".
     */
    public void updateConversationViewPointUserId(String convId, String viewPointUserId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONVERSATION_VIEW_POINT_USER, viewPointUserId);
        db.update(CONVERSATION_TABLE, contentValues, CONVERSATION_ID + " = ? ", new String[]{convId});
    }

    /**
     * With ids null, returns every message of the conversation, newest first; otherwise returns
     * only those whose id is in ids, with one bound placeholder per id after the conversation id.
     * Example: ids {"4","9"} gives "in (?,?)" with args {convId, "4", "9"}. Moments come back as
     * epoch milliseconds text, or an empty string when created does not parse; the pin id is not
     * read here.
     */
    public ArrayList<MemeiMessage> getMessagesByIds(String convId, String[] ids) {
        String query;
        String[] args;
        if (ids == null) {
            query = String.format("SELECT %s FROM %s WHERE %s = ? ORDER BY %s DESC", "*", MESSAGES_TABLE, MESSAGE_CONVERSATION, MESSAGE_ID);
            args = new String[]{String.valueOf(convId)};
        } else {
            query = String.format("SELECT %s FROM %s WHERE %s = ? AND %s in (%s) ORDER BY %s DESC", "*", MESSAGES_TABLE, MESSAGE_CONVERSATION, MESSAGE_ID, bindPlaceholders(ids.length), MESSAGE_ID);
            args = withLeadingArg(String.valueOf(convId), ids);
        }
        Cursor res = db.rawQuery(query, args);
        ArrayList<MemeiMessage> dbMessages = new ArrayList<>();
        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                MemeiMessage dbMessage = new MemeiMessage();
                dbMessage.setId(res.getString(res.getColumnIndexOrThrow(MESSAGE_ID)));
                dbMessage.setContent(res.getString(res.getColumnIndexOrThrow(MESSAGE_CONTENT)));
                dbMessage.setMessageType(res.getString(res.getColumnIndexOrThrow(MESSAGE_TYPE)));
                dbMessage.setSenderId(res.getString(res.getColumnIndexOrThrow(MESSAGE_SENDER)));
                // valueOf needs the exact name of a MESSAGE_REACTIONS constant: other text throws
                // IllegalArgumentException and a NULL column throws NullPointerException, either
                // of which ends the whole read.
                dbMessage.setReaction(Conversation.MESSAGE_REACTIONS.valueOf(res.getString(res.getColumnIndexOrThrow(MESSAGE_REACTION))));
                dbMessage.setTimeVisible(res.getInt(res.getColumnIndexOrThrow(MESSAGE_TIME_VISIBLE)) == 1);
                dbMessage.setBubbleColor(res.getInt(res.getColumnIndexOrThrow(MESSAGE_COLOR)));
                dbMessage.setChatGPTRole(res.getString(res.getColumnIndexOrThrow(MESSAGE_CHAT_GPT_ROLE)));
                String timestamp = res.getString(res.getColumnIndexOrThrow(MESSAGE_CREATED));
                // A new SimpleDateFormat per row means no formatter is shared, since the class is
                // not thread-safe; parsing uses the device's default time zone, the same one
                // createConversationMessage formats with.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = simpleDateFormat.parse(timestamp);
                    dbMessage.setMoment(date.getTime() + "");
                } catch (ParseException e) {
                    dbMessage.setMoment("");
                    e.printStackTrace();
                }

                dbMessages.add(dbMessage);
                res.moveToNext();
            }
        }
        res.close();
        return dbMessages;
    }

    // Id of the oldest among the (up to) 20 messages preceding the given one
    public String getPreviousMessageIdWithOffset(String convId, String id) {
        // Walking every row leaves the last one read, which in this descending order is the
        // smallest id. Example: messages 10 to 40 with id 35 read 34 down to 15 and return "15";
        // with only ids 1 to 3 before id 4 it returns "1"; with none before it returns null.
        // System-role rows count towards the 20 here.
        String query = String.format("SELECT %s FROM %s WHERE %s = ? AND %s < ? ORDER BY %s DESC LIMIT 20", MESSAGE_ID, MESSAGES_TABLE, MESSAGE_CONVERSATION, MESSAGE_ID, MESSAGE_ID);
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(convId), String.valueOf(id)});
        String messageId = null;
        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                messageId = res.getString(res.getColumnIndexOrThrow(MESSAGE_ID));
                res.moveToNext();
            }
        }
        res.close();
        return messageId;
    }

    /**
     * Loads one page of at most CONVERSATION_MAX_PAGE_LIMIT messages, skipping rows whose role is
     * SYSTEM while keeping rows with no role. Without an anchor id it returns the newest page,
     * newest first. With an anchor, loadOlderMessages selects ids up to and including the anchor
     * in descending order; otherwise it selects ids from the anchor upward in ascending order, so
     * the list order depends on the direction.
     */
    public ArrayList<MemeiMessage> getMessagesWithDirection(String convId, String id, boolean loadOlderMessages, boolean offset) {
        int limit = Conversation.CONVERSATION_MAX_PAGE_LIMIT;
        String query = String.format("SELECT %s FROM %s WHERE %s = ? AND (%s IS NULL OR %s != \"%s\") ORDER BY %s DESC LIMIT %d", "*", MESSAGES_TABLE, MESSAGE_CONVERSATION, MESSAGE_CHAT_GPT_ROLE, MESSAGE_CHAT_GPT_ROLE, Conversation.CHAT_GPT_MESSAGE_ROLE.SYSTEM.getValue(), MESSAGE_ID, limit);
        String[] args = new String[]{String.valueOf(convId)};
        if (id != null) {
            // With offset, the anchor moves back to the id from getPreviousMessageIdWithOffset, so
            // the page starts up to 20 messages before the given id. Example: ids 1 to 100 and
            // anchor 50, loading newer with offset, start at 30 and run upward, reaching 50 when
            // the page limit is at least 21. If nothing precedes the anchor, it stays at id.
            String offsetId = offset ? getPreviousMessageIdWithOffset(convId, id) : null;
            // The comparison operator and sort order are spliced into the SQL text from the
            // boolean; only the conversation id and the anchor are bound.
            query = String.format("SELECT %s FROM %s WHERE %s = ? AND %s %s ? AND (%s IS NULL OR %s != \"%s\") ORDER BY %s %s LIMIT %d", "*", MESSAGES_TABLE, MESSAGE_CONVERSATION, MESSAGE_ID, loadOlderMessages ? "<=" : ">=", MESSAGE_CHAT_GPT_ROLE, MESSAGE_CHAT_GPT_ROLE, Conversation.CHAT_GPT_MESSAGE_ROLE.SYSTEM.getValue(), MESSAGE_ID, loadOlderMessages ? "DESC" : "ASC", limit);
            args = new String[]{String.valueOf(convId), offsetId == null ? id : offsetId};
        }
        Cursor res = db.rawQuery(query, args);
        ArrayList<MemeiMessage> dbMessages = new ArrayList<>();
        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                MemeiMessage dbMessage = new MemeiMessage();
                dbMessage.setId(res.getString(res.getColumnIndexOrThrow(MESSAGE_ID)));
                dbMessage.setContent(res.getString(res.getColumnIndexOrThrow(MESSAGE_CONTENT)));
                dbMessage.setMessageType(res.getString(res.getColumnIndexOrThrow(MESSAGE_TYPE)));
                dbMessage.setPinId(res.getString(res.getColumnIndexOrThrow(MESSAGE_PIN)));
                String timestamp = res.getString(res.getColumnIndexOrThrow(MESSAGE_CREATED));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = simpleDateFormat.parse(timestamp);
                    dbMessage.setMoment(date.getTime() + "");
                } catch (ParseException e) {
                    dbMessage.setMoment("");
                    e.printStackTrace();
                }
                dbMessage.setSenderId(res.getString(res.getColumnIndexOrThrow(MESSAGE_SENDER)));
                dbMessage.setReaction(Conversation.MESSAGE_REACTIONS.valueOf(res.getString(res.getColumnIndexOrThrow(MESSAGE_REACTION))));
                dbMessage.setTimeVisible(res.getInt(res.getColumnIndexOrThrow(MESSAGE_TIME_VISIBLE)) == 1);
                dbMessage.setBubbleColor(res.getInt(res.getColumnIndexOrThrow(MESSAGE_COLOR)));
                dbMessage.setChatGPTRole(res.getString(res.getColumnIndexOrThrow(MESSAGE_CHAT_GPT_ROLE)));
                dbMessages.add(dbMessage);
                res.moveToNext();
            }
        }
        res.close();
        return dbMessages;
    }

    // Latest non-system messages, newest first, paged by startIndex and limit
    public ArrayList<MemeiMessage> getLastChatGPTMessages(String convId, int startIndex, int limit) {
        // role != SYSTEM is not true for NULL in SQL, so rows with no role are left out here,
        // unlike in getMessagesWithDirection. OFFSET counts rows, not pages: startIndex 20 with
        // limit 10 returns the 21st to 30th newest matching messages.
        String query = String.format("SELECT %s FROM %s WHERE %s = ? AND %s != \"%s\" ORDER BY %s DESC LIMIT %d OFFSET %d", "*", MESSAGES_TABLE, MESSAGE_CONVERSATION, MESSAGE_CHAT_GPT_ROLE, Conversation.CHAT_GPT_MESSAGE_ROLE.SYSTEM.getValue(), MESSAGE_ID, limit, startIndex);
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(convId)});
        ArrayList<MemeiMessage> dbMessages = new ArrayList<>();
        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                MemeiMessage dbMessage = new MemeiMessage();
                dbMessage.setId(res.getString(res.getColumnIndexOrThrow(MESSAGE_ID)));
                dbMessage.setContent(res.getString(res.getColumnIndexOrThrow(MESSAGE_CONTENT)));
                dbMessage.setMessageType(res.getString(res.getColumnIndexOrThrow(MESSAGE_TYPE)));
                dbMessage.setPinId(res.getString(res.getColumnIndexOrThrow(MESSAGE_PIN)));
                String timestamp = res.getString(res.getColumnIndexOrThrow(MESSAGE_CREATED));
                String chatGPTRole = res.getString(res.getColumnIndexOrThrow(MESSAGE_CHAT_GPT_ROLE));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = simpleDateFormat.parse(timestamp);
                    dbMessage.setMoment(date.getTime() + "");
                } catch (ParseException e) {
                    dbMessage.setMoment("");
                    e.printStackTrace();
                }
                dbMessage.setChatGPTRole(chatGPTRole);
                dbMessage.setSenderId(res.getString(res.getColumnIndexOrThrow(MESSAGE_SENDER)));
                dbMessage.setReaction(Conversation.MESSAGE_REACTIONS.valueOf(res.getString(res.getColumnIndexOrThrow(MESSAGE_REACTION))));
                dbMessage.setTimeVisible(res.getInt(res.getColumnIndexOrThrow(MESSAGE_TIME_VISIBLE)) == 1);
                dbMessage.setBubbleColor(res.getInt(res.getColumnIndexOrThrow(MESSAGE_COLOR)));
                dbMessages.add(dbMessage);
                res.moveToNext();
            }
        }
        res.close();
        return dbMessages;
    }

    /**
     * Generic like getConversation: always builds a MemeiConvUser, returns null when no row has
     * this id, and leaves the origin id unread.
     */
    public <T> T getConversationUser(String convUserId) {
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", "*", CONV_USERS_TABLE, CONVUSER_ID);
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(convUserId)});
        if (res.moveToFirst()) {
            MemeiConvUser convUser = new MemeiConvUser();
            convUser.setId(res.getString(res.getColumnIndexOrThrow(CONVUSER_ID)));
            convUser.setName(res.getString(res.getColumnIndexOrThrow(CONVUSER_NAME)));
            convUser.setBio(res.getString(res.getColumnIndexOrThrow(CONVUSER_BIO)));
            convUser.setProfileURL(res.getString(res.getColumnIndexOrThrow(CONVUSER_IMAGE)));
            convUser.setGroupMMSId(res.getString(res.getColumnIndexOrThrow(CONVUSER_GROUP_MMS_ID)));
            res.close();
            return (T) convUser;
        }
        return null;
    }

    /**
     * Inserts a user row for the conversation and returns its row id. The passed user's own id is
     * not stored, and groupMMSId and originId are stored as given, null included.
     */
    public long createConversationUser(String conversationId, MemeiConvUser convUser) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONVUSER_NAME, convUser.getName());
        contentValues.put(CONVUSER_CONVID, conversationId);
        contentValues.put(CONVUSER_IMAGE, convUser.getProfileURL());
        contentValues.put(CONVUSER_BIO, convUser.getBio());
        contentValues.put(CONVUSER_GROUP_MMS_ID, convUser.getGroupMMSId());
        contentValues.put(CONVUSER_ORIGIN_CONTACT_ID, convUser.getOriginId());
        return db.insert(CONV_USERS_TABLE, null, contentValues);
    }

    /**
     * Changes only name, image and bio; the conversation link, origin and group MMS id stay as
     * stored. Returns the number of rows changed.
     */
    public long updateConversationUser(MemeiConvUser convUser) {
        String convUserId = convUser.getId();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONVUSER_NAME, convUser.getName());
        contentValues.put(CONVUSER_IMAGE, convUser.getProfileURL());
        contentValues.put(CONVUSER_BIO, convUser.getBio());
        return db.update(CONV_USERS_TABLE, contentValues, CONVUSER_ID + " = ? ", new String[]{convUserId});
    }

    /**
     * Deletes the user row and its gallery images and, when deleteMessages is true, every message
     * whose sender is this user id.
     */
    public void deleteConversationUser(String convUserId, boolean deleteMessages) {
        db.delete(CONV_USERS_TABLE,
                CONVUSER_ID + " = ?",
                new String[]{convUserId});
        db.delete(CONVUSER_GALLERY_TABLE,
                CONVUSER_GALLERY_CONVUSER_ID + " = ?",
                new String[]{convUserId});
        if (deleteMessages) {
            db.delete(MESSAGES_TABLE,
                    MESSAGE_SENDER + " = ?",
                    new String[]{convUserId});
        }
    }

    /**
     * Returns the user's gallery images in table order, or an empty list when there are none.
     */
    public ArrayList<CharacterAvatar> getConversationUserAvatars(String convUserId) {
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", "*", CONVUSER_GALLERY_TABLE, CONVUSER_GALLERY_CONVUSER_ID);
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(convUserId)});
        ArrayList<CharacterAvatar> galleryItems = new ArrayList<>();
        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                CharacterAvatar avatar = new CharacterAvatar();
                avatar.setId(res.getString(res.getColumnIndexOrThrow(CONVUSER_GALLERY_IMAGE_ID)));
                avatar.setImageData(res.getString(res.getColumnIndexOrThrow(CONVUSER_GALLERY_IMAGE_DATA)));
                galleryItems.add(avatar);
                res.moveToNext();
            }
            res.close();
        }
        return galleryItems;
    }

    /**
     * Adds one image to a conversation user's gallery and returns its row id; no check is made
     * that the user exists.
     */
    public long createConversationUserImage(String convUserId, String data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONVUSER_GALLERY_CONVUSER_ID, convUserId);
        contentValues.put(CONVUSER_GALLERY_IMAGE_DATA, data);
        return db.insert(CONVUSER_GALLERY_TABLE, null, contentValues);
    }

    /**
     * Returns the stored conversation id for refKey when one exists; otherwise inserts a grouped
     * dual-type row holding refKey and returns the new id. Repeated calls with one key therefore
     * give one row.
     */
    public long createOrGetRemoteConversation(String refKey) {
        long refConvId = getConversationIdByFirebaseRef(refKey);
        if (refConvId != -1) return refConvId;

        ContentValues contentValues = new ContentValues();
        contentValues.put(CONVERSATION_GROUPED, 1);
        contentValues.put(CONVERSATION_TYPE, Conversation.CONVERSATION_TYPE_DUAL);
        contentValues.put(CONVERSATION_REF_ID, refKey);
        return db.insert(CONVERSATION_TABLE, null, contentValues);
    }

    /**
     * Writes colours, grouped flag, name, dual type and reference from conv. It updates the row
     * already holding that reference and returns that row's id, or inserts a new row and returns
     * its id.
     */
    public long syncRemoteConversation(MemeiConversation conv) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CONVERSATION_OUT_COLOR, conv.getOutGoingColor());
        contentValues.put(CONVERSATION_IN_COLOR, conv.getIncomingColor());
        contentValues.put(CONVERSATION_GROUPED, conv.isGrouped());
        contentValues.put(CONVERSATION_NAME, conv.getName());
        contentValues.put(CONVERSATION_TYPE, Conversation.CONVERSATION_TYPE_DUAL);
        contentValues.put(CONVERSATION_REF_ID, conv.getFireRef());
        // The membership sync may have stored the reference already.
        long storedId = getConversationIdByFirebaseRef(conv.getFireRef());
        if (storedId != -1) {
            db.update(CONVERSATION_TABLE, contentValues, CONVERSATION_ID + " = ? ", new String[]{String.valueOf(storedId)});
            return storedId;
        }
        return db.insert(CONVERSATION_TABLE, null, contentValues);
    }

    /**
     * True when any conversation row holds refKey, whatever its type.
     */
    public boolean checkRemoteConvExist(String refKey) {
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", CONVERSATION_ID, CONVERSATION_TABLE, CONVERSATION_REF_ID);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(refKey)});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Returns the id of the first row returned for refKey, or -1 when no row holds it.
     */
    public long getConversationIdByFirebaseRef(String refKey) {
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", CONVERSATION_ID, CONVERSATION_TABLE, CONVERSATION_REF_ID);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(refKey)});
        long res = -1;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            res = cursor.getLong(cursor.getColumnIndexOrThrow(CONVERSATION_ID));
        }
        cursor.close();
        return res;
    }

    /**
     * Returns -1 without writing when this file name and user id pair is already recorded. A
     * failed insert also returns -1, so the two cases look the same to callers. Otherwise it
     * stores the current epoch milliseconds as text and returns the new row id.
     */
    public long insertUploadRecord(String fileName, String userId) {
        if (isUploaded(fileName, userId)) {
            return -1;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(UPLOAD_USER_ID, userId);
        contentValues.put(UPLOAD_FILE_NAME, fileName);
        contentValues.put(UPLOAD_TIME, String.valueOf(new Date().getTime()));
        return db.insert(UPLOADS_TABLE, null, contentValues);
    }

    /**
     * Returns an empty string when no record matches; when several match, the first one returned
     * is used.
     */
    public String getUploadId(String fileName, String userId) {
        String selectQuery = "SELECT id FROM Uploads WHERE filename= ? AND " + "userid= ?";
        Cursor res = db.rawQuery(selectQuery, new String[]{String.valueOf(fileName), String.valueOf(userId)});
        String id = "";
        if (res != null && res.moveToFirst()) {
            id = res.getString(res.getColumnIndexOrThrow(UPLOAD_ID));
            res.close();
        }
        return id;
    }

    /**
     * Renames the file of an existing record; the user and time stay as stored.
     */
    public void updateUploadRecord(String id, String fileName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(UPLOAD_FILE_NAME, fileName);
        db.update(UPLOADS_TABLE, contentValues, UPLOAD_ID + " = ? ", new String[]{id});
    }

    /**
     * Matches file name and user id exactly; insertUploadRecord calls this before every insert.
     */
    public boolean isUploaded(String fileName, String userId) {
        String selectQuery = "SELECT id FROM Uploads WHERE filename= ? AND " + "userid= ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(fileName), String.valueOf(userId)});
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    /**
     * Removes one record by id; an unknown id deletes nothing.
     */
    public void deleteUploadRecord(String uploadId) {
        db.delete(UPLOADS_TABLE,
                UPLOAD_ID + " = ?",
                new String[]{uploadId});
    }

    /**
     * Generic like getConversation. Returns the character as a MemeiContact with id, name, image
     * and bio, leaving the type unread, or null when no row has this id.
     */
    public <T> T getCharacter(String contactId) {
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", "*", CHARACTERS_TABLE, CHARACTER_ID);
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(contactId)});
        if (res.moveToFirst()) {
            MemeiContact contact = new MemeiContact("");
            contact.setId(res.getString(res.getColumnIndexOrThrow(CHARACTER_ID)));
            contact.setName(res.getString(res.getColumnIndexOrThrow(CHARACTER_NAME)));
            contact.setImage(res.getString(res.getColumnIndexOrThrow(CHARACTER_IMAGE)));
            contact.setBio(res.getString(res.getColumnIndexOrThrow(CHARACTER_BIO)));
            res.close();
            return (T) contact;
        }
        return null;
    }

    /**
     * Inserts the character row and returns its id; gallery images are added separately through
     * createCharacterImage.
     */
    public long createCharacter(MemeiContact character) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CHARACTER_NAME, character.getName());
        contentValues.put(CHARACTER_IMAGE, character.getImage());
        contentValues.put(CHARACTER_BIO, character.getBio());
        contentValues.put(CHARACTER_TYPE, character.getCharacterType());
        return db.insert(CHARACTERS_TABLE, null, contentValues);
    }

    /**
     * Removes the character and its gallery images. Conversation users made from it keep the
     * copies that createLocalConversation made.
     */
    public void deleteCharacter(String characterId) {
        db.delete(CHARACTERS_TABLE,
                CHARACTER_ID + " = ?",
                new String[]{characterId});
        db.delete(CHARACTER_GALLERY_TABLE,
                CHARACTER_IMAGE_CHARACTER_ID + " = ?",
                new String[]{characterId});
    }

    /**
     * Changes name, image and bio only; the character's type cannot be changed here. Returns the
     * number of rows changed.
     */
    public long updateCharacter(MemeiContact character) {
        String characterId = character.getId();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CHARACTER_NAME, character.getName());
        contentValues.put(CHARACTER_IMAGE, character.getImage());
        contentValues.put(CHARACTER_BIO, character.getBio());
        return db.update(CHARACTERS_TABLE, contentValues, CHARACTER_ID + " = ? ", new String[]{characterId});
    }

    /**
     * Matches name as a substring ignoring ASCII case, within one character type, sorted by name.
     * offset counts pages: offset 2 with limit 20 gives OFFSET 40, rows 41 to 60. The name is
     * bound inside %...%, so a % or _ in it still acts as a LIKE wildcard, and an empty name
     * matches every row of that type. The type is not set on the returned contacts.
     */
    public ArrayList<MemeiContact> getCharacterByName(String name, int characterType, int offset, int limit) {

        String query = "SELECT * FROM " + CHARACTERS_TABLE + " WHERE " + CHARACTER_NAME + " LIKE ? AND " + CHARACTER_TYPE + "=" + characterType + " ORDER BY " + CHARACTER_NAME + " LIMIT " + limit + " OFFSET " + (offset * limit);
        Cursor res = db.rawQuery(query, new String[]{"%" + name + "%"});
        ArrayList<MemeiContact> recordArray = new ArrayList<>();
        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                String characterName = res.getString(res.getColumnIndexOrThrow(CHARACTER_NAME));
                String characterId = res.getString(res.getColumnIndexOrThrow(CHARACTER_ID));
                MemeiContact character = new MemeiContact(characterName);
                character.setId(characterId);
                character.setImage(res.getString(res.getColumnIndexOrThrow(CHARACTER_IMAGE)));
                character.setBio(res.getString(res.getColumnIndexOrThrow(CHARACTER_BIO)));
                recordArray.add(character);
                res.moveToNext();
            }
            res.close();
        }
        return recordArray;
    }

    /**
     * Counts characters of every type.
     */
    public int getCharacterCount() {
        String query = String.format("SELECT %s FROM %s", "id", CHARACTERS_TABLE);
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns every character whose type is CHARACTER_TYPE_AI, in table order, with its type
     * filled in.
     */
    public ArrayList<MemeiContact> getAllAICharacters() {
        ArrayList<MemeiContact> contacts = new ArrayList<>();
        String query = String.format("SELECT %s FROM %s WHERE %s = %d", "*", CHARACTERS_TABLE, CHARACTER_TYPE, Conversation.CHARACTER_TYPE_AI);
        Cursor res = db.rawQuery(query, null);
        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                MemeiContact contact = new MemeiContact("");
                contact.setId(res.getString(res.getColumnIndexOrThrow(CHARACTER_ID)));
                contact.setName(res.getString(res.getColumnIndexOrThrow(CHARACTER_NAME)));
                contact.setImage(res.getString(res.getColumnIndexOrThrow(CHARACTER_IMAGE)));
                contact.setBio(res.getString(res.getColumnIndexOrThrow(CHARACTER_BIO)));
                contact.setCharacterType(res.getInt(res.getColumnIndexOrThrow(CHARACTER_TYPE)));
                contacts.add(contact);
                res.moveToNext();
            }
            res.close();
        }
        return contacts;
    }

    /**
     * Adds one image to a character's gallery and returns its row id.
     */
    public long createCharacterImage(String characterId, String data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CHARACTER_IMAGE_CHARACTER_ID, characterId);
        contentValues.put(CHARACTER_IMAGE_DATA, data);
        return db.insert(CHARACTER_GALLERY_TABLE, null, contentValues);
    }

    /**
     * Reads the character gallery, which onCreate built with the CONVUSER_GALLERY constants; the
     * matching strings let these column names find it. Empty list when the character has no
     * images.
     */
    public ArrayList<CharacterAvatar> getCharacterAvatars(String characterId) {
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", "*", CHARACTER_GALLERY_TABLE, CHARACTER_IMAGE_CHARACTER_ID);
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(characterId)});
        ArrayList<CharacterAvatar> galleryItems = new ArrayList<>();
        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                CharacterAvatar avatar = new CharacterAvatar();
                avatar.setId(res.getString(res.getColumnIndexOrThrow(CHARACTER_IMAGE_ID)));
                avatar.setImageData(res.getString(res.getColumnIndexOrThrow(CHARACTER_IMAGE_DATA)));
                galleryItems.add(avatar);
                res.moveToNext();
            }
            res.close();
        }
        return galleryItems;
    }

    /**
     * Removes one character gallery image by its own id.
     */
    public void deleteCharacterImage(String imageId) {
        db.delete(CHARACTER_GALLERY_TABLE,
                CHARACTER_IMAGE_ID + " = ?",
                new String[]{imageId});
    }

    /**
     * Removes one conversation user gallery image by its own id.
     */
    public void deleteConversationUserImage(String imageId) {
        db.delete(CONVUSER_GALLERY_TABLE,
                CONVUSER_GALLERY_IMAGE_ID + " = ?",
                new String[]{imageId});
    }

    /**
     * Inserts the pin, then writes its new id into the marked message's pinId so the paging
     * readers return it with the message. Returns the pin id.
     */
    public long createMessagePin(MemeiMessagePin msgPin) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MESSAGE_PIN_CONVID, msgPin.getConvId());
        contentValues.put(MESSAGE_PIN_MSG_ID, msgPin.getMsgId());
        contentValues.put(MESSAGE_PIN_TITLE, msgPin.getTitle());
        long pinId = db.insert(MESSAGE_PINS_TABLE, null, contentValues);

        ContentValues contentValues1 = new ContentValues();
        contentValues1.put(MESSAGE_PIN, pinId);
        db.update(MESSAGES_TABLE, contentValues1, MESSAGE_ID + " = ? ", new String[]{msgPin.getMsgId()});
        return pinId;
    }

    /**
     * Returns the conversation's pins in table order, or an empty list.
     */
    public ArrayList<MemeiMessagePin> getConversationPins(String convId) {
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", "*", MESSAGE_PINS_TABLE, MESSAGE_PIN_CONVID);
        Cursor res = db.rawQuery(query, new String[]{String.valueOf(convId)});
        ArrayList<MemeiMessagePin> pinArray = new ArrayList<>();
        if (res.moveToFirst()) {
            while (!res.isAfterLast()) {
                MemeiMessagePin pin = new MemeiMessagePin();
                pin.setId(res.getString(res.getColumnIndexOrThrow(MESSAGE_PIN_ID)));
                pin.setConvId(res.getString(res.getColumnIndexOrThrow(MESSAGE_PIN_CONVID)));
                pin.setTitle(res.getString(res.getColumnIndexOrThrow(MESSAGE_PIN_TITLE)));
                pin.setMsgId(res.getString(res.getColumnIndexOrThrow(MESSAGE_PIN_MSG_ID)));
                pinArray.add(pin);
                res.moveToNext();
            }
            res.close();
        }
        return pinArray;
    }

    /**
     * Sets the message's pinId to an empty string rather than NULL, so readers get "" for an
     * unpinned message that once had a pin, then removes the pin row.
     */
    public void deleteMessagePin(String pinId, String msgId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MESSAGE_PIN, "");
        db.update(MESSAGES_TABLE, contentValues, MESSAGE_ID + " = ? ", new String[]{msgId});
        db.delete(MESSAGE_PINS_TABLE,
                MESSAGE_PIN_ID + " = ?",
                new String[]{pinId});
    }

    /**
     * Inserts each record as one characters row with name, image, bio and type; no gallery images
     * are seeded. It writes through the given handle, which must be open for writing.
     */
    public void preload(SQLiteDatabase db, ArrayList<MemeiContact> records) {
        for (MemeiContact record : records) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(CHARACTER_NAME, record.getName());
            contentValues.put(CHARACTER_IMAGE, record.getImage());
            contentValues.put(CHARACTER_BIO, record.getBio());
            contentValues.put(CHARACTER_TYPE, record.getCharacterType());
            db.insert(CHARACTERS_TABLE, null, contentValues);
        }
    }

    /**
     * Builds the backup read by importConversations: arrays conversations, conversationUsers and
     * messages, plus dbVersion 16. An empty convIds exports every conversation whose type equals
     * the local or AI-local constant exactly, case included; otherwise only the listed ids of
     * those types. An empty msgIds exports all messages of each chosen conversation.
     * withAttachments false drops rows whose type is exactly attachment, while centered_attachment
     * rows are still exported.
     */
    public JSONObject exportConversations(String[] convIds, String[] msgIds, boolean withAttachments) {
        JSONObject db_json = new JSONObject();
        String query;
        String[] convArgs;
        if (convIds.length == 0) {
            query = String.format("SELECT %s FROM %s WHERE type = '%s' OR type = '%s'", "*", CONVERSATION_TABLE, Conversation.CONVERSATION_TYPE_LOCAL, Conversation.CONVERSATION_TYPE_AI_LOCAL_CHAT);
            convArgs = null;
        } else {
            query = String.format("SELECT %s FROM %s WHERE %s in (%s) AND (type = '%s' OR type = '%s')", "*", CONVERSATION_TABLE, CONVERSATION_ID, bindPlaceholders(convIds.length), Conversation.CONVERSATION_TYPE_LOCAL, Conversation.CONVERSATION_TYPE_AI_LOCAL_CHAT);
            convArgs = convIds;
        }
        // convArgs is null when the query has no placeholders, which rawQuery accepts.
        Cursor convCursor = db.rawQuery(query, convArgs);
        JSONArray conversations = new JSONArray();
        JSONArray messages = new JSONArray();
        JSONArray convUsers = new JSONArray();
        try {
            if (convCursor.moveToFirst()) {
                while (!convCursor.isAfterLast()) {
                    JSONObject conversationObj = new JSONObject();
                    String id = convCursor.getString(convCursor.getColumnIndexOrThrow(CONVERSATION_ID));
                    conversationObj.put("id", id);
                    conversationObj.put("created", convCursor.getString(convCursor.getColumnIndexOrThrow(CONVERSATION_CREATED)));
                    conversationObj.put("name", convCursor.getString(convCursor.getColumnIndexOrThrow(CONVERSATION_NAME)));
                    conversationObj.put("in_color", convCursor.getInt(convCursor.getColumnIndexOrThrow(CONVERSATION_IN_COLOR)));
                    conversationObj.put("background", convCursor.getString(convCursor.getColumnIndexOrThrow(CONVERSATION_BACKGROUND)));
                    conversationObj.put("out_color", convCursor.getInt(convCursor.getColumnIndexOrThrow(CONVERSATION_OUT_COLOR)));
                    conversationObj.put("grouped", convCursor.getInt(convCursor.getColumnIndexOrThrow(CONVERSATION_GROUPED)) == 1);
                    conversationObj.put("type", convCursor.getString(convCursor.getColumnIndexOrThrow(CONVERSATION_TYPE)));
                    conversations.put(conversationObj);
                    // Users of each conversation go into the one shared conversationUsers array,
                    // each keeping its convId so import can reattach them; bio, origin id and
                    // group MMS id are not exported.
                    String messagesQuery = String.format("SELECT %s FROM %s WHERE %s = ?", "*", CONV_USERS_TABLE, CONVUSER_CONVID);
                    Cursor convUsersCursor = db.rawQuery(messagesQuery, new String[]{String.valueOf(id)});
                    if (convUsersCursor.moveToFirst()) {
                        while (!convUsersCursor.isAfterLast()) {
                            JSONObject convUserObj = new JSONObject();
                            convUserObj.put("convUserId", convUsersCursor.getString(convUsersCursor.getColumnIndexOrThrow(CONVUSER_ID)));
                            convUserObj.put("name", convUsersCursor.getString(convUsersCursor.getColumnIndexOrThrow(CONVUSER_NAME)));
                            convUserObj.put("convId", convUsersCursor.getString(convUsersCursor.getColumnIndexOrThrow(CONVUSER_CONVID)));
                            String imagePath = convUsersCursor.getString(convUsersCursor.getColumnIndexOrThrow(CONVUSER_IMAGE));

                            if (TextUtils.isEmpty(imagePath)) {
                                // put with a null value leaves no image key at all, and import's
                                // isNull check treats a missing key the same as JSON null.
                                convUserObj.put("image", null);
                                convUsers.put(convUserObj);
                            } else {
                                try {
                                    // If the image file cannot be read or encoded, the exception
                                    // is swallowed and this user is left out of the backup
                                    // entirely.
                                    String base64 = ConversationUtils.fileToBase64(imagePath, true);
                                    convUserObj.put("image", base64);
                                    convUsers.put(convUserObj);
                                } catch (Exception ignored) {

                                }
                            }
                            convUsersCursor.moveToNext();
                        }
                    }
                    convUsersCursor.close();
                    String messageQuery;
                    String[] messageArgs;
                    // Example: msgIds {"4","9"} for conversation "7" gives "in (?,?)" with args
                    // {"7","4","9"}.
                    if (msgIds.length == 0) {
                        messageQuery = String.format("SELECT %s FROM %s WHERE %s = ?", "*", MESSAGES_TABLE, MESSAGE_CONVERSATION);
                        messageArgs = new String[]{String.valueOf(id)};
                    } else {
                        messageQuery = String.format("SELECT %s FROM %s WHERE %s = ? AND %s in (%s)", "*", MESSAGES_TABLE, MESSAGE_CONVERSATION, MESSAGE_ID, bindPlaceholders(msgIds.length));
                        messageArgs = withLeadingArg(String.valueOf(id), msgIds);
                    }

                    if (!withAttachments) {
                        // Appended after either WHERE form, so it applies whether or not msgIds
                        // narrows the set.
                        messageQuery += " AND type <> 'attachment'";
                    }

                    Cursor messagesCursor = db.rawQuery(messageQuery, messageArgs);
                    if (messagesCursor.moveToFirst()) {
                        while (!messagesCursor.isAfterLast()) {
                            JSONObject messageObj = new JSONObject();
                            String type = messagesCursor.getString(messagesCursor.getColumnIndexOrThrow(MESSAGE_TYPE));
                            String content = messagesCursor.getString(messagesCursor.getColumnIndexOrThrow(MESSAGE_CONTENT));
                            messageObj.put("id", messagesCursor.getString(messagesCursor.getColumnIndexOrThrow(MESSAGE_ID)));
                            messageObj.put("content", content);
                            messageObj.put("type", type);
                            messageObj.put("created", messagesCursor.getString(messagesCursor.getColumnIndexOrThrow(MESSAGE_CREATED)));
                            messageObj.put("sender", messagesCursor.getString(messagesCursor.getColumnIndexOrThrow(MESSAGE_SENDER)));
                            messageObj.put("reaction", messagesCursor.getString(messagesCursor.getColumnIndexOrThrow(MESSAGE_REACTION)));
                            messageObj.put("showTime", messagesCursor.getInt(messagesCursor.getColumnIndexOrThrow(MESSAGE_TIME_VISIBLE)));
                            messageObj.put("color", messagesCursor.getInt(messagesCursor.getColumnIndexOrThrow(MESSAGE_COLOR)));
                            messageObj.put("convId", messagesCursor.getString(messagesCursor.getColumnIndexOrThrow(MESSAGE_CONVERSATION)));

                            // Attachment content is JSON whose path is a file path, and the export
                            // swaps the path for the file's base64 data so the backup carries the
                            // file. When the content is not JSON, has no path, or the file fails
                            // to encode, the message is left out.
                            if (type.equals("attachment") || type.equals("centered_attachment")) {
                                try {
                                    JSONObject contentObj = new JSONObject(content);
                                    String base64 = ConversationUtils.fileToBase64(contentObj.getString("path"), true);
                                    contentObj.put("path", base64);
                                    messageObj.put("content", contentObj.toString());
                                    messages.put(messageObj);
                                } catch (Exception ignored) {

                                }
                            } else {
                                messages.put(messageObj);
                            }
                            messagesCursor.moveToNext();
                        }
                    }
                    messagesCursor.close();
                    convCursor.moveToNext();
                }
            }
            // The top-level keys are put only after every row is read, so a JSONException anywhere
            // leaves db_json empty.
            db_json.put("messages", messages);
            db_json.put("conversations", conversations);
            db_json.put("conversationUsers", convUsers);
            // 16 matches the version given to SQLiteOpenHelper in the constructor; import runs its
            // message upgrade only for backups whose dbVersion is below 2.
            db_json.put("dbVersion", 16);
        } catch (JSONException exception) {
            exception.printStackTrace();
        } finally {
            convCursor.close();
        }
        return db_json;
    }

    /**
     * Example: 3 gives "?,?,?", one placeholder per value bound in the IN list.
     */
    private static String bindPlaceholders(int count) {
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    /**
     * Example: first "7" and rest {"4","9"} give {"7","4","9"}, matching a conversation
     * placeholder that comes before the IN list.
     */
    private static String[] withLeadingArg(String first, String[] rest) {
        String[] args = new String[rest.length + 1];
        args[0] = first;
        System.arraycopy(rest, 0, args, 1, rest.length);
        return args;
    }

    /**
     * Returns max(id) + 1 over the current rows. On an empty table max is NULL, which
     * Cursor.getLong reads as 0, giving 1. Example: a largest id of 41 gives 42.
     * importConversations uses this to insert rows with explicit ids.
     */
    public long getNextConversationUserId() {
        String query = String.format("select max(%s) from %s;", CONVUSER_ID, CONV_USERS_TABLE);
        Cursor cursor = db.rawQuery(query, null);
        long nextId = 0;
        if (cursor.moveToFirst()) {
            nextId = cursor.getLong(0) + 1;
        }
        cursor.close();
        return nextId;
    }

    /**
     * Same max + 1 rule for messages; it reads the current rows, so an id freed by deleting the
     * newest message is handed out again.
     */
    public long getNextMessageId() {
        String query = String.format("select max(%s) from %s;", MESSAGE_ID, MESSAGES_TABLE);
        Cursor cursor = db.rawQuery(query, null);
        long nextId = 0;
        if (cursor.moveToFirst()) {
            nextId = cursor.getLong(0) + 1;
        }
        cursor.close();
        return nextId;
    }

    /**
     * Same max + 1 rule for conversations; called once per imported conversation, after the
     * previous insert.
     */
    public long getNextConversationId() {
        String query = String.format("select max(%s) from %s;", CONVERSATION_ID, CONVERSATION_TABLE);
        Cursor cursor = db.rawQuery(query, null);
        long nextId = 0;
        if (cursor.moveToFirst()) {
            nextId = cursor.getLong(0) + 1;
        }
        cursor.close();
        return nextId;
    }

    /**
     * Inserts a backup built by exportConversations as new rows: conversations first, then users,
     * then messages. Each row gets the next free id, and backup ids map to new ids through convIds
     * and convUserIds, so users and messages must refer to conversations and users in the same
     * backup. A JSONException, such as a missing key, reports failure and then deletes every
     * conversation, user and message inserted so far; other exceptions around a user or attachment
     * are swallowed per item.
     */
    public void importConversations(JSONObject backup, Messages.MemeiBackImportCallback callback) {
        ArrayList<String> insertedConversations = new ArrayList<>();
        ArrayList<String> insertedConversationUsers = new ArrayList<>();
        ArrayList<String> insertedMessages = new ArrayList<>();

        try {
            JSONArray messages = backup.getJSONArray("messages");
            JSONArray conversations = backup.getJSONArray("conversations");
            JSONArray conversationUsers = backup.getJSONArray("conversationUsers");
            // getString returns the exported number 16 as text, which Integer.valueOf then parses.
            int dbVersion = Integer.valueOf(backup.getString("dbVersion"));
            HashMap<String, Long> convIds = new HashMap<>();
            HashMap<String, Long> convUserIds = new HashMap<>();

            for (int i = 0; i < conversations.length(); i++) {
                // Example: with 12 as the largest conversation id, the first backup conversation
                // becomes 13 and the next 14. A failed insert leaves the next id unchanged, but
                // the backup id stays mapped to the unused number.
                long conversationId = getNextConversationId();
                JSONObject convObj = conversations.getJSONObject(i);
                convIds.put(convObj.getString("id"), conversationId);
                ContentValues contentValues = new ContentValues();
                contentValues.put(CONVERSATION_ID, conversationId);
                contentValues.put(CONVERSATION_CREATED, convObj.getString("created"));
                // A missing or null name or background becomes an empty string rather than NULL.
                contentValues.put(CONVERSATION_NAME, convObj.isNull("name") ? "" : convObj.getString("name"));
                contentValues.put(CONVERSATION_IN_COLOR, convObj.getInt("in_color"));
                contentValues.put(CONVERSATION_OUT_COLOR, convObj.getInt("out_color"));
                contentValues.put(CONVERSATION_BACKGROUND, convObj.isNull("background") ? "" : convObj.getString("background"));
                contentValues.put(CONVERSATION_GROUPED, convObj.getBoolean("grouped"));
                contentValues.put(CONVERSATION_TYPE, convObj.getString("type"));
                // Only rows that actually went in are recorded, so the rollback deletes nothing
                // this import did not add.
                long newId = db.insert(CONVERSATION_TABLE, null, contentValues);

                if (newId != -1) {
                    insertedConversations.add(conversationId + "");
                }
            }

            for (int i = 0; i < conversationUsers.length(); i++) {
                JSONObject convUserObj = conversationUsers.getJSONObject(i);

                long convUserId = getNextConversationUserId();
                convUserIds.put(convUserObj.getString("convUserId"), convUserId);

                ContentValues contentValues = new ContentValues();
                contentValues.put(CONVUSER_ID, convUserId);
                contentValues.put(CONVUSER_NAME, convUserObj.getString("name"));
                // convIds.get gives null for a convId not in this backup, and the NOT NULL convId
                // column then makes insert return -1, so that user is not recorded.
                contentValues.put(CONVUSER_CONVID, convIds.get(convUserObj.getString("convId")));
                try {
                    // The exported base64 image is written out and its path stored. If that
                    // throws, the user is skipped, though its backup id stays mapped to the unused
                    // new id.
                    String importImage = (convUserObj.isNull("image") || TextUtils.isEmpty(convUserObj.getString("image"))) ? "" : ConversationUtils.base64ToExternalImagePath(convUserObj.getString("image"));
                    contentValues.put(CONVUSER_IMAGE, importImage);

                    long newId = db.insert(CONV_USERS_TABLE, null, contentValues);

                    if (newId != -1) {
                        insertedConversationUsers.add(convUserId + "");
                    }
                } catch (Exception ignored) {
                }
            }

            for (int i = 0; i < messages.length(); i++) {
                JSONObject messageObj = messages.getJSONObject(i);
                long messageId = getNextMessageId();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MESSAGE_ID, messageId);
                String content = messageObj.getString("content");
                String type = messageObj.getString("type");
                contentValues.put(MESSAGE_TYPE, type);
                contentValues.put(MESSAGE_CONTENT, content);
                contentValues.put(MESSAGE_CREATED, messageObj.getString("created"));
                String sender;
                // The sender "me" is kept as it is; any other sender is a backup user id and is
                // replaced by that user's new id as text.
                if (messageObj.getString("sender").equals("me")) {
                    sender = "me";

                } else {
                    sender = "" + convUserIds.get(messageObj.getString("sender"));
                }
                contentValues.put(MESSAGE_SENDER, sender);
                contentValues.put(MESSAGE_REACTION, messageObj.getString("reaction"));
                contentValues.put(MESSAGE_TIME_VISIBLE, messageObj.getInt("showTime"));
                contentValues.put(MESSAGE_COLOR, messageObj.getInt("color"));
                // As with users, a message whose conversation is not in this backup gets a null
                // convId and is rejected by the NOT NULL column.
                contentValues.put(MESSAGE_CONVERSATION, convIds.get(messageObj.getString("convId")));
                // Backups made at a database version below 2 have their message values passed
                // through MemeiDBMigration.upgradeMessageJSONToDBVersion2 before the insert.
                if (dbVersion < 2) {
                    contentValues = MemeiDBMigration.upgradeMessageJSONToDBVersion2(contentValues);
                }
                // Reverses the export: the base64 data in path is written out as a file and the
                // path stored in its place. If this fails, the content stays as exported.
                if (type.equals("attachment") || type.equals("centered_attachment")) {
                    try {
                        JSONObject attachmentObj = new JSONObject(content);
                        String attachmentPath = ConversationUtils.base64ToExternalImagePath(attachmentObj.getString("path"));
                        attachmentObj.put("path", attachmentPath);
                        contentValues.put(MESSAGE_CONTENT, attachmentObj.toString());
                    } catch (Exception ignored) {

                    }
                }

                long newId = db.insert(MESSAGES_TABLE, null, contentValues);

                if (newId != -1) {
                    insertedMessages.add(messageId + "");
                }
            }
            // Runs once after all three passes, even if some rows were skipped along the way.
            callback.onSuccess();
        } catch (JSONException e) {
            // Failure is reported before the cleanup below runs, so the callback can fire while
            // rows are still being deleted.
            callback.onFailure("Something went wrong while importing your backup");
            e.printStackTrace();
            // deleteConversation also removes each inserted conversation's messages and users, so
            // the later loops often find those rows gone, and deleting a missing row does nothing.
            for (String id : insertedConversations) {
                deleteConversation(id);
            }
            for (String id : insertedConversationUsers) {
                deleteConversationUser(id, false);
            }
            for (String id : insertedMessages) {
                deleteConversationMessage(id);
            }
        }
    }


}
