/*
 * Runtime-retained annotation pairing a layout with a WizardHolder subclass, readable by
 * reflection.
 */
package com.util.gui.annotations.wizard;

import com.util.gui.wizard.WizardHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AWizardFragment {

	int layout();
	
	Class<? extends WizardHolder>  holder();
}
