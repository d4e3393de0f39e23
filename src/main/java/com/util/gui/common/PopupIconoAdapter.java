package com.util.gui.common;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.util.Utils;
import com.util.gui.annotations.PopupIcono;

public abstract class PopupIconoAdapter<C extends Activity> implements PopupMenu.OnMenuItemClickListener,
        PopupMenu.OnDismissListener {
    protected PopupMenu popup;
    protected C c;
    protected IListAdapter adapter;

    public PopupIconoAdapter(View v, C context, IListAdapter adapter) {
        this.popup = new PopupMenu(context, v);
        // The adapter stays locked while the popup is open. onDismiss unlocks it.
        adapter.lock();
        this.c = context;
        this.adapter = adapter;

        PopupIcono anot = getClass().getAnnotation(PopupIcono.class);
        Utils.setPopupIcons(popup);
        popup.getMenuInflater().inflate(anot.layout(), popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.setOnDismissListener(this);

    }

    public void show() {
        // onLoad runs before showing, so the menu can be adjusted first.
        onLoad();
        popup.show();
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        adapter.unLock();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The adapter is always refreshed, and the click is always reported as consumed, whatever
        // onItemClick returns. The click closes the popup, so the lock goes first: a locked adapter
        // does not refresh.
        onItemClick(item);
        adapter.unLock();
        adapter.refrescar();
        return true;
    }

    public abstract boolean onItemClick(MenuItem item);

    public abstract void onLoad();

    public Menu getMenu() {
        return popup.getMenu();
    }
}
