/*
 * Declares one callback delivering a new user index as a string.
 */
package com.elmevik.anibearar.interfaces;

public interface OnChangeUserIdxListener {
    void changeUserIdx(String userIdx);
}
