/*
 * Post list that adds nothing to AbstractPostRecyclerFragment but a null title.
 */
package com.elmevik.anibearar.fragments;

import android.os.Bundle;

public class ListPostHashtagFragment extends AbstractPostRecyclerFragment  {

	public ListPostHashtagFragment() {
	}

	@Override
	public void onCreate ( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);

	}

	@Override
	protected String getTitle() {
		return null;
	}

}
