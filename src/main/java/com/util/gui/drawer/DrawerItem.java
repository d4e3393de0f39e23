/*
 * Plain text drawer entry, always selectable, drawn with HolderItem in the item row layout that
 * DrawerAdapter fills with its name.
 */
package com.util.gui.drawer;

import com.util.gui.annotations.AdapterItem;
import com.util.gui.common.ChildItem;
import com.jalreno.R;

@AdapterItem(holder = DrawerAdapter.HolderItem.class, layout = R.layout.drawer_item_row)
public class DrawerItem implements ChildItem {
    protected String nombre;

    public DrawerItem(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getNombre() {
        return nombre;
    }
}
