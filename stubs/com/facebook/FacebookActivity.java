// Stand-in for the Facebook login page (a sign-in service, not served here): asks for the account's email and
// returns an access token whose claims ({"email": ...}, Base64) the Firebase Auth stand-in reads.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Log in to Facebook");
        EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button logIn = new Button(this);
        logIn.setText("Log in");
        logIn.setOnClickListener(view -> {
            String address = email.getText().toString().trim();
            if (Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, token(address)));
                finish();
            } else {
                email.setError("Enter an email address");
            }
        });
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(title);
        page.addView(email);
        page.addView(logIn);
        setContentView(page);
    }

    private static String token(String email) {
        try {
            String claims = new JSONObject().put("email", email).toString();
            return Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
