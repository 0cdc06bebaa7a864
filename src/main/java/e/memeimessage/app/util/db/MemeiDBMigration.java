/*
 * Upgrades the app's SQLite schema and stored data step by step, from an older version up to
 * DB_VERSION. runDBMigrations is the entry point: it runs every upgrade step whose number is above
 * the old version, in ascending order, so each step can rely on the columns and data that earlier
 * steps left behind. The steps add columns and tables, move image data between file paths, Base64
 * text and external files, and seed or convert AI contact and conversation rows. Version 9 re-adds
 * parts of versions 6 to 8, but only where checkTableColumnExist finds them missing. Versions 14
 * and 15 also read app assets and the Prefs store as well as the database passed in.
 */
package e.memeimessage.app.util.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.FileUtils;
import e.memeimessage.app.util.MemeiDBMocker;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and no instance state, so every step works solely on the SQLiteDatabase
 * handed to it.
 */
public class MemeiDBMigration {

    /**
     * Matches the last step that runDBMigrations can run, upgradeDBVersion16.
     */
    public static final int DB_VERSION = 16;

    /**
     * Run database migrations based on the old version
     * of the database.
     */
    public static void runDBMigrations(int oldVersion,
                                       SQLiteDatabase db) {

        // The checks are independent and cumulative. An oldVersion of 13 skips the first twelve
        // blocks and runs 14, 15 and 16 in that order, while 16 or higher runs nothing. The order
        // must stay ascending because later steps use columns added earlier: version 15 writes
        // chatGPTRole, which version 14 adds, and version 12 reads the Base64 images that version
        // 5 writes.
        if (oldVersion < 2) {
            upgradeDBVersion2(db);
        }

        if (oldVersion < 3) {
            upgradeDBVersion3(db);
        }

        if (oldVersion < 4) {
            upgradeDBVersion4(db);
        }

        if (oldVersion < 5) {
            upgradeDBVersion5(db);
        }

        if (oldVersion < 6) {
            upgradeDBVersion6(db);
        }

        if (oldVersion < 7) {
            upgradeDBVersion7(db);
        }

        if (oldVersion < 8) {
            upgradeDBVersion8(db);
        }

        if (oldVersion < 9) {
            upgradeDBVersion9(db);
        }

        if (oldVersion < 10) {
            upgradeDBVersion10(db);
        }

        if (oldVersion < 11) {
            upgradeDBVersion11(db);
        }

        if (oldVersion < 12) {
            upgradeDBVersion12(db);
        }

        if (oldVersion < 13) {
            upgradeDBVersion13(db);
        }

        if (oldVersion < 14) {
            upgradeDBVersion14(db);
        }

        if (oldVersion < 15) {
            upgradeDBVersion15(db);
        }

        if (oldVersion < 16) {
            upgradeDBVersion16(db);
        }

    }

