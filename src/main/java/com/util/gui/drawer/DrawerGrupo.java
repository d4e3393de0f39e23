/*
 * Names a drawer group that starts with an empty child list and prints as its name; the annotation
 * pairs it with HolderGrupo and the group row layout.
 */
package com.util.gui.drawer;

import com.util.gui.annotations.AdapterItem;
import com.util.gui.common.ChildItem;
import com.util.gui.common.Grupo;
import com.jalreno.R;

import java.util.ArrayList;

@AdapterItem(holder = DrawerAdapter.HolderGrupo.class, layout = R.layout.drawer_grupo_row)
public class DrawerGrupo<T extends ChildItem> extends Grupo<T> {
    public String nombre;

    public DrawerGrupo(String nombre) {
        super(new ArrayList<T>());
        this.nombre = nombre;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
