/*
 * Keeps only the LocateListener passed to its constructor, while acting as a View.OnClickListener;
 * the item view argument is not stored.
 */
package com.elmevik.anibearar.viewbinders.post;

import android.view.View;

import com.elmevik.anibearar.interfaces.LocateListener;

/**
 * 현재 비어있는 ViewBinder
 * **/
public class PostEmptyViewBinder implements View.OnClickListener{


    private final LocateListener locateListener;

    public PostEmptyViewBinder(View itemView, LocateListener locateListener) {


        this.locateListener = locateListener;

    }


    @Override
    public void onClick(View v) {

    }
}
