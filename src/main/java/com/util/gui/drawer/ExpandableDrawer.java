/*
 * Expandable list used as a drawer that passes its clicks, long clicks and scroll state to the
 * DrawerAdapter it holds, which it gets by casting the list's adapter to A. Setting an adapter
 * stores this view in the adapter's lst field so the adapter can reach the list. Groups the
 * adapter marks as not collapsable are re-expanded when collapsed. A child click reaches the
 * OnItemClick listener only when the adapter does not claim it.
 */
package com.util.gui.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.util.gui.common.ChildItem;

public class ExpandableDrawer<A extends DrawerAdapter> extends ExpandableListView implements
		ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
	private OnItemClick listener;

	public ExpandableDrawer(Context context) {
		super(context);
		init();
	}

	public ExpandableDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ExpandableDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Every constructor calls this so each creation path gets the same listener wiring. A null
	 * group indicator removes the default arrow.
	 */
	private void init() {
		this.setOnGroupCollapseListener(this);
		this.setGroupIndicator(null);
		this.setOnChildClickListener(this);
		this.setOnGroupClickListener(this);
		setOnItemLongClickListener(this);
		this.setOnGroupClickListener(this);
		setOnScrollListener(this);
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		// Expanding again at once keeps a group whose item reports isCollapsable() false always
		// open.
		if (!getAdapterDrawer().getGroup(groupPosition).isCollapsable()) {
			expandGroup(groupPosition);
		}
	}

	@SuppressWarnings("unchecked")
	public A getAdapterDrawer() {
		return (A) getExpandableListAdapter();
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

		if (getAdapterDrawer() instanceof DrawerAdapter) {
			if (getAdapterDrawer().onClickMethod(this, groupPosition))
				return true;
		}

		// Returning true in every case marks the click as handled, so ExpandableListView never
		// runs its own expand or collapse on a group click.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// True tells the list the click was handled. The adapter's onClickMethod gets the first
		// chance, and when it returns true the listener is not called.
		boolean ocultar = true;
		v.setSelected(true);
		if (getAdapterDrawer() instanceof DrawerAdapter) {
			if (getAdapterDrawer().onClickMethod(this, groupPosition, childPosition))
				return ocultar;
		}

		if (listener != null) {
			ChildItem itm = getAdapterDrawer().getChild(groupPosition, childPosition);
			ocultar = listener.onClick(itm);
		} else {
			// With no listener set, the click is reported as not handled.
			ocultar = false;
		}

		return ocultar;
	}

	public void expandAll() {
		for (int i = 0; i < this.getAdapterDrawer().getGroupCount(); i++) {
			expandGroup(i);
		}
	}

	public DrawerItem getSelected() {
		return (DrawerItem) getSelectedItem();
	}

	public OnItemClick getItemClickListener() {
		return listener;
	}

	public void setItemClickListener(OnItemClick listener) {
		this.listener = listener;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos is the flat list position. Only rows the adapter resolves to a ChildItem reach
		// onLongClickMethod; anything else, including null, leaves the long click unhandled.
		Object o = getAdapterDrawer().getByIndex(pos);

		if (o != null) {
			if (o instanceof ChildItem) {
				if (getAdapterDrawer().onLongClickMethod(this, (ChildItem) o, view))
					return true;
			}
		}
		return false;
	}

	public interface OnItemClick {
		public boolean onClick(ChildItem item);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);

		if (getAdapterDrawer() != null) {
			getAdapterDrawer().lst = this;
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		if (getAdapterDrawer() != null) {
			getAdapterDrawer().lst = this;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The flag is true only while the user drags the list; fling and idle both clear it.
		boolean manual = scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;

		if (getAdapterDrawer() != null) {
			getAdapterDrawer().manualScroll = manual;
		}
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}

	/*
	 * Anula el setSelectionFromTop para usar la ultima posicion guardada en el adapter.
	 */
	@Override
	public void setSelectionFromTop(int position, int y) {
		// position is ignored whenever an adapter exists: the list jumps to the adapter's
		// lastPosition and keeps only the y offset.
		if (getAdapterDrawer() != null) {
			super.setSelectionFromTop(getAdapterDrawer().lastPosition, y);
		} else {
			super.setSelectionFromTop(position, y);
		}
	}
}
