// Stand-in for Firebase Authentication's provider sign-in page (not served): asks for the account's email address.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GenericIdpActivity extends Activity {
    static final String EXTRA_PROVIDER_ID = "providerId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Sign in with " + getIntent().getStringExtra(EXTRA_PROVIDER_ID));
        EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(view -> {
            String address = email.getText().toString().trim();
            if (Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                FirebaseAuth.getInstance().finishProviderSignIn(address);
                finish();
            } else {
                email.setError("Enter an email address");
            }
        });
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(title);
        page.addView(email);
        page.addView(signIn);
        setContentView(page);
    }

    @Override
    public void onBackPressed() {
        FirebaseAuth.getInstance().finishProviderSignIn(null);
        super.onBackPressed();
    }
}
