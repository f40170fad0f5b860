/*
 * Reports a notice dialog's result as the notice id and a reject flag.
 */
package com.elmevik.anibearar.interfaces;

public interface NoticeAlertDialogCallBackListener {
    void Callback(String noticeId, boolean isReject);
}
