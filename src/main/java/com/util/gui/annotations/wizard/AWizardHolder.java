package com.util.gui.annotations.wizard;

import com.util.gui.wizard.WizardReview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention keeps every attribute readable by reflection. Attributes left unset take the
 * defaults declared below.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AWizardHolder {

	int id();
	
	int texto() default 0;
	
	// Texterview para el layout de review
	int titulo() default 0;
	
	boolean resumen() default true;
	
	// El valor por el que se sustituira la string %{v} del layout review
	String key() default "";
	
	int array() default -1;
	
	Class<? extends WizardReview> customReview() default WizardReview.class;
}
