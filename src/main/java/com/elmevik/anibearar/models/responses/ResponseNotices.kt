/*
 * Extends ResponseCount with a nullable last key and a nullable result list, both of which can be
 * set only here.
 */
package com.elmevik.anibearar.models.responses

import java.util.ArrayList

class ResponseNotices : ResponseCount() {
    var last: Long? = null
        private set
    var result: ArrayList<ResponseNotice>? = null
        private set

}
