/*
 * FAQ entry model with count, title, document text, language, registration time and a deleted
 * flag, fixed after construction because it has getters only. Its Builder collects the seven
 * values through chained setters and passes them to the public constructor in build. Unlike User,
 * construction here does not register anything with ModelManager.
 */
package com.elmevik.anibearar.models;

public class WebFaq extends AbstractIdxModel {

    private int count;
    private String title;
    private String doc;
    private String language;
    private String registeredTime;
    private boolean isDeleted;

    /**
     * Takes idx second, after count, and passes it to AbstractIdxModel; the other values are
     * stored as given, nulls included.
     */
    public WebFaq(int count, String idx, String title, String doc, String language, String registeredTime, boolean isDeleted) {
        super(idx);

        this.count = count;
        this.title = title;
        this.doc = doc;
        this.language = language;
        this.registeredTime = registeredTime;
        this.isDeleted = isDeleted;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public String getDoc() {
        return doc;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegisteredTime() {
        return registeredTime;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * Fields not set before build keep Java defaults: 0 for count, null for strings and false for
     * isDeleted. Each build call creates a separate WebFaq from the current values, so one builder
     * can produce several entries.
     */
    public static class Builder {

        private int count;
        private String idx;
        private String title;
        private String doc;
        private String language;
        private String registeredTime;
        private boolean isDeleted;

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

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDoc(String doc) {
            this.doc = doc;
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

        public Builder setDeleted(boolean deleted) {
            isDeleted = deleted;
            return this;
        }

        public WebFaq build() {
            return new WebFaq(count, idx, title, doc, language, registeredTime, isDeleted);
        }
    }
}
