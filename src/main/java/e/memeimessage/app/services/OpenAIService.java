/*
 * Builds chat-role message arrays, sends them to a Firebase callable function that returns a model
 * reply, and splits that reply into per-character texts keyed by user id. setConversationUsers
 * fills the member list and two lookup maps. sendMessage, sendInitAIDuplicateMessage and the reply
 * parser in callOpenAIApi all read that shared state, so it must be set first. Each send method
 * puts a system prompt first, then any history, and hands the array to callOpenAIApi. On failure
 * the same array is sent again, up to three calls in all, unless the reason is the credits error
 * code.
 */
package e.memeimessage.app.services;

import android.text.TextUtils;

import com.google.firebase.functions.FirebaseFunctions;
import com.google.gson.Gson;

import e.memeimessage.app.constants.AIChat;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.model.MemeiContact;
import e.memeimessage.app.model.MemeiConvUser;
import e.memeimessage.app.model.MemeiMessage;
import e.memeimessage.app.util.ConversationUtils;
import e.memeimessage.app.util.db.MemeiDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenAIService {

    /**
     * The one shared instance, created on the first getInstance call.
     */
    private static OpenAIService openAIServiceInstance;
    /**
     * Assigned only when getInstance creates the instance. sendMessage reads stored conversation
     * history through it.
     */
    private static MemeiDB memeiDBInstance;
    /**
     * Maps a character's display name to its user, so callOpenAIApi can turn the "Name:" prefix in
     * a reply back into a user id. When two members share a name, the later one in the list wins.
     */
    private final HashMap<String, MemeiConvUser> usersNameToObjectMap = new HashMap<>();
    /**
     * Keyed by phone number, or by id when the phone number is null. Stored sender ids are looked
     * up here to get display names, and sendInitAIDuplicateMessage may add extra keys.
     */
    private final HashMap<String, MemeiConvUser> userIdToObjectMap = new HashMap<>();
    /**
     * Members of the current conversation; the system prompt lists their names and bios.
     */
    private final ArrayList<MemeiConvUser> convUsers = new ArrayList<>();
    private final FirebaseFunctions firebaseFunctions;

    /**
     * Takes the default FirebaseFunctions instance. Unlike getInstance, it leaves memeiDBInstance
     * as it is.
     */
    public OpenAIService() {
        firebaseFunctions = FirebaseFunctions.getInstance();
    }

    // getting the singleton instance of this class
    public static synchronized OpenAIService getInstance() {
        // Synchronized, so two threads cannot both see null and create separate instances; the
        // database handle is captured at the same moment.
        if (openAIServiceInstance == null) {
            openAIServiceInstance = new OpenAIService();
            memeiDBInstance = MemeiDB.getInstance();
        }
        return openAIServiceInstance;
    }

    /**
     * Replaces all three collections, so members of an earlier conversation do not linger. A user
     * with a phone number is found by that number in userIdToObjectMap, not by id.
     */
    public void setConversationUsers(ArrayList<MemeiConvUser> users) {
        usersNameToObjectMap.clear();
        userIdToObjectMap.clear();
        convUsers.clear();
        convUsers.addAll(users);
        for (MemeiConvUser user : convUsers) {
            usersNameToObjectMap.put(user.getName(), user);
            userIdToObjectMap.put(user.getPhoneNumber() == null ? user.getId(): user.getPhoneNumber(), user);
        }
    }

    // Send message to open ai which calls cloud function
    public void sendMessage(String conversationId, String senderId, String content, String language, IOpenAICallback callback) {
        // The array sent is the system prompt, then the stored history, then the new message, in
        // that order.
        try {
            JSONArray lastMessagesJSONArray = new JSONArray();

            JSONObject systemMessageJSONObject = new JSONObject();
            systemMessageJSONObject.put("role", Conversation.CHAT_GPT_MESSAGE_ROLE.SYSTEM.getValue());
            systemMessageJSONObject.put("content", generateChatContextGuideWithMembers(convUsers, language));
            lastMessagesJSONArray.put(systemMessageJSONObject);

            // The returned list is reversed before being appended, so the array holds the opposite
            // of the order the database returns.
            ArrayList<MemeiMessage> messages = memeiDBInstance.getLastChatGPTMessages(conversationId, 1, 25);
            Collections.reverse(messages);
            for(MemeiMessage message : messages) {
                // The role stored with each message is reused as is, not worked out again from the
                // sender.
                String role = message.getChatGPTRole();
                JSONObject json = new JSONObject();
                json.put("role", role);
                // "me" is the local user's sender id. Any other id must match a phone number or id
                // given to setConversationUsers.
                String senderName = message.getSenderId().equals("me") ? "Me" : userIdToObjectMap.get(message.getSenderId()).getName();
                // Content is "Name:text" with no space after the colon, e.g. "Me:hello"; the
                // prompt tells the model to use the same shape.
                json.put("content", String.format("%s%s%s", senderName, ":", message.getContent()));
                lastMessagesJSONArray.put(json);
            }

            String role;
            String name;
            String senderName;
            // A message from the local user goes out as USER; one written for a character goes out
            // as ASSISTANT under that character's name.
            boolean isMe = senderId.equals("me");
            if (isMe) {
                role = Conversation.CHAT_GPT_MESSAGE_ROLE.USER.getValue();
                senderName = "Me";
                name = senderName;
            }
            else {
                role = Conversation.CHAT_GPT_MESSAGE_ROLE.ASSISTANT.getValue();
                senderName = userIdToObjectMap.get(senderId).getName();
                name = senderName;
            }
            JSONObject sendMessageJSONObject = new JSONObject();
            sendMessageJSONObject.put("role", role);
            sendMessageJSONObject.put("content", String.format("%s%s%s", name, ":", content));
            lastMessagesJSONArray.put(sendMessageJSONObject);

            // A one-element array lets the anonymous callback change the counter. Trace: call 1
            // fails, counter becomes 2 and retries; call 2 fails, counter becomes 3 and retries;
            // call 3 fails, and since the counter is 3 the failure reaches the caller.
            int[] attempt = {1};
            callOpenAIApi(lastMessagesJSONArray, new IOpenAICallback() {
                @Override
                public void onResponse(HashMap<String, String> messagesHashMap, String role) {
                    callback.onResponse(messagesHashMap, role);
                }

                @Override
                public void onFailure(String reason) {
                    // Running out of credits is reported at once, because retrying cannot succeed.
                    boolean disableRetry = reason.equals(AIChat.OpenAICloudErrorCode.NotEnoughMemiCredits.getValue());
                    if (attempt[0] == 3 || disableRetry) {
                        callback.onFailure(reason);
                    }
                    else {
                        attempt[0]++;
                        // Passing this reuses the same counter and the same payload array for the
                        // retry.
                        callOpenAIApi(lastMessagesJSONArray, this);
                    }
                }
            });
        }
        catch (JSONException e) {
            // A JSON build error is only logged; callback gets neither onResponse nor onFailure.
            e.printStackTrace();
        }
    }

    /**
     * Starts a new chat from contacts rather than from convUsers. Only the system prompt is sent,
     * and it asks the model to open with a greeting.
     */
    public void sendInitMessage(ArrayList<MemeiContact> members, String language, IOpenAICallback callback) {
        try {
            int[] attempt = {1};

            //initializing the conversation data
            JSONArray lastMessagesJSONArray = new JSONArray();

            String firstMessage = generateChatContextGuide(members, language);
            JSONObject firstMessageJSONObject = new JSONObject();
            firstMessageJSONObject.put("role", Conversation.CHAT_GPT_MESSAGE_ROLE.SYSTEM.getValue());
            firstMessageJSONObject.put("content", firstMessage);
            lastMessagesJSONArray.put(firstMessageJSONObject);

            callOpenAIApi(lastMessagesJSONArray, new IOpenAICallback() {
                @Override
                public void onResponse(HashMap<String, String> messagesHashMap, String role) {
                    callback.onResponse(messagesHashMap, role);
                }

                @Override
                public void onFailure(String reason) {
                    boolean disableRetry = reason.equals(AIChat.OpenAICloudErrorCode.NotEnoughMemiCredits.getValue());
                    if (attempt[0] == 3 || disableRetry) {
                        callback.onFailure(reason);
                    }
                    else {
                        attempt[0]++;
                        callOpenAIApi(lastMessagesJSONArray, this);
                    }
                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays a caller-given message list instead of reading the database. Each role is set from
     * the sender: the local user is USER, everyone else ASSISTANT.
     */
    public void sendInitAIDuplicateMessage(ArrayList<MemeiMessage> messages, String language, IOpenAICallback callback) {
        try {
            //initializing the conversation data
            JSONArray lastMessagesJSONArray = new JSONArray();

            JSONObject systemMessageJSONObject = new JSONObject();
            systemMessageJSONObject.put("role", Conversation.CHAT_GPT_MESSAGE_ROLE.SYSTEM.getValue());
            systemMessageJSONObject.put("content", generateChatContextGuideWithMembers(convUsers, language));
            lastMessagesJSONArray.put(systemMessageJSONObject);

            for(MemeiMessage message : messages){
                String role = message.getChatGPTRole();

                JSONObject json = new JSONObject();
                String senderId = message.getSenderId();
                // Messages from the local user are labelled "Me", matching how the prompt says the
                // user writes.
                if (senderId.equals("me")) {
                    json.put("content", String.format("%s%s%s", "Me", ":", message.getContent()));
                    json.put("role", Conversation.CHAT_GPT_MESSAGE_ROLE.USER.getValue());
                }
                else if(userIdToObjectMap.containsKey(senderId)) {
                    json.put("content", String.format("%s%s%s", userIdToObjectMap.get(senderId).getName(), ":", message.getContent()));
                    json.put("role", Conversation.CHAT_GPT_MESSAGE_ROLE.ASSISTANT.getValue());
                }
                else {
                    // A sender with no entry is mapped to whichever member the HashMap iterates
                    // first, and the mapping is kept until setConversationUsers clears the map.
                    // With an empty map, next() throws NoSuchElementException.
                    MemeiConvUser user = userIdToObjectMap.values().iterator().next();
                    userIdToObjectMap.put(senderId, user);
                    json.put("content", String.format("%s%s%s", user.getName(), ":", message.getContent()));
                    json.put("role", Conversation.CHAT_GPT_MESSAGE_ROLE.ASSISTANT.getValue());
                }
                lastMessagesJSONArray.put(json);
            }

            // Same retry rule as sendMessage: at most three calls, with no retry on the credits
            // error.
            int[] attempt = {1};
            callOpenAIApi(lastMessagesJSONArray, new IOpenAICallback() {
                @Override
                public void onResponse(HashMap<String, String> messagesHashMap, String role) {
                    callback.onResponse(messagesHashMap, role);
                }

                @Override
                public void onFailure(String reason) {
                    boolean disableRetry = reason.equals(AIChat.OpenAICloudErrorCode.NotEnoughMemiCredits.getValue());
                    if (attempt[0] == 3 || disableRetry) {
                        callback.onFailure(reason);
                    }
                    else {
                        attempt[0]++;
                        callOpenAIApi(lastMessagesJSONArray, this);
                    }
                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // generating a text to use as the first message to give open ai instruction on what to do
    private String generateChatContextGuide(ArrayList<MemeiContact> members, String language) {
        // Needs at least one member. A single member takes the else branches, which read
        // members.get(0), so an empty list throws.
        boolean isGroupChat = members.size() > 1;
        StringBuilder sb = new StringBuilder();
        if (isGroupChat) {
            sb.append("We will play a game in which we roleplay chat as several characters. ");
        }
        else {
            sb.append("We will play a game in which we roleplay chat. ");
        }
        sb.append("During this time do not break character for any reason and do not mention anything about being a chat bot.\n\n");
        if (isGroupChat) {
            sb.append("The characters you will play as are:").append("\n");
            for (MemeiContact member : members) {
                sb.append(member.getName()).append("\n");
            }
            sb.append("\n").append("Here are some extra details about each character:").append("\n");
            for (MemeiContact member : members){
                // Members with an empty or null bio get no detail line.
                if (!TextUtils.isEmpty(member.getBio())) {
                    sb.append(member.getName()).append(" is ").append(member.getBio()).append("\n");
                }
            }
        }
        else {
            MemeiContact member = members.get(0);
            sb.append("The character you will play as is: ").append(member.getName()).append(".");
            if (!TextUtils.isEmpty(member.getBio())) {
                sb.append("\n").append("Here are some extra details about this character: ").append(member.getBio());
            }
        }
        // A group prompt asks for the generic "Character Name:Message." shape; a one-character
        // prompt spells out that character's name. The reply parser splits on this colon.
        if (isGroupChat) {
            sb
                    .append("\n")
                    .append("You may reply as multiple characters at once or just as one character. But when you respond, follow this format:")
                    .append("\n")
                    .append("Character Name:Message.")
                    .append("\n\n");
        }
        else {
            MemeiContact member = members.get(0);
            sb
                    .append("\n\n")
                    .append("When you respond follow this format:")
                    .append("\n")
                    .append(member.getName()).append(":Message.")
                    .append("\n\n");
        }
        // Tells the model how the user's own lines look ("Me: ..."), matching the prefix the send
        // methods use.
        sb.append("I may also reply as a characters or as myself.").append("\n\n").append("When I rely as myself I will do so like this:").append("\n").append("Me: Message.");
        if (isGroupChat) {
            // Only this opening prompt asks for a greeting, because sendInitMessage sends nothing
            // else.
            sb.append("\n\n").append("Separate each character's response with a new line and keep each character's response less than 30 words. Start the chat with a short greeting from each character.");
        }
        else {
            sb.append("\n\n").append("All your response should be within 30 words. Start the chat with a short greeting from your character.");
        }
        // The language text is inserted as given, straight after the last sentence.
        sb.append("Respond to all messages in " + language + ".");
        return sb.toString();
    }

    // generating a text to use as the first message to give open ai instruction on what to do
    private String generateChatContextGuideWithMembers(ArrayList<MemeiConvUser> convUsers, String language) {
        // Same prompt as generateChatContextGuide, built from MemeiConvUser, except that the
        // closing lines ask for no greeting. It also needs a non-empty list.
        boolean isGroupChat = convUsers.size() > 1;
        StringBuilder sb = new StringBuilder();
        if (isGroupChat) {
            sb.append("We will play a game in which we roleplay chat as several characters. ");
        }
        else {
            sb.append("We will play a game in which we roleplay chat. ");
        }
        sb.append("During this time do not break character for any reason and do not mention anything about being a chat bot.\n\n");
        if (isGroupChat) {
            sb.append("The characters you will play as are:").append("\n");
            for (MemeiConvUser member : convUsers) {
                sb.append(member.getName()).append("\n");
            }
            sb.append("\n").append("Here are some extra details about each character:").append("\n");
            for (MemeiConvUser member : convUsers){
                if (!TextUtils.isEmpty(member.getBio())) {
                    sb.append(member.getName()).append(" is ").append(member.getBio()).append("\n");
                }
            }
        }
        else {
            MemeiConvUser member = convUsers.get(0);
            sb.append("The character you will play as is: ").append(member.getName()).append(".");
            if (!TextUtils.isEmpty(member.getBio())) {
                sb.append("\n").append("Here are some extra details about this character: ").append(member.getBio());
            }
        }
        if (isGroupChat) {
            sb
                    .append("\n")
                    .append("You may reply as multiple characters at once or just as one character. But when you respond, follow this format:")
                    .append("\n")
                    .append("Character Name:Message.")
                    .append("\n\n");
        }
        else {
            MemeiConvUser member = convUsers.get(0);
            sb
                    .append("\n\n")
                    .append("When you respond follow this format:")
                    .append("\n")
                    .append(member.getName()).append(":Message.")
                    .append("\n\n");
        }
        sb.append("I may also reply as a characters or as myself.").append("\n\n").append("When I rely as myself I will do so like this:").append("\n").append("Me: Message.");
        if (isGroupChat) {
            sb.append("\n\n").append("Separate each character's response with a new line and keep each character's response within 30 words.");
        }
        else {
            sb.append("\n\n").append("All your response should be within 30 words.");
        }
        sb.append("Respond to all messages in " + language + ".");
        return sb.toString();
    }

    // Calling cloud function to access open ai api
    private void callOpenAIApi(JSONArray payload, IOpenAICallback callback) {
        // The request carries exactly one key. It is the compressed payload, or the raw array
        // under "messages" if compression throws.
        Map<String, Object> data = new HashMap<>();
        try {
            data.put("compressedMessages", ConversationUtils.compressAIChatPayload(payload));
        } catch (Exception e) {
            data.put("messages", payload);
        }

        // Runs the callable function "aiChatMessageResponse"; both listeners report to the given
        // callback.
        firebaseFunctions
                .getHttpsCallable("aiChatMessageResponse")
                .call(data)
                .addOnSuccessListener(httpsCallableResult -> {
                    // Gson turns the callable's result into a JSON string, so org.json can read
                    // fields from it.
                    String json = new Gson().toJson(httpsCallableResult.getData());
                    try {
                        JSONObject jsonObject = new JSONObject(json);

                        // A missing "error" field throws and ends as ClientError. A server-side
                        // error passes its own message on as the reason, which the retry logic
                        // checks against the credits code.
                        boolean isError = jsonObject.getBoolean("error");
                        if (isError) {
                            callback.onFailure(jsonObject.getString("message"));
                        }
                        else {
                            // Only the first choice is used, and an empty choices array counts as
                            // ClientError.
                            JSONArray choices = jsonObject.getJSONArray("choices");
                            if (choices.length() > 0) {
                                JSONObject firstChoice = choices.getJSONObject(0);
                                JSONObject message = firstChoice.getJSONObject("message");

                                String content = message.getString("content");
                                String role = message.getString("role");

                                // One line per message. Only the multi-character branch below uses
                                // this split.
                                String[] convMessagesList = content.split("\n");
                                HashMap<String, String> messagesHashMap = new HashMap<>();

                                String userName;
                                String convMessage;
                                // With one character, the whole reply is treated as a single
                                // message. E.g. "Bob: Hi" gives Bob's id -> "Hi". A name prefix
                                // that is neither "Me" nor a known name is kept as part of the message.
                                if (usersNameToObjectMap.size() == 1) {
                                    // Limit 2 keeps later colons in the text: "Bob: see you at
                                    // 5:30" gives "Bob" and " see you at 5:30".
                                    String[] messageSplit = content.split(":", 2);
                                    if (messageSplit.length > 1) {
                                        userName = messageSplit[0];
                                        convMessage = messageSplit[1];
                                        // the reply may be written as the user
                                        if (userName.equals("Me")) {
                                            messagesHashMap.put("me", convMessage.trim());
                                        }
                                        else if(usersNameToObjectMap.containsKey(userName)) {
                                            messagesHashMap.put(usersNameToObjectMap.get(userName).getId(), convMessage.trim());
                                        }
                                        else {
                                            // With exactly one character, the iterator's first
                                            // value is that character, and the whole
                                            // untrimmed-of-prefix reply goes to them.
                                            MemeiConvUser user = usersNameToObjectMap.values().iterator().next();
                                            messagesHashMap.put(user.getId(), content.trim());
                                        }
                                    }
                                    else {
                                        //no name prefix, so the reply goes to the only character
                                        MemeiConvUser user = usersNameToObjectMap.values().iterator().next();
                                        messagesHashMap.put(user.getId(), content.trim());
                                    }
                                }
                                else {
                                    //go through all the messages to check which character each of them belongs to
                                    for (String convMessageItem : convMessagesList) {
                                        // Example: "Ann: hi\nBob: hey" gives Ann's id -> "hi" and
                                        // Bob's id -> "hey". Lines with an unknown name or "Me"
                                        // are dropped. If one character has two lines, the later
                                        // line overwrites the earlier, because the map is keyed by
                                        // id.
                                        String[] messageSplit = convMessageItem.split(":", 2);
                                        if (messageSplit.length > 1) { //make sure there is something other than the name

                                            userName = messageSplit[0];//the user name
                                            convMessage = messageSplit[1];//the message
                                            if (usersNameToObjectMap.containsKey(userName)) {
                                                messagesHashMap.put(usersNameToObjectMap.get(userName).getId(), convMessage.trim());
                                            }
                                        }
                                    }
                                }

                                // A reply from which no character's text could be taken counts as
                                // ClientError, and the callers' callbacks retry on it.
                                if (!messagesHashMap.isEmpty()) {
                                    callback.onResponse(messagesHashMap, role);
                                }
                                else {
                                    callback.onFailure(AIChat.OpenAICloudErrorCode.ClientError.getValue());
                                }
                            }
                            else {
                                callback.onFailure(AIChat.OpenAICloudErrorCode.ClientError.getValue());
                            }
                        }
                    }
                    catch (Exception e) {
                        // Any parsing error, including a missing key, is reported as ClientError.
                        callback.onFailure(AIChat.OpenAICloudErrorCode.ClientError.getValue());
                    }
                }).addOnFailureListener(e -> callback.onFailure(AIChat.OpenAICloudErrorCode.ClientError.getValue()));

    }

    /**
     * onResponse gets a map from user id (or "me") to message text, plus the role from the model's
     * reply.
     */
    public interface IOpenAICallback {
        void onResponse(HashMap<String ,String> messagesHashMap, String role);

        void onFailure(String reason);
    }
}
