// Stand-in for the Google account sign-in page of Google Play services (not run here): asks for the account's email.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInHubActivity extends Activity {
    static final String EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(view -> {
            String address = email.getText().toString().trim();
            if (Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, address));
                finish();
            } else {
                email.setError("Enter an email address");
            }
        });
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(title);
        page.addView(email);
        page.addView(next);
        setContentView(page);
    }
}
