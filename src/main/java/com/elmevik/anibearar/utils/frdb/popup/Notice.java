/*
 * Notice title and file name, filled from Firebase data with unknown keys ignored.
 */
package com.elmevik.anibearar.utils.frdb.popup;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Notice {
    public String title;
    public String filename;

    public Notice() {
    }
}
