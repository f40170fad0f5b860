/*
 * Pairs an optional link with an optional display value. hasLink and hasValue treat null and empty
 * strings alike as absent, and clear resets both to null, after which both checks return false.
 */
package com.elmevik.anibearar.models;

import com.elmevik.stringhelper.StringHelper;

public class HandleInfo {

    private String link;
    private String value;

    public HandleInfo(String link, String value) {
        this.link = link;
        this.value = value;
    }

    public boolean hasLink() {
        return !StringHelper.isNullOrEmpty(this.link);
    }

    public boolean hasValue() {
        return !StringHelper.isNullOrEmpty(this.value);
    }

    public String getLink() {
        return link;
    }

    public String getValue() {
        return value;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void clear() {
        this.link = null;
        this.value = null;
    }
}
