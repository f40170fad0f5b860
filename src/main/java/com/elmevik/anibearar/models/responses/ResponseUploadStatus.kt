package com.elmevik.anibearar.models.responses

/**
 * Status of one Vimeo stage, e.g. "complete", "in_progress" or "error".
 */
class ResponseUploadStatus(val status: String)
