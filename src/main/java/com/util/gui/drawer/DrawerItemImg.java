/*
 * Drawer entry with text and a drawable resource id, always selectable; HolderItemImgClick shows
 * the name and sets the image from getDrawable.
 */
package com.util.gui.drawer;

import com.util.gui.annotations.AdapterItem;
import com.util.gui.common.ChildItem;
import com.jalreno.R;

@AdapterItem(holder = DrawerAdapter.HolderItemImgClick.class, layout = R.layout.drawer_item_row)
public class DrawerItemImg implements ChildItem {
    protected String nombre;
    protected int drawable;

    public DrawerItemImg(String nombre, int drawable) {
        this.nombre = nombre;
        this.drawable = drawable;
    }

    /**
     * A resource id, passed straight to setImageResource when the row is filled.
     */
    public int getDrawable() {
        return drawable;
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
