package com.elmevik.anibearar.interfaces;

/**
 * 입력된 문자열이 사용가능한지에 대한 callback interface
 *
 */

public interface InputTextUsableListener {
    /**
     * Called to update the next button once the input text has been checked.
     */
    public void setNextButton();
}
