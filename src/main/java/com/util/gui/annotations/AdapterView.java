/*
 * Marks a method AdaptadorExpandable calls to fill child rows whose holder is this class.
 */
package com.util.gui.annotations;

import com.util.gui.common.MultiHolderList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Metodo AdapterView
 * */
@Retention(RetentionPolicy.RUNTIME)
public @interface AdapterView {
	
	Class<? extends MultiHolderList> holder();

}
