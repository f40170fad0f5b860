/*
 * Base for models keyed by a string idx, adding weak-reference observer support; subclasses may
 * overwrite idx directly.
 */
package com.elmevik.anibearar.models;

import com.elmevik.anibearar.utils.observer.WeakReferenceObservable;

public abstract class AbstractIdxModel extends WeakReferenceObservable {
    protected String idx;

    public AbstractIdxModel(String idx) {
        super();
        this.idx = idx;
    }

    public String getIdx() {
        return idx;
    }
}
