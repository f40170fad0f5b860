package com.elmevik.anibearar.viewbinders;

/**
 * View 데이터 세팅 Binder. T는 Bind 하여 데이터를 바인딩할 타입.
 */
public interface ViewBinder<T> {
    /**
     * Implementations here keep data for their click handlers; index is unused.
     */
    void bindData(T data, int index);
}
