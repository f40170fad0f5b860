/*
 * Represents either a threaded user comment or a chat message, depending on which constructor
 * builds it. The ResponseComment constructor fills the comment fields and leaves message,
 * timestamp and sender unset. The chat constructors fill only those three and leave the comment
 * fields null, false or 0. Replies are attached as child CommentMessages through addChildMessage,
 * and time values are formatted when read, not when the object is built.
 */
package com.elmevik.anibearar.models;

import android.content.Context;
import android.text.format.DateFormat;

import com.elmevik.anibearar.models.responses.ResponseComment;
import com.elmevik.anibearar.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommentMessage {

    public enum CommentType {PARENT, CHILD};

    /* UserComment */
    private String userId;
    private String comment;
    private String regDate;
    private String nickname;
    private String parentId;
    private String commentId;
    private int childCount;
    private boolean isPhoto;
    private boolean isDeleted;
    private boolean isWithdraw;

    /* ChatMessage */
    private String message;
    private long timestamp;
    private CommentType type;
    private String sender;

    /**
     * Starts empty; addChildMessage appends replies in call order, with no check for duplicate
     * comment ids.
     */
    private List<CommentMessage> childMessages = new ArrayList<CommentMessage>();

    public CommentMessage(ResponseComment responseComment, CommentType commentType) {
        this.type = commentType;
        this.userId = responseComment.getUserId();
        this.comment = responseComment.getComment();
        this.regDate = responseComment.getRegDate();
        this.nickname = responseComment.getNickname();
        this.parentId = responseComment.getParentId();
        this.commentId = responseComment.getCommentId();
        this.childCount = responseComment.getChildCount();
        this.isPhoto = responseComment.isPhoto();
        this.isDeleted = responseComment.isDeletedComment();
        this.isWithdraw = responseComment.isWithdrawComment();

    }

    public CommentMessage(String message, long timestamp, CommentType type) {
        this.message = message;
        this.timestamp = timestamp;
        this.type = type;
    }

    /**
     * Counts the replies held in this object, which can differ from getChildCount, the total
     * copied from the server response.
     */
    public int getChildMessageCount() {
        return childMessages.size();
    }
    /**
     * Returns the list itself, so any change a caller makes to it alters this message's replies.
     */
    public List<CommentMessage> getChildMessages() { return childMessages; }

    public void addChildMessage(ResponseComment commentResponse, CommentType commentType) {
        childMessages.add(new CommentMessage(commentResponse, commentType));
    }

    public String getUserId() {
        return userId;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Converts the stored regDate through TimeHelper on each call; the raw string is not exposed.
     */
    public String getRegDate(Context context) {
        return TimeHelper.convertToTimeString(context, regDate);
    }

    public String getNickname() {
        return nickname;
    }

    public String getParentId() {
        return parentId;
    }

    public String getCommentId() {
        return commentId;
    }

    public int getChildCount() {
        return childCount;
    }

    public boolean isPhoto() {
        return isPhoto;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isWithdraw() {
        return isWithdraw;
    }

    /**
     * Runs the three-argument chat constructor first, so sender is the only extra field set.
     */
    public CommentMessage(String message, long timestamp, CommentType type, String sender) {
        this(message, timestamp, type);
        this.sender = sender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public CommentType getType() {
        return this.type;
    }

    public void setType(CommentType type) {
        this.type = type;
    }

    /**
     * Picks the pattern by age. A timestamp less than one day old, such as three hours ago, shows
     * only the 12-hour time with AM or PM, while one a day or more old adds the day and
     * abbreviated month in front. A timestamp in the future gives a negative difference and so
     * also gets the short form.
     */
    public String getFormattedTime() {
        long oneDayInMillis = TimeUnit.DAYS.toMillis(1); // 24 * 60 * 60 * 1000;

        long timeDifference = System.currentTimeMillis() - this.timestamp;

        return timeDifference < oneDayInMillis ? DateFormat.format("hh:mm a", this.timestamp).toString() : DateFormat.format("dd MMM - hh:mm a", this.timestamp).toString();
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
