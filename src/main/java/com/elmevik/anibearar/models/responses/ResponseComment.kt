/*
 * Holds one comment record as immutable fields and turns its three Int flags into Booleans by
 * comparing each with the companion constant 1.
 */
package com.elmevik.anibearar.models.responses

class ResponseComment(val commentId: String
                      , val userId: String
                      , val nickname: String
                      , val photo: Int
                      , val comment: String
                      , val isWithdraw: Int
                      , val isDeleted: Int
                      , val parentId: String
                      , val regDate: String
                      , val childCount: Int) {
    /**
     * True only when photo is exactly 1. A value of 0, 2 or any other number gives false, and the
     * other two checks match the same way.
     */
    fun isPhoto(): Boolean {
        return this.photo == isTrue
    }

    fun isWithdrawComment(): Boolean {
        return this.isWithdraw == isTrue
    }

    fun isDeletedComment(): Boolean {
        return this.isDeleted == isTrue
    }

    companion object {
        private val isTrue = 1
        fun isTrue(): Int {
            return isTrue
        }
    }
}
