// Stand-in for the Firebase Realtime Database class DatabaseError, written for this app.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    static DatabaseError fromException(Throwable e) {
        return new DatabaseError("User code called from the Firebase Database runloop threw an exception:\n" + e);
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
