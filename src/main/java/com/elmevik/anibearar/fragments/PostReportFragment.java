/*
 * Lets the user report one post and hands the outcome back to the hosting activity. The post index
 * comes in through the arguments bundle, and the view binder supplies the chosen reason. The host
 * toolbar's right-hand text becomes the submit control. Submitting shows a progress dialog and
 * sends the report through PostDAO. The activity result is then set, a success code or a failure
 * code with the error code attached, and the screen closes.
 */
package com.elmevik.anibearar.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.dao.PostDAO;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.viewbinders.ReportViewBinder;

/**
 * <h1>Fragment for report at the post</h1>
 */


public class PostReportFragment extends AbstractActivityTitleSettingFragment {

    public static final String KEY_POST_IDX = "POST_IDX";
    public static final int REQUEST_CODE = 222;
    /**
     * Result codes set on the hosting activity. Only the failure result carries an extra, the int
     * error code stored under RESULT_ERRORCODE.
     */
    public static final int REPORT_SUCCESS_RESULT_CODE = 103;
    public static final int REPORT_FAIL_RESULT_CODE = 104;
    public static final String RESULT_ERRORCODE = "errorCode";

    Context context;

    SimpleProgressDialog progressDialog;

    private String postIdx;

    ReportViewBinder reportViewBinder;

    /**
     * Create instances through this factory: onCreate reads the post index back from the
     * arguments, and a fragment built without them has no bundle to read.
     */
    public static PostReportFragment newInstance(String postIdx) {
        PostReportFragment fragment = new PostReportFragment();
        Bundle args = new Bundle();
        args.putString(KEY_POST_IDX, postIdx);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields an empty index rather than null.
        postIdx = getArguments().getString(KEY_POST_IDX, "");
        // Cached so the submit listener and the progress dialog can use it later, inside
        // callbacks.
        context = getContext();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.home_timeline_report);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_post_report, container, false);
        // The submit listener reads the reason from this binder, so a submit can only work once
        // the view has been created.
        reportViewBinder = new ReportViewBinder(v);
        return v;
    }

    @Override
    public void setRightText(String text, View.OnClickListener rightTextListener) {
        super.setRightText(getString(R.string.menu_inquiry_00007), v -> {

            String requestId = reportViewBinder.getReportReason();
            if(requestId != "") {

                showProgress();

                new PostDAO(context).postReport(postIdx, requestId, new NetworkListener.RetroResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before the detach check so it closes even when
                        // the fragment is already gone.
                        dismissProgress();
                        // The network reply can arrive after the fragment has left its activity;
                        // returning early avoids calling setResult on a null activity.
                        if (getActivity() == null) return;
                        Intent intent = new Intent();
                        getActivity().setResult(REPORT_SUCCESS_RESULT_CODE, intent);
                        finish(false);
                    }
                }, new NetworkListener.RetroErrorListener() {
                    @Override
                    public void onErrorResponse(int errorCode) {
                        dismissProgress();
                        if (getActivity() == null) return;
                        Intent intent = new Intent();
                        // Carries the DAO's error code to whoever started the host activity, so it
                        // can tell why the report failed.
                        intent.putExtra(RESULT_ERRORCODE, errorCode);
                        getActivity().setResult(REPORT_FAIL_RESULT_CODE, intent);
                        finish(false);
                    }
                });
            } else {
                // Nothing is sent on this branch; the call only closes a dialog left open by an
                // earlier submit, if there is one.
                dismissProgress();
            }
        });
    }

    /**
     * Dismisses any dialog already showing before opening a new one, so dialogs never stack and
     * the field always holds the newest.
     */
    void showProgress() {
        // 이미 보여진 상태라면,
        dismissProgress();
        progressDialog = SimpleProgressDialog.show(context, null);
    }

    /**
     * The field is null until the first showProgress and is not cleared afterwards, so later calls
     * dismiss the same dialog again.
     */
    void dismissProgress() {
        if(progressDialog != null)
            progressDialog.dismiss();
    }
}
