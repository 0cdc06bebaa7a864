/*
 * Wraps the app's Firebase Realtime Database access for user profiles, contacts and followers,
 * block lists, purchase logs and the matching feature, behind one lazily created shared instance.
 * Most methods start an asynchronous read or write and return at once, and results arrive later
 * through the nested single-purpose callback interfaces. Methods that attach lasting listeners
 * either hand back a Runnable that detaches them or keep them attached with no handle. Most paths
 * are keyed by the signed-in user's id from AuthController, so a user must be signed in first.
 * Several operations write paired records, such as a contact entry with a follower entry, or a
 * match record keyed "reactor_profile" with activity codes, and the later read and delete methods
 * rely on finding them in that shape.
 */
package e.memeimessage.app.controller;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.constants.Firebase;
import e.memeimessage.app.constants.MatchingCharacters;
import e.memeimessage.app.constants.SharedPreferences;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiInviteUser;
import e.memeimessage.app.model.MemeiMatchingCharacter;
import e.memeimessage.app.model.MemeiOfflineUser;
import e.memeimessage.app.model.MemeiUser;
import e.memeimessage.app.util.MatchingUtils;
import e.memeimessage.app.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserController {
    /**
     * Child key names under a user node, for use as the path argument of updateUserById or as keys
     * of its update map.
     */
    public static final String USER_PROFILE_PROFILE_PRONOUNS = "pronouns";
    public static final String USER_PROFILE_PROFILE_BIO = "bio";
    public static final String USER_PROFILE_LOCAL_CHARACTERS_COUNT = "stat_localCharactersCount";
    public static final String USER_PROFILE_LOCAL_CHATS_COUNT = "stat_localChatsCount";
    public static final String USER_PROFILE_REMOTE_CHATS_COUNT = "stat_remoteChatCount";
    public static final String USER_PROFILE_REMOTE_CHARACTERS_COUNT = "stat_remoteCharactersCount";
    public static final String USER_PROFILE_FRIENDS_COUNT = "stat_friendsCount";
    public static final String USER_PROFILE_NAME = "name";
    public static final String USER_PROFILE_IMAGE_URL = "profileImage";
    public static final String USER_PROFILE_USERNAME = "username";

    /**
     * Root references, one per top-level database node, all fixed in the constructor; every path
     * used below is built from one of these with child().
     */
    private final DatabaseReference
            userRef,
            remoteContactsRef,
            remoteContactBlockListRef,
            purchaseLogRef,
            followersRef,
            reportsRef,
            matchesRef,
            matchingCharacterRef;

    /**
     * Exposes the matching character root so callers can build their own queries on it.
     */
    public DatabaseReference getMatchingCharacterRef() {
        return matchingCharacterRef;
    }

    private static UserController userInstance; // only this instance will be used across the app.

    /**
     * Runs once, from getInstance. The guard catches a second construction, for example through
     * reflection.
     */
    private UserController() {
        if (userInstance != null) {
            // if singleton pattern is broken or intentionally.
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        // init firebase database reference.
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        // disable offline persistence.
        firebaseDatabase.setPersistenceEnabled(false);
        userRef = firebaseDatabase.getReference(Firebase.USERS_DB_REFERENCE);
        purchaseLogRef = firebaseDatabase.getReference(Firebase.PURCHASE_LOG_REFERENCE);
        remoteContactsRef = firebaseDatabase.getReference(Firebase.CONTACTS_DB_REFERENCE);
        matchingCharacterRef = firebaseDatabase.getReference(Firebase.MATCHING_CHARACTERS_DB_REFERENCE);
        matchesRef = firebaseDatabase.getReference(Firebase.MATCHES_DB_REFERENCE);
        reportsRef = firebaseDatabase.getReference(Firebase.REPORTS_DB_REFERENCE);
        followersRef = firebaseDatabase.getReference(Firebase.FOLLOWERS_DB_REFERENCE);
        remoteContactBlockListRef = firebaseDatabase.getReference(Firebase.REMOTE_CONTACTS_BLOCKLIST_REFERENCE);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot both construct an instance;
     * a second construction would hit the constructor's guard and throw.
     */
    public static synchronized UserController getInstance() {
        if (userInstance == null) {
            userInstance = new UserController();
        }
        return userInstance;
    }

    // writes a new user to the database, unless it already exists.
    public void writeNewUser(MemeiUser user, UserWriteCallBack listener) {
        // The initial record sets only these five fields, with two notification counters at zero;
        // resetUserLimits zeroes a third counter, viewerNotifications, that is not created here.
        Map<String, Object> userValues = new HashMap<>();
        userValues.put("uid", user.getUid());
        userValues.put("email", user.getEmail());
        userValues.put("referrer", user.getReferrer());
        userValues.put("leftNotifications", 0);
        userValues.put("messageNotifications", 0);
        // Reads the node once before writing, so an existing user keeps its counters and other
        // fields when this runs again, for example on a later sign-in.
        userRef.child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists()) {
                    userRef.child(user.getUid()).setValue(userValues)
                            .addOnSuccessListener(unused -> listener.onSuccess())
                            .addOnFailureListener(e -> listener.onFailure(e.getMessage()));
                } else {
                    // An existing user also reports onSuccess, so callers cannot tell a fresh
                    // creation from a user that was already there.
                    listener.onSuccess();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                listener.onFailure(error.getMessage());
            }
        });
    }

    /**
     * setValue replaces whatever is at the path. Firebase's child() accepts slash-separated paths,
     * so path can point at a nested field. Example: path "stat_friendsCount" with value 3 writes
     * users/{uid}/stat_friendsCount = 3.
     */
    public void updateUserById(String uid, String path, Object value, UserWriteCallBack listener) {
        userRef.child(uid).child(path).setValue(value)
                .addOnSuccessListener(unused -> listener.onSuccess())
                .addOnFailureListener(error -> listener.onFailure(error.getMessage()));
    }

    /**
     * updateChildren changes only the keys present in the map and leaves the user's other children
     * as they are; in Firebase a null value in the map deletes that child.
     */
    public void updateUserById(String userId, Map<String, Object> userUpdateValue, UserWriteCallBack listener) {
        userRef.child(userId).updateChildren(userUpdateValue)
                .addOnSuccessListener(task -> listener.onSuccess())
                .addOnFailureListener(e -> listener.onFailure(e.getMessage()));
    }

    /**
     * Sends the write without any listener, so the caller gets no signal of completion or failure.
     * Only these three counters are touched.
     */
    public void resetUserLimits(String uid) {
        Map<String, Object> userUpdateValue = new HashMap<>();
        userUpdateValue.put("leftNotifications", 0);
        userUpdateValue.put("messageNotifications", 0);
        userUpdateValue.put("viewerNotifications", 0);
        userRef.child(uid).updateChildren(userUpdateValue);
    }

    /**
     * Resolved on every call, so the reference follows whichever user AuthController reports at
     * that moment.
     */
    public DatabaseReference getCurrentUserRef() {
        return userRef.child(
                AuthController.getInstance().getUID()
        );
    }

    // reads the remaining match quota of the current user once.
    public void getRemainingMatchingQuota(MatchUsageCallBack matchUsageCallBack) {
        // Reads the matchUsage child once and passes the snapshot, whether or not it exists, to
        // MatchingUtils, which turns it into the remaining count.
        userRef.child(AuthController.getInstance().getUID()).child("matchUsage")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        matchUsageCallBack.onUsageChanged(MatchingUtils.getRemainingQuota(snapshot));
                    }

                    // A cancelled read never reaches the callback here.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * One-shot read. A missing node is reported through onFailure with "User not exist" rather
     * than as a null user.
     */
    public void getUserById(String userId, UserDataCallBack userDataCallBack) {
        userRef.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    MemeiUser user = snapshot.getValue(MemeiUser.class);
                    userDataCallBack.onSuccess(user);
                } else {
                    userDataCallBack.onFailure("User not exist");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                userDataCallBack.onFailure(error.getMessage());
            }
        });
    }

    /**
     * get the current user remote contacts count.
     *
     * @param friendsCountCallBack the listener for the action
     */
    public void getRemoteFriendsCount(FriendsCountCallBack friendsCountCallBack) {
        String uid = AuthController.getInstance().getUID();
        // Each direct child under contacts/{uid} is one followed contact, so the child count is
        // the friend count; the long count is narrowed to int.
        remoteContactsRef.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                int counts = 0;
                if (snapshot.exists()) {
                    counts = (int) snapshot.getChildrenCount();
                }
                friendsCountCallBack.onSuccess(counts);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read is delivered as a count of zero through onSuccess, so callers
                // see 0 instead of an error.
                friendsCountCallBack.onSuccess(0);
            }
        });
    }

    public Runnable listenUserById(String userId, UserDataCallBack userDataCallBack) {
        // The listener stays attached until the returned Runnable is run, so onSuccess or onFailure
        // runs again on every change to this user node, including its deletion.
        DatabaseReference ref = userRef.child(userId);
        // addValueEventListener returns the listener it was given; keeping it lets the Runnable
        // remove exactly this registration and no other listener on the same node.
        ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    MemeiUser user = snapshot.getValue(MemeiUser.class);
                    userDataCallBack.onSuccess(user);
                } else {
                    userDataCallBack.onFailure("User not exist");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                userDataCallBack.onFailure(error.getMessage());
            }
        });
        return () -> ref.removeEventListener(listener);
    }


    // returns at most 1 result of given user.
    public void getUserByKey(String value, String key, UserInviteCallBack userInviteCallBack) {
        // Selects users whose child named key equals value. limitToFirst(1) keeps a single match
        // even when several users share the value. Example: key "email" with a stored address
        // gives a MemeiInviteUser carrying that user's uid and email, named with
        // getGeneratedUserName.
        userRef.orderByChild(key)
                .equalTo(value)
                .limitToFirst(1)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // A query result is a parent snapshot whose children are the matched
                            // users, so the user is the first child, not the snapshot itself.
                            MemeiUser user = snapshot.getChildren().iterator().next().getValue(MemeiUser.class);
                            MemeiInviteUser inviteUser = new MemeiInviteUser(user.getUid(), user.getEmail());
                            inviteUser.setName(user.getGeneratedUserName());
                            userInviteCallBack.onSuccess(inviteUser);
                        } else {
                            userInviteCallBack.onFailure("User not exist");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        userInviteCallBack.onFailure(error.getMessage());
                    }
                });
    }

    // get a list of users whose username starts with the given value, fetching at most 4 items.
    // Use excludes list to prevent this client from being listed.
    public void getUsersByUserName(String userName, ArrayList<String> excludes, UserSearchCallBack userSearchCallBack) {
        // The current uid is added to the caller's own list, so the passed list is changed and
        // still holds that uid after the call.
        excludes.add(AuthController.getInstance().getUID());
        userRef.orderByChild("username")
                .startAt(userName)
                .endAt(userName + "\uf8ff")
                .limitToFirst(4)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        ArrayList<MemeiUser> users = new ArrayList<>();
                        if (snapshot.exists()) {
                            for (DataSnapshot data :
                                    snapshot.getChildren()) {
                                MemeiUser user = data.getValue(MemeiUser.class);
                                // don't populate the excludes users in the list or the current user.
                                if (!excludes.contains(user.getUid())) {
                                    users.add(user);
                                }
                            }
                            // Unlike the no-result case below, a result made up only of excluded
                            // users is still delivered through onSuccess, as an empty list.
                            userSearchCallBack.onSuccess(users);
                        } else {
                            userSearchCallBack.onFailure("Results not exist");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        userSearchCallBack.onFailure(error.getMessage());
                    }
                });
    }

    public void getOfflineUserProfile(UserOfflineDataCallBack userOfflineDataCallBack) {
        // Prefs holds one cached copy of the signed-in user's profile, tagged with the uid it was
        // fetched for.
        String remoteProfileUId = Prefs.getString(SharedPreferences.REMOTE_PROFILE_UID, null);
        // Check if we have bundled the remote user previously.
        String uid = AuthController.getInstance().getUID();
        // Without a signed-in uid there is no key to compare the cache against or to read
        // remotely, so the call fails at once.
        if (uid == null) {
            userOfflineDataCallBack.onFailure("Failed to fetch offline user profile");
            return;
        }
        // The cache is used only when it was stored for the current uid. After an account switch
        // the uids differ, so the profile is fetched again and the cache is overwritten. A missing
        // cached uid is null, and equals(null) is false, so it also forces a fetch.
        if (uid.equals(remoteProfileUId)) {
            MemeiOfflineUser memeiOfflineUser = new MemeiOfflineUser();
            memeiOfflineUser.setEmail(Prefs.getString(SharedPreferences.REMOTE_PROFILE_EMAIL, null));
            memeiOfflineUser.setUsername(Prefs.getString(SharedPreferences.REMOTE_PROFILE_USERNAME, null));
            memeiOfflineUser.setName(Prefs.getString(SharedPreferences.REMOTE_PROFILE_NAME, null));
            memeiOfflineUser.setProfileImage(Prefs.getString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, null));
            // The current uid is the fallback, though this branch is reached only when the cached
            // uid equals it.
            memeiOfflineUser.setUid(Prefs.getString(SharedPreferences.REMOTE_PROFILE_UID, uid));
            userOfflineDataCallBack.onSuccess(memeiOfflineUser);
        } else {
            // Cache miss: read the profile remotely, store five fields in Prefs, then build the
            // same offline object from the fetched user.
            getUserById(uid, new UserDataCallBack() {
                @Override
                public void onSuccess(MemeiUser memeiUser) {
                    // Stored before the callback, so the next call is served from Prefs. While the
                    // uid matches, the cached copy is not refreshed, so later remote profile edits
                    // are not seen through this method.
                    Prefs.putString(SharedPreferences.REMOTE_PROFILE_UID, memeiUser.getUid());
                    Prefs.putString(SharedPreferences.REMOTE_PROFILE_EMAIL, memeiUser.getEmail());
                    Prefs.putString(SharedPreferences.REMOTE_PROFILE_USERNAME, memeiUser.getUsername());
                    Prefs.putString(SharedPreferences.REMOTE_PROFILE_NAME, memeiUser.getName());
                    Prefs.putString(SharedPreferences.REMOTE_PROFILE_AVATAR_URL, memeiUser.getProfileImage());
                    /// return the offline profile
                    MemeiOfflineUser memeiOfflineUser = new MemeiOfflineUser();
                    memeiOfflineUser.setEmail(memeiUser.getEmail());
                    memeiOfflineUser.setUsername(memeiUser.getUsername());
                    memeiOfflineUser.setName(memeiUser.getName());
                    memeiOfflineUser.setProfileImage(memeiUser.getProfileImage());
                    memeiOfflineUser.setUid(memeiUser.getUid());
                    userOfflineDataCallBack.onSuccess(memeiOfflineUser);
                }

                @Override
                public void onFailure(String error) {
                    userOfflineDataCallBack.onFailure(error);
                }
            });
        }
    }

    public void getFollowingProfiles(String prefix, String uid, HashMap<String, String> excludes, RemoteContactsCallBack remoteContactsCallBack) {
        // As with getUsersByUserName, the caller's map is changed. Only keys are checked against
        // uids; the empty-string values are not used.
        excludes.put(AuthController.getInstance().getUID(), "");
        DatabaseReference userFollowingRef = remoteContactsRef.child(uid);
        // keepSynced(true) keeps this contacts node downloaded and updated locally even with no
        // listener attached, and it stays on after this method returns.
        userFollowingRef.keepSynced(true);
        // Contact entries carry their own username copy written by addRemoteContacts, so the
        // prefix matches that stored copy and not the contact's current profile. There is no
        // limit, so every matching contact is returned.
        userFollowingRef.orderByChild("username")
                .startAt(prefix)
                .endAt(prefix + "\uf8ff")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        ArrayList<MemeiUser> users = new ArrayList<>();
                        if (snapshot.exists()) {
                            for (DataSnapshot data :
                                    snapshot.getChildren()) {
                                MemeiUser user = data.getValue(MemeiUser.class);
                                // don't populate the excludes users in the list and the current user.
                                if (!excludes.containsKey(user.getUid())) {
                                    users.add(user);
                                }
                            }
                        }
                        // No match gives an empty list through onSuccess, where getUsersByUserName
                        // reports a failure instead.
                        remoteContactsCallBack.onSuccess(users);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        remoteContactsCallBack.onFailure(error.getMessage());
                    }
                });
    }

    public void getFollowersProfiles(String prefix, String uid, HashMap<String, String> excludes, RemoteContactsCallBack remoteContactsCallBack) {
        // Unlike getFollowingProfiles, this does not add the current user to excludes. A cancelled
        // read is reported through onFailure.
        followersRef.child(uid)
                .orderByChild("username")
                .startAt(prefix)
                .endAt(prefix + "\uf8ff")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        ArrayList<MemeiUser> users = new ArrayList<>();
                        if (snapshot.exists()) {
                            for (DataSnapshot data :
                                    snapshot.getChildren()) {
                                // Entries under followers/{uid} are the follower objects that
                                // addRemoteContacts writes for each user who added uid as a
                                // contact.
                                MemeiUser user = data.getValue(MemeiUser.class);
                                // don't populate the excludes users in the list.
                                if (!excludes.containsKey(user.getUid())) {
                                    users.add(user);
                                }

                            }
                        }
                        remoteContactsCallBack.onSuccess(users);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        remoteContactsCallBack.onFailure(error.getMessage());
                    }
                });
    }

    /**
     * Undoes the pair that addRemoteContacts writes. The contact entry under the current user goes
     * first, and the matching follower entry under the contact is removed only once the first
     * removal has succeeded.
     */
    public void deleteRemoteContact(String contactUid, DeleteRemoteContactCallBack deleteRemoteContactCallBack) {
        String uid = AuthController.getInstance().getUID();
        remoteContactsRef.child(uid).child(contactUid).removeValue().addOnSuccessListener(unused -> {
            followersRef.child(contactUid).child(uid).removeValue().addOnSuccessListener(unused1 -> {
                deleteRemoteContactCallBack.onSuccess();
            });
        }).addOnFailureListener(e -> deleteRemoteContactCallBack.onSuccess());
    }

    public void addRemoteContacts(ArrayList<MemeiInviteUser> contacts) {
        String uid = AuthController.getInstance().getUID();
        // The current user's own profile is read first because its fields form the follower entry
        // stored under each contact. When that read fails, onFailure does nothing and no contact
        // or follower entry is written.
        getUserById(uid, new UserDataCallBack() {
            @Override
            public void onSuccess(MemeiUser user) {
                //generate the follower object.
                Map<String, Object> followerObj = new HashMap<>();
                followerObj.put("email", user.getEmail());
                followerObj.put("uid", user.getUid());
                followerObj.put("profileImage", user.getProfileImage());
                followerObj.put("username", user.getUsername());
                // Each contact gets two writes: contacts/{me}/{contact} with the contact's data,
                // and followers/{contact}/{me} with the current user's data. setValue overwrites
                // an existing entry, so adding a contact again refreshes both stored copies. An
                // empty list writes nothing, and none of the writes is awaited.
                for (MemeiInviteUser contact : contacts) {
                    Map<String, Object> contactMap = new HashMap<String, Object>();
                    contactMap.put("email", contact.getEmail());
                    contactMap.put("uid", contact.getUid());
                    contactMap.put("profileImage", contact.getProfileImage());
                    contactMap.put("username", contact.getUserName());
                    // create a new relationship.
                    remoteContactsRef.child(uid).child(contact.getUid())
                            .setValue(contactMap);
                    followersRef.child(contact.getUid())
                            .child(uid)
                            .setValue(followerObj);
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    public void getRemoteCharacters(String nameValue, String profileUid, RemoteCharactersCallBack remoteCharactersCallBack) {
        userRef.child(profileUid).child("characters")
                .orderByChild("name")
                .startAt(nameValue)
                .endAt(nameValue + "\uf8ff")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        ArrayList<MemeiContact> contacts = new ArrayList<>();
                        if (snapshot.exists()) {
                            for (DataSnapshot contact :
                                    snapshot.getChildren()) {
                                contacts.add(contact.getValue(MemeiContact.class));
                            }
                        }
                        remoteCharactersCallBack.onSuccess(contacts);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * Live check on contacts/{me}/{contactUid}: the callback fires once with the current state and
     * again on each change, with true while the entry exists. The returned Runnable detaches it.
     */
    public Runnable isRemoteContact(String contactUid, RemoteFriendshipCallBack remoteFriendshipCallBack) {
        DatabaseReference ref = remoteContactsRef.child(AuthController.getInstance().getUID())
                .child(contactUid);
        ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        remoteFriendshipCallBack.onSuccess(snapshot.exists());
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
        return () -> ref.removeEventListener(listener);
    }

    public Runnable listenRemoteProfileBlock(String sourceUid, String blockedUid, RemoteProfileBlockCallBack remoteProfileBlockCallBack) {
        // Reads sourceUid's block list entry for blockedUid. updateRemoteProfileBlock writes this
        // path with the current user as source.
        DatabaseReference ref = remoteContactBlockListRef.child(sourceUid)
                .child(blockedUid);
        ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // A missing entry is reported as not blocked, so an absent entry and a
                        // stored false look the same to the callback.
                        boolean blocked = false;
                        if (snapshot.exists()) {
                            blocked = snapshot.getValue(Boolean.class);
                        }
                        remoteProfileBlockCallBack.onChange(blocked);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
        return () -> ref.removeEventListener(listener);
    }


    public void setRemoteCharacters(ArrayList<MemeiContact> contacts) {
        String uid = AuthController.getInstance().getUID();
        // The characters node is removed first, and the contacts are written only inside the
        // completion callback. Writes started earlier could land before the removal and be wiped
        // by it. A completion listener also runs when the removal fails, so the writes go ahead
        // either way.
        DatabaseReference contactsImportRef = userRef.child(uid)
                .child("characters");
        // delete it and add the contacts again.
        contactsImportRef.removeValue().addOnCompleteListener(task -> {
            // write each contact under its id.
            for (MemeiContact contact :
                    contacts) {
                // Each character is written with four fields under its own id. Two contacts that
                // share an id end up as one entry, and the one written last wins.
                Map<String, Object> contactMap = new HashMap<>();
                contactMap.put("name", contact.getName());
                contactMap.put("bio", contact.getBio());
                contactMap.put("image", contact.getImage());
                contactMap.put("id", contact.getId());
                contactsImportRef.child(contact.getId())
                        .setValue(contactMap);
            }
        });
    }

    /**
     * Unblocking stores false rather than deleting the entry, and listenRemoteProfileBlock reads
     * that the same as an absent entry.
     */
    public void updateRemoteProfileBlock(String blockedUid, boolean block) {
        remoteContactBlockListRef.child(AuthController.getInstance().getUID())
                .child(blockedUid)
                .setValue(block);
    }

    public String writePurchaseLog(String purchaseToken, String productId) {
        String uid = AuthController.getInstance().getUID();
        DatabaseReference logReference = purchaseLogRef.child(uid);
        // push().getKey() creates a unique, time-ordered key on the device without a network round
        // trip. That is why the key can be returned right away, before the write below completes,
        // and the write itself is not awaited.
        String key = logReference.push().getKey();
        Map<String, Object> logDataMap = new HashMap<>();
        logDataMap.put("productId", productId);
        logDataMap.put("purchaseToken", purchaseToken);
        logDataMap.put("userId", AuthController.getInstance().getUID());
        logDataMap.put("packageName", "e.memeimessage.app");
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own clock
        // time when the write is applied.
        logDataMap.put("timestamp", ServerValue.TIMESTAMP);
        logReference.child(key).setValue(logDataMap);
        return key;
    }

    /**
     * get the matching character or null if not available.
     *
     * @param characterUid The character id
     * @param matchingCharacterDataCallBack the listener for the action
     * @param realTime if set as true, will automatically keep the event call back updated in real time.
     */
    public void getMatchingCharacter(String characterUid, MatchingCharacterDataCallBack matchingCharacterDataCallBack, boolean realTime) {
        // The node is keyed by character id, which is also why the uid is set from the snapshot
        // key below.
        DatabaseReference userMatchingRef = matchingCharacterRef.child(characterUid);
        if (realTime) {
            // The real-time listener stays attached and no handle to remove it is returned, so the
            // callback fires on every later change to this character.
            userMatchingRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        MemeiMatchingCharacter character = snapshot.getValue(MemeiMatchingCharacter.class);
                        character.setUid(snapshot.getKey());
                        matchingCharacterDataCallBack.onSuccess(character);
                    } else {
                        // A missing character is delivered as null through onSuccess, since this
                        // callback has no failure method.
                        matchingCharacterDataCallBack.onSuccess(null);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } else {
            userMatchingRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        MemeiMatchingCharacter character = snapshot.getValue(MemeiMatchingCharacter.class);
                        character.setUid(snapshot.getKey());
                        matchingCharacterDataCallBack.onSuccess(character);
                    } else {
                        matchingCharacterDataCallBack.onSuccess(null);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }
    }


    public void createOrUpdateOwnMatchingCharacter(MemeiMatchingCharacter character, MatchingCharacterWriteCallBack matchingCharacterWriteCallBack) {
        String uid = AuthController.getInstance().getUID();
        // The record is always stored under the signed-in user's uid; character.getUid() only
        // fills the uid field. updateChildren keeps children not named in the map, such as
        // activities written by other users.
        DatabaseReference userMatchingRef = matchingCharacterRef.child(uid);
        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("uid", character.getUid());
        updateMap.put("profileImage", character.getProfileImage());
        updateMap.put("name", character.getName());
        updateMap.put("matchingPreferences", character.getMatchingPreferences());
        updateMap.put("language", character.getLanguage());
        updateMap.put("gender", character.getGender());
        updateMap.put("characterIndex", character.getCharacterIndex());
        updateMap.put("bio", character.getBio());
        updateMap.put("discoverable", character.isDiscoverable());
        updateMap.put("avatarGallery", character.getAvatarGallery());
        userMatchingRef.updateChildren(updateMap).addOnSuccessListener(task -> {
            matchingCharacterWriteCallBack.onSuccess();
        }).addOnFailureListener(error -> {
            matchingCharacterWriteCallBack.onFailure();
        });
    }

    /**
     * Records the reaction as its enum ordinal under the target's activities, keyed by the current
     * uid. Because the ordinal is stored, reordering ACTIVITY_TYPE would change what the stored
     * numbers mean.
     */
    public void reactOnMatchingProfile(String remoteProfileUid, MatchingCharacters.ACTIVITY_TYPE reaction, MatchingReactCallBack matchingReactCallBack) {
        String uid = AuthController.getInstance().getUID();
        matchingCharacterRef.child(remoteProfileUid)
                .child("activities")
                .child(uid)
                .setValue(reaction.ordinal())
                .addOnSuccessListener(task -> matchingReactCallBack.onComplete(true, null))
                .addOnFailureListener(error -> matchingReactCallBack.onComplete(true, error.getMessage()));
    }

    /**
     * Creates a new record under a push key that is also stored inside it as matchId. Nothing
     * waits for the write.
     */
    public void createMatchRecord(String profileUid, MemeiMatchingCharacter reactorCharacter, boolean bot) {
        String uid = AuthController.getInstance().getUID();
        DatabaseReference matchesRecord = matchesRef;
        String key = matchesRecord.push().getKey();
        // getMatchedCharacters skips DISLIKED records, so a record created with bot set to true
        // never shows up in that list.
        MatchingCharacters.ACTIVITY_TYPE activityType = bot ? MatchingCharacters.ACTIVITY_TYPE.DISLIKED : MatchingCharacters.ACTIVITY_TYPE.LIKED;
        Map<String, Object> matchData = new HashMap<>();
        // Both the device time from TimeUtils and the server time are stored. getMatchedCharacters
        // works out expiry from the server one.
        matchData.put("clientTimestamp", TimeUtils.getCurrentTrueTime());
        matchData.put("serverTimestamp", ServerValue.TIMESTAMP);
        matchData.put("reactedBy", uid);
        matchData.put("reactorName", reactorCharacter.getName());
        matchData.put("reactorBio", reactorCharacter.getBio());
        matchData.put("reactorProfileImage", reactorCharacter.getProfileImage());
        matchData.put("profileId", profileUid);
        matchData.put("matchId", key);
        matchData.put("reaction", activityType.ordinal());
        // Composite key of reactor and profile. Example: uid "a" reacting to profile "b" gives
        // "a_b", which lets an equality query find, later on, the records in which a given profile
        // reacted to the current user.
        matchData.put("reactorProfileId", String.format("%s_%s", uid, profileUid));
        matchesRecord.child(key).setValue(matchData);
    }

    /**
     * Looks for "profileUid_uid", meaning records where the other profile reacted to the current
     * user. Example: current user "b" connecting to "a" queries "a_b", the key that
     * createMatchRecord wrote when "a" reacted to "b".
     */
    public void connectMatchedProfile(String profileUid) {
        // connect to a matched profile.
        String uid = AuthController.getInstance().getUID();
        // The records are read once, so only records that exist at this point are deleted.
        matchesRef.orderByChild("reactorProfileId")
                .equalTo(String.format("%s_%s", profileUid, uid))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot matchData :
                                    snapshot.getChildren()) {
                                // delete the match record.
                                matchesRef.child(matchData.getKey()).removeValue();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
        // update both users "activities" to be connected ( symmetry property )
        matchingCharacterRef.child(profileUid)
                .child("activities")
                .child(uid).setValue(MatchingCharacters.ACTIVITY_TYPE.CONNECTED.ordinal());
        // Each side gets CONNECTED under the other's activities. These two writes and the record
        // deletions are all sent independently, and nothing here waits for any of them to finish.
        matchingCharacterRef.child(uid)
                .child("activities")
                .child(profileUid).setValue(MatchingCharacters.ACTIVITY_TYPE.CONNECTED.ordinal());
    }

    /**
     * Records DISLIKED as the current user's activity on the other profile, the same path that
     * reactOnMatchingProfile writes, and then deletes that profile's match records aimed at the
     * current user.
     */
    public void removedMatchRecord(String profileUid) {
        String uid = AuthController.getInstance().getUID();
        // remove from match list and put as disliked.
        matchingCharacterRef.child(profileUid)
                .child("activities")
                .child(uid).setValue(MatchingCharacters.ACTIVITY_TYPE.DISLIKED.ordinal());
        // remove the given record.
        DatabaseReference matchesRecord = matchesRef;
        // As in connectMatchedProfile, the records are read once and only existing ones are
        // deleted.
        matchesRecord.orderByChild("reactorProfileId")
                .equalTo(String.format("%s_%s", profileUid, uid))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            for (DataSnapshot matchData :
                                    snapshot.getChildren()) {
                                matchesRecord.child(matchData.getKey()).removeValue();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    /**
     * The reporter's uid goes in "reported" and the target in "reportee". The report write is not
     * awaited, so the callback reflects only the activity write below.
     */
    public void reportMatchingProfile(String remoteProfileUid, MatchingCharacters.REPORT_REASON reason, MatchingReactCallBack matchingReactCallBack) {
        String uid = AuthController.getInstance().getUID();
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("reportee", remoteProfileUid);
        reportMap.put("reported", uid);
        reportMap.put("reason", reason);
        reportMap.put("timestamp", ServerValue.TIMESTAMP);
        // As in writePurchaseLog, the push key is created on the device, so it can be stored
        // inside the record before the write.
        String reportId = reportsRef.push().getKey();
        reportMap.put("reportId", reportId);
        reportsRef.child(reportId).setValue(reportMap);
        // Add the report activity to the profile.
        matchingCharacterRef.child(remoteProfileUid)
                .child("activities")
                .child(uid)
                .setValue(MatchingCharacters.ACTIVITY_TYPE.REPORTED.ordinal())
                .addOnSuccessListener(task -> matchingReactCallBack.onComplete(true, null))
                .addOnFailureListener(error -> matchingReactCallBack.onComplete(true, error.getMessage()));

    }

    //get a list of matched characters
    public void getMatchedCharacters(MatchedCharactersCallBack matchedCharactersCallBack) {
        String uid = AuthController.getInstance().getUID();
        // Live query for records whose profileId is the current user, meaning reactions aimed at
        // them. The listener stays attached with no handle returned, so each change rebuilds and
        // delivers the full list.
        matchesRef.orderByChild("profileId").equalTo(uid).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<MemeiMatchingCharacter> characters = new ArrayList<>();
                if (snapshot.exists()) {
                    for (DataSnapshot match :
                            snapshot.getChildren()) {
                        // DISLIKED records are left out, and these include every record that
                        // createMatchRecord wrote with bot set to true.
                        if (match.child("reaction").getValue(Integer.class) == MatchingCharacters.ACTIVITY_TYPE.DISLIKED.ordinal()) {
                            continue;
                        }
                        MemeiMatchingCharacter character = new MemeiMatchingCharacter();
                        // Name, bio and reactedBy are read with toString, so every record is
                        // expected to have them; only the profile image is optional.
                        character.setName(match.child("reactorName").getValue().toString());
                        character.setBio(match.child("reactorBio").getValue().toString());
                        if (match.hasChild("reactorProfileImage")) {
                            character.setProfileImage(match.child("reactorProfileImage").getValue().toString());
                        }
                        character.setUid(match.child("reactedBy").getValue().toString());
                        // The remaining time is derived from the server timestamp. A negative
                        // value is clamped to 0, and the record is then dropped below. Expired
                        // records stay in the database, and the list is rebuilt only when data
                        // changes, not as time passes.
                        long remainingMatchedTime = MatchingUtils.getMatchRemainingMillis(match.child("serverTimestamp").getValue(Long.class));
                        character.setRemainingMatchedTime(remainingMatchedTime > 0 ? remainingMatchedTime : 0L);
                        //add matching only if the remaining match time is >0
                        if (character.getRemainingMatchedTime() > 0) {
                            characters.add(character);
                        }
                    }
                }
                matchedCharactersCallBack.onSuccess(characters);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Result of a write; onFailure carries the Firebase error message.
     */
    public interface UserWriteCallBack {
        void onSuccess();

        void onFailure(String error);
    }

    /**
     * Receives the count that MatchingUtils derives from the matchUsage node.
     */
    public interface MatchUsageCallBack {
        void onUsageChanged(int remaining);
    }

    public interface UserSearchCallBack {
        void onSuccess(ArrayList<MemeiUser> users);

        void onFailure(String error);
    }

    public interface UserDataCallBack {
        void onSuccess(MemeiUser user);

        void onFailure(String error);
    }

    /**
     * The character is null when none exists for the requested id.
     */
    public interface MatchingCharacterDataCallBack {
        void onSuccess(MemeiMatchingCharacter character);
    }

    public interface UserInviteCallBack {
        void onSuccess(MemeiInviteUser memeiInviteUser);

        void onFailure(String error);
    }

    public interface UserOfflineDataCallBack {
        void onSuccess(MemeiOfflineUser memeiUser);

        void onFailure(String error);
    }

    /**
     * The list may be empty: both profile searches report no match as success.
     */
    public interface RemoteContactsCallBack {
        void onSuccess(ArrayList<MemeiUser> contacts);

        void onFailure(String error);
    }

    public interface RemoteCharactersCallBack {
        void onSuccess(ArrayList<MemeiContact> contacts);
    }

    public interface MatchingCharacterWriteCallBack {
        void onSuccess();

        void onFailure();
    }

    /**
     * True while the contact entry exists; called again on each change until detached.
     */
    public interface RemoteFriendshipCallBack {
        void onSuccess(boolean isContactExist);
    }

    /**
     * False both when the entry holds false and when it is absent.
     */
    public interface RemoteProfileBlockCallBack {
        void onChange(boolean isBlocked);
    }

    public interface FriendsCountCallBack {
        void onSuccess(int counts);
    }

    public interface MatchingReactCallBack {
        void onComplete(boolean success, String error);
    }

    /**
     * Holds only unexpired records that are not marked disliked, rebuilt on each change.
     */
    public interface MatchedCharactersCallBack {
        void onSuccess(ArrayList<MemeiMatchingCharacter> characters);
    }

    public interface RemoteCharacterDataCallBack {
        void onSuccess(MemeiContact reaction);
    }

    /**
     * One-shot read of a single character node. Firebase's getValue returns null for a missing
     * node, so the callback can receive null.
     */
    public void getRemoteCharacter(String characterId, String uid, RemoteCharacterDataCallBack remoteCharacterDataCallBack) {
        userRef.child(uid)
                .child("characters")
                .child(characterId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                MemeiContact reaction = snapshot.getValue(MemeiContact.class);

                remoteCharacterDataCallBack.onSuccess(reaction);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Signals the end of deleteRemoteContact.
     */
    public interface DeleteRemoteContactCallBack {
        void onSuccess();
    }

}
