// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database.DatabaseError):
// why a listener was cancelled. The in-memory tree never cancels one.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
