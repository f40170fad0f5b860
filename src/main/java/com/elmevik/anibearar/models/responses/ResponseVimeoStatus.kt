/*
 * Pairs two ResponseUploadStatus values, one for upload and one for transcode.
 */
package com.elmevik.anibearar.models.responses

class ResponseVimeoStatus (
    val upload : ResponseUploadStatus,
    val transcode : ResponseUploadStatus
)
