/*
 * Runtime-retained annotation carrying a class reference, readable by reflection.
 */
package com.util.gui.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MultiHolder {

	Class  ref();
	
}
