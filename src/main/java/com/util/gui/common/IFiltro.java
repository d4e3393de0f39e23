/*
 * Gives the name that AdaptadorFilter matches filter text against.
 */
package com.util.gui.common;

public interface IFiltro {
	public String getNombre();
}
