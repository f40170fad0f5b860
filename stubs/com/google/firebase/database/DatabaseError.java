// Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase.database).
package com.google.firebase.database;

/**
 * Why a read was cancelled. The local tree never refuses a read, so none is ever made.
 */
public class DatabaseError {

    private DatabaseError() {
    }
}
