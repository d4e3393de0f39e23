package com.util.gui.anotaciones;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention keeps the copy identifier readable through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PageValue {

	// Identificador que se le asignara al campo si se requiere copiar de una activity a otra.
	String id();
	
}
