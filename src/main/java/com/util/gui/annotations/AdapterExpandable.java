/*
 * Runtime-retained annotation giving a layout and holder class for groups and another pair for
 * items.
 */
package com.util.gui.annotations;

import com.util.gui.common.HolderList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AdapterExpandable {

	int layoutGrup();
	
	int layoutItem();
	
	Class<? extends HolderList> holderGroup();
	
	Class<? extends HolderList> holderItem();
}
