package com.elmevik.anibearar.models.responses

/**
 * subscribed, photo and hasPassword are Int flags; the helpers below treat only exactly 1 as true,
 * so 0, 2 or any other value reads false.
 */
class ResponseUser (
    val subscribed : Int,           // 구독 여부 (1 이면 구독중)
    val registered_time : String,   // 가입 날짜
    val money : Int,
    val subscriber_count : Int,     // 구독하는 사람 수
    val subscribee_count : Int,     // 구독 수
    val nickname : String,          // 닉네임
    val ribbon : Int,
    val photo : Int,
    val user_idx : String,          // 유저 uid
    val post_count : Int,           // 등록 게시물 수
    val email : String,             // 이메일
    val status : String,            // 인사말
    val level : Int,                // 레벨
    val hasPassword : Int,
    val profileUrl: String,
){
    /**
     * isTrue() hands the same value 1 to code outside this class.
     */
    companion object{
        private val isTrue = 1

        fun isTrue() : Int {
            return isTrue
        }
    }
    fun isPhoto() : Boolean {
        return photo == isTrue
    }
    // 구독중인지 확인
    fun isFollowing() : Boolean {
        return subscribed == isTrue
    }
    fun hasPassword() : Boolean {
        return hasPassword == isTrue
    }
}
