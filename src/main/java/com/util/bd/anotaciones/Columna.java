/*
 * Runtime-retained annotation holding per-column settings read through reflection: type name,
 * autoincrement, index, primary key, default, version and select exclusion; the TIPO_ constants
 * are ready values for tipo.
 */
package com.util.bd.anotaciones;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Columna {

	static final String TIPO_BOOLEAN = "boolean";
	static final String TIPO_DOUBLE = "double";
	static final String TIPO_FLOAT = "real";
	static final String TIPO_INT = "integer";
	static final String TIPO_LONG = "long";
	static final String TIPO_TEXTO = "text";
	
	String tipo() default "";

	boolean autoincrement() default false;
	
	boolean indice() default false;
	
	boolean primaria() default false;
	
	String defecto() default "";

	int versionBD() default 1;
	
	boolean excluirSelect() default false;
}
