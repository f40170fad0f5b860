/*
 * Base binder for a post's text body. Subclasses supply the TextView and how text is written into
 * it, and the base attaches a hashtag helper whose clicks navigate to a hashtag screen. A clicked
 * tag is matched back to a full tag taken from the post text stored as the TextView's tag.
 * bindData sets the text, then shows the container only when the content is non-empty.
 */
package com.elmevik.anibearar.viewbinders.post;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.utils.HashTagHelperValdavo;
import com.elmevik.anibearar.utils.HashtagHelperCreator;
import com.elmevik.anibearar.utils.UIHelper;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.elmevik.stringhelper.StringHelper;

import java.util.List;

public abstract class AbstractPostContentViewBinder implements ViewBinder<Post> {

    final HashTagHelperValdavo hashTagHelper;
    Context context;
    final View rootView;
    final LocateListener locateListener;
    final View container;
    final View contentText;

    AbstractPostContentViewBinder(View container, LocateListener locateListener) {
        this.context = container.getContext();
        this.locateListener = locateListener;
        this.rootView = container;
        this.container = container.findViewById(R.id.view_post_content_container);
        this.contentText = container.findViewById(R.id.post_content_text);

        // getPostContentTextView is abstract and is called here during base construction, so a
        // subclass implementation must not depend on fields that the subclass constructor has not
        // yet assigned.
        this.hashTagHelper = HashtagHelperCreator.createHashTagHelper(getPostContentTextView(), new HashTagHelperValdavo.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {
                locateListener.locateToPostHashtag(getOriginHashTag(hashTag), null, null);
            }
        });
    }

    /**
     * Re-parses the text stored in the content view's tag, which must be set, through a throwaway
     * TextView and helper. An exact match wins; otherwise the first tag starting with the clicked
     * text is used. For example, a click on "cat" among tags [catnip, dog] returns "catnip". With
     * no match it returns "".
     */
    protected String getOriginHashTag(String hashTag) {
        TextView textView = new TextView(context);
        textView.setText(getPostContentTextView().getTag().toString());
        HashTagHelperValdavo hashTagHelperValdavo = HashtagHelperCreator.createHashTagHelper(textView, null);
        List<String> list = hashTagHelperValdavo.getAllHashTags();

        if (list.contains(hashTag))
            return hashTag;
        else {
            for (String temp : list) {
                if (temp.startsWith(hashTag))
                    return temp;
            }
        }
        return "";
    }

    @Override
    public void bindData(Post model, int position) {
        setPostContentText(model.getContent());
        // Resets any fixed height previously set on this container before visibility is decided.
        container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Null or empty content hides the container entirely, removing it from layout.
        if (StringHelper.isNullOrEmpty(model.getContent())) {
            UIHelper.setVisibilityUIThread(container, View.GONE);
        } else {
            UIHelper.setVisibilityUIThread(container, View.VISIBLE);
        }
    }

    protected abstract TextView getPostContentTextView();

    protected abstract void setPostContentText(String content);
}
