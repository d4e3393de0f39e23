/*
 * Reverses any comparator by negating its result, so sorting with it gives descending order.
 */
package com.jalreno.drawers.comparadores;

import java.util.Comparator;

public class ComparadorInverso<T> implements Comparator<T> {
    public Comparator<? super T> comp;

    public ComparadorInverso(Comparator<? super T> comparador) {
        this.comp = comparador;
    }

    @Override
    public int compare(T a, T b) {
        return comp.compare(a, b) * -1;
    }
}
