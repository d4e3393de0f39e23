/*
 * Adds to Adaptador a slot for a check listener and a way to list the names of checked items,
 * whose types report their own checked state.
 */
package com.util.gui.common;

import android.content.Context;

import com.util.gui.wizard.ICheckListItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AdaptadorCheck<T extends ICheckListItem, H extends HolderList, A extends Context> extends
		Adaptador<T, H, A> {

	protected OnAdaptadorCheckListener<T> listener;

	public AdaptadorCheck(A context, int textViewResourceId, List<T> items) {
		super(context, textViewResourceId, items);
	}

	public OnAdaptadorCheckListener<T> getOnAdaptadorCheckListener() {
		return listener;
	}

	public void setOnAdaptadorCheckListener(OnAdaptadorCheckListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Collects getNombre of each checked row in adapter order; returns an empty list when nothing
	 * is checked or the adapter is empty.
	 */
	public ArrayList<String> getChecked() {
		ArrayList<String> res = new ArrayList<String>();

		for (int i = 0; i < getCount(); i++)
			if (getItem(i).isChecked())
				res.add(getItem(i).getNombre());

		return res;
	}

	public static interface OnAdaptadorCheckListener<I extends ICheckListItem> {

		public void onCheck(AdaptadorCheck adaptador, I item, boolean marcado);
	}
}
