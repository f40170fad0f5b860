package com.elmevik.anibearar.interfaces;

/**
 * 입력된 문자열이 성공적으로 필터함수를 통과한것인지에 대한 callback interface
 *
 */

public interface NicknameUsableListener {
    /**
     * Called only on success; this interface has no method for a failed check.
     */
    public void onSuccess();
}
