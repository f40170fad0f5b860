/*
 * The services list is nullable but defaults to an empty list when the argument is left out.
 */
package com.elmevik.anibearar.models.responses

import java.util.ArrayList

class ResponseSocialServices(val services: ArrayList<String>? = arrayListOf()) {
}
