/*
 * Refresh contract in which lock suppresses refrescar until unLock is called.
 */
package com.util.gui.common;

public interface IListAdapter
{
	public void refrescar();
	public void lock();
	public void unLock();
	public boolean isLocked();
}
