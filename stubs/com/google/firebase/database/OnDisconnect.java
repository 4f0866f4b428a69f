// Stand-in for the Firebase Realtime Database class OnDisconnect, written for this app.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    OnDisconnect() {
    }

    public Task<Void> removeValue() {
        return Tasks.forResult(null);
    }
}
