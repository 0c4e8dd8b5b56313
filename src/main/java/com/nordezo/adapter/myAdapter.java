/*
 * Hides the sixth child of the inherited title layout when the adapter is created.
 */
package com.nordezo.adapter;

import android.view.View;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class myAdapter extends AuthorizeAdapter {

	@Override
	public void onCreate() {
		getTitleLayout().getChildAt(5).setVisibility(View.GONE);
	}
}
