// Stand-in for Google Sign-In of Google Play services (a sign-in service, not run here): the signed-in Google account.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    /**
     * Base64 of the token's claims, {"email": ...}, which the Firebase Auth stand-in reads.
     */
    public String getIdToken() {
        try {
            String claims = new JSONObject().put("email", email).toString();
            return Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
