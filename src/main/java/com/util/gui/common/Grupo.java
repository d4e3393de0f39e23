/*
 * Group of child items with a collapsable flag; the list passed in is kept, not copied, so add
 * changes the caller's list too.
 */
package com.util.gui.common;

import java.util.List;

public abstract class Grupo<I extends ChildItem> {
	protected boolean collapsable;
	protected List<I> items;
	
	public Grupo(List<I> items){
		this.items=items;
	}
	
	public List<I> getItems(){
		return this.items;
	}
	
	public void add(I item){
		this.items.add(item);
	}
	
	public boolean isCollapsable() {
		return collapsable;
	}

	public void setCollapsable(boolean collapsable) {
		this.collapsable = collapsable;
	}
}
