// Stand-in for the Firebase Realtime Database class ValueEventListener, written for this app.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
