/*
 * isImageSet is computed on each read and is true only when photo is exactly 1.
 */
package com.elmevik.anibearar.models.responses

data class ResponseDate(val targetId: String
                        , val nickname: String
                        , val photo: Int
                        , val regDate: String) {
    val isImageSet : Boolean
        get() = this.photo == 1
}
