// Stand-in for the phone's SMS/MMS provider (Telephony, authorities sms, mms and mms-sms; a phone's system app, not on this host): threads, canonical addresses, sms, mms (pdu) with their addresses and parts, kept in SQLite.
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Served as a phone serves them: content://sms[/inbox|sent|outbox|draft][/ID], content://mms[/inbox|sent|outbox|drafts][/ID],
 * content://mms/ID/addr, content://mms/ID/part, content://mms/part[/ID] (a media part's bytes are a file),
 * content://mms-sms/threadID?recipient=.., content://mms-sms/conversations and content://mms-sms/canonical-addresses.
 * A thread's date, snippet, message count and read flag follow its messages; a thread left without messages by a delete goes.
 */
public class TelephonyProvider extends ContentProvider {
    private static final String[] SMS_BOXES = {"", "inbox", "sent", "draft", "outbox"};
    private static final String[] MMS_BOXES = {"", "inbox", "sent", "drafts", "outbox"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "phone-mmssms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0,"
                        + " recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, archived INTEGER DEFAULT 0,"
                        + " type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
                        + " date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                        + " type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
                        + " sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0, creator TEXT, seen INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
                        + " msg_box INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, text_only INTEGER DEFAULT 0, sub TEXT, sub_cs INTEGER,"
                        + " ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER,"
                        + " rpt_a INTEGER, resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER,"
                        + " read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, m_id TEXT, locked INTEGER DEFAULT 0,"
                        + " sub_id INTEGER DEFAULT -1, creator TEXT)");
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER, address TEXT,"
                        + " type INTEGER, charset INTEGER)");
                db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT, name TEXT,"
                        + " chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = table(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        if (table.equals("threads") && path.get(0).equals("threadID")) {
            MatrixCursor result = new MatrixCursor(new String[]{"_id"});
            result.addRow(new Object[]{threadId(uri.getQueryParameters("recipient"))});
            return result;
        }
        String own = own(uri);
        if (own != null) {
            builder.appendWhere(own);
        }
        return builder.query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        String table = table(uri);
        values = new ContentValues(values);
        if (table.equals("sms")) {
            int box = path.isEmpty() ? 0 : java.util.Arrays.asList(SMS_BOXES).indexOf(path.get(0));
            if (box > 0) {
                values.put("type", box);
            }
            if (!values.containsKey("date")) {
                values.put("date", System.currentTimeMillis());
            }
            if (values.getAsLong("thread_id") == null || values.getAsLong("thread_id") == 0) {
                values.put("thread_id", threadId(java.util.Collections.singletonList(values.getAsString("address"))));
            }
        } else if (table.equals("pdu")) {
            int box = path.isEmpty() ? 0 : java.util.Arrays.asList(MMS_BOXES).indexOf(path.get(0));
            if (box > 0) {
                values.put("msg_box", box);
            }
        } else if (table.equals("addr")) {
            values.put("msg_id", Long.parseLong(path.get(0)));
        } else if (table.equals("part")) {
            values.put("mid", Long.parseLong(path.get(0)));
        }
        long id = db.insert(table, null, values);
        if (table.equals("part") && !isText(values.getAsString("ct"))) {
            File dir = new File(getContext().getFilesDir(), "mms-parts");
            dir.mkdirs();
            ContentValues data = new ContentValues();
            data.put("_data", new File(dir, "PART_" + id).getPath());
            db.update("part", data, "_id = " + id, null);
        }
        refreshThreads();
        Uri base = table.equals("part") ? Uri.parse("content://mms/part") : uri;
        return ContentUris.withAppendedId(base, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        List<String> path = uri.getPathSegments();
        String own = own(uri);
        if (table.equals("part") && path.size() == 2 && path.get(1).equals("part")) {
            own = "mid = " + Long.parseLong(path.get(0)); // content://mms/ID/part: the parts kept under that id
        }
        int count = db.update(table, values, where(own, selection), args);
        refreshThreads();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        String where = where(own(uri), selection);
        ArrayList<Long> touched = new ArrayList<>(); // the threads whose messages go
        if (table.equals("sms") || table.equals("pdu")) {
            try (Cursor c = db.query(table, new String[]{"thread_id"}, where, args, null, null, null)) {
                while (c.moveToNext()) {
                    touched.add(c.getLong(0));
                }
            }
        }
        if (table.equals("pdu")) {
            String ids = "SELECT _id FROM pdu WHERE " + where;
            db.delete("part", "mid IN (" + ids + ")", args);
            db.delete("addr", "msg_id IN (" + ids + ")", args);
        } else if (table.equals("threads")) {
            String ids = "SELECT _id FROM threads WHERE " + where;
            db.delete("sms", "thread_id IN (" + ids + ")", args);
            db.delete("part", "mid IN (SELECT _id FROM pdu WHERE thread_id IN (" + ids + "))", args);
            db.delete("addr", "msg_id IN (SELECT _id FROM pdu WHERE thread_id IN (" + ids + "))", args);
            db.delete("pdu", "thread_id IN (" + ids + ")", args);
        }
        int count = db.delete(table, where, args);
        refreshThreads();
        db.delete("threads", "message_count = 0 AND _id IN (" + TextUtils.join(",", touched) + ")", null);
        return count;
    }

    /** content://mms/part/ID: the bytes of a media part. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = db.rawQuery("SELECT _data FROM part WHERE _id = ?", new String[]{uri.getLastPathSegment()})) {
            if (!c.moveToFirst() || c.isNull(0)) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        switch (uri.getAuthority()) {
            case "sms":
                return "sms";
            case "mms":
                if (path.size() == 2 && (path.get(1).equals("addr") || path.get(1).equals("part"))) {
                    return path.get(1);
                }
                return !path.isEmpty() && path.get(0).equals("part") ? "part" : "pdu";
            default:
                return path.get(0).equals("canonical-addresses") ? "canonical_addresses" : "threads";
        }
    }

    /** The rows a URI names by itself: a message box, an id, a message's addresses or parts. */
    private static String own(Uri uri) {
        List<String> path = uri.getPathSegments();
        String table = table(uri);
        if (path.isEmpty() || table.equals("threads") && path.size() == 1 || table.equals("canonical_addresses")) {
            return null;
        }
        String last = path.get(path.size() - 1);
        if (table.equals("addr")) {
            return "msg_id = " + Long.parseLong(path.get(0));
        }
        if (table.equals("part") && path.get(0).equals("part")) {
            return path.size() > 1 ? "_id = " + Long.parseLong(last) : null;
        }
        if (table.equals("part")) {
            return "mid = " + Long.parseLong(path.get(0));
        }
        if (TextUtils.isDigitsOnly(last)) {
            return "_id = " + Long.parseLong(last);
        }
        int box = java.util.Arrays.asList(table.equals("sms") ? SMS_BOXES : MMS_BOXES).indexOf(last);
        return box > 0 ? (table.equals("sms") ? "type = " : "msg_box = ") + box : null;
    }

    /** The thread of exactly these recipients, made when there is none. */
    private long threadId(List<String> recipients) {
        TreeSet<Long> ids = new TreeSet<>();
        for (String address : recipients) {
            long id;
            try (Cursor c = db.rawQuery("SELECT _id FROM canonical_addresses WHERE address = ?", new String[]{address})) {
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("address", address);
                    id = db.insert("canonical_addresses", null, values);
                }
            }
            ids.add(id);
        }
        String recipientIds = TextUtils.join(" ", ids);
        try (Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[]{recipientIds})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", recipientIds);
        values.put("date", System.currentTimeMillis());
        values.put("type", ids.size() > 1 ? 1 : 0);
        return db.insert("threads", null, values);
    }

    /** Each thread's date, snippet, count and read flag from its newest messages. */
    private void refreshThreads() {
        String messages = "SELECT thread_id, date AS date, body AS snippet, read FROM sms"
                + " UNION ALL SELECT thread_id, date * 1000, sub, CASE WHEN msg_box = 1 THEN read ELSE 1 END FROM pdu";
        db.execSQL("UPDATE threads SET message_count = (SELECT COUNT(*) FROM (" + messages + ") m WHERE m.thread_id = threads._id),"
                + " date = IFNULL((SELECT MAX(date) FROM (" + messages + ") m WHERE m.thread_id = threads._id), date),"
                + " snippet = IFNULL((SELECT snippet FROM (" + messages + ") m WHERE m.thread_id = threads._id ORDER BY date DESC LIMIT 1), snippet),"
                + " read = IFNULL((SELECT MIN(read) FROM (" + messages + ") m WHERE m.thread_id = threads._id), read)");
    }

    private static boolean isText(String contentType) {
        return contentType == null || contentType.startsWith("text/") || contentType.equals("application/smil");
    }

    private static String where(String own, String selection) {
        String given = TextUtils.isEmpty(selection) ? null : "(" + selection + ")";
        return own == null ? given : given == null ? own : own + " AND " + given;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
