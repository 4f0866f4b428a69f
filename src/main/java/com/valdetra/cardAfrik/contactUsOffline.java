/*
 * Hands a typed message to a mail app. Empty or blank input is refused with a toast. Otherwise an
 * ACTION_SENDTO intent with a bare "mailto:" address, a fixed subject and the message as its body
 * is offered through a chooser, and the screen closes.
 */
package com.valdetra.cardAfrik;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Contact us, also after Report error: the typed message is handed to a mail app, so it works
 * without the online account.
 */
public class contactUsOffline extends AppCompatActivity {
    EditText messageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        messageEditText = (EditText) findViewById(R.id.contactMessageId);
    }

    public void sendMessage(View v) {
        String message = messageEditText.getText().toString().trim();
        if (message.isEmpty()) {
            Toast.makeText(this, "Please type your message", Toast.LENGTH_SHORT).show();
            return;
        }
        // A "mailto:" with no recipient limits the choice to apps that handle mail and leaves the
        // address for the user to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "cardAfrik");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, "Send with"));
        finish();
    }
}
