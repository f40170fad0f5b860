/*
 * Describes one video file by quality, type, width, height, size, links, md5 and creation time.
 */
package com.elmevik.anibearar.models.responses

class VimeoVideoInfo (
    val quality : String,
    val type : String,
    val width : Int,
    val height : Int,
    val link : String,
    val created_time : String,
    val size : Int,
    val md5 : String,
    val link_secure : String
)
