/*
 * Runtime-retained annotation carrying an int titulo, readable by reflection.
 */
package com.util.gui.annotations.wizard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AWizardPage {

	int titulo();
	
}
