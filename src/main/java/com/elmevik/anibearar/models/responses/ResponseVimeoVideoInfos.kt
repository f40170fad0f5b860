/*
 * Wraps a list of VimeoVideoInfo entries held under files.
 */
package com.elmevik.anibearar.models.responses

class ResponseVimeoVideoInfos (
    val files : List<VimeoVideoInfo>
)
