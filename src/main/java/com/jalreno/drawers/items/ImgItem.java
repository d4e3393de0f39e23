/*
 * Drawer entry made of a text and an image resource id, bound by its annotation to the sub-item
 * layout and the clickable image holder.
 */
package com.jalreno.drawers.items;

import com.util.gui.annotations.AdapterItem;
import com.util.gui.drawer.DrawerAdapter;
import com.util.gui.drawer.DrawerItemImg;
import com.jalreno.R;

@AdapterItem(layout = R.layout.drawer_sub_item, holder = DrawerAdapter.HolderItemImgClick.class)
public class ImgItem extends DrawerItemImg {
    public ImgItem(String texto, int img) {
        super(texto,img);
    }
}
