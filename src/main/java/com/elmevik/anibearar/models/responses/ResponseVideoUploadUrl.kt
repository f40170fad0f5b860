/*
 * Groups an upload URL with its video id, content type and expiry.
 */
package com.elmevik.anibearar.models.responses

class ResponseVideoUploadUrl (
    val expires : String,
    val videoId : String,
    val contentType : String,
    val url : String
)
