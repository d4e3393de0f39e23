/*
 * Supplies an int badge value for each tab position.
 */
package com.viewpagerindicator;

public interface BadgerTabAdapter {
	public int getBadger(int pos);
}
