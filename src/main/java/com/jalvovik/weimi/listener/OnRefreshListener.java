/*
 * Declares one no-argument callback for a refresh started from a header.
 */
package com.jalvovik.weimi.listener;

public interface OnRefreshListener {

	public void onHeaderRefresh();
}
