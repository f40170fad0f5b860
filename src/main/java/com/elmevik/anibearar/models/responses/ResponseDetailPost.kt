/*
 * Data class that wraps one ResponsePost, so equality compares that post by reference.
 */
package com.elmevik.anibearar.models.responses

data class ResponseDetailPost(val post: ResponsePost)
