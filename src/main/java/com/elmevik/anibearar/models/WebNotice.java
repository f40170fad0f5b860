/*
 * Notice model with count, importance flag, title, body, language and registration time, read-only
 * after creation. Its constructor is private, so the nested Builder is the only way to make one:
 * chained setters collect values and build passes them in order to the constructor. Instances are
 * not registered with ModelManager.
 */
package com.elmevik.anibearar.models;

public class WebNotice extends AbstractIdxModel {

    private int count;
    private boolean isImportant;
    private String title;
    private String body;
    private String language;
    private String registeredTime;

    /**
     * idx goes to AbstractIdxModel; the remaining values are stored as given, nulls included.
     */
    private WebNotice(int count, String idx, boolean isImportant, String title, String body, String language, String registeredTime) {
        super(idx);

        this.count = count;
        this.isImportant = isImportant;
        this.title = title;
        this.body = body;
        this.language = language;
        this.registeredTime = registeredTime;
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the idx field inherited from AbstractIdxModel directly.
     */
    @Override
    public String getIdx() {
        return idx;
    }

    public boolean isImportant() {
        return isImportant;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegisteredTime() {
        return registeredTime;
    }

    /**
     * Unset fields keep Java defaults (0, null, false), so a notice built without setImportant is
     * not important. build can be called repeatedly and gives a new instance each time from the
     * current values.
     */
    public static class Builder {

        private int count;
        private String idx;
        private boolean isImportant;
        private String title;
        private String body;
        private String language;
        private String registeredTime;

        public Builder() {
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setIdx(String idx) {
            this.idx = idx;
            return this;
        }

        public Builder setImportant(boolean important) {
            isImportant = important;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setRegisteredTime(String registeredTime) {
            this.registeredTime = registeredTime;
            return this;
        }

        public WebNotice build() {
            return new WebNotice(count, idx, isImportant, title, body, language, registeredTime);
        }

    }
}
