/*
 * View holder for the empty following list. The constructor sets no text, so the label stays as
 * the layout defines it until bindData runs. After that it shows both lines for the signed-in
 * user's own idx and one line for anyone else.
 */
package com.elmevik.anibearar.adapters.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.managers.AccountManager;

public class ChannelFollowingEmptyViewHolder extends RecyclerView.ViewHolder{

    private Context context;
    private TextView textView;

    public ChannelFollowingEmptyViewHolder(@NonNull View view) {
        super(view);
        context = view.getContext();
        textView = view.findViewById(R.id.first_text);
    }

    public void bindData(String userIdx){
        String myIdx = AccountManager.getInstance().getUserIdx(context);
        // userIdx must not be null, because equals is called on it.
        if (userIdx.equals(myIdx)){
            textView.setText(context.getString(R.string.mypage_following_empty1) + "\n" + context.getString(R.string.mypage_following_empty2));
        } else {
            textView.setText(context.getString(R.string.mypage_following_empty1));
        }
    }
}
