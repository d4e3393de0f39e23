/*
 * Fixed drawer entry labelled with the localized search-room string and a search icon, shown
 * through the sub-item layout and the clickable image holder.
 */
package com.jalreno.drawers.items;

import android.content.Context;

import com.util.gui.annotations.AdapterItem;
import com.util.gui.drawer.DrawerAdapter;
import com.jalreno.R;

@AdapterItem(layout = R.layout.drawer_sub_item, holder = DrawerAdapter.HolderItemImgClick.class)
public class BuscarSalaItem extends ImgItem {
    public BuscarSalaItem(Context c) {
        super(c.getString(R.string.buscarSala),R.drawable.ic_action_search);
    }
}
