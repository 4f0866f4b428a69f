/*
 * Sends a password-reset email through Firebase Auth to the trimmed address typed in and reports
 * the outcome in a toast; empty input is refused before any request is made.
 */
package com.valdetra.cardAfrik;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

/** Asks Firebase Auth to mail a password-reset link to the email given, and says whether it went. */
public class forgotPassword extends AppCompatActivity {
    EditText edtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        getSupportActionBar().setTitle("Forgot password");
        edtEmail = (EditText) findViewById(R.id.forgotEmailId);
    }

    public void sendClicked(View v) {
        String email = edtEmail.getText().toString().trim();
        if (email.isEmpty()) {
            Toast.makeText(this, "Enter your email", Toast.LENGTH_SHORT).show();
            return;
        }
        // Passing this activity ties the listener to its lifecycle, so it is removed if the screen
        // stops before the reply arrives.
        FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(forgotPassword.this, "A password reset mail was sent to " + email, Toast.LENGTH_LONG).show();
                } else {
                    // On failure the toast shows the message of the exception that Firebase Auth
                    // returns for the task.
                    Toast.makeText(forgotPassword.this, "Not sent: " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
