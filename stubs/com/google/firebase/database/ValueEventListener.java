// Stand-in for Firebase Realtime Database's ValueEventListener (com.google.firebase.database).
package com.google.firebase.database;

/**
 * Receives the data at a location or query, on the main thread.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
