package com.elmevik.anibearar.interfaces;

/**
 * 바인딩 완료를 알리는 callback interface
 */

public interface BindCompleteListener {
    /**
     * Implementers run their follow-up work here, after binding has finished.
     */
    void bindComplete();
}
