/*
 * Hook run with the database right after its table is created.
 */
package com.util.bd;

import android.database.sqlite.SQLiteDatabase;

public interface TablaNueva {
	void onCreate(SQLiteDatabase db);
}
