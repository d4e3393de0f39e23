package com.util.bd.anotaciones;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention lets reflection read the table version while the app runs.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TablaBD {
	
	// Version inicial de la tabla
	int versionBD() default -1;

}
