/*
 * Describes a stored video by three paths and a timestamp; idx goes to AbstractIdxModel.
 */
package com.elmevik.anibearar.models

class MyVideo(
    idx : String,
    var thumbnailPath : String,
    var videoPath: String,
    var videoMetadataPath : String,
    var lastModified: Long
    ): AbstractIdxModel(idx)
