/*
 * Runtime-retained annotation carrying a string key and an int titulo.
 */
package com.util.gui.annotations.wizard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AReviewItem {

	String key();
	
	int titulo();
}
