/*
 * Runtime-retained annotation carrying an int id, readable by reflection.
 */
package com.util.gui.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Holder {

	int id();
	
}
