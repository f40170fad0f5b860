/*
 * Holds one post record and its Thumbnails, and exposes five Int fields as Boolean checks by
 * comparing each with the companion constant 1.
 */
package com.elmevik.anibearar.models.responses

import com.elmevik.anibearar.models.Thumbnails

class ResponsePost(val postId: String
                   , val userId: String
                   , val vimeoId: String
                   , val nickname: String
                   , val photo: Int
                   , val profileUrl: String
                   , val doc: String
                   , val content: String
                   , val videoSize: String
                   , val privacy: Int
                   , val likes: Int
                   , val likeCount: Int
                   , val viewCount: Int
                   , val videoUrl: String
                   , val regDate: String
                   , val subscribed: Int
                   , val myLike: Int
                   , val myFavorite: Int
                   , val thumbnails: Thumbnails
                   , val comments: Int
   ) {

    /**
     * True only when privacy is exactly 1. A privacy of 0 or 2 gives false, and the four checks
     * below use the same exact match.
     */
    fun isPostPublic(): Boolean {
        return this.privacy == isTrue
    }

    fun isPhoto(): Boolean {
        return this.photo == isTrue
    }

    fun isMyFavorite(): Boolean {
        return this.myFavorite == isTrue
    }

    fun isMyLike(): Boolean {
        return this.myLike == isTrue
    }

    fun isFollowing(): Boolean {
        return this.subscribed == isTrue
    }

    /**
     * isTrue() gives other code the private value 1, so comparisons made elsewhere use the same
     * number that these checks use.
     */
    companion object {
        private val isTrue = 1
        fun isTrue(): Int {
            return isTrue
        }
    }
}
