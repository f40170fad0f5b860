// Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase.database).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

/**
 * A location in the database tree. Reading it without a query gives the whole node.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /**
     * The location at a relative path below this one ("a" or "a/b").
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.splitPath(pathString));
        return new DatabaseReference(database, childPath);
    }
}
