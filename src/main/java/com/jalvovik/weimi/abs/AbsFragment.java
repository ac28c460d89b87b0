package com.jalvovik.weimi.abs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: the root view comes from getRootView (by default the layout getViewId names);
 * init and then initListeners run once it exists.
 */
public abstract class AbsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getRootView(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		init();
		initListeners();
	}

	protected int getViewId() {
		return 0;
	}

	protected View getRootView(Context context) {
		return LayoutInflater.from(context).inflate(getViewId(), null);
	}

	protected abstract void init();

	protected abstract void initListeners();

	/**
	 * Redraws the "new" marks; nothing to do unless a fragment shows some.
	 */
	public void checkPrompts() {
	}

	public View findViewById(int id) {
		return getView().findViewById(id);
	}
}
