/*
 * Holds a url together with its contentType and expires values, all kept as plain strings.
 */
package com.elmevik.anibearar.models.responses

class ResponseProfileImageUrl(val expires: String, val contentType: String, val url: String) {
}
