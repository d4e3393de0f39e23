/*
 * Marks a method AdaptadorExpandable calls to fill group rows whose holder is this class.
 */
package com.util.gui.annotations;

import com.util.gui.common.MultiHolderList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AdapterViewGroup {
	
	Class<? extends MultiHolderList> holder();
	
}
