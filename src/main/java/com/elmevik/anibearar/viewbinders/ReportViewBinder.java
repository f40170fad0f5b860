/*
 * Makes four report-reason checkboxes act like a radio group, marking the row container of the
 * checked box as selected. It turns on the host SecondDepthActivity's right action-bar button once
 * any box changes, and getReportReason returns the localized text for the checked reason.
 * Checkboxes and containers sit in two SparseArrays keyed by view id, and uncheckOthers pairs them
 * by index, so both sets of ids must sort into the same order.
 */
package com.elmevik.anibearar.viewbinders;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.SecondDepthActivity;

public class ReportViewBinder implements CompoundButton.OnCheckedChangeListener {

    private SparseArray<RelativeLayout> containers;
    private SparseArray<CheckBox> checkBoxes;
    Context context;

    public ReportViewBinder(View rootView) {

        context = rootView.getContext();
        // The right button starts disabled and is turned on at the first checkbox change.
        actionBarRightButtonEnabled(false);
        checkBoxes = new SparseArray<>();
        containers = new SparseArray<>();
        addCheckBox(rootView, R.id.copyright_checkbox);
        addCheckBox(rootView, R.id.privacy_checkbox);
        addCheckBox(rootView, R.id.content_checkbox);
        addCheckBox(rootView, R.id.etc_checkbox);
        addContainer(rootView, R.id.copyright_container);
        addContainer(rootView, R.id.privacy_container);
        addContainer(rootView, R.id.content_container);
        addContainer(rootView, R.id.etc_container);
    }

    private void addCheckBox(View rootView, int checkBoxResId) {
        CheckBox checkBox = rootView.findViewById(checkBoxResId);
        // SparseArray keeps its keys sorted, so iteration follows id order, not the order of these
        // calls.
        checkBoxes.put(checkBoxResId, checkBox);
        checkBox.setOnCheckedChangeListener(this);
    }

    private void addContainer(View rootView, int containerResId) {
        RelativeLayout container = rootView.findViewById(containerResId);
        containers.put(containerResId, container);
    }

    public String getReportReason() {
        String reason = "";

        // Returns the text for the first checked box in id order; with nothing checked the result
        // stays the empty string.
        for (int i = 0; i < checkBoxes.size(); ++i) {
            CheckBox checkBox = checkBoxes.valueAt(i);
            if (checkBox.isChecked()) {
                switch (checkBox.getId()) {
                    case R.id.copyright_checkbox:
                        reason = context.getString(R.string.home_timeline_report_copyright);
                        break;

                    case R.id.privacy_checkbox:
                        reason = context.getString(R.string.home_timeline_report_right);
                        break;

                    case R.id.content_checkbox:
                        reason = context.getString(R.string.home_timeline_report_content1) + "\n" + context.getString(R.string.home_timeline_report_content2);
                        break;

                    // Any other checked id falls here; of the four registered boxes, that is only
                    // the etc box.
                    default:
                        reason = context.getString(R.string.home_timeline_report_etc) + "\n" + context.getString(R.string.home_timeline_report_etc_second);
                }
                break;
            }
        }
        return reason;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only a check clears the other boxes, but the button is enabled after any change, an
        // uncheck included.
        if (b) {
            int checkBoxId = compoundButton.getId();
            uncheckOthers(checkBoxId);
        }
        actionBarRightButtonEnabled(true);
    }

    private void uncheckOthers(int checkedId) {
        for (int i = 0; i < checkBoxes.size(); ++i) {
            CheckBox checkBox = checkBoxes.valueAt(i);
            if (checkBox.getId() != checkedId) {
                // Unchecking a box that was checked calls onCheckedChanged again with false, which
                // skips uncheckOthers and only re-enables the button.
                checkBox.setChecked(false);
                containers.valueAt(i).setSelected(false);
            } else {
                // The container at the same index as the checked box becomes the single selected
                // row.
                containers.valueAt(i).setSelected(true);
            }
        }
    }

    private void actionBarRightButtonEnabled(boolean enabled) {
        if (context instanceof SecondDepthActivity) {
            ((SecondDepthActivity) context).setRightButtonEnabled(enabled);
        }
    }

    public interface ReportType {
        int NONE = -1;
        int COPYRIGHT = 0;
        int PRIVACY = 1;
        int CONTENT = 2;
        int ETC = 3;
    }
}
