/*
 * Runtime-retained annotation carrying one int value, readable by reflection.
 */
package com.util.gui.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DlgNegativo {

	int txt();
	
}
