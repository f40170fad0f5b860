package com.elmevik.anibearar.interfaces;

import com.elmevik.anibearar.models.Post;

public interface PageSwipeListener {
    void onComment(Post post); //댓글쓰기 버튼을 클릭
    void onChangeUserPost(Post post);
    void onClickToolbarMenu(int itemId); //툴바의 메뉴를 클릭
    void onSwipePageSelected(int page); //수직쓰와이프후가 선택됨
    void onSwipeBack(); //우측에서 좌측으로 스와이프후
    /**
     * The report and profile callbacks take comment and commenter ids as Strings.
     */
    void onCommentReported(String commentIdx);
    void onCommentUserInfo(String commenterIdx);
}
