/*
 * Read by Adaptador's constructor: the row layout to inflate and the holder class to instantiate.
 */
package com.util.gui.annotations;

import com.util.gui.common.HolderList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Adapter {

	int layout();
	
	Class<? extends HolderList> holder();
	
}
