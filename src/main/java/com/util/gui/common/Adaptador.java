/*
 * An ArrayAdapter base that takes its row layout and holder class from the Adapter annotation on
 * the concrete subclass. getView reuses a recycled row's holder or builds a new one, then lets the
 * subclass's rellenarVista fill it; a lock flag can suppress refreshes.
 */
package com.util.gui.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.util.gui.annotations.Adapter;

import java.util.List;

public abstract class Adaptador<T, H extends HolderList, A extends Context> extends ArrayAdapter<T>
		implements IListAdapter {

	private Class<? extends HolderList> holder;

	private int layout;

	private boolean lock;

	public Adaptador(A context, int textViewResourceId, List<T> items) {
		super(context, textViewResourceId, items);

		Adapter anotacion = getClass().getAnnotation(Adapter.class);
		this.layout = anotacion.layout();
		this.holder = anotacion.holder();
	}
	
	/**
	 * Unchecked cast of the construction context to type A.
	 */
	@SuppressWarnings("unchecked")
	public A getC(){
		return (A) getContext();
	}

	@Override
	public View getView(int position, View layout, ViewGroup parent) {
		T item = getItem(position);
		H tag = null;
		
		// A null view means a new row is inflated and its holder stored as the tag. A recycled row
		// reuses its tag. An inflation failure is rethrown.
		if (layout == null) {
			try {
				tag = cargarVista(parent);
				tag.getLayout().setTag(tag);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else
			tag = (H) layout.getTag();

		return rellenarVista(item, tag, position);
	}

	@SuppressWarnings("unchecked")
	private H cargarVista(ViewGroup parent) throws Exception {
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

		View v = inflater.inflate(layout, parent, false);
		H holder = (H) this.holder.newInstance();
		holder.layout = v;
		holder.onCreated(v);

		return holder;
	}

	/**
	 * Rellena una vista con los datos especificados
	 * 
	 * @param item
	 *            Objeto
	 * @param holder
	 *            Holder
	 * */
	public abstract View rellenarVista(T item, H holder, int position);

	/**
	 * Matches by reference, not equals, scanning every row.
	 */
	public boolean contains(T item) {
		for (int i = 0; i < getCount(); i++)
			if (getItem(i) == item)
				return true;
		return false;
	}

	/**
	 * While locked nothing is announced; a later refrescar after unLock catches up.
	 */
	@Override
	public void refrescar() {
		if (!lock)
			notifyDataSetChanged();
	}

	@Override
	public void lock() {
		this.lock = true;
	}

	@Override
	public void unLock() {
		this.lock = false;
	}

	@Override
	public boolean isLocked() {
		return lock;
	}
}
