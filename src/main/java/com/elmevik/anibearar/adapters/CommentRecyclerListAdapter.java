/*
 * Shows a post's comments in a RecyclerView, choosing a parent or child row view from each
 * comment's type and wiring each row's buttons to a CommentViewListener. Comments are only
 * appended through addComment or emptied through clearMessages, and each of these redraws the
 * whole list. setPost must be called before rows are bound, because binding passes the post to the
 * holder and compares the post author's id with each comment's writer. The click handlers read the
 * row position back from a view tag and check it against the list size, since the list may have
 * shrunk after the row was bound.
 */
package com.elmevik.anibearar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.adapters.viewholders.CommentViewHolder;
import com.elmevik.anibearar.interfaces.CommentViewListener;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.CommentMessage;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.UserInfoBottomSheetDialog;
import com.elmevik.anibearar.views.MessageView;
import com.elmevik.anibearar.views.ViewBuilderInterface;

import java.util.ArrayList;

public class CommentRecyclerListAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    private Context context;
    /**
     * Comments in display order; getItemCount, getItemViewType and every click handler index into
     * this list.
     */
    private ArrayList<CommentMessage> commentMessages;
    private LayoutInflater inflater;
    /**
     * Post the comments belong to; it stays null until setPost is called, and binding a comment
     * that is neither deleted nor withdrawn reads its author.
     */
    private Post post;

    private ViewBuilderInterface viewBuilder;
    private CommentViewListener commentViewListener;

    public CommentRecyclerListAdapter(Context context, ViewBuilderInterface viewBuilder, CommentViewListener commentViewListener){
        this.context = context;
        this.commentMessages = new ArrayList<>();
        this.viewBuilder = viewBuilder;
        this.commentViewListener= commentViewListener;
        inflater = LayoutInflater.from(context);
    }

    public void setPost(Post post){
        this.post = post;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal serves as the view type, so onCreateViewHolder can map it back by
        // comparing it with PARENT's ordinal.
        return commentMessages.get(position).getType().ordinal();
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than PARENT gets a child view.
        MessageView messageView = (viewType == CommentMessage.CommentType.PARENT.ordinal()) ? viewBuilder.buildParentView(context) : viewBuilder.buildChildView(context);
        return new CommentViewHolder(context, commentViewListener, messageView);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, final int position) {
        holder.bindData(post, inflater, commentMessages.get(position));

        if(holder.getMessageView() != null){
            if(holder.getMessageView().getDelete() != null){
                // The handler reads the position back from this tag and checks it against the list
                // size, so a click after clearMessages does nothing instead of indexing past the
                // end.
                holder.getMessageView().getDelete().setTag(position);
                holder.getMessageView().getDelete().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int position = (Integer) v.getTag();
                        if (commentMessages.size() > position) {
                            commentViewListener.commentDelete(commentMessages.get(position));
                        }
                    }
                });

                // Deleted or withdrawn comments get neither the delete button nor the writer
                // badge, and any user-info listener is cleared for them here.
                if (!commentMessages.get(position).isDeleted() && !commentMessages.get(position).isWithdraw()) {
                    // The delete button shows only when the signed-in user's id equals the comment
                    // writer's id; INVISIBLE keeps the button's layout space.
                    String myUserIdx = AccountManager.getInstance().getUserIdx(context);
                    holder.getMessageView().getDelete().setVisibility(myUserIdx.equals(commentMessages.get(position).getUserId()) ? View.VISIBLE : View.INVISIBLE);
                    // The writer badge marks comments written by the post's own author.
                    holder.getMessageView().getCommentWriter().setVisibility(post.getUser().getIdx().equals(commentMessages.get(position).getUserId()) ? View.VISIBLE : View.INVISIBLE);

                    // The comment itself is stored in the tag so the click handler can pass it to
                    // the dialog through setCommentMessage.
                    holder.getMessageView().getUserImageButton().setTag(commentMessages.get(position));
                    holder.getMessageView().getUserImageButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // person icon on clickListener
                            UserInfoBottomSheetDialog.Builder infoDialog = new UserInfoBottomSheetDialog.Builder(context);
                            infoDialog.setInfoClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String userIdx = (String) v.getTag(R.id.userId);
                                    commentViewListener.commentUserInfo(userIdx);
                                }
                            })
                                    .setReportClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String cmtIdx = (String) v.getTag(R.id.commentId);
                                            commentViewListener.commentUserReport(cmtIdx);
                                        }
                                    })
                                    .setCommentMessage((CommentMessage) v.getTag())
                                    .show();
                        }
                    });
                }
                else {
                    // 탈퇴 (삭제 불가능)
                    holder.getMessageView().getDelete().setVisibility(View.INVISIBLE);
                    holder.getMessageView().getCommentWriter().setVisibility(View.INVISIBLE);
                    // Holders are recycled, so the tag and listener are cleared here; otherwise a
                    // row reused from a live comment would still open the user dialog.
                    holder.getMessageView().getUserImageButton().setTag(null);
                    holder.getMessageView().getUserImageButton().setOnClickListener(null);
                }
            }

            // This is set outside the delete-button check, so tapping the content works even for a
            // view without a delete button.
            holder.getMessageView().getContentLayout().setTag(position);
            holder.getMessageView().getContentLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    if (position >= commentMessages.size()) {
                        return;
                    }
                    CommentMessage temp = commentMessages.get(position);
                    if (temp.isWithdraw() || temp.isDeleted()) {
                        // 선택 불가 아무일도 일어나지 않음
                    }
                    else {
                        commentViewListener.commentSelect(commentMessages.get(position), false);
                    }


                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return commentMessages.size();
    }

    public void addComment(CommentMessage commentMessage){
        // notifyDataSetChanged rebinds every row rather than inserting one, so each append redraws
        // the full list.
        this.commentMessages.add(commentMessage);
        this.notifyDataSetChanged();
    }

    public void clearMessages(){
        commentMessages.clear();
        this.notifyDataSetChanged();
    }
}
