/*
 * Declares three completion callbacks, each reporting through a Boolean whether results were
 * empty.
 */
package com.elmevik.anibearar.interfaces;

public interface SearchCompleteListener {
    void setHashTagComplete(Boolean isEmpty);

    void setPostComplete(Boolean isEmpty);

    void setUserTotal(Boolean isEmpty);
}
