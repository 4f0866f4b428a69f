// Stand-in for the Firebase Realtime Database class DatabaseReference, written for this app.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(childPath);
    }

    /**
     * The returned task is already complete here, while the real setValue task completes only
     * after the server accepts the write.
     */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.update(path, Collections.singletonMap("", value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        FirebaseDatabase.update(path, update);
        return Tasks.forResult(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    public void runTransaction(Transaction.Handler handler) {
        FirebaseDatabase.transact(path, handler);
    }
}