    /**
     * Converts an attachment message's 'path' value from a file path
     * to Base64 data.
     */
    public static ContentValues upgradeMessageJSONToDBVersion2(ContentValues contentValues) {

        // The values must hold a type entry. Rows of any type other than attachment are returned
        // untouched.
        if (contentValues.get("type").equals("attachment")) {

            // Before the call, content is a JSON object whose path field names an image file.
            String json = (String) contentValues.get("content");

            try {
                JSONObject jsonObject = new JSONObject(json);

                //Get the File from path and convert it to Base64
                String newContentImage = ConversationUtils.fileToBase64(jsonObject.getString("path"), false);

                // The Base64 text replaces the file name in the same path field, so after version
                // 2 the readers of path get image data.
                jsonObject.put("path", newContentImage);
                contentValues.put("content", jsonObject.toString());

            } catch (JSONException e) {
                // On a parse or conversion failure the content is left as it was, and the same
                // object is still returned.
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns the same ContentValues instance it was given, changed in place only when the
        // conversion succeeded.
        return contentValues;
    }


    /**
     * Applies the same path-to-Base64 conversion as upgradeMessageJSONToDBVersion2 to every stored
     * attachment message, updating each row by its id.
     */
    private static void upgradeDBVersion2(SQLiteDatabase db) {

        // Select all attachment messages
        String quereyAllImageMessages = String.format("SELECT %s FROM %s WHERE %s = '", "*", "Messages", "type") + "attachment'";
        // Built only from fixed strings; the resulting query is SELECT * FROM Messages WHERE type
        // = 'attachment'.
        Cursor cursor = db.rawQuery(quereyAllImageMessages, null);

        // moveToFirst returns false on an empty result, so a database with no attachments skips
        // the loop.
        if (cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                String id = cursor.getString(cursor.getColumnIndex("id"));
                String content = cursor.getString(cursor.getColumnIndex("content"));

                try {
                    JSONObject jsonObject = new JSONObject(content);

                    //Get the File from path and convert it to Base64
                    String newImage = ConversationUtils.fileToBase64(jsonObject.getString("path"), false);

                    jsonObject.put("path", newImage);

                    ContentValues values = new ContentValues();
                    values.put("content", jsonObject.toString());

                    // Only the content column is rewritten; the row's other columns keep their
                    // values.
                    db.update("Messages", values, "id = ?", new String[]{id});

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }

                // Kept outside the try block, so a row that fails to convert is skipped rather
                // than revisited, and the loop still ends.
                cursor.moveToNext();
            }
        }

        cursor.close();

    }

    /**
     * Add groupMMS feature columns
     * <p>
     * Messages:
     * + thread
     * + threadMsgId
     * <p>
     * ConvUser:
     * + groupMMSId
     */
    private static void upgradeDBVersion3(SQLiteDatabase db) {

        // None of these three ALTER statements checks for an existing column, so this step relies
        // on runDBMigrations calling it only when oldVersion is below 3.
        String upgradeAddMMS_thread = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "Messages", "thread");
        String upgradeAddMMS_threadMsgId = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "Messages", "threadMsgId");
        String upgradeAddMMS_ConvUser = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "ConvUser", "groupMMSId");

        //Add MMS columns to Messages and ConvUser
        db.execSQL(upgradeAddMMS_thread);
        db.execSQL(upgradeAddMMS_threadMsgId);
        db.execSQL(upgradeAddMMS_ConvUser);
    }


    /**
     * Add groupMMS feature columns
     * <p>
     * Conversations:
     * + groupMMSReady
     * + modified
     */
    private static void upgradeDBVersion4(SQLiteDatabase db) {

        // Select everything to check which columns exist
        String queryAll = String.format("SELECT * FROM %s", "Conversations");
        // SELECT * returns column names even when the table has no rows, so getColumnIndex can
        // test the schema without any data.
        Cursor cursor = db.rawQuery(queryAll, null);

        //Get column if exists
        int groupMMSReadyIndex = cursor.getColumnIndex("groupMMSReady");
        // getColumnIndex gives -1 for a column the result does not contain.
        int modifiedIndex = cursor.getColumnIndex("modified");
        // Closed right away, because only the column metadata was needed.
        cursor.close();

        String upgradeAddGroupMMSReady = String.format("ALTER TABLE %s ADD COLUMN %s BOOLEAN DEFAULT 0", "Conversations",
                "groupMMSReady");

        String upgradeAddModified = String.format("ALTER TABLE %s ADD COLUMN %s BOOLEAN DEFAULT 0", "Conversations",
                "modified");

        //If column doesn't exist, run upgrade
        if (groupMMSReadyIndex < 0) {
            db.execSQL(upgradeAddGroupMMSReady);
        }

        if (modifiedIndex < 0) {
            db.execSQL(upgradeAddModified);
        }
    }


    /**
     * Convert all image file paths into Base64 data
     *
     * + Contacts
     * + ConvUser
     */
    private static void upgradeDBVersion5(SQLiteDatabase db) {

        // Select every row that has an image
        String queryAll = String.format("SELECT %s FROM %s WHERE image != \"\"", "*", "Contacts");
        // Rows with an empty-string image are left out. A NULL image also fails the != test, so
        // those rows are skipped too.
        String queryAllConvUser = String.format("SELECT %s FROM %s WHERE image != \"\"", "*", "ConvUser");

        // Each table gets its own transaction, so the Contacts changes end before ConvUser is
        // read.
        db.beginTransaction();

        Cursor cursor = db.rawQuery(queryAll, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                try {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String path = cursor.getString(cursor.getColumnIndex("image"));

                    //Convert the file to Base64
                    String newImage = ConversationUtils.fileToBase64(path, false);

                    ContentValues values = new ContentValues();
                    values.put("image", newImage);

                    db.update("Contacts", values, "id = ?", new String[]{id});

                } catch (Exception e) {
                    // A row whose file cannot be read keeps its old path, and the loop goes on.
                    e.printStackTrace();
                }

                cursor.moveToNext();
            }

            // Reached only when at least one row matched. With no rows, endTransaction closes a
            // transaction that made no changes.
            db.setTransactionSuccessful();
        }

        cursor.close();

        db.endTransaction();


        db.beginTransaction();

        Cursor cursorConvUser = db.rawQuery(queryAllConvUser, null);

        if (cursorConvUser.moveToFirst()) {
            while (!cursorConvUser.isAfterLast()) {
                try {
                    // ConvUser rows are keyed by convUserId rather than id, so both the lookup and
                    // the update below use that column.
                    String id = cursorConvUser.getString(cursorConvUser.getColumnIndex("convUserId"));
                    String path = cursorConvUser.getString(cursorConvUser.getColumnIndex("image"));

                    //Convert the file to Base64
                    String newImage = ConversationUtils.fileToBase64(path, false);

                    ContentValues values = new ContentValues();
                    values.put("image", newImage);

                    db.update("ConvUser", values, "convUserId = ?", new String[]{id});


                } catch (Exception e) {
                    e.printStackTrace();
                }

                cursorConvUser.moveToNext();
            }

            db.setTransactionSuccessful();
        }

        cursorConvUser.close();

        db.endTransaction();

    }

    /**
     * Add background audio file to conversation
     *
     * + Conversations
     */
    private static void upgradeDBVersion6(SQLiteDatabase db) {
        // upgradeDBVersion9 also calls this when audioBGFile is missing, so it must add only this
        // one column.
        String upgradeAddBG = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "Conversations",
                "audioBGFile");

        db.execSQL(upgradeAddBG);
    }

    /**
     * Add character images and bio to contact.
     *
     * + CharacterImages
     * + Contacts
     * + ConvUser
     * + ConvUserImages
     */
    private static void upgradeDBVersion7(SQLiteDatabase db) {

        //Create character images database
        String createCharactersImagesTable = "CREATE TABLE IF NOT EXISTS CharacterImages (id INTEGER PRIMARY KEY AUTOINCREMENT,characterId INTEGER NOT NULL,image TEXT DEFAULT NULL)";

        //Add character bio
        String upgradeAddBio_Contacts = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "Contacts", "bio");
        String upgradeAddBio_ConvUser = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "ConvUser", "bio");

        //Create profile background images table
        String createProfileBackgroundImages = "CREATE TABLE IF NOT EXISTS ConvUserImages (id INTEGER PRIMARY KEY AUTOINCREMENT,convUserId INTEGER NOT NULL,image TEXT DEFAULT NULL)";

        // The CREATE TABLE IF NOT EXISTS statements do nothing when their tables already exist.
        // The bio ALTERs have no such guard; version 9 later re-adds bio only where it is missing.
        db.execSQL(createCharactersImagesTable);

        db.execSQL(upgradeAddBio_Contacts);
        db.execSQL(upgradeAddBio_ConvUser);

        db.execSQL(createProfileBackgroundImages);
    }

    /**
     * Add group conversation display fields
     * + Conversations
     * - snippet
     * - phoneNumbers
     * - seen
     * <p>
     * Add thread values into Messages
     * + threadMsgStatus
     * + threadMsgType
     * + groupMMS
     */
    private static void upgradeDBVersion8(SQLiteDatabase db) {
        // Existing conversations get NULL snippet and phoneNumbers values and a seen value of 0.
        String upgradeAddSnippet = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "Conversations", "snippet");
        String upgradeAddPhoneNumbers = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "Conversations", "phoneNumbers");
        String upgradeAddSeen = String.format("ALTER TABLE %s ADD COLUMN %s BOOLEAN DEFAULT 0", "Conversations", "seen");

        db.execSQL(upgradeAddSnippet);
        db.execSQL(upgradeAddPhoneNumbers);
        db.execSQL(upgradeAddSeen);

        // Existing messages get -1 for both thread columns and 0 for groupMMS. The same
        // definitions are repeated in version 9 for tables that lack them.
        String upgradeAddThreadMsgStatus = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT -1", "Messages", "threadMsgStatus");
        String upgradeAddThreadMsgType = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT -1", "Messages", "threadMsgType");
        String upgradeAddGroupMMS = String.format("ALTER TABLE %s ADD COLUMN %s BOOLEAN DEFAULT 0", "Messages", "groupMMS");

        db.execSQL(upgradeAddThreadMsgStatus);
        db.execSQL(upgradeAddThreadMsgType);
        db.execSQL(upgradeAddGroupMMS);
    }

    /**
     * Recreate missing tables and columns
     * + Conversations
     * + audioBGFile
     * <p>
     * + Contacts
     * + bio
     * <p>
     * + ConvUser
     * + bio
     * <p>
     * + CharacterImages
     * <p>
     * + ConvUserImages
     */
    private static void upgradeDBVersion9(SQLiteDatabase db) {

        /**Recreate audio background column*/
        db.beginTransaction();

        // Reuses the version 6 step only when audioBGFile is absent, because that step has no
        // check of its own.
        if (!checkTableColumnExist(db, "Conversations", "audioBGFile")) {
            upgradeDBVersion6(db);
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        /**Recreate missing columns*/

        db.beginTransaction();

        //Create character images database
        String createCharactersImagesTable = "CREATE TABLE IF NOT EXISTS CharacterImages (id INTEGER PRIMARY KEY AUTOINCREMENT,characterId INTEGER NOT NULL,image TEXT DEFAULT NULL)";
        //Create profile background images table
        String createProfileBackgroundImages = "CREATE TABLE IF NOT EXISTS ConvUserImages (id INTEGER PRIMARY KEY AUTOINCREMENT,convUserId INTEGER NOT NULL,image TEXT DEFAULT NULL)";

        // These are the same statements as in version 7; IF NOT EXISTS makes them harmless when
        // the tables are already there.
        db.execSQL(createCharactersImagesTable);
        db.execSQL(createProfileBackgroundImages);

        // checkAndInsertColumn runs each ALTER only for a missing column, so this step works
        // whether or not version 7 added bio.
        checkAndInsertColumn(db, "Contacts", "bio",
                String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "Contacts", "bio"));
        checkAndInsertColumn(db, "ConvUser", "bio",
                String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "ConvUser", "bio"));

        db.setTransactionSuccessful();
        db.endTransaction();

        /**Recreate version 8 group conversation columns*/
        db.beginTransaction();

        // Repeats each version 8 column behind an existence check, with the same types and
        // defaults, so all three transactions commit even on a fully upgraded schema.
        checkAndInsertColumn(db, "Conversations", "snippet",
                String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "Conversations", "snippet"));
        checkAndInsertColumn(db, "Conversations", "phoneNumbers",
                String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "Conversations", "phoneNumbers"));
        checkAndInsertColumn(db, "Conversations", "seen",
                String.format("ALTER TABLE %s ADD COLUMN %s BOOLEAN DEFAULT 0", "Conversations", "seen"));
        checkAndInsertColumn(db, "Messages", "threadMsgStatus",
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT -1", "Messages", "threadMsgStatus"));
        checkAndInsertColumn(db, "Messages", "threadMsgType",
                String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT -1", "Messages", "threadMsgType"));
        checkAndInsertColumn(db, "Messages", "groupMMS",
                String.format("ALTER TABLE %s ADD COLUMN %s BOOLEAN DEFAULT 0", "Messages", "groupMMS"));

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Runs upgradeSQL only when checkTableColumnExist reports the column absent. The check and the
     * statement are not linked, so the caller must pass SQL that adds exactly columnName to
     * tableName.
     */
    public static void checkAndInsertColumn(SQLiteDatabase db, String tableName, String columnName, String upgradeSQL) {
        if (!checkTableColumnExist(db, tableName, columnName)) {
            db.execSQL(upgradeSQL);
        }
    }


    /**
     * The table name goes into the SQL text as given, so it must be a plain existing table; a
     * missing table makes rawQuery throw. LIMIT 1 keeps the read small, and the column names are
     * present even for an empty table.
     */
    public static boolean checkTableColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean isExist = false;

        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s LIMIT 1", tableName), null);
        if (cursor.getColumnIndex(columnName) >= 0) {
            isExist = true;
        }
        cursor.close();

        return isExist;
    }

    /**
     * Moves the Base64 image of every selected row into an external file
     * and stores the file path in its place.
     */
    public static void migrateBase64ToExternalImage(SQLiteDatabase db, String query, String tableName, String idColumn, String imageColumn) {
        // The query must select both idColumn and imageColumn. No transaction is opened here; the
        // caller's transaction, as in upgradeDBVersion12, covers all the updates.
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                try {
                    String id = cursor.getString(cursor.getColumnIndex(idColumn));

                    // FileUtils writes the stored Base64 text to a new file, and the column then
                    // holds that file's absolute path instead of the data.
                    File imageFile = FileUtils.base64ToExternalImage(cursor.getString(cursor.getColumnIndex(imageColumn)));

                    ContentValues values = new ContentValues();
                    values.put(imageColumn, imageFile.getAbsolutePath());

                    // For example, tableName Contacts and idColumn id give the where clause id = ?
                    // bound to the row's own id.
                    db.update(tableName, values, idColumn + " = ?", new String[]{id});
                } catch (Exception e) {
                }

                // Kept outside the try block, so a row whose image cannot be written keeps its
                // Base64 text and the loop still moves on.
                cursor.moveToNext();
            }
        }

        cursor.close();
    }

    /**
     * Add video background columns to conversation
     *
     * + Conversations
     */
    private static void upgradeDBVersion10(SQLiteDatabase db) {
        String upgradeAddVideoBGFile = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "Conversations", "videoBGFile");
        String upgradeAddVideoBGEnabled = String.format("ALTER TABLE %s ADD COLUMN %s BOOLEAN DEFAULT 0", "Conversations", "videoBGEnabled");
        String upgradeAddVideoBGSource = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Conversations", "videoBGSource");
        String upgradeAddVideoBGCamera = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Conversations", "videoBGCamera");

        // All four ALTERs run in one transaction and are committed together. Existing
        // conversations get videoBGEnabled, videoBGSource and videoBGCamera set to 0.
        db.beginTransaction();

        db.execSQL(upgradeAddVideoBGEnabled);
        db.execSQL(upgradeAddVideoBGSource);
        db.execSQL(upgradeAddVideoBGCamera);
        db.execSQL(upgradeAddVideoBGFile);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Add message pins
     *
     * + Messages
     * + MessagePins
     */
    private static void upgradeDBVersion11(SQLiteDatabase db) {
        String upgradeAddPinId = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "Messages", "pinId");

        db.beginTransaction();

        // The pinId column and the MessagePins table are created in the same transaction. Only the
        // table creation is guarded against an existing object.
        db.execSQL(upgradeAddPinId);
        db.execSQL("CREATE TABLE IF NOT EXISTS MessagePins (id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,convId INTEGER,msgId INTEGER)");

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Move all Base64 images into external storage
     *
     * + Contacts
     * + ConvUser
     * + CharacterImages
     * + ConvUserImages
     * + Messages
     */
    public static void upgradeDBVersion12(SQLiteDatabase db) {

        // Each of the five tables is handled in its own transaction, committed once its rows are
        // done. Contacts and ConvUser skip rows with an empty image, while both image tables are
        // read in full.
        String queryAllContacts = String.format("SELECT %s FROM %s WHERE image != \"\"", "*", "Contacts");
        db.beginTransaction();
        migrateBase64ToExternalImage(db, queryAllContacts, "Contacts", "id", "image");
        db.setTransactionSuccessful();
        db.endTransaction();

        String queryAllConvUser = String.format("SELECT %s FROM %s WHERE image != \"\"", "*", "ConvUser");
        db.beginTransaction();
        // ConvUser is keyed by convUserId, so that name is passed as the id column.
        migrateBase64ToExternalImage(db, queryAllConvUser, "ConvUser", "convUserId", "image");
        db.setTransactionSuccessful();
        db.endTransaction();

        String queryAllCharacterImages = String.format("SELECT %s FROM %s", "*", "CharacterImages");
        db.beginTransaction();
        migrateBase64ToExternalImage(db, queryAllCharacterImages, "CharacterImages", "id", "image");
        db.setTransactionSuccessful();
        db.endTransaction();

        String queryAllConvUserImages = String.format("SELECT %s FROM %s", "*", "ConvUserImages");
        db.beginTransaction();
        migrateBase64ToExternalImage(db, queryAllConvUserImages, "ConvUserImages", "id", "image");
        db.setTransactionSuccessful();
        db.endTransaction();

        // Both attachment and centered_attachment messages keep their image as Base64 in the path
        // field of their JSON content.
        String queryAllAttachmentMessages = String.format("SELECT %s FROM %s WHERE type = '%s' OR type = '%s'", "*", "Messages", "attachment",
                "centered_attachment");
        db.beginTransaction();

        Cursor cursor = db.rawQuery(queryAllAttachmentMessages, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                try {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));

                    JSONObject jsonObject = new JSONObject(content);

                    //Write the Base64 image to a file and keep its path
                    jsonObject.put("path", FileUtils.base64ToExternalImage(jsonObject.getString("path")).getAbsolutePath());

                    ContentValues values = new ContentValues();
                    values.put("content", jsonObject.toString());

                    // Only content is rewritten. A message whose JSON or image conversion fails
                    // keeps its Base64 path.
                    db.update("Messages", values, "id = ?", new String[]{id});
                } catch (Exception e) {
                }

                cursor.moveToNext();
            }
        }

        cursor.close();

        // Unlike version 5, the success flag here is set even when no attachment rows exist.
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Conversations:
     * viewPointUserId = 'me'
     */
    public static void upgradeDBVersion13(SQLiteDatabase db) {

        String upgradeAddViewPointUserId = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT me", "Conversations", "viewPointUserId");

        db.beginTransaction();

        // The ALTER is the only statement in this transaction; existing conversations take the
        // column default for viewPointUserId.
        db.execSQL(upgradeAddViewPointUserId);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     *  add ChatGPT params into the DB
     *  Messages:
     *  + chatGPTRole
     *
     *  Contacts:
     *  + characterType
     *
     *  ConvUser:
     *  + originContactId
     *
     */
    public static void upgradeDBVersion14(SQLiteDatabase db) {

        // Adds three columns: a TEXT role on Messages, an INTEGER characterType on Contacts that
        // defaults to 0, and a TEXT originContactId on ConvUser.
        String upgradeAddChatGPTRole = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "Messages", "chatGPTRole");

        String upgradeAddCharacterType = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Contacts", "characterType");

        String upgradeAddOriginContactId = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL", "ConvUser", "originContactId");

        db.beginTransaction();

        //Add all columns
        db.execSQL(upgradeAddChatGPTRole);

        db.execSQL(upgradeAddCharacterType);

        db.execSQL(upgradeAddOriginContactId);

        //Remove AI Sandbox convUser
        db.delete("ConvUser", "convId = ?", new String[] {"1000"});

        // The three column additions and the deletion of ConvUser rows with convId 1000 commit
        // together.
        db.setTransactionSuccessful();
        db.endTransaction();

        //Add the AI characters from assets
        List<MemeiContact> loadAISandbox = new MemeiDBMocker().loadContactsJSONFromAsset(Conversation.CHARACTER_TYPE_AI);

        // The asset contacts are inserted after that transaction has ended, each insert standing
        // on its own. Only name, image, bio and characterType are set, so the other Contacts
        // columns, including the key, are left to the table.
        for (MemeiContact contact : loadAISandbox) {
            //Insert the contact into the DB
            ContentValues values = new ContentValues();
            values.put("name", contact.getName());
            values.put("image", contact.getImage());
            values.put("bio", contact.getBio());
            values.put("characterType", contact.getCharacterType());

            db.insert("Contacts", null, values);
        }

    }

    /**
     * Convert the AI sandbox conversation to a local AI chat
     * and move the stored guide message into it
     *
     */
    private static void upgradeDBVersion15(SQLiteDatabase db) {

        // Looks up conversation id 1000, the same id whose ConvUser rows version 14 removed. The
        // cursor is opened before the transaction begins and closed only after it ends.
        Cursor cursor = db.rawQuery(String.format("SELECT %s FROM %s WHERE %s = %s", "*", "Conversations", "id", 1000), null);

        db.beginTransaction();

        int rowCount = cursor.getCount();

        // When no such conversation exists, nothing is changed and the empty transaction is still
        // committed.
        if (rowCount > 0) {
            //Convert old versions to local
            ContentValues conversationValues = new ContentValues();
            conversationValues.put("type", Conversation.CONVERSATION_TYPE_AI_LOCAL_CHAT);

            db.update("Conversations", conversationValues, "id = ?", new String[] {String.valueOf(1000)});


            //check for old AI sandbox guide
            String guideContent;

            //Check if has old version
            if (Prefs.contains(SharedPreferences.AI_CHAT_GUIDE_MESSAGE)) {

                //Save the guide
                ContentValues guideValues = new ContentValues();
                // The stored guide becomes a text message in conversation 1000 from sender bot,
                // with the system value in chatGPTRole, the column added in version 14.
                guideValues.put("convId", 1000);
                guideValues.put("type", "text");
                guideValues.put("sender", "bot");
                guideValues.put("chatGPTRole", Conversation.CHAT_GPT_MESSAGE_ROLE.SYSTEM.getValue());
                guideContent = Prefs.getString(SharedPreferences.AI_CHAT_GUIDE_MESSAGE, "");

                guideValues.put("content", guideContent);

                // The preference is removed right after the insert. That removal happens outside
                // SQLite, so the database transaction does not undo it.
                db.insert("Messages", null, guideValues);

                //remove the guide from preferences
                Prefs.remove(SharedPreferences.AI_CHAT_GUIDE_MESSAGE);
            }

        }

        db.setTransactionSuccessful();
        db.endTransaction();

        cursor.close();
    }

    /**
     * Add language column to conversation
     *
     */
    private static void upgradeDBVersion16(SQLiteDatabase db) {
        // Existing conversations get 'en-US' as their language; the quotes make it an SQL string
        // literal in the column default.
        String upgradeAddLanguage = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT 'en-US'", "Conversations", "language");

        db.beginTransaction();

        db.execSQL(upgradeAddLanguage);

        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
