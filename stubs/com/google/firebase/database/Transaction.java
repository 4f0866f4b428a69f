// Stand-in for the Firebase Realtime Database class Transaction, written for this app.
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final Object value;

        private Result(Object value) {
            this.value = value;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData.value);
    }
}
