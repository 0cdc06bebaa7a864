/*
 * Checks only that a backup string parses as JSON with Gson and turns a syntax error into an
 * Exception. The structure of the JSON is not checked.
 */
package e.memeimessage.app.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class MemeiFileValidate {
    public static void validateBackUpJSON(String json) throws Exception{
        Gson gson = new Gson();
        try {
            Object json_test = gson.fromJson(json, Object.class);
        } catch (JsonSyntaxException e) {
            throw new Exception("Invalid backup file");
        }
    }
}
