/*
 * Holds wizard pages in order and acts as a tree node by passing key lookup and flattening to each
 * page in turn.
 */
package com.example.android.wizardpager.wizard.model;

import java.util.ArrayList;

public class PageList extends ArrayList<Page> implements PageTreeNode {
    public PageList(Page... pages) {
        for (Page page : pages) {
            add(page);
        }
    }

    public <T extends Page> T findByClass(Class<T> clase) {
        for(Page p: this){
        	// Matches the exact runtime class only, so a subclass of clase is not returned.
        	if(p.getClass()==clase) return (T) p;
        }
        return null;
    }

    @Override
	public Page findByKey(String key) {
    	for(Page page:this){
			Page p = page.findByKey(key);
			if (p!=null) return p;
		}			
		return null;
	}

	@Override
	public void flattenCurrentPageSequence(ArrayList<Page> dest) {
		for(Page page:this){
			page.flattenCurrentPageSequence(dest);
		}
	}
}
