/*
 * Registry of attached BaseFragment instances keyed by class name, kept up by the fragments' own
 * attach and detach calls; one entry per class, so detaching any instance removes it.
 */
package com.util.gui.common;

import android.support.v7.app.ActionBarActivity;

import java.util.HashMap;

public abstract class BaseActivityFragment extends ActionBarActivity {
	
	protected HashMap<String,BaseFragment> fragments= new HashMap<String,BaseFragment>();
	
	@SuppressWarnings("rawtypes")
	public void onAttach(BaseFragment fragment){
		this.fragments.put(fragment.getClass().getName(), fragment);
		
	}

	@SuppressWarnings("rawtypes")
	public void onDettach(BaseFragment fragment){
		this.fragments.remove(fragment.getClass().getName());
		
	}
	
	
}
