package com.elmevik.anibearar.models;

/**
 * Row of the terms and policies list: its type (0 agreement, 1 privacy, 2 copyright) and label.
 */
public class TermsPoliciesItem {

    private final int type;
    private final String text;

    public TermsPoliciesItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
