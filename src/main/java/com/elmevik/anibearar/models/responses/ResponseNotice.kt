/*
 * One notification entry. noticeIsRead turns the Int isRead into a Boolean.
 */
package com.elmevik.anibearar.models.responses

class ResponseNotice(val notificationKey: Long, val postId: String, val isRead: Int, val pushType: String, val regDate: String, val nickname: String, val targetUserIdx: String, val userIdx: String) {

    /**
     * Only 1 counts as read. A value of 0 or 2 gives false.
     */
    fun noticeIsRead(): Boolean {
        if (this.isRead == 1) {
            return true
        }
        return false
    }

}
