/*
 * Keys lists of upload notifications by string; the map starts empty but may be nulled.
 */
package com.elmevik.anibearar.models

import java.util.HashMap

class GsonUploadNotifications (
    var uploadNotificationsHashMap : HashMap<String, List<GsonUploadNotification>>? = HashMap()
)
