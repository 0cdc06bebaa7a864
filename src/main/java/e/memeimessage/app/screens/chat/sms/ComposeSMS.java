/*
 * Shows the SMS compose screen by running the standard activity setup and inflating its layout,
 * with no further behavior.
 */
package e.memeimessage.app.screens.chat.sms;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import e.memeimessage.app.R;

public class ComposeSMS extends AppCompatActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_sms);
    }
}
