// Stand-in for Firebase Dynamic Links' ShortDynamicLink (com.google.firebase.dynamiclinks).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * A built short link and the link of its preview page.
 */
public interface ShortDynamicLink {

    Uri getShortLink();

    Uri getPreviewLink();
}
