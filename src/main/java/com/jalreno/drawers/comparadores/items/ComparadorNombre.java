/*
 * Orders drawer items alphabetically by name, ignoring case, so "beta" and "Beta" compare as
 * equal.
 */
package com.jalreno.drawers.comparadores.items;

import com.util.gui.drawer.DrawerItem;

import java.util.Comparator;

public class ComparadorNombre implements Comparator<DrawerItem> {
    @Override
    public int compare(DrawerItem a, DrawerItem b) {
        return a.getNombre().compareToIgnoreCase(b.getNombre());
    }
}
