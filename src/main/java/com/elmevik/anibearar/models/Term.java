package com.elmevik.anibearar.models;

/**
 * One revision of a terms document: the revision label and the storage file name of its HTML.
 */
public class Term {

    private final String rivision;
    private final String fileName;

    public Term(String rivision, String fileName) {
        this.rivision = rivision;
        this.fileName = fileName;
    }

    public String getRivision() {
        return rivision;
    }

    public String getFileName() {
        return fileName;
    }
}
