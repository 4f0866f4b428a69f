package com.valdetra.cardAfrik;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The online hub: the navigation bar and the lists of chats, rooms and news. A user who is not
 * signed in goes to LogIn. A push's "focusOn" opens what it names: "received" the pending requests, "inplay" the
 * games in play, "message" the chat list.
 */
public class online extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, LogIn.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_online);
        getSupportActionBar().setTitle("ONLINE");

        if ("first".equalsIgnoreCase(getIntent().getStringExtra("xtraFromPage"))) {
            Toast.makeText(this, "Welcome, " + getSharedPreferences("myPref", MODE_PRIVATE).getString("prefUsername", "") + "!", Toast.LENGTH_LONG).show();
        }
        String focusOn = getIntent().getStringExtra("focusOn");
        if ("received".equals(focusOn)) {
            startActivity(new Intent(this, pendingRequests.class));
        } else if ("inplay".equals(focusOn)) {
            startActivity(new Intent(this, gamesInPlay.class));
        }
    }
}
