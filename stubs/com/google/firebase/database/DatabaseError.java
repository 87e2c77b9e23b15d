// Part of the in-memory replacement for the Firebase Realtime Database client (see
// FirebaseDatabase): the in-memory tree never fails, so no error is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private String message;

    public String getMessage() {
        return message;
    }
}
