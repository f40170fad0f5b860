/*
 * Declares comment action callbacks; the user info and report calls take plain strings, while
 * delete and select take the whole CommentMessage.
 */
package com.elmevik.anibearar.interfaces;

import com.elmevik.anibearar.models.CommentMessage;

public interface CommentViewListener {
    void commentUserInfo(String commenter);

    void commentUserReport(String commentIdx);

    void commentDelete(CommentMessage commentMessage);

    void commentSelect(CommentMessage commentMessage, boolean isSelected);

}
