// Stand-in for Firebase Authentication's FirebaseUser, written for this app.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Sends nothing here, while the real method has a verification email sent.
     */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }
}
