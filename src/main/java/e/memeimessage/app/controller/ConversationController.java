/*
 * Reads and writes conversation data in Firebase Realtime Database through one shared instance:
 * conversation records, named participants with avatars, member ("manager") and viewer records
 * with a pending or active status, per-member settings, and the newest message. Create methods
 * push a conversation record first and, only if that write succeeds, push membership records that
 * point back to it through a convId field; the new id is reported through
 * RemoteConversationCreateCallBack. Read methods attach Firebase listeners that map snapshots onto
 * model objects and pass them to the nested callback interfaces; most listeners fire again on
 * every later change. Membership records carry composite fields of the form status_uid and
 * convId_uid, so a single equalTo query can find a user's pending invites, active conversations or
 * viewer entry. The local MemeiDB is checked during invite lookups and sync, so conversations
 * already stored on the device are skipped or not created twice.
 */
package e.memeimessage.app.controller;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import e.memeimessage.app.R;
import e.memeimessage.app.adapter.RemoteConversationsAdapter;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.constants.Firebase;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiConversation;
import e.memeimessage.app.model.MemeiInviteUser;
import e.memeimessage.app.model.MemeiMatchingCharacter;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.model.MemeiSettings;
import e.memeimessage.app.model.MemeiUser;
import e.memeimessage.app.util.chat.RemoteChatUtils;
import e.memeimessage.app.util.db.MemeiDB;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ConversationController {
    /**
     * The single instance handed out by getInstance(); the constructor checks it and refuses to
     * build a second object once it is set.
     */
    private static ConversationController conversationController;

    /**
     * Each reference points at one top-level node, resolved once in the constructor from the
     * Firebase constants. Conversation, user, manager and viewer records sit under a push() key
     * that each record also stores in its own id field, while settings are keyed by a membership
     * record's id and messages by the conversation id.
     */
    private DatabaseReference convRef;
    private DatabaseReference convUsersRef;
    private DatabaseReference messagesRef;
    private DatabaseReference settingRef;
    private DatabaseReference convManagersRef;
    private DatabaseReference convViewersRef;
    private MemeiDB dbHelper;
    private StorageReference storageRef;

    /**
     * Field names inside a conversation record. The three public ones name fields that a caller
     * can also put in the map passed to updateConversationData, which merges whatever keys it
     * receives.
     */
    private static final String CONVERSATION_ID = "id";
    private static final String CONVERSATION_NAME = "convName";
    private static final String CONVERSATION_CREATED = "createdOn";
    public static final String CONVERSATION_BACKGROUND = "background";
    public static final String CONVERSATION_IN_COLOR = "inColor";
    public static final String CONVERSATION_OUT_COLOR = "outColor";
    private static final String CONVERSATION_CREATOR = "creator";
    private static final String CONVERSATION_TYPE = "type";
    /**
     * Holds the value RemoteChatUtils.generateDirectChatIndex returns for the two members of a
     * direct conversation; getDirectChatIdByUIDs queries on this field to find an existing direct
     * chat.
     */
    private static final String CONVERSATION_DIRECT_CHAT_UID_INDEX = "directChatUIDIndex";
    private static final String CONVERSATION_VIEWER_DISABLED = "viewersDisabled";

    private static final String CONVMANAGER_EMAIL = "email";
    private static final String CONVMANAGER_NAME = "name";
    private static final String CONVMANAGER_PROFILE_IMAGE = "profileImage";
    /**
     * Its string is "convId", the same as CONVUSER_CONVID and CONVVIEWER_CONVID, which is why
     * getConversationUsers can use it as the query key on the users node too.
     */
    private static final String CONVMANAGERR_CONVID = "convId";
    private static final String CONVMANAGER_UID = "uid";
    private static final String CONVMANAGER_ID = "id";
    private static final String CONVMANAGER_STATUS = "status";
    /**
     * Composite status_uid field, for example the active status constant followed by "_u1" for uid
     * u1. One equalTo query on it selects a user's records in one status, so it must be rewritten
     * whenever status changes, as both accept methods do in the same update.
     */
    private static final String CONVMANAGER_STATUS_UID = "statusUid";

    private static final String CONVUSER_ID = "id";
    private static final String CONVUSER_AVATAR = "profileImage";
    private static final String CONVUSER_NAME = "name";
    private static final String CONVUSER_CONVID = "convId";
    private static final String CONVUSER_EMAIL = "email";

    private static final String SETTINGS_ID = "id";
    /**
     * Notification flag of a member's settings record; getConversationSettings treats a missing
     * record as notifications on.
     */
    private static final String SETTINGS_NOTIFICATION = "notification";

    private static final String CONVVIEWER_NAME = "name";
    private static final String CONVVIEWER_EMAIL = "email";
    private static final String CONVVIEWER_STATUS = "status";
    private static final String CONVVIEWER_STATUS_UID = "statusUid";
    private static final String CONVVIEWER_CONVID = "convId";
    private static final String CONVVIEWER_UID = "uid";
    /**
     * Composite convId_uid field, for example "c1_u1" for conversation c1 and uid u1. Viewer
     * records carry it, manager records carry it under the same "convUid" key, and
     * isConversationViewer queries it on the viewers node.
     */
    private static final String CONVVIEWER_CONVID_UID = "convUid";
    private static final String CONVVIEWER_ID = "id";

    /**
     * ConversationController constructor.
     *
     * @throws RuntimeException to discourage instantiation.
     */
    private ConversationController() {
        // The first call from getInstance() passes because the field is still null; any later
        // construction, which the private constructor only allows through reflection, fails here
        // once the singleton exists.
        if (conversationController != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }

        // MemeiDB is the local store that getInvites, getViewerInvites and both sync methods
        // consult, and that the sync methods fill with remote conversation ids.
        this.dbHelper = MemeiDB.getInstance();

        this.convRef = FirebaseDatabase.getInstance().getReference(Firebase.CONVERSATIONS_DB_REFERENCE);
        this.convUsersRef = FirebaseDatabase.getInstance().getReference(Firebase.CONV_USERS_DB_REFERENCE);
        this.messagesRef = FirebaseDatabase.getInstance().getReference(Firebase.MESSAGES_DB_REFERENCE);
        this.settingRef = FirebaseDatabase.getInstance().getReference(Firebase.CONV_SETTINGS_DB_REFERENCE);
        this.convManagersRef = FirebaseDatabase.getInstance().getReference(Firebase.CONV_MANAGER_DB_REFERENCE);
        this.convViewersRef = FirebaseDatabase.getInstance().getReference(Firebase.CONV_VIEWER_DB_REFERENCE);
        this.storageRef = FirebaseStorage.getInstance().getReference();
    }

    /**
     * Get the instance of this class.
     *
     * @return ConversationController instance.
     */
    public synchronized static ConversationController getInstance() {
        // Lazy creation. The synchronized modifier keeps two threads from both seeing null here;
        // without it the second construction could reach the guard in the constructor and throw.
        if (conversationController == null) {
            conversationController = new ConversationController();
        }

        return conversationController;
    }

    /**
     * Use to register the conversation users and managers of a conversation in the Firebase database.
     *
     * @param creatorUid     uid of the conversation creator.
     * @param managers       invited conversation managers.
     * @param users          conversation users.
     * @param conversationId conversation id.
     * @param callBack       listener.
     */
    public void createConversationUsers(String creatorUid, ArrayList<MemeiInviteUser> managers, ArrayList<MemeiConvUser> users, final String conversationId, final RemoteConversationCreateCallBack callBack) {
        // One users-node record per entry in users, each under a fresh push() key that is also
        // stored as its id. Email is not written, so getConversationUser leaves it unset for these
        // records.
        for (MemeiConvUser user : users) {
            String convUserId = convUsersRef.push().getKey();
            HashMap convUserMap = new HashMap();
            convUserMap.put(CONVUSER_CONVID, conversationId);
            convUserMap.put(CONVUSER_NAME, user.getName());
            convUserMap.put(CONVUSER_AVATAR, user.getProfileURL());
            convUserMap.put(CONVUSER_ID, convUserId);
            // setValue replaces anything at that key. The write is not awaited, so its outcome
            // never reaches the callback.
            convUsersRef.child(convUserId).setValue(convUserMap);
        }

        for (MemeiInviteUser invite : managers) {
            String userStatus;
            // Only the invite whose uid equals creatorUid becomes active at once; every other
            // invite starts pending and stays in that user's getInvites results until accepted or
            // declined. An invite whose uid is null throws NullPointerException here.
            Boolean isCreator = invite.getUid().equals(creatorUid);

            if (isCreator)
                userStatus = Conversation.CONVERSATION_USER_STATUS_ACTIVE;
            else
                userStatus = Conversation.CONVERSATION_USER_STATUS_PENDING;

            String conversationManagerId = convManagersRef.push().getKey();
            HashMap convUserMap = new HashMap();
            convUserMap.put(CONVMANAGER_ID, conversationManagerId);
            convUserMap.put(CONVMANAGER_UID, invite.getUid());
            convUserMap.put(CONVMANAGERR_CONVID, conversationId);
            convUserMap.put(CONVMANAGER_NAME, invite.getUserName());
            convUserMap.put(CONVMANAGER_EMAIL, invite.getEmail());
            convUserMap.put(CONVMANAGER_STATUS, userStatus);
            // Example: a pending invite for uid u2 stores the pending constant followed by "_u2",
            // the exact value getInvites builds when it queries for u2.
            convUserMap.put(CONVMANAGER_STATUS_UID, String.format("%s_%s", userStatus, invite.getUid()));
            // Written with the viewer key constant, whose string is "convUid", so manager records
            // carry the same convId_uid field that viewer records do.
            convUserMap.put(CONVVIEWER_CONVID_UID,  String.format("%s_%s", conversationId, invite.getUid()));

            convManagersRef.child(conversationManagerId).setValue(convUserMap);
        }

        // Called right after all writes are issued, not after they complete, so success means the
        // records were queued locally. With empty lists it is called with no membership written.
        callBack.onSuccess(conversationId);
    }

    /**
     * Use to register and create conversation information in the Firebase database.
     *
     * @param creatorUid uid of the conversation creator.
     * @param managers   invited conversation managers.
     * @param users      conversation users.
     * @param callBack   listener.
     */
    public void createRemoteConversation(final String creatorUid, final ArrayList<MemeiInviteUser> managers, final ArrayList<MemeiConvUser> users, final RemoteConversationCreateCallBack callBack) {
        // push() generates a time-ordered key on the client without a round trip, so the id is
        // known before anything is written and can be stored inside the record itself.
        final String conversationId = convRef.push().getKey();

        HashMap conversationMap = new HashMap(); //place representation of all attributes of a model in short format

        conversationMap.put(CONVERSATION_ID, conversationId);
        // Name and background start empty. No type field is written, so getConversation reports
        // conversations created here as the dual type.
        conversationMap.put(CONVERSATION_NAME, "");
        conversationMap.put(CONVERSATION_BACKGROUND, "");
        // Bubble colors are stored as Android color resource ids; getConversation reads them back
        // with getValue(Integer.class).
        conversationMap.put(CONVERSATION_IN_COLOR, R.color.bubble_grey);
        conversationMap.put(CONVERSATION_OUT_COLOR, R.color.bubble_blue);
        // Creation time in epoch milliseconds.
        conversationMap.put(CONVERSATION_CREATED, new Date().getTime());
        conversationMap.put(CONVERSATION_CREATOR, creatorUid);

        // Membership records are written only after the conversation record succeeds. On failure
        // the task exception's message goes to onFailure and no user or manager record is created.
        convRef.child(conversationId).setValue(conversationMap)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        createConversationUsers(creatorUid, managers, users, conversationId, callBack);
                    } else {
                        callBack.onFailure(task.getException().getMessage());
                    }
                });
    }

    /**
     * Adds one pending viewer record per invite, each under a new push id, with status_uid and
     * convId_uid composites that getViewerInvites and isConversationViewer query. The writes are
     * not awaited and onSuccess runs once all are issued; an empty list calls onSuccess at once.
     */
    public void createConversationViewerInvites(String conversationId, ArrayList<MemeiInviteUser> invites, RemoteConversationViewerInviteCallBack callBack) {
        for (MemeiInviteUser invite : invites) {
            HashMap map = new HashMap();
            String titleId = convViewersRef.push().getKey();
            map.put(CONVVIEWER_ID, titleId);
            map.put(CONVVIEWER_CONVID, conversationId);
            map.put(CONVVIEWER_NAME, invite.getUserName());
            map.put(CONVVIEWER_EMAIL, invite.getEmail());
            map.put(CONVVIEWER_STATUS, Conversation.CONVERSATION_USER_STATUS_PENDING);
            map.put(CONVVIEWER_CONVID_UID,  String.format("%s_%s", conversationId, invite.getUid()));
            map.put(CONVVIEWER_STATUS_UID, String.format("%s_%s", Conversation.CONVERSATION_USER_STATUS_PENDING, invite.getUid()));
            map.put(CONVVIEWER_UID, invite.getUid());

            convViewersRef.child(titleId).setValue(map);
        }

        callBack.onSuccess();
    }

    /**
     * Use to grab conversation information from Firebase database.
     *
     * @param id         conversation id.
     * @param convCallBack listener.
     */
    public void getConversation(final String id, final RemoteConversationListener convCallBack) {
        // addValueEventListener keeps firing: onChange runs once with the current data and again
        // after every change to this conversation. The method returns no handle, so the listener
        // stays attached for the life of the database connection.
        convRef.child(id).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing or deleted conversation fires no callback. name, type and
                // viewersDisabled have defaults. creator, createdOn, both colors and background
                // must exist, because getValue() on a missing child is null.
                if (dataSnapshot.exists()) {
                    MemeiConversation conversation = new MemeiConversation();
                    conversation.setFireRef(id);
                    conversation.setName(dataSnapshot.child(CONVERSATION_NAME).exists() ? dataSnapshot.child(CONVERSATION_NAME).getValue().toString() : "-");
                    conversation.setCreator(dataSnapshot.child(CONVERSATION_CREATOR).getValue().toString());
                    conversation.setIncomingColor(dataSnapshot.child(CONVERSATION_IN_COLOR).getValue(Integer.class));
                    conversation.setOutGoingColor(dataSnapshot.child(CONVERSATION_OUT_COLOR).getValue(Integer.class));
                    conversation.setBackground(dataSnapshot.child(CONVERSATION_BACKGROUND).getValue().toString());
                    conversation.setType(dataSnapshot.child(CONVERSATION_TYPE).exists() ? dataSnapshot.child(CONVERSATION_TYPE).getValue().toString() : Conversation.CONVERSATION_TYPE_DUAL);
                    conversation.setCreated(dataSnapshot.child(CONVERSATION_CREATED).getValue().toString());
                    // createDirectRemoteConversation writes this flag as true; conversations
                    // without the child read as false.
                    conversation.setViewersDisabled(dataSnapshot.hasChild(CONVERSATION_VIEWER_DISABLED) ? dataSnapshot.child(CONVERSATION_VIEWER_DISABLED).getValue(Boolean.class) : false);
                    // Every conversation loaded here is marked grouped, whatever its type.
                    conversation.setGrouped(true);

                    convCallBack.onChange(conversation);
                }
            }

            // A cancelled read, such as a permission denial, ends in this handler, and
            // convCallBack is not called.
            @Override
            public void onCancelled(DatabaseError dbErr) {

            }
        });
    }

    /**
     * Use to grab all conversation user information from Firebase database.
     *
     * @param convId               conversation id.
     * @param conversationUsersListener listener.
     */
    public void getConversationUsers(String convId, final RemoteConversationUsersListener conversationUsersListener) {
        // Selects users records whose convId equals convId. The listener stays attached, so the
        // whole list is rebuilt from scratch and delivered again on every change to any matching
        // record.
        convUsersRef.orderByChild(CONVMANAGERR_CONVID).equalTo(convId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<MemeiConvUser> users = new ArrayList<>();

                // When no record matches, onChange is not called at all, so removing the last user
                // of a conversation produces no callback with an empty list.
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        // id and name must be present on each record, because getValue() on a
                        // missing child is null; profileImage may be missing and becomes an empty
                        // string.
                        String id = data.child(CONVUSER_ID).getValue().toString();
                        String name = data.child(CONVUSER_NAME).getValue().toString();
                        String profileURL = data.child(CONVUSER_AVATAR).exists() ?
                                data.child(CONVUSER_AVATAR).getValue().toString() : "";

                        MemeiConvUser user = new MemeiConvUser();
                        user.setId(id);
                        user.setName(name);
                        user.setProfileURL(profileURL);
                        users.add(user);
                    }

                    conversationUsersListener.onChange(users);
                }
            }

            @Override
            public void onCancelled(DatabaseError dbErr) {

            }
        });
    }

    /**
     * Use to grab all conversation managers information from Firebase database.
     *
     * @param conversationId               conversation id.
     * @param conversationUsersListener listener.
     */
    public void getConversationManagers(final String conversationId, final RemoteConversationManagersListener conversationUsersListener) {
        convManagersRef.orderByChild(CONVMANAGERR_CONVID).equalTo(conversationId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<MemeiConvUser> users = new ArrayList<>();
                // Starts as an empty user rather than null, so when the signed-in user has no
                // manager record in this conversation the listener still receives a non-null
                // currentUser whose fields are unset.
                MemeiConvUser currentUser = new MemeiConvUser();
                // Read on every change, so it reflects whoever is signed in when each snapshot
                // arrives.
                String currentUserUID = AuthController.getInstance().getUID();

                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        // id, uid, name, email and status must exist on every record. profileImage
                        // is optional and maps to null; records written by createConversationUsers
                        // and createMatchedConversation have none, while direct conversations
                        // store it.
                        String id = data.child(CONVMANAGER_ID).getValue().toString();
                        String uid = data.child(CONVMANAGER_UID).getValue().toString();
                        String name = data.child(CONVMANAGER_NAME).getValue().toString();
                        String email = data.child(CONVMANAGER_EMAIL).getValue().toString();
                        String status = data.child(CONVMANAGER_STATUS).getValue().toString();

                        MemeiConvUser user = new MemeiConvUser();
                        user.setId(id);
                        user.setName(name);
                        user.setEmail(email);
                        user.setStatus(status);
                        user.setUId(uid);
                        user.setProfileURL(data.hasChild(CONVMANAGER_PROFILE_IMAGE) ? data.child(CONVMANAGER_PROFILE_IMAGE).getValue().toString() : null);

                        // The signed-in user's record is taken out of the list and passed
                        // separately; if two records share that uid, the later one in query order
                        // wins.
                        if (uid.equals(currentUserUID)) {
                            currentUser = user;
                        } else {
                            users.add(user);
                        }
                    }

                    conversationUsersListener.onChange(users, currentUser);
                }
            }

            @Override
            public void onCancelled(DatabaseError dbErr) {

            }
        });
    }


    /**
     * Use to grab all conversation viewers information from Firebase database.
     *
     * @param convId               conversation id.
     * @param conversationUsersListener listener.
     */
    public void getConversationViewers(final String convId, final RemoteConversationViewersListener conversationUsersListener) {
        convViewersRef.orderByChild(CONVVIEWER_CONVID).equalTo(convId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<MemeiConvUser> users = new ArrayList<>();
                String currentUserUID = AuthController.getInstance().getUID();
                // Stays null when the signed-in user has no viewer record in this conversation.
                String userViewerId = null;

                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        String id = data.child(CONVVIEWER_ID).getValue().toString();
                        String uid = data.child(CONVVIEWER_UID).getValue().toString();
                        String name = data.child(CONVVIEWER_NAME).getValue().toString();
                        String email = data.child(CONVVIEWER_EMAIL).getValue().toString();
                        String status = data.child(CONVVIEWER_STATUS).getValue().toString();

                        MemeiConvUser user = new MemeiConvUser();
                        user.setId(id);
                        user.setName(name);
                        user.setEmail(email);
                        user.setStatus(status);
                        user.setUId(uid);

                        // Unlike getConversationManagers, the signed-in user's record stays in the
                        // list; its record id is also returned, which is the id that
                        // acceptViewerInvitation, declineViewerInvitation and leaveViewerShip
                        // take.
                        if (uid.equals(currentUserUID)) {
                            userViewerId = id;
                        }

                        users.add(user);
                    }

                    // Called only when at least one viewer record matches; with no viewers the
                    // listener is not called.
                    conversationUsersListener.onChange(users, userViewerId);
                }
            }

            @Override
            public void onCancelled(DatabaseError dbErr) {

            }
        });
    }

    /**
     * Answers once whether the signed-in user has any viewer record for convId, pending or active,
     * by matching the convUid composite; for conversation c1 and uid u1 it looks for "c1_u1".
     * Manager records carry the same field but sit under another node, so they are not checked.
     */
    public void isConversationViewer(String convId, RemoteConversationViewerStatusCallBack viewerStatusCallBack) {
        String uidIndex = String.format("%s_%s", convId, AuthController.getInstance().getUID());

        convViewersRef.orderByChild(CONVVIEWER_CONVID_UID).equalTo(uidIndex).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // exists() is true as soon as one record matches, whatever its status.
                viewerStatusCallBack.onResults(dataSnapshot.exists());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Use to grab a conversation user information from Firebase database.
     *
     * @param id                 conversation user id.
     * @param conversationUserListener listener.
     */
    public void getConversationUser(String id, final RemoteConversationUserListener conversationUserListener) {
        // Reads one users record by its push id and keeps listening for changes. id, name and
        // profileImage must be present; email is set only when stored, and addNewUser stores it as
        // an empty string.
        convUsersRef.child(id).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    MemeiConvUser user = new MemeiConvUser();
                    String id = dataSnapshot.child(CONVUSER_ID).getValue().toString();
                    String username = dataSnapshot.child(CONVUSER_NAME).getValue().toString();
                    String profileURL = dataSnapshot.child(CONVUSER_AVATAR).getValue().toString();

                    if (dataSnapshot.child(CONVUSER_EMAIL).exists())
                        user.setEmail(dataSnapshot.child(CONVUSER_EMAIL).getValue().toString());

                    user.setId(id);
                    user.setName(username);
                    user.setProfileURL(profileURL);

                    conversationUserListener.onChange(user);
                }
            }

            @Override
            public void onCancelled(DatabaseError dbErr) {

            }
        });
    }

    /**
     * Use to grab last message in a conversation in the Firebase database.
     *
     * @param id conversation id.
     */
    public void getLastMessage(String id, final RemoteConversationLastMsgCallBack msgCallBack) {
        // Messages are grouped under the conversation id. Ordering by key and keeping the last one
        // picks the newest message, because push() keys sort by creation time; the listener fires
        // again each time a newer message arrives.
        messagesRef.child(id).orderByKey().limitToLast(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // limitToLast(1) leaves at most one child, so the first item from the iterator
                    // is the only one.
                    DataSnapshot data = dataSnapshot.getChildren().iterator().next();
                    // moment holds epoch milliseconds, stored either as a number or a numeric
                    // string; both pass through toString and Long.valueOf. Example: 0 formats as
                    // "1970-01-01 00:00:00" when the device time zone is UTC, since
                    // SimpleDateFormat uses the default zone.
                    long moment = Long.valueOf(data.child("moment").getValue().toString());
                    Date date = new Date(moment);
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    MemeiMessage message = new MemeiMessage();
                    message.setMessageType(data.child("messageType").getValue().toString());
                    message.setMoment(format.format(date));
                    message.setContent(data.child("content").getValue().toString());
                    message.setId(data.child("id").getValue().toString());

                    msgCallBack.onChange(message);
                } else {
                    // A conversation with no messages delivers null, so listeners must handle a
                    // null message.
                    msgCallBack.onChange(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError dbErr) {

            }
        });
    }

    /**
     * Use to grab a new conversation invite from Firebase database.
     *
     * @param uid                  user id.
     * @param conversationListener listener.
     */
    public void getInvites(String uid, final NewInvitesListener conversationListener) {
        // Pending manager invites for uid, found through the status_uid composite. Accepting
        // rewrites that field, which drops the invite out of this query on the next change.
        String uidIndex = String.format("%s_%s", Conversation.CONVERSATION_USER_STATUS_PENDING, uid);

        convManagersRef.orderByChild(CONVMANAGER_STATUS_UID).equalTo(uidIndex).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<String> conversations = new ArrayList<>();

                // No exists() check here: with no matches the loop does nothing and an empty list
                // is still delivered, so the listener learns that the last invite is gone.
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String conversationID = data.child(CONVMANAGERR_CONVID).getValue().toString();
                    // Conversations MemeiDB already holds are left out, so the list holds only ids
                    // not yet stored on the device.
                    if (!dbHelper.checkRemoteConvExist(conversationID))
                        conversations.add(conversationID);
                }

                conversationListener.onChange(conversations);
            }

            @Override
            public void onCancelled(DatabaseError dbErr) {

            }
        });
    }

    /**
     * One read of the signed-in user's active manager records, copying each conversation id not
     * yet known into MemeiDB.
     */
    public void syncRemoteConversations(final RemoteConversationSyncCallBack callBack) {
        String uid = AuthController.getInstance().getUID();
        String uidIndex = String.format("%s_%s", Conversation.CONVERSATION_USER_STATUS_ACTIVE, uid);

        convManagersRef.orderByChild(CONVMANAGER_STATUS_UID).equalTo(uidIndex).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Reports the total number of active manager records before the local inserts run,
                // so the count includes conversations already stored on the device. The cast to
                // int holds for fewer than 2^31 records.
                callBack.onSynced((int) dataSnapshot.getChildrenCount());

                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String conversationID = data.child(CONVMANAGERR_CONVID).getValue().toString();

                    // checkRemoteConvExist guards the insert, so each conversation id is created
                    // locally once and a repeated sync adds nothing for known ids.
                    if (!dbHelper.checkRemoteConvExist(conversationID)) {
                        dbHelper.createOrGetRemoteConversation(conversationID);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError dbErr) {

            }
        });
    }

    /**
     * Same selection as the callback form, but attached permanently: every later change to the
     * user's active records, such as an accepted invite, runs the loop again.
     */
    public void syncRemoteConversations(final RemoteConversationsAdapter adapter) {
        String uid = AuthController.getInstance().getUID();
        String uidIndex = String.format("%s_%s", Conversation.CONVERSATION_USER_STATUS_ACTIVE, uid);

        convManagersRef.orderByChild(CONVMANAGER_STATUS_UID).equalTo(uidIndex).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String conversationID = data.child(CONVMANAGERR_CONVID).getValue().toString();

                    if (!dbHelper.checkRemoteConvExist(conversationID)) {
                        dbHelper.createOrGetRemoteConversation(conversationID);
                        // The adapter is refreshed once per newly inserted conversation, so three
                        // new ids in one snapshot refresh it three times; when nothing is new it
                        // is not refreshed.
                        adapter.refreshData();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError dbErr) {

            }
        });
    }

    /**
     * Use to grab a new viewer ship invite from Firebase database.
     *
     * @param uid                  user id.
     * @param conversationListener listener.
     */
    public void getViewerInvites(String uid, final NewInvitesListener conversationListener) {
        // Viewer counterpart of getInvites: pending viewer records for uid, minus conversations
        // MemeiDB already holds, delivered again on every change and as an empty list when none
        // remain.
        String uidIndex = String.format("%s_%s", Conversation.CONVERSATION_USER_STATUS_PENDING, uid);

        convViewersRef.orderByChild(CONVVIEWER_STATUS_UID).equalTo(uidIndex).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<String> conversations = new ArrayList<>();

                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String conversationID = data.child(CONVVIEWER_CONVID).getValue().toString();
                    if (!dbHelper.checkRemoteConvExist(conversationID))
                        conversations.add(conversationID);
                }

                conversationListener.onChange(conversations);
            }

            @Override
            public void onCancelled(DatabaseError dbErr) {

            }
        });
    }

    /**
     * Use to decline joining conversation invitation.
     *
     * @param id unique conversation managers id.
     */
    public void declineInvitation(String id) {
        // The id is the manager record's push id, not the conversation id. Deleting the record
        // removes it from getInvites and getConversationManagers results.
        convManagersRef.child(id).removeValue();
    }

    /**
     * Use to decline viewer ship invitation.
     *
     * @param id unique conversation viewer id.
     */
    public void declineViewerInvitation(String id) {
        // The id is the viewer record's push id, as returned by getConversationViewers for the
        // signed-in user.
        convViewersRef.child(id).removeValue();
    }

    /**
     * Use to remove a user from a conversation.
     *
     * @param id unique conversation user id.
     */
    public void removeUser(String id) {
        // Only the users record is removed; a settings entry stored under the same id stays until
        // deleteConversation runs.
        convUsersRef.child(id).removeValue();
    }

    /**
     * Use to add a new user to a conversation.
     *
     * @param id   conversation id.
     * @param user user to add.
     */
    public void addNewUser(String id, MemeiConvUser user) {
        // Same record shape as createConversationUsers plus an empty email field. The write is not
        // awaited and its outcome is not reported.
        String newUserId = convUsersRef.push().getKey();

        HashMap conversationMap = new HashMap(); //place representation of all attributes of a model in short format
        conversationMap.put(CONVUSER_CONVID, id);
        conversationMap.put(CONVUSER_EMAIL, "");
        conversationMap.put(CONVUSER_NAME, user.getName());
        conversationMap.put(CONVUSER_AVATAR, user.getProfileURL());
        conversationMap.put(CONVUSER_ID, newUserId);

        convUsersRef.child(newUserId).setValue(conversationMap);
    }

    /**
     * Use to update a conversation user.
     *
     * @param id   unique conversation user id.
     * @param user updated user data.
     */
    public void updateConversationUser(String id, MemeiConvUser user, final RemoteConversationUserUpdateCallback callback) {
        HashMap userMap = new HashMap(); //place representation of all attributes of a model in short format
        // updateChildren replaces only name and profileImage and keeps convId, id and email. A
        // null value in this map deletes that child in Firebase.
        userMap.put(CONVUSER_AVATAR, user.getProfileURL());
        userMap.put(CONVUSER_NAME, user.getName());

        convUsersRef.child(id).updateChildren(userMap).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        });
    }

    /**
     * Use to accept and join a new conversation.
     *
     * @param conManagerId conversation manager id.
     * @param callBack             call back listener.
     */
    public void acceptInvitation(String conManagerId, final InvitationAcceptCallBack callBack) {
        // status and statusUid are changed in one updateChildren call, so the record moves from
        // the pending query in getInvites to the active query in syncRemoteConversations in a
        // single step.
        HashMap map = new HashMap(); //place representation of all attributes of a model in short format
        map.put(CONVMANAGER_STATUS, Conversation.CONVERSATION_USER_STATUS_ACTIVE);
        // Built from the signed-in user's uid, not from the record's uid field, so it matches that
        // record only when the invitee is the one accepting.
        map.put(CONVMANAGER_STATUS_UID,  String.format("%s_%s", Conversation.CONVERSATION_USER_STATUS_ACTIVE, AuthController.getInstance().getUID()));

        convManagersRef.child(conManagerId).updateChildren(map).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                callBack.onAccepted();
            } else {
                callBack.onError();
            }
        });
    }

    /**
     * Viewer counterpart of acceptInvitation: status and statusUid change together in one update,
     * and statusUid is again built from the signed-in uid.
     */
    public void acceptViewerInvitation(String viewerId, final InvitationAcceptCallBack callBack) {
        HashMap map = new HashMap(); //place representation of all attributes of a model in short format
        map.put(CONVVIEWER_STATUS, Conversation.CONVERSATION_USER_STATUS_ACTIVE);
        map.put(CONVVIEWER_STATUS_UID,  String.format("%s_%s", Conversation.CONVERSATION_USER_STATUS_ACTIVE, AuthController.getInstance().getUID()));

        convViewersRef.child(viewerId).updateChildren(map).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                callBack.onAccepted();
            } else {
                callBack.onError();
            }
        });
    }

    /**
     * Use to leave a conversation
     *
     * @param id conversation manager id
     */
    public void leaveConversation(String id) {
        // Settings are stored under the membership record's id, so both are removed with the same
        // id. The two deletes are separate, not awaited, and not reported.
        convManagersRef.child(id).removeValue();
        settingRef.child(id).removeValue();
    }

    /**
     * Use to leave a conversation viewership.
     *
     * @param id conversation viewer id.
     */
    public void leaveViewerShip(String id) {
        // The viewer record's id also keys a settings entry, which is removed alongside it.
        convViewersRef.child(id).removeValue();
        settingRef.child(id).removeValue();
    }

    /**
     * Use to delete a remote conversation together with its users, managers and their settings.
     *
     * @param conversationId conversation unique id.
     */
    public void deleteConversation(String conversationId) {
        // Each users record found for the conversation is deleted, along with the settings entry
        // stored under its id.
        convUsersRef.orderByChild(CONVUSER_CONVID).equalTo(conversationId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String id = data.child(CONVUSER_ID).getValue().toString();
                    data.getRef().removeValue();
                    settingRef.child(id).removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        // Manager records are read with CONVUSER_ID, whose string "id" is the same field manager
        // records store their push id in.
        convManagersRef.orderByChild(CONVMANAGERR_CONVID).equalTo(conversationId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String id = data.child(CONVUSER_ID).getValue().toString();
                    data.getRef().removeValue();
                    settingRef.child(id).removeValue();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });

        // These deletes are issued right away, without waiting for the two queries above, so the
        // removals can finish in any order, and none is confirmed to the caller. Viewer records
        // under the viewers node are not touched here.
        convRef.child(conversationId).removeValue();
        messagesRef.child(conversationId).removeValue();
    }

    /**
     * Use to get conversation user settings of a conversation in a Firebase database.
     *
     * @param id unique conversation user id.
     * @param callBack listener when happened
     */
    public void getConversationSettings(String id, RemoteConversationSettingsCallBack callBack) {
        // Single read. The settings id is set from the argument even when nothing is stored, so
        // the result can be written back with updateConversationSettings.
        settingRef.child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                MemeiSettings settings = new MemeiSettings();
                settings.setId(id);

                if (dataSnapshot.exists()) {
                    settings.setNotifications(dataSnapshot.child(SETTINGS_NOTIFICATION).getValue(Boolean.class));
                } else {
                    // No settings record means notifications default to on.
                    settings.setNotifications(true);
                }

                callBack.onChange(settings);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Use to update or register settings of a conversations user in the Firebase database.
     *
     * @param id       unique conversation user id.
     * @param settings settings to be updated for a conversation user.
     */
    public void updateConversationSettings(String id, MemeiSettings settings) {
        HashMap<String, Object> conversationMap = new HashMap<>();

        conversationMap.put(SETTINGS_ID, id);
        conversationMap.put(SETTINGS_NOTIFICATION, settings.isNotifications());
        // updateChildren creates the record when absent and otherwise merges into it, so fields
        // other than id and notification stay. The write is not awaited.
        settingRef.child(id).updateChildren(conversationMap);
    }

    /**
     * Use to update a conversation data in a Firebase database.
     *
     * @param id       conversation id.
     * @param name     conversation name.
     * @param callBack listener.
     */
    public void updateConversation(String id, String name, final RemoteConversationUpdateCallback callBack) {
        HashMap map = new HashMap();
        // An empty name is stored as an empty string, the same as given; a null name throws
        // NullPointerException before any write. Only the name field changes.
        map.put(CONVERSATION_NAME, name.isEmpty() ? "" : name);

        convRef.child(id).updateChildren(map).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                callBack.onSuccess();
            } else {
                callBack.onError();
            }
        });
    }

    /**
     * Use to update a conversation data in a Firebase database.
     *
     * @param id       conversation id.
     * @param conversation conversation data set.
     * @param callBack listener.
     */
    public void updateConversationData(String id, HashMap<String, Object> conversation, final RemoteConversationUpdateCallback callBack) {
        // The map is merged into the conversation record as given: keys it does not name are kept,
        // and a key mapped to null deletes that field.
        convRef.child(id).updateChildren(conversation).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                callBack.onSuccess();
            } else {
                callBack.onError();
            }
        });
    }

    /**
     * Use to create A matching conversation when characters matched.
     *
     * @param selfUser      a pairing user.
     * @param matchingUser  B pairing user.
     * @param selfCharacter A pairing character.
     * @param matchingChar  B pairing character.
     * @param callBack      listener when progress is completed.
     */
    public void createMatchedConversation(MemeiUser selfUser, MemeiUser matchingUser, MemeiMatchingCharacter selfCharacter, MemeiMatchingCharacter matchingChar, final RemoteConversationCreateCallBack callBack) {
        final String conversationId = convRef.push().getKey();

        HashMap conversationMap = new HashMap(); //place representation of all attributes of a model in short format

        conversationMap.put(CONVERSATION_ID, conversationId);
        // Joins both character names, for example characters "Ann" and "Bo" give "Ann & Bo"; the
        // type is set to the match constant.
        conversationMap.put(CONVERSATION_NAME, String.format("%s & %s", selfCharacter.getName(), matchingChar.getName()));
        conversationMap.put(CONVERSATION_BACKGROUND, "");
        conversationMap.put(CONVERSATION_IN_COLOR, R.color.bubble_grey);
        conversationMap.put(CONVERSATION_OUT_COLOR, R.color.bubble_blue);
        conversationMap.put(CONVERSATION_CREATED, new Date().getTime());
        conversationMap.put(CONVERSATION_TYPE, Conversation.CONVERSATION_TYPE_MATCH);
        conversationMap.put(CONVERSATION_CREATOR, selfUser.getUid());

        // As in createRemoteConversation, memberships follow only a successful conversation write.
        // Both real users get active manager records at once, with no pending step, and neither
        // record stores a profileImage.
        convRef.child(conversationId).setValue(conversationMap)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        String convUserId = convManagersRef.push().getKey();
                        HashMap convUserMap = new HashMap();
                        convUserMap.put(CONVMANAGER_ID, convUserId);
                        convUserMap.put(CONVMANAGER_UID, selfUser.getUid());
                        convUserMap.put(CONVMANAGERR_CONVID, conversationId);
                        convUserMap.put(CONVMANAGER_NAME, selfUser.getUsername());
                        convUserMap.put(CONVMANAGER_EMAIL, selfUser.getEmail());
                        convUserMap.put(CONVMANAGER_STATUS, Conversation.CONVERSATION_USER_STATUS_ACTIVE);
                        convUserMap.put(CONVMANAGER_STATUS_UID, String.format("%s_%s", Conversation.CONVERSATION_USER_STATUS_ACTIVE, selfUser.getUid()));
                        convUserMap.put(CONVVIEWER_CONVID_UID,  String.format("%s_%s", conversationId, selfUser.getUid()));

                        convManagersRef.child(convUserId).setValue(convUserMap);

                        String convUserId2 = convManagersRef.push().getKey();
                        HashMap convUserMap2 = new HashMap();
                        convUserMap2.put(CONVMANAGER_ID, convUserId2);
                        convUserMap2.put(CONVMANAGER_UID, matchingUser.getUid());
                        convUserMap2.put(CONVMANAGERR_CONVID, conversationId);
                        convUserMap2.put(CONVMANAGER_NAME, matchingUser.getUsername());
                        convUserMap2.put(CONVMANAGER_EMAIL, matchingUser.getEmail());
                        convUserMap2.put(CONVMANAGER_STATUS, Conversation.CONVERSATION_USER_STATUS_ACTIVE);
                        convUserMap2.put(CONVMANAGER_STATUS_UID, String.format("%s_%s", Conversation.CONVERSATION_USER_STATUS_ACTIVE, matchingUser.getUid()));
                        convUserMap2.put(CONVVIEWER_CONVID_UID,  String.format("%s_%s", conversationId, matchingUser.getUid()));

                        convManagersRef.child(convUserId2).setValue(convUserMap2);

                        String aUserId = convUsersRef.push().getKey();
                        HashMap aUserMap = new HashMap();
                        aUserMap.put(CONVUSER_CONVID, conversationId);

                        // The characters become the conversation's users: the self character
                        // first, the matched character second, each under its own push id with its
                        // name and image.
                        aUserMap.put(CONVUSER_NAME, selfCharacter.getName());
                        aUserMap.put(CONVUSER_AVATAR, selfCharacter.getProfileImage());
                        aUserMap.put(CONVUSER_ID, aUserId);
                        convUsersRef.child(aUserId).setValue(aUserMap);

                        String bUserId = convUsersRef.push().getKey();
                        HashMap bUserMap = new HashMap();
                        bUserMap.put(CONVUSER_CONVID, conversationId);

                        bUserMap.put(CONVUSER_NAME, matchingChar.getName());
                        bUserMap.put(CONVUSER_AVATAR, matchingChar.getProfileImage());
                        bUserMap.put(CONVUSER_ID, bUserId);
                        convUsersRef.child(bUserId).setValue(bUserMap);

                        // Called once the four membership writes are issued, not when they
                        // complete.
                        callBack.onSuccess(conversationId);
                    } else {
                        callBack.onFailure(task.getException().getMessage());
                    }
                });
    }

    /**
     * Use to create a direct conversation between two users.
     *
     * @param selfUser      a pairing user.
     * @param matchingUser  B pairing user.
     * @param callBack      listener when progress is completed.
     */
    public void createDirectRemoteConversation(MemeiUser selfUser, MemeiUser matchingUser, final RemoteConversationCreateCallBack callBack) {
        final String conversationId = convRef.push().getKey();

        HashMap conversationMap = new HashMap(); //place representation of all attributes of a model in short format

        conversationMap.put(CONVERSATION_ID, conversationId);
        // No name field is written, so getConversation shows "-" as the name of a direct
        // conversation.
        conversationMap.put(CONVERSATION_BACKGROUND, "");
        conversationMap.put(CONVERSATION_IN_COLOR, R.color.bubble_grey);
        conversationMap.put(CONVERSATION_OUT_COLOR, R.color.bubble_blue);
        conversationMap.put(CONVERSATION_CREATED, new Date().getTime());
        conversationMap.put(CONVERSATION_TYPE, Conversation.CONVERSATION_TYPE_DIRECT);
        conversationMap.put(CONVERSATION_CREATOR, selfUser.getUid());
        conversationMap.put(CONVERSATION_VIEWER_DISABLED, true);
        // Stores the index computed from (self, matching) in that order; getDirectChatIdByUIDs
        // searches both orders, so the conversation is found whichever user looks it up.
        conversationMap.put(CONVERSATION_DIRECT_CHAT_UID_INDEX, RemoteChatUtils.generateDirectChatIndex(selfUser.getUid(), matchingUser.getUid()));

        convRef.child(conversationId).setValue(conversationMap)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Unlike the group and match paths, these manager records store
                        // profileImage and use getNotNullName(); no users records are created for
                        // a direct conversation.
                        String convUserId = convManagersRef.push().getKey();
                        HashMap convUserMap = new HashMap();
                        convUserMap.put(CONVMANAGER_ID, convUserId);
                        convUserMap.put(CONVMANAGER_UID, selfUser.getUid());
                        convUserMap.put(CONVMANAGERR_CONVID, conversationId);
                        convUserMap.put(CONVMANAGER_NAME, selfUser.getNotNullName());
                        convUserMap.put(CONVMANAGER_EMAIL, selfUser.getEmail());
                        convUserMap.put(CONVMANAGER_PROFILE_IMAGE, selfUser.getProfileImage());
                        convUserMap.put(CONVMANAGER_STATUS, Conversation.CONVERSATION_USER_STATUS_ACTIVE);
                        convUserMap.put(CONVMANAGER_STATUS_UID, String.format("%s_%s", Conversation.CONVERSATION_USER_STATUS_ACTIVE, selfUser.getUid()));
                        convUserMap.put(CONVVIEWER_CONVID_UID,  String.format("%s_%s", conversationId, selfUser.getUid()));
                        convManagersRef.child(convUserId).setValue(convUserMap);

                        String convUserId2 = convManagersRef.push().getKey();
                        HashMap convUserMap2 = new HashMap();
                        convUserMap2.put(CONVMANAGER_ID, convUserId2);
                        convUserMap2.put(CONVMANAGER_UID, matchingUser.getUid());
                        convUserMap2.put(CONVMANAGERR_CONVID, conversationId);
                        convUserMap2.put(CONVMANAGER_NAME, matchingUser.getNotNullName());
                        convUserMap2.put(CONVMANAGER_EMAIL, matchingUser.getEmail());
                        convUserMap2.put(CONVMANAGER_PROFILE_IMAGE, matchingUser.getProfileImage());
                        convUserMap2.put(CONVMANAGER_STATUS, Conversation.CONVERSATION_USER_STATUS_ACTIVE);

                        convUserMap2.put(CONVMANAGER_STATUS_UID, String.format("%s_%s", Conversation.CONVERSATION_USER_STATUS_ACTIVE, matchingUser.getUid()));
                        convUserMap2.put(CONVVIEWER_CONVID_UID,  String.format("%s_%s", conversationId, matchingUser.getUid()));
                        convManagersRef.child(convUserId2).setValue(convUserMap2);

                        callBack.onSuccess(conversationId);
                    } else {
                        callBack.onFailure(task.getException().getMessage());
                    }
                });
    }

    /**
     * Use to get a direct chat ID(convId) using UID comparison.
     *
     * @param uid1 UID user 1.
     * @param uid2 UID user 2.
     * @param callBack call to listener when progression succeeded.
     */
    public void getDirectChatIdByUIDs(String uid1, String uid2, final RemoteConversationDirectChatCheckCallBack callBack) {
        // First tries the index built from (uid1, uid2).
        String consolidateUID = RemoteChatUtils.generateDirectChatIndex(uid1, uid2);
        convRef.orderByChild(CONVERSATION_DIRECT_CHAT_UID_INDEX).equalTo(consolidateUID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // If several conversations share the index, the first child in query order is
                    // taken.
                    DataSnapshot dataChildSnapshot = dataSnapshot.getChildren().iterator().next();
                    callBack.onFound(dataChildSnapshot.child(CONVERSATION_ID).getValue().toString());
                } else {
                    // Only when the first order finds nothing is the reversed order queried, so
                    // noResults is reported after both single reads miss.
                    String consolidateUID2 = RemoteChatUtils.generateDirectChatIndex(uid2, uid1);
                    convRef.orderByChild(CONVERSATION_DIRECT_CHAT_UID_INDEX).equalTo(consolidateUID2).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                DataSnapshot dataChildSnapshot = dataSnapshot.getChildren().iterator().next();
                                callBack.onFound(dataChildSnapshot.child(CONVERSATION_ID).getValue().toString());
                            } else {
                                callBack.noResults();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Listener for creating a conversation
     */
    public interface RemoteConversationCreateCallBack {
        void onSuccess(String conversationId);
        /**
         * Receives the message of the exception from the failed conversation-record write.
         */
        void onFailure(String message);
    }

    /**
     * Conversation settings listener of a conversation user.
     */
    public interface RemoteConversationSettingsCallBack {
        void onChange(MemeiSettings settings);
    }

    /**
     * Conversation viewer invite listener.
     */
    public interface RemoteConversationViewerInviteCallBack {
        void onSuccess();
    }

    /**
     * Direct conversation id search listener.
     */
    public interface RemoteConversationDirectChatCheckCallBack {
        void onFound(String convId);
        /**
         * Called only after both orders of the direct chat index have been searched.
         */
        void noResults();
    }

    /**
     * Conversation pending invite listener.
     */
    public interface NewInvitesListener {
        /**
         * Receives conversation ids not yet stored locally; getInvites and getViewerInvites can
         * deliver an empty list.
         */
        void onChange(ArrayList<String> conversations);
    }

    /**
     * Conversation detail listener.
     */
    public interface RemoteConversationListener {
        void onChange(MemeiConversation conversation);
    }

    /**
     * Conversation users listener.
     */
    public interface RemoteConversationUsersListener {
        void onChange(ArrayList<MemeiConvUser> users);
    }

    /**
     * Conversation managers listener.
     */
    public interface RemoteConversationManagersListener {
        /**
         * getConversationManagers never passes a null currentUser, and users never contains the
         * signed-in user's record.
         */
        void onChange(ArrayList<MemeiConvUser> users, MemeiConvUser currentUser);
    }


    /**
     * Conversation viewers listener.
     */
    public interface RemoteConversationViewersListener {
        /**
         * currentViewerId is null when the signed-in user is not a viewer; viewers still includes
         * that user's record when present.
         */
        void onChange(ArrayList<MemeiConvUser> viewers, String currentViewerId);
    }


    /**
     * Conversation viewer status listener.
     */
    public interface RemoteConversationViewerStatusCallBack {
        /**
         * true when any viewer record matches, whether pending or active.
         */
        void onResults(boolean status);
    }

    /**
     * Conversation user listener.
     */
    public interface RemoteConversationUserListener {
        void onChange(MemeiConvUser user);
    }

    /**
     * Conversation user update listener.
     */
    public interface RemoteConversationUserUpdateCallback {
        void onSuccess();

        void onError();
    }

    /**
     * Conversation invitation listener.
     */
    public interface InvitationAcceptCallBack {
        void onAccepted();

        void onError();
    }

    /**
     * Conversation update listener.
     */
    public interface RemoteConversationUpdateCallback {
        void onSuccess();

        void onError();
    }

    /**
     * Conversation last message listener.
     */
    public interface RemoteConversationLastMsgCallBack {
        /**
         * message is null when the conversation has no messages.
         */
        void onChange(MemeiMessage message);
    }

    /**
     * Conversation synchronized user listener.
     */
    public interface RemoteConversationSyncCallBack {
        /**
         * count is the number of the user's active manager records, including ones already stored
         * locally.
         */
        void onSynced(int count);
    }
}
