/*
 * Callback run with the ChildItem that was clicked, returning a boolean.
 */
package com.util.gui.common;

public interface OnChildItemClick {
	public boolean onClick(ChildItem i);
}
