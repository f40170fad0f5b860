/*
 * Edits the text and visibility of an existing post. onCreate looks the post up in ModelManager by
 * the index in the arguments. The confirm button in the activity bar triggers onPostWriteDone.
 * doActualPostWrite locks the screen and sends the change through PostDAO.editPost, then either
 * closes the screen after a toast or shows an error dialog. While the request runs, the dim
 * background, the progress bar and the activity's back-press flag keep the user from leaving or
 * sending again.
 */
package com.elmevik.anibearar.fragments.postwrite;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.SecondDepthActivity;
import com.elmevik.anibearar.bus.DialogEvent;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.managers.ModelManager;
import com.elmevik.anibearar.utils.CustomToastDialog;
import com.elmevik.anibearar.utils.LocaleHelper;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.viewbinders.postwrite.PostEditWriteViewBinder;
import com.elmevik.anibearar.viewbinders.postwrite.PostWriteViewBinder;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.common.base.Strings;

import org.greenrobot.eventbus.EventBus;

public class PostEditWriteFragment extends PostWriteFragment {
    public static final String KEY_POST_IDX = "POST_IDX";

    private ProgressBar progressBar;
    private View dimBackground;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String postIdx = getArguments().getString(KEY_POST_IDX, "");
        // An edit screen without a post index has nothing to load, so it fails at once rather than
        // later on a null post.
        if (Strings.isNullOrEmpty(postIdx)) {
            throw new RuntimeException("this should not happen");
        }
        post = ModelManager.getInstance().getPost(postIdx);
    }

    @Override
    protected PostWriteViewBinder createViewBinder(View view) {
        // These overlays are looked up only here, so they stay null until the view has been
        // created.
        progressBar = view.findViewById(R.id.progressbar);
        dimBackground = view.findViewById(R.id.dim_background);
        return new PostEditWriteViewBinder(view, locateListener);
    }

    @Override
    public void setRightText(String text, View.OnClickListener listener) {
        // The passed text and listener are ignored: the button always shows the modify label. Taps
        // act only while the activity reports back press as usable, and doActualPostWrite turns
        // that off for the length of the request.
        fragmentCommunicator.setRightText(getString(R.string.home_timeline_modify), v -> {
            if (getActivity() != null && ((SecondDepthActivity)getActivity()).isUsableBackPressed()) {
                onPostWriteDone();
            }
        });
    }

    @Override
    int getResourceId() {
        return R.layout.fragment_post_write;
    }

    @Override
    void doActualPostWrite() {
        contentEditText.clearFocus();
        contentEditText.setEnabled(false);

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
        }
        dimBackground.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        ((SecondDepthActivity)getActivity()).setUsableBackPressed(false);

        // Runs before the post's index, content and visibility are read for the request below.
        postWriteViewBinder.updatePost();
        new PostDAO(getContext()).editPost(post.getIdx(), post.getContent(), post.isPostPublic(), new NetworkListener.RetroResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);

                // This runs before the attachment check, so the cached post reflects a private
                // edit even if the screen has already closed.
                if (!post.isPostPublic()) {
                    post.lock();
                }

                if (getActivity() == null) {
                    return;
                }
                dimBackground.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                ((SecondDepthActivity)getActivity()).setUsableBackPressed(true);

                new CustomToastDialog.Builder(getContext())
                        .setContent(getString(R.string.home_timeline_modified))
                        .setDelayMillis(1400)
                        .show();

                // The toast lasts 1400 ms, so finishing after 1500 ms lets it end before the
                // screen closes.
                new Handler().postDelayed(() -> finish(false),1500);
            }
        }, new NetworkListener.RetroErrorListener() {
            @Override
            public void onErrorResponse(int code) {
                super.onErrorResponse(code);
                dimBackground.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    ((SecondDepthActivity)getActivity()).setUsableBackPressed(true);
                }

                // Without a context the error is dropped; otherwise a DialogEvent carrying
                // localized unknown-error and confirm strings is posted on the default EventBus.
                if (getContext() == null) {
                    return;
                }
                EventBus.getDefault().post(new DialogEvent(
                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.unknown_error),
                        LocaleHelper.getLocaleStringResource(LocaleChanger.getLocale(), R.string.confirm),
                        null));
            }
        });
    }
}
