/*
 * Runtime-retained annotation giving a layout and a FragmentLayoutChooser subclass, which defaults
 * to the base class itself.
 */
package com.util.gui.annotations;

import com.util.gui.common.FragmentLayoutChooser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Fragments {

	int layout();
	
	// La clase debe ser publica
	Class<? extends FragmentLayoutChooser> chooser() default FragmentLayoutChooser.class;
}
