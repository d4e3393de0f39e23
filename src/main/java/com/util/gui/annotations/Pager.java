/*
 * Runtime-retained annotation naming a support-library Fragment subclass, readable by reflection.
 */
package com.util.gui.annotations;

import android.support.v4.app.Fragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Pager {

	Class<? extends Fragment> fragment();
	
}
