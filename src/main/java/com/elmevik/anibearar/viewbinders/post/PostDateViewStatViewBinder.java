/*
 * Fills a post's date line and view-count line. The date text comes from the post itself given the
 * view's context, and the view count is shortened by TimeHelper.withSuffix before going into a
 * formatted string resource.
 */
package com.elmevik.anibearar.viewbinders.post;

import android.view.View;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.TimeHelper;
import com.elmevik.anibearar.viewbinders.ViewBinder;

public class PostDateViewStatViewBinder implements ViewBinder<Post> {

    private final TextView dateText;
    private final TextView viewStatText;

    public PostDateViewStatViewBinder(View itemView) {
        dateText = itemView.findViewById(R.id.post_date_text);
        viewStatText = itemView.findViewById(R.id.post_view_stat_text);
    }

    @Override
    public void bindData(Post data, int position) {
        dateText.setText(data.getRegisteredTime(dateText.getContext()));
        viewStatText.setText(viewStatText.getContext().getString(R.string.home_timeline_playcnt, TimeHelper.withSuffix(data.getViewCount())));
    }
}
