/*
 * Default factory behind ViewBuilderInterface, returning a new ItemParentView or ItemChildView
 * built from the given context.
 */
package com.elmevik.anibearar.views;

import android.content.Context;

public class ViewBuilder implements ViewBuilderInterface {
    @Override
    public MessageView buildParentView(Context context) {
        return new ItemParentView(context);
    }

    @Override
    public MessageView buildChildView(Context context) {
        return new ItemChildView(context);
    }
}
