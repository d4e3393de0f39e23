/*
 * Drawer row whose value is read from and written to a string preference keyed "DRAWER_PREF_" plus
 * the item's name, falling back to the given default when nothing is stored.
 */
package com.util.gui.drawer;

import android.content.Context;

import com.util.Utils;
import com.util.gui.annotations.AdapterItem;
import com.jalreno.R;

@AdapterItem(holder = DrawerAdapter.HolderItem.class, layout = R.layout.drawer_item_row)
public class PreferenceDrawerItem extends DrawerItem {
	protected Context c;
	protected String defecto;

	public PreferenceDrawerItem(String nombre, Context c, String defecto) {
		super(nombre);
		this.c = c;
		this.defecto = Utils.getPrefString("DRAWER_PREF_" + nombre, defecto, c);
	}

	public void save(String s) {
		// Kept as the value the row shows when it is drawn again.
		defecto = s;
		Utils.addPref("DRAWER_PREF_" + nombre, s, c);
	}
}
