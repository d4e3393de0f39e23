/*
 * Runtime-retained annotation carrying a string key, readable by reflection.
 */
package com.util.gui.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface OnClickPreference {

	String key();
	
}
