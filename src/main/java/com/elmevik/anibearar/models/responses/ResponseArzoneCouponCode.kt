package com.elmevik.anibearar.models.responses

import com.elmevik.anibearar.models.Metadata
import com.elmevik.anibearar.models.Thumbnails
import java.util.Date

// 아레존 쿠폰 응답
data class ResponseArzoneCouponCode(
    val seq : Long,
    val postId: String,
    val content: String,
    val videoUrl: String,
    val vimeoId: String,
    val videoSize: String,
    val regDate: Date,
    val view: Int,
    val privacy: Int,
    val likes: Int,
    val follower: Int,
    val nickname: String,
    val userId: String,
    val photo: Int,
    val subscribed: Int,
    val myLinke: Int,
    val myFavorite: Int,
    val thumbnails: Thumbnails,
    val comments: Int,
    val metadata: Metadata
)
