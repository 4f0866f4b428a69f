/*
 * searchClicked trims the typed text, lower-cases it, and runs one range query on Users ordered by
 * Name. It replaces the previous results with one button per match. An empty field only shows a
 * prompt and sends no query. Each row is labelled with the name and Sex, and it opens the profile
 * through online_users.userButton.
 */
package com.valdetra.cardAfrik;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/** Finds the users whose name starts with the text given (names are stored lower-cased), each opening that profile. */
public class search extends AppCompatActivity {
    EditText searchEdit;
    LinearLayout resultLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setTitle("SEARCH");
        searchEdit = (EditText) findViewById(R.id.searchEditTextId);
        resultLinear = (LinearLayout) findViewById(R.id.searchResultLinearId);
    }

    public void searchClicked(View v) {
        // For example, "  Ada " becomes "ada", so it matches the stored lower-case names.
        String name = searchEdit.getText().toString().trim().toLowerCase();
        if (name.isEmpty()) {
            Toast.makeText(this, "Enter a username", Toast.LENGTH_SHORT).show();
            return;
        }
        // "\uf8ff" sorts after every other character, so this is every Name starting with the text
        FirebaseDatabase.getInstance().getReference("Users").orderByChild("Name").startAt(name).endAt(name + "\uf8ff")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                resultLinear.removeAllViews();
                // With no match, the old results are still cleared above, the toast shows, and the
                // loop below adds nothing.
                if (!dataSnapshot.exists()) {
                    Toast.makeText(search.this, "No user found", Toast.LENGTH_SHORT).show();
                }
                for (DataSnapshot user : dataSnapshot.getChildren()) {
                    final String userId = user.getKey();
                    // A record without Name gives null here, and the label then reads "null (…)".
                    final String userName = (String) user.child("Name").getValue();
                    final String image = (String) user.child("image").getValue();
                    // The label is the name and sex, for example "ada_1 (F)"; no coin count is
                    // shown, unlike the online list.
                    resultLinear.addView(online_users.userButton(search.this, userName + " (" + user.child("Sex").getValue() + ")", userName, userId, image), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
