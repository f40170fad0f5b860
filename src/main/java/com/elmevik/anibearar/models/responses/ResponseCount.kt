/*
 * Open base class whose count starts null and can be set only inside this class.
 */
package com.elmevik.anibearar.models.responses

open class ResponseCount {
    var count: Int? = null
        private set
}
