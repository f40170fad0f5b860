package com.elmevik.anibearar.interfaces;

import com.elmevik.anibearar.models.Post;

/**
 * Host-side callbacks for swipes, comment editing and user changes inside a page container.
 */
public interface PageContainerListener {
    void onComment(Post post); //댓글 수정페이지
    void onSwipeUserProfile(); //왼쪽에서 오른쪽스와이프(프로필(유저채널)보기)
    void onSwipeBack(); //오른쪽에서 왼쪽으로 스와이프 (돌아가기)
    void changeUserIdx(String userIdx); //userIdx 바꾸기
    void notifyFragmentChanged(); //변경됬음을 통지
}
