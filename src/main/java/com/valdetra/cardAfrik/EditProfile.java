/*
 * Shows the signed-in user's About text for editing and, on save, writes it to that user's About
 * node in the realtime database and closes the screen.
 */
package com.valdetra.cardAfrik;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.FirebaseDatabase;

/** Edits the signed-in user's About (extra "note": the present one) in Users/<id>. */
public class EditProfile extends AppCompatActivity {
    EditText aboutEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        getSupportActionBar().setTitle("Edit profile");
        aboutEdit = (EditText) findViewById(R.id.editAboutId);
        // The field starts from the "note" extra; if that extra is missing, the field is set to
        // null and so shows empty.
        aboutEdit.setText(getIntent().getStringExtra("note"));
    }

    public void saveClicked(View v) {
        String prefUserId = getSharedPreferences("myPref", MODE_PRIVATE).getString("prefUserId", null);
        // The user id comes from the "prefUserId" preference, not from the auth session. The write
        // is not awaited, so the toast and finish happen before it completes.
        FirebaseDatabase.getInstance().getReference("Users/" + prefUserId + "/About").setValue(aboutEdit.getText().toString());
        Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
        finish();
    }
}
