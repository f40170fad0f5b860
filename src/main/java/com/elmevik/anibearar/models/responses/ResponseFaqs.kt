/*
 * Holds the FAQ list, which stays null until set and can be assigned only inside this class.
 */
package com.elmevik.anibearar.models.responses

import java.util.ArrayList

class ResponseFaqs {
    var faq: ArrayList<ResponseFaq>? = null
        private set

}
