/*
 * Immutable menu entry holding a menu type code, an image resource id and label text, all set at
 * construction without checks.
 */
package com.elmevik.anibearar.models;

public class MenuItem {

    private final int type;
    private final int ImageResourceId;
    private final String text;

    public MenuItem(int menuType, int imageResourceId, String text) {
        ImageResourceId = imageResourceId;
        this.text = text;
        this.type = menuType;
    }

    public int getImageResourceId() {
        return ImageResourceId;
    }

    public String getText() {
        return text;
    }

    public int getType() { return this.type; }
}
