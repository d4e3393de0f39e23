/*
 * Runtime-retained annotation naming an AbstractWizardModel subclass and an optional layout that
 * defaults to -1.
 */
package com.util.gui.anotaciones;

import com.example.android.wizardpager.wizard.model.AbstractWizardModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Wizard {

	Class<? extends AbstractWizardModel>  model();
	
	int layout() default -1;
}
