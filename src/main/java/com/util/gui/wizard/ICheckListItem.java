/*
 * Named item whose checked state can be read and set.
 */
package com.util.gui.wizard;

public interface ICheckListItem {
	boolean isChecked();

	void setValue(boolean valor);

	String getNombre();
}
