/*
 * View holder for the empty follower list. The constructor sets the two-line message, and bindData
 * shows both lines only when userIdx matches the signed-in account's idx from AccountManager,
 * otherwise just the first line.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.managers.AccountManager;

public class ChannelFollowerEmptyViewHolder extends RecyclerView.ViewHolder{

    private Context context;
    private TextView textView;

    public ChannelFollowerEmptyViewHolder(@NonNull View view) {
        super(view);
        context = view.getContext();
        textView = view.findViewById(R.id.first_text);
        textView.setText(context.getString(R.string.mypage_follower_empty1)
                + "\n" + context.getString(R.string.mypage_follower_empty2));
    }

    public void bindData(String userIdx){
        String myIdx = AccountManager.getInstance().getUserIdx(context);
        // userIdx must not be null, since equals is called on it. A null myIdx simply takes the
        // else branch.
        if (userIdx.equals(myIdx)){
            textView.setText(context.getString(R.string.mypage_follower_empty1) + "\n" + context.getString(R.string.mypage_follower_empty2));
        } else {
            textView.setText(context.getString(R.string.mypage_follower_empty1));
        }
    }
}
