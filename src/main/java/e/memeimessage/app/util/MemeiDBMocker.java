/*
 * Builds a list of sample contacts from a JSON array stored as a raw resource, optionally keeping
 * only one character type. Each entry's image goes through
 * ConversationUtils.base64ToExternalImagePath. A read failure gives an empty list.
 */
package e.memeimessage.app.util;

import android.content.res.Resources;

import e.memeimessage.app.MemeiApplication;
import e.memeimessage.app.R;
import e.memeimessage.app.constants.Conversation;
import e.memeimessage.app.model.MemeiContact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemeiDBMocker {
    public ArrayList<MemeiContact> loadContactsJSONFromAsset(int characterType) {
        ArrayList<MemeiContact> contacts = new ArrayList<>();
        String json = null;

        try {
            Resources resources = MemeiApplication.getInstance().getResources();
            Integer resourceId = R.raw.fake_users;

            // The whole resource is read into one buffer sized by available() and decoded as
            // UTF-8. An IOException is printed and leaves json null, which skips parsing.
            InputStream is = resources.openRawResource(resourceId);
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (json != null) {
            try {
                JSONArray jsonArray = new JSONArray(json);

                // Every element must have name, image, bio and type. A JSONException on any of
                // them ends the loop, so only the contacts added before it are returned.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject target = jsonArray.getJSONObject(i);
                    String name = target.getString("name");
                    String avatarPath = target.getString("image");
                    String bio = target.getString("bio");
                    Integer type = target.getInt("type");

                    // If conversion throws, the raw image value from the JSON is kept as the
                    // avatar path.
                    try {
                        avatarPath = ConversationUtils.base64ToExternalImagePath(avatarPath);
                    } catch (Exception ignore) {
                    }
                    MemeiContact contact = new MemeiContact(name);
                    contact.setImage(avatarPath);
                    contact.setBio(bio);
                    contact.setCharacterType(type);

                    // A value of -1 keeps every entry. The AI and general type constants keep only
                    // entries of that same type, and any other value keeps none.
                    if (characterType == -1) {
                        contacts.add(contact);
                    } else {
                        if (characterType == Conversation.CHARACTER_TYPE_AI && type == Conversation.CHARACTER_TYPE_AI) {
                            contacts.add(contact);
                        } else if (characterType == Conversation.CHARACTER_TYPE_GENERAL && type == Conversation.CHARACTER_TYPE_GENERAL) {
                            contacts.add(contact);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contacts;
    }
}
