// Stand-in for the Firebase Realtime Database class DatabaseException, written for this app.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
