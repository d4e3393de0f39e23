/*
 * Orders rooms by user count ascending, boxing the count to use Integer.compareTo: 3 comes before
 * 10.
 */
package com.jalreno.drawers.comparadores.salas;

import com.jalreno.bean.Sala;

import java.util.Comparator;

public class SalaComparadorUsuarios implements Comparator<Sala> {
    @Override
    public int compare(Sala a, Sala b) {
        return ((Integer)a.usuarios).compareTo(b.usuarios);
    }
}
