/*
 * Drawer group for one room, drawn with the room-group layout; its header text is the room's name
 * copied at construction, so a later rename does not change the header.
 */
package com.jalreno.drawers.groups;

import com.util.gui.annotations.AdapterItem;
import com.util.gui.drawer.DrawerAdapter;
import com.util.gui.drawer.DrawerGrupo;
import com.util.gui.drawer.DrawerItem;
import com.jalreno.R;
import com.jalreno.bean.Sala;

@AdapterItem(layout = R.layout.drawer_grupo_sala, holder = DrawerAdapter.HolderGrupo.class)
public class SalaGroup extends DrawerGrupo<DrawerItem> {
    private Sala s;

    public SalaGroup(Sala s) {
        super(s.getNombre());
        this.s = s;
    }
}
