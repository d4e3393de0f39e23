/*
 * Orders rooms alphabetically by name, ignoring case; "Lobby" and "lobby" compare equal.
 */
package com.jalreno.drawers.comparadores.salas;

import com.jalreno.bean.Sala;

import java.util.Comparator;

public class SalaComparadorNombre implements Comparator<Sala> {
    @Override
    public int compare(Sala a, Sala b) {
        return a.getNombre().compareToIgnoreCase(b.getNombre());
    }
}
