package com.elmevik.anibearar.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.CommentRecyclerListAdapter;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.interfaces.CommentViewListener;
import com.elmevik.anibearar.interfaces.PageSwipeListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.CommentMessage;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.responses.ResponseComment;
import com.elmevik.anibearar.models.responses.ResponseComments;
import com.elmevik.anibearar.ui.widgets.edittext.CommentEditText;
import com.elmevik.anibearar.utils.CustomAlertDialog;
import com.elmevik.anibearar.utils.LoginHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The comment sheet of a post: the post's comments with their replies under them, and an input to
 * add a comment or, after tapping a comment, a reply to it. The signed-in user can delete their
 * own comments. Tapping a commenter's picture offers their channel or a report, which go to the
 * screen through its PageSwipeListener.
 *
 * The screen calls setInfo each time it opens the sheet for a post; the comments are loaded then.
 */
public class CommentView extends FrameLayout implements CommentViewListener {

    /**
     * Comments asked for per request. All pages are loaded, since replies are grouped under
     * comments that may come on another page.
     */
    private static final int PAGE_COUNT = 30;

    /**
     * Told when the input gets its first character and when it is empty again.
     */
    public interface TypingListener {
        void userStartedTyping();

        void userStoppedTyping();
    }

    private RecyclerView recyclerView;
    private CommentRecyclerListAdapter adapter;
    private CommentEditText commentEditText;
    private View sendButton;
    private View replyContainer;
    private TextView replyText;
    private TextView titleView;

    private TypingListener typingListener;
    private boolean typing = false;

    /**
     * The screen's own context, given by setInfo; login and dialogs need the activity.
     */
    private Context screenContext;
    private PageSwipeListener pageSwipeListener;
    private Post post;

    /**
     * The comment a reply goes under, or null for a new comment. A reply to a reply goes under
     * the same comment.
     */
    private String replyParentId;

    /**
     * Counts loads, so the pages of a load that a newer one replaced are dropped.
     */
    private int loadGeneration = 0;

    public CommentView(Context context) {
        super(context);
        init(context);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_comment, this);
        screenContext = context;

        recyclerView = findViewById(R.id.comment_recycler_view);
        commentEditText = findViewById(R.id.comment_edit_text);
        sendButton = findViewById(R.id.comment_send_button);
        replyContainer = findViewById(R.id.comment_reply_container);
        replyText = findViewById(R.id.comment_reply_text);

