// Stand-in for the aiChatMessageResponse cloud function, an AI chat server (not served): each character named in the
// system message answers the last line of the chat, or greets when there is none. Each signed-in user has a daily
// allowance of free replies; past it the answer is the not_enough_credits error (no credits are sold here).
package com.google.firebase.functions;

import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

final class AiChatMessageResponse {
    private static final String GROUP_HEADER = "The characters you will play as are:\n";
    private static final Pattern SINGLE_FORMAT = Pattern.compile("(?m)^(.+):Message\\.$");
    private static final int MAX_ECHOED_WORDS = 20;
    private static final int DAILY_FREE_REPLIES = 10;
    private static final Map<String, String> REFLECTIONS = new HashMap<>();

    static {
        String[][] pairs = {{"i", "you"}, {"me", "you"}, {"my", "your"}, {"mine", "yours"}, {"myself", "yourself"},
                {"i'm", "you're"}, {"am", "are"}, {"you", "I"}, {"your", "my"}, {"yours", "mine"},
                {"yourself", "myself"}, {"you're", "I'm"}};
        for (String[] pair : pairs) {
            REFLECTIONS.put(pair[0], pair[1]);
        }
    }

    private AiChatMessageResponse() {
    }

    /**
     * In: {compressedMessages: Base64(gzip(JSON))} or {messages: JSONArray} of {role, content}, chat
     * lines written "Name:text". Out: {error: false, choices: [{message: {role, content}}]}, one
     * "Name:text" line per answering character; or {error: true, message} past the daily allowance.
     */
    static Map<String, Object> respond(Object data, Map<String, Integer> usage) throws Exception {
        JSONArray messages = readMessages((Map<?, ?>) data);
        List<String> characters = new ArrayList<>();
        String lastSpeaker = null;
        String lastText = null;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            String content = message.getString("content");
            if ("system".equals(message.getString("role"))) {
                characters = characters(content);
            } else {
                int colon = content.indexOf(':');
                lastSpeaker = colon < 0 ? null : content.substring(0, colon);
                lastText = content.substring(colon + 1).trim();
            }
        }
        if (characters.isEmpty()) {
            throw new IllegalArgumentException("INVALID_ARGUMENT: the system message names no character");
        }
        String userDay = FirebaseAuth.getInstance().getUid() + "/" + LocalDate.now(ZoneOffset.UTC);
        synchronized (usage) {
            int used = usage.getOrDefault(userDay, 0);
            if (used >= DAILY_FREE_REPLIES) {
                Map<String, Object> error = new HashMap<>();
                error.put("error", true);
                error.put("message", "not_enough_credits");
                return error;
            }
            usage.put(userDay, used + 1);
        }
        StringBuilder reply = new StringBuilder();
        for (String character : characters) {
            if (characters.size() > 1 && character.equals(lastSpeaker)) {
                continue;
            }
            String line = lastText == null ? "Hi, I'm " + character + "!" : answer(lastText);
            reply.append(reply.length() == 0 ? "" : "\n").append(character).append(':').append(line);
        }
        Map<String, Object> message = new HashMap<>();
        message.put("role", "assistant");
        message.put("content", reply.toString());
        Map<String, Object> choice = new HashMap<>();
        choice.put("message", message);
        Map<String, Object> response = new HashMap<>();
        response.put("error", false);
        response.put("choices", Collections.singletonList(choice));
        return response;
    }

    private static JSONArray readMessages(Map<?, ?> data) throws Exception {
        Object messages = data.get("messages");
        Object compressed = data.get("compressedMessages");
        if (compressed != null) {
            byte[] zipped = Base64.decode((String) compressed, Base64.DEFAULT);
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    json.write(buffer, 0, read);
                }
            }
            messages = new JSONTokener(json.toString("UTF-8")).nextValue();
        }
        if (!(messages instanceof JSONArray)) {
            throw new IllegalArgumentException("INVALID_ARGUMENT: no messages");
        }
        return (JSONArray) messages;
    }

    private static List<String> characters(String system) {
        List<String> names = new ArrayList<>();
        int group = system.indexOf(GROUP_HEADER);
        if (group >= 0) {
            int start = group + GROUP_HEADER.length();
            int end = system.indexOf("\n\n", start);
            for (String name : system.substring(start, end < 0 ? system.length() : end).split("\n")) {
                if (!name.trim().isEmpty()) {
                    names.add(name);
                }
            }
        } else {
            Matcher format = SINGLE_FORMAT.matcher(system);
            if (format.find()) {
                names.add(format.group(1));
            }
        }
        return names;
    }

    /**
     * Turns the line round to the speaker ("I like tea" gives "Why do you say you like tea?").
     */
    private static String answer(String text) {
        boolean question = text.endsWith("?");
        String[] words = text.replace(':', ' ').replaceAll("[?!.]+$", "").trim().split("\\s+");
        StringBuilder reflected = new StringBuilder();
        for (int i = 0; i < words.length && i < MAX_ECHOED_WORDS; i++) {
            String word = words[i].toLowerCase(Locale.ROOT);
            String previous = i > 0 ? words[i - 1].toLowerCase(Locale.ROOT) : "";
            String next = i + 1 < words.length ? words[i + 1].toLowerCase(Locale.ROOT) : "";
            String swapped = "are".equals(word) && ("you".equals(previous) || "you".equals(next)) ? "am" : REFLECTIONS.get(word);
            reflected.append(i == 0 ? "" : " ").append(swapped != null ? swapped : words[i]);
        }
        if (question) {
            return "You want to know " + reflected + "? Tell me what you think first.";
        }
        return "Why do you say " + reflected + "?";
    }
}
