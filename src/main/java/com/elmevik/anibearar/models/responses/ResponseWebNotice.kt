/*
 * Holds one web notice with its text, language and flags.
 */
package com.elmevik.anibearar.models.responses

data class ResponseWebNotice (
    val isDeleted : Boolean,
    val regDate : String,
    val notify : Int,
    val lang : String,//응답언어
    val title : String,
    val body : String,
    val noticeId : String,
    val seq : Int
){
    /**
     * Only a notify value of exactly 1 counts as important, so 0 or 2 give false.
     */
    fun Important() : Boolean {
        return notify == 1
    }
}
