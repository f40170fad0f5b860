/*
 * Factory contract for creating parent and child MessageView instances from a Context.
 */
package com.elmevik.anibearar.views;

import android.content.Context;

public interface ViewBuilderInterface {
    public MessageView buildParentView(Context context);
    public MessageView buildChildView(Context context);
}
