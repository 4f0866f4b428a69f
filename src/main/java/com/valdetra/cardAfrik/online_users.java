/*
 * Shows a live list built from every child of the presence node and provides userButton, the
 * factory that search and pendingRequests also use for their rows. The listener attached in
 * onCreate is never removed here, so each change to any record clears the column and rebuilds it
 * from the whole snapshot. Each button, when tapped, starts userProfile with the user's name, id
 * and image as the extras xtraUsername, xtraId and xtraImg.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/** The users online now: the presence records MainActivity writes, one button each, opening that user's profile. */
public class online_users extends AppCompatActivity {
    /**
     * Column holding one button per presence record; it is emptied and refilled on every update.
     */
    LinearLayout usersLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_users);
        getSupportActionBar().setTitle("ONLINE USERS");
        usersLinear = (LinearLayout) findViewById(R.id.onlineUsersLinearId);

        // addValueEventListener answers once with the current data and again after every change,
        // so users appear and disappear without a manual refresh.
        FirebaseDatabase.getInstance().getReference("presence").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first stops each update from appending a second copy of every user
                // already shown.
                usersLinear.removeAllViews();
                for (DataSnapshot user : dataSnapshot.getChildren()) {
                    final String userId = user.getKey();
                    // A missing child reads as null; the cast lets null through, and the
                    // concatenation below then shows the text "null".
                    final String name = (String) user.child("name").getValue();
                    final String image = (String) user.child("image").getValue();
                    // For example, name "ada", sex "F" and coins 1000 give the label "ada (F)"
                    // over "1000 coins".
                    String text = name + " (" + user.child("sex").getValue() + ")\n" + user.child("coins").getValue() + " coins";
                    usersLinear.addView(userButton(online_users.this, text, name, userId, image), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            // A cancelled or denied read is ignored, leaving the last list on screen.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    // a button naming a user that opens the user's profile; search and pendingRequests list users with it too
    static Button userButton(final Activity activity, String text, final String name, final String userId, final String image) {
        Button myButton = new Button(activity);
        myButton.setTextColor(Color.parseColor("#404040"));
        myButton.setBackgroundResource(R.drawable.onlineusersview);
        myButton.setText(text);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userProfile is opened with these three extra keys; any screen reading them must
                // use the same names, for every list built with this factory.
                Intent intent = new Intent(activity, userProfile.class);
                intent.putExtra("xtraUsername", name);
                intent.putExtra("xtraId", userId);
                intent.putExtra("xtraImg", image);
                activity.startActivity(intent);
            }
        });
        return myButton;
    }
}
