/*
 * Declares one callback that receives the submitted content as a string.
 */
package com.jalvovik.weimi.listener;

public interface OnSubmitListener {

	public void onSubmit(String content);
}
