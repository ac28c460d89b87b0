/*
 * Declares one no-argument callback, invoked when more content should load.
 */
package com.jalvovik.weimi.listener;

public interface OnLoadMoreListener {

	public void onLoadMore();
}
