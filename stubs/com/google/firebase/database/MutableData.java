// Stand-in for the Firebase Realtime Database class MutableData, written for this app.
package com.google.firebase.database;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return DataSnapshot.convert(FirebaseDatabase.copy(value), valueType);
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.normalize(value);
    }
}
