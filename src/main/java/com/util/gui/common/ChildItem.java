/*
 * Item in a grouped list, giving a display name and whether it can be selected.
 */
package com.util.gui.common;

public interface ChildItem {
	public String getNombre();
	public boolean isSelectable();
}
