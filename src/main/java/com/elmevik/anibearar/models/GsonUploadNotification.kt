/*
 * Mutable record of one upload's post, video, URL and request-index state; every field is nullable
 * with a default.
 */
package com.elmevik.anibearar.models

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor.
 */
class GsonUploadNotification (
    var rowIdx : Long? = 0,
    var postIdx: String? = "",
    var videoId : String? = "",
    var postContent : String? = "",
    var postPublic : Boolean? = true,
    var uploadState: Int? = 0,
    var thumbnailPath: String? = "",
    var videoUrl : String? = "",
    var vimeoUploadUrl : String? = "",
    var networkRequestIndex : Int? = 0,
    var networkRequestCallbackIndex: Int? = 0
)
