package com.util.bd;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public interface IBD {
	/**
	 * Obtiene las clases de las tablas de la BD
	 */
	void getTablas(List<Class> tablas);
	
	/**
	 * Para crear tablas nuevas, solo se ejecuta cuando se crea la bd por primera vez.
	 */
	void onCrearBD(SQLiteDatabase db);
	
	/**
	 * Called at the end of onUpgrade, after the table and column changes.
	 */
	void onUpdateBD(SQLiteDatabase db, int oldVersion, int newVersion); 

}
