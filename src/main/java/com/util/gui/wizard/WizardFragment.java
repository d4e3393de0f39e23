/*
 * The base of each wizard page's fragment. onCreateView inflates the layout named by the class's
 * AWizardFragment annotation and finds its page in the hosting WizardActivity by the key in its
 * arguments. It then binds the page's holder to the new view before the subclass's onView runs. It
 * needs a WizardActivity host and an ARG_KEY argument.
 */
package com.util.gui.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.util.gui.WizardActivity;
import com.util.gui.annotations.wizard.AWizardFragment;

/**
 * The fragment of a wizard page: inflates the AWizardFragment layout and binds the page's own
 * holder to it before onView.
 */
public abstract class WizardFragment<P extends WizardPage, H extends WizardHolder, C extends Activity> extends Fragment {
	protected P mPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page fragments may add items to the action bar menu.
		setHasOptionsMenu(true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AWizardFragment anot = getClass().getAnnotation(AWizardFragment.class);
		View v = inflater.inflate(anot.layout(), container, false);

		mPage = (P) ((WizardActivity<?>) getActivity()).getPage(getArguments().getString(WizardPage.ARG_KEY));
		H holder = (H) mPage.getHolder();
		holder.layout = v;
		holder.onCreated(v, mPage);
		onView(v, holder);

		// The pager tells no page change for the page it shows first.
		if (mPage.isCurrent()) mPage.onLoad();
		return v;
	}

	public abstract void onView(View v, H holder);
}
