/*
 * Binds a post's text and public/private flag to an editor, and updatePost reads them back. The
 * privacy switch opens and closes a dropdown of public and private choices; isOpenMenu tracks
 * whether it is open, and the switch's selected state means public. While the user types,
 * onTextChanged uses the hashtag helper to find tags followed directly by another '#' and inserts
 * a space after each. It detaches itself as listener while rewriting the text. bindData must run
 * before the no-argument updatePost.
 */
package com.elmevik.anibearar.viewbinders.postwrite;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.interfaces.LocateListener;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.ui.widgets.OptionSwitchButton;
import com.elmevik.anibearar.utils.AnimationHelper;
import com.elmevik.anibearar.utils.HashTagHelperValdavo;
import com.elmevik.anibearar.utils.HashtagHelperCreator;
import com.elmevik.anibearar.viewbinders.ViewBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostWriteViewBinder implements ViewBinder<Post>, View.OnClickListener, TextWatcher {
    protected final Context context;
    protected final OptionSwitchButton privacySwitch;
    protected final View publicContainer;
    protected final View privateContainer;
    protected final LocateListener locateListener;
    protected final EditText postContentText;
    protected final HashTagHelperValdavo hashTagHelper;
    /**
     * The dropdown; it fades in and out as a whole, and its children are shown, hidden and enabled
     * together.
     */
    protected View swithContainer;
    /**
     * True while the dropdown is open; choosing public or private sets it back to false.
     */
    protected boolean isOpenMenu = false;
    protected Post post;
    private static final String SHARP = "#";
    private static final String SPACE = " ";
    /**
     * The characters that trigger an inserted space when they directly follow a tag; the only one
     * is '#'.
     */
    private Character[] forbiddenArray = {'#'};
    private List<Character> forbiddenStrings =
            Arrays.asList(forbiddenArray);

    public PostWriteViewBinder(View postWriteView, LocateListener locateListener) {
        this.locateListener = locateListener;
        this.context = postWriteView.getContext();
        this.postContentText = postWriteView.findViewById(R.id.post_write_content_edit_text);
        this.privacySwitch = postWriteView.findViewById(R.id.post_write_privacy_switch);
        this.publicContainer = postWriteView.findViewById(R.id.public_container);
        publicContainer.setOnClickListener(this);
        this.privateContainer = postWriteView.findViewById(R.id.private_container);
        privateContainer.setOnClickListener(this);
        // Opening shows and fades in the choices, enables them only when the fade ends, and hides
        // the editor. Closing disables the choices first, then restores the editor and hides the
        // choices once the fade-out finishes.
        privacySwitch.setOnClickListener(v -> {
            isOpenMenu = !isOpenMenu;
            if (isOpenMenu) {
                privacySwitch.setBackground(
                        context.getDrawable(R.drawable.common_dropdown_btn_arrow_down));
                setPublicPrivacyVisibility(View.VISIBLE);
                AnimationHelper.fadeIn(swithContainer, ()-> setEnablePublicPrivacy(true));
                postContentText.setVisibility(View.GONE);
            } else {
                setEnablePublicPrivacy(false);
                privacySwitch.setBackground(
                        context.getDrawable(R.drawable.common_dropdown_btn_arrow_up));
                AnimationHelper.fadeOut(swithContainer, ()->{
                    postContentText.setVisibility(View.VISIBLE);
                    setPublicPrivacyVisibility(View.GONE);
                });
            }
        });

        this.swithContainer = postWriteView.findViewById(R.id.switch_container);
        
        View postWriteContainer
         = postWriteView.findViewById(R.id.post_write_container);
        postWriteContainer.setOnClickListener(this);
        
        hashTagHelper = HashtagHelperCreator
                .createHashTagHelper(postContentText, null);

        postContentText.addTextChangedListener(this);
    }

    @Override
    public void bindData(Post post, int position) {
        this.post = post;
        postContentText.setText(post.getContent());
        privacySwitch.setSelected(post.isPostPublic());
    }

    /**
     * Writes the editor's text and privacy into the given post and returns that same object.
     */
    public Post updatePost(Post post) {
        post.setContent(postContentText.getText().toString());
        post.setPostPublic(privacySwitch.isSelected());
        return post;
    }

    /**
     * Like the method above, but writes into the post from the last bindData.
     */
    public void updatePost() {
        post.setContent(postContentText.getText().toString());
        post.setPostPublic(privacySwitch.isSelected());
    }

    /**
     * Picking a choice sets the switch (selected for public) and closes the menu with the same
     * fade-out the switch uses. Taps on the outer container only clear the editor's focus. The
     * tapped view is re-enabled after 600 ms.
     */
    @Override
    public void onClick(View view) {
        synchronized (view) {
            view.setEnabled(false);

            postContentText.clearFocus();

            if (view == publicContainer) {
                isOpenMenu = false;
                setEnablePublicPrivacy(false);
                privacySwitch.setSelected(true);
                AnimationHelper.fadeOut(swithContainer, () ->{
                    postContentText.setVisibility(View.VISIBLE);
                    setPublicPrivacyVisibility(View.GONE);
                });
                privacySwitch.setBackground(
                        context.getDrawable(R.drawable.common_dropdown_btn_arrow_down));
            } else if (view == privateContainer) {
                isOpenMenu = false;
                setEnablePublicPrivacy(false);
                privacySwitch.setSelected(false);
                AnimationHelper.fadeOut(swithContainer, () ->{
                    postContentText.setVisibility(View.VISIBLE);
                    setPublicPrivacyVisibility(View.GONE);
                });
                privacySwitch.setBackground(
                        context.getDrawable(R.drawable.common_dropdown_btn_arrow_down));
            }

            new Handler().postDelayed(() ->
                    view.setEnabled(true), 600);
        }
    }
    
    void setEnablePublicPrivacy(boolean enabled) {
        swithContainer.setEnabled(enabled);
        publicContainer.setEnabled(enabled);
        privateContainer.setEnabled(enabled);
    }

    void setPublicPrivacyVisibility(int visibility) {
        swithContainer.setVisibility(visibility);
        publicContainer.setVisibility(visibility);
        privateContainer.setVisibility(visibility);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        // Deletions and replacements are skipped; only pure insertions are processed.
        if (before > 0)
            return;
        // Puts the cursor at the end of the inserted text.
        postContentText.setSelection(start + count);

        if (hasHashTag()) {
            // Detached so that the setText calls below do not re-enter this method; it is attached
            // again after the loop.
            postContentText.removeTextChangedListener(this);
            String contentString = charSequence.toString();
            for (String hashTag : hashTagHelper.getAllHashTags()) {
                try {
                    // Each helper tag is searched for with '#' in front of it.
                    List<Integer> hashTagStartIndexes = findHashTagStartIndex(contentString, SHARP + hashTag);
                    if (needSpace(hashTagStartIndexes)) {
                        // Counts the spaces already inserted for this tag, since each one shifts
                        // later occurrences right by one.
                        int inserted = 0;
                        for (Integer startIndex : hashTagStartIndexes) {
                            // Reads the character right after the tag. For "#cat#dog" with tag
                            // "cat" and index 0, charAt(4) is '#', so the text becomes "#cat #dog"
                            // and the cursor moves one place further.
                            boolean containsForbidden = forbiddenStrings.contains(contentString.charAt(startIndex + inserted + hashTag.length() + 1));
                            if (containsForbidden) {
                                String mergeString = createHashtagSpace(contentString, hashTag, startIndex + inserted + 1);
                                contentString = mergeString;
                                inserted++;
                                postContentText.setText(mergeString);
                                postContentText.setSelection(start + count + 1);
                            }

                        }
                    }
                } catch (Exception e) {
                    // Reached when a tag ends the text: findHashTagStartIndex keeps that index,
                    // charAt runs past the end, and the remaining occurrences of that tag are
                    // skipped.
                    e.printStackTrace();
                }
            }

            postContentText.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    private boolean needSpace(List<Integer> hashTagStartIndex) {
        return hashTagStartIndex.size() > 0;
    }


    private boolean hasHashTag() {
        return hashTagHelper.getAllHashTags().size() > 0;
    }

    /**
     * Replaces the tag body at startIndex, just after the '#', with the body plus a space. For
     * "#cat#dog", tag "cat" and startIndex 1, it deletes indexes 1 to 3 and inserts "cat ", giving
     * "#cat #dog".
     */
    private String createHashtagSpace(String contentString, String hashTag, int startIndex) {
        StringBuilder stringBuilder = new StringBuilder(contentString);
        int endIndex = startIndex + hashTag.length();
        stringBuilder.delete(startIndex, endIndex);
        stringBuilder.insert(startIndex, hashTag + SPACE);
        return stringBuilder.toString();
    }

    /**
     * Lists every occurrence of hashtag that is not already followed by a space, resuming the
     * search at the end of each match. A match inside a longer word, such as "#cat" in "#cats", is
     * listed too, and the caller leaves it alone. A match at the very end of the text makes
     * substring throw, and it is listed anyway.
     */
    private synchronized List<Integer> findHashTagStartIndex(String content, String hashtag) {
        List<Integer> hashTagStartIndex = new ArrayList<>();
        int startIndex = content.indexOf(hashtag);
        while (startIndex > -1) {
            try {
                String substring = content.substring(startIndex, startIndex + hashtag.length() + 1);
                if (! substring.equals(hashtag + SPACE)) {
                    hashTagStartIndex.add(startIndex);
                }
            } catch (Exception e) {
                hashTagStartIndex.add(startIndex);
            }
            int nextFindingIndex = startIndex + hashtag.length();
            startIndex = content.indexOf(hashtag, nextFindingIndex);
        }
        return hashTagStartIndex;
    }
}
