/*
 * Model holding a hashtag's text alongside the string idx inherited from AbstractIdxModel.
 */
package com.elmevik.anibearar.models;

public class Hashtag extends AbstractIdxModel {

    private String hashtag;

    public Hashtag(String idx, String hashtag) {
        super(idx);
        this.hashtag = hashtag;
    }

    public String getHashtag() {
        return hashtag;
    }
}
