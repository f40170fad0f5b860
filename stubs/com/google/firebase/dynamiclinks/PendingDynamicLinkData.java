// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (com.google.firebase.dynamiclinks).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * The dynamic link an app was opened with: the deep link it carries.
 */
public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
