/*
 * AdaptadorExpandable reads this from each row object's class to pick its layout and holder class.
 */
package com.util.gui.annotations;

import com.util.gui.common.HolderList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AdapterItem {

	int layout();
	
	Class<? extends HolderList> holder();
}