        adapter = new CommentRecyclerListAdapter(context, new ViewBuilder(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        sendButton.setOnClickListener(v -> sendComment());
        findViewById(R.id.comment_reply_cancel).setOnClickListener(v -> clearReply());

        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean nowTyping = s.length() > 0;
                if (nowTyping != typing) {
                    typing = nowTyping;
                    if (typingListener != null) {
                        if (typing) {
                            typingListener.userStartedTyping();
                        } else {
                            typingListener.userStoppedTyping();
                        }
                    }
                }
            }
        });
    }

    /**
     * The sheet's title, which shows the comment count.
     */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    /**
     * Shows the comments of the given post. Any reply target from an earlier post is dropped.
     */
    public void setInfo(Context context, PageSwipeListener pageSwipeListener, Post post) {
        this.screenContext = context;
        this.pageSwipeListener = pageSwipeListener;
        this.post = post;
        adapter.setPost(post);
        clearReply();
        loadComments();
    }

    public void setCommentCount(int commentCount) {
        if (titleView != null) {
            titleView.setText(screenContext.getString(R.string.comment_title_count, commentCount));
        }
    }

    private void loadComments() {
        final int generation = ++loadGeneration;
        loadPage(1, generation, new LinkedHashMap<>());
    }

    private void loadPage(final int page, final int generation, final Map<String, ResponseComment> loaded) {
        final Post loadingPost = post;
        new PostDAO(screenContext).getComments(page, PAGE_COUNT, loadingPost.getIdx(), new NetworkListener.RetroGenericResopnseListener<ResponseComments>() {
            @Override
            public void onResponse(ResponseComments data) {
                super.onResponse(data);
                if (generation != loadGeneration) {
                    return;
                }
                // Pages may overlap by one comment, so comments are kept by id.
                for (ResponseComment comment : data.getData()) {
                    loaded.put(comment.getCommentId(), comment);
                }
                if (data.getData().size() >= PAGE_COUNT && loaded.size() < data.getTotalCount()) {
                    loadPage(page + 1, generation, loaded);
                } else {
                    showComments(new ArrayList<>(loaded.values()));
                }
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                super.onErrorResponse(errorCode);
                // A post that was deleted, hidden or blocked meanwhile gets its dialog.
                onErrorResponse(screenContext, errorCode, loadingPost);
            }
        });
    }

    /**
     * Each comment is followed by its replies, both in the server's order. A reply whose comment
     * is missing is shown at the end.
     */
    private void showComments(List<ResponseComment> comments) {
        List<ResponseComment> orphans = new ArrayList<>();
        Map<String, List<ResponseComment>> replies = new LinkedHashMap<>();
        for (ResponseComment comment : comments) {
            if (!TextUtils.isEmpty(comment.getParentId())) {
                List<ResponseComment> list = replies.get(comment.getParentId());
                if (list == null) {
                    list = new ArrayList<>();
                    replies.put(comment.getParentId(), list);
                }
                list.add(comment);
            }
        }

        adapter.clearMessages();
        for (ResponseComment comment : comments) {
            if (!TextUtils.isEmpty(comment.getParentId())) {
                continue;
            }
            adapter.addComment(new CommentMessage(comment, CommentMessage.CommentType.PARENT));
            List<ResponseComment> children = replies.remove(comment.getCommentId());
            if (children != null) {
                for (ResponseComment child : children) {
                    adapter.addComment(new CommentMessage(child, CommentMessage.CommentType.CHILD));
                }
            }
        }
        for (List<ResponseComment> list : replies.values()) {
            orphans.addAll(list);
        }
        for (ResponseComment orphan : orphans) {
            adapter.addComment(new CommentMessage(orphan, CommentMessage.CommentType.CHILD));
        }
    }

    /**
     * Comments need a signed-in user; otherwise the login prompt is shown.
     */
    private void sendComment() {
        if (post == null) {
            return;
        }
        if (!AccountManager.getInstance().isLoggedIn(screenContext)) {
            LoginHelper.show(screenContext, false);
            return;
        }
        String text = commentEditText.getText() == null ? "" : commentEditText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }

        final Post commentedPost = post;
        sendButton.setEnabled(false);
        new PostDAO(screenContext).addComment(commentedPost.getIdx(), replyParentId, text, new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String data) {
                super.onResponse(data);
                sendButton.setEnabled(true);
                commentEditText.setText("");
                clearReply();
                hideKeyboard();
                // The post's observers (the count under the video) follow the new count.
                commentedPost.setCommentCount(commentedPost.getCommentCount() + 1);
                if (commentedPost == post) {
                    setCommentCount(commentedPost.getCommentCount());
                    loadComments();
                }
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int errorCode) {
                super.onErrorResponse(errorCode);
                onErrorResponse(screenContext, errorCode, commentedPost);
                sendButton.setEnabled(true);
            }
        });
    }

    private void deleteComment(CommentMessage commentMessage) {
        final Post commentedPost = post;
        new PostDAO(screenContext).delComment(commentMessage.getCommentId(), new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String data) {
                super.onResponse(data);
                commentedPost.setCommentCount(Math.max(0, commentedPost.getCommentCount() - 1));
                if (commentedPost == post) {
                    if (commentMessage.getCommentId().equals(replyParentId)) {
                        clearReply();
                    }
                    setCommentCount(commentedPost.getCommentCount());
                    loadComments();
                }
            }
        }, new NetworkListener.RetroErrorListener());
    }

    private void clearReply() {
        replyParentId = null;
        replyContainer.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        commentEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
    }

    @Override
    public void commentUserInfo(String commenter) {
        if (pageSwipeListener != null) {
            pageSwipeListener.onCommentUserInfo(commenter);
        }
    }

    @Override
    public void commentUserReport(String commentIdx) {
        if (pageSwipeListener != null) {
            pageSwipeListener.onCommentReported(commentIdx);
        }
    }

    @Override
    public void commentDelete(CommentMessage commentMessage) {
        new CustomAlertDialog.Builder(screenContext)
                .setMessage(screenContext.getString(R.string.comment_delete_confirm))
                .setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.no)
                .setPositiveOnClickListener(v -> deleteComment(commentMessage))
                .setNegativeOnClickListener(v -> {
                })
                .show();
    }

    /**
     * Tapping a comment makes it the reply target; tapping the target again goes back to a new
     * comment. The adapter always passes false, so the flag does not decide this.
     */
    @Override
    public void commentSelect(CommentMessage commentMessage, boolean isSelected) {
        String parentId = commentMessage.getType() == CommentMessage.CommentType.PARENT
                ? commentMessage.getCommentId() : commentMessage.getParentId();
        if (parentId != null && parentId.equals(replyParentId)) {
            clearReply();
            return;
        }
        replyParentId = parentId;
        replyText.setText(screenContext.getString(R.string.comment_reply_to, commentMessage.getNickname()));
        replyContainer.setVisibility(View.VISIBLE);

        commentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEditText, 0);
    }
}
