package e.memeimessage.app.controller;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import e.memeimessage.app.constants.Firebase;
import e.memeimessage.app.model.MemeiMessage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Messages of the open cloud conversation, each under MESSAGES/{conversation}/{message id}.
 */
public class MessageController {
    private static MessageController messageController;

    private final DatabaseReference messagesRef;
    private DatabaseReference conversationRef;
    /**
     * Ids handed out by getNextMessageId and not yet written.
     */
    private final Set<String> issuedIds = Collections.synchronizedSet(new HashSet<>());

    private MessageController() {
        messagesRef = FirebaseDatabase.getInstance().getReference(Firebase.MESSAGES_DB_REFERENCE);
    }

    public static synchronized MessageController getInstance() {
        if (messageController == null) {
            messageController = new MessageController();
        }
        return messageController;
    }

    public void setActiveConversation(String fireRef) {
        conversationRef = messagesRef.child(fireRef);
    }

    /**
     * A push key: message ids sort in the order they were made, which the chat's paging and the
     * last-message query rely on.
     */
    public String getNextMessageId() {
        String id = conversationRef.push().getKey();
        issuedIds.add(id);
        return id;
    }

    /**
     * A message whose id did not come from getNextMessageId (the constructor gives a random UUID)
     * is given a push key as its id.
     */
    public void addNewMessage(MemeiMessage message, MessageWriteCallBack callBack) {
        if (message.getId() == null || !issuedIds.remove(message.getId())) {
            message.setId(conversationRef.push().getKey());
        }
        writeMessage(message, callBack);
    }

    public void updateMessageById(MemeiMessage message, MessageWriteCallBack callBack) {
        writeMessage(message, callBack);
    }

    public void deleteMessageById(String msgId, MessageDeleteCallBack callBack) {
        conversationRef.child(msgId).removeValue()
                .addOnSuccessListener(unused -> callBack.success())
                .addOnFailureListener(e -> callBack.onFailed());
    }

    public void getMessageCount(String fireRef, MessageCountCallBack callBack) {
        messagesRef.child(fireRef).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                callBack.onCount((int) snapshot.getChildrenCount());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private void writeMessage(MemeiMessage message, MessageWriteCallBack callBack) {
        conversationRef.child(message.getId()).setValue(message)
                .addOnSuccessListener(unused -> callBack.success())
                .addOnFailureListener(e -> callBack.onFailed());
    }

    public interface MessageWriteCallBack {
        void success();

        void onFailed();
    }

    public interface MessageDeleteCallBack {
        void success();

        void onFailed();
    }

    public interface MessageCountCallBack {
        void onCount(int count);
    }
}
