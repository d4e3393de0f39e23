package com.util.bd;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.util.bd.anotaciones.Columna;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Row base class: annotated public fields map to columns of the table named after the subclass's
 * simple name. The no-database overloads need BD.get() set.
 */
public abstract class Tabla {
	
	public Tabla(){
	}
	
	public long insert() {
		return insert(BD.get().getWritableDatabase());
	}
	
	/**
	 * Autoincrement columns are left out so SQLite assigns them. Booleans are stored as 1 or 0, a
	 * null as NULL, everything else as String.valueOf text. Returns the new row id, or -1 on failure.
	 */
	public long insert(SQLiteDatabase db){
		//retornar el id generado		
	    ContentValues values = new ContentValues();	
	    try {
			Field[] campos = this.getClass().getFields();
			for (Field f : campos) {
				Columna col = f.getAnnotation(Columna.class);
				if (col != null) {
					if(col.autoincrement()) continue;
					if("boolean".equals(BD.getTipo(f,col))) values.put(BD.getNombre(f, col), BD.fromBool((Boolean) f.get(this)));
					else values.put(BD.getNombre(f, col), texto(f.get(this)));
				}
			}
		} catch (Exception e) {
			Log.d("BD", "Error al hacer insert: "+e.getMessage());
			e.printStackTrace();
		}
	    return db.insert(this.getClass().getSimpleName(), null, values);
	}
	
	/** A null value stays null (NULL in the table); any other is stored as its String.valueOf text. */
	private static String texto(Object valor) {
		return valor == null ? null : String.valueOf(valor);
	}

	public long update() {
		return update(BD.get().getWritableDatabase());
	}
	
	/**
	 * Primary-key fields form the where clause and all other columns are written. Example: id=4
	 * gives "id=? " with args ["4"]. Returns the number of rows changed: 0, with no row touched,
	 * when the where cannot be built (no primaria field).
	 */
	public long update(SQLiteDatabase db) {
		String where = "";
		List<String> args = new ArrayList<String>();
		ContentValues values = new ContentValues();
		try {
			Field[] campos = this.getClass().getFields();
			for (Field f : campos) {
				Columna col = f.getAnnotation(Columna.class);
				if (col != null) {
					if(!col.primaria()){
						if("boolean".equals(BD.getTipo(f,col))) values.put(BD.getNombre(f, col), BD.fromBool((Boolean) f.get(this)));
						else if("real".equals(BD.getTipo(f,col))) values.put(BD.getNombre(f, col), texto(f.get(this)));
						else values.put(BD.getNombre(f, col), texto(f.get(this)));
					}else{
						where+=f.getName()+"=? and ";
						args.add(String.valueOf(f.get(this)));
					}
				}
			}
			where = where.substring(0,where.length()-4);
		} catch (Exception e) {
			Log.d("BD", "Error al hacer update: "+e.getMessage());
			e.printStackTrace();
			return 0;
		}
		// updating row
		return db.update(this.getClass().getSimpleName(), values, where, args.toArray(new String[args.size()]));
	}
	
	/**
	 * Matches the row on its primary-key fields. With no primaria field no row is deleted and 0 is
	 * returned.
	 */
	public long delete() {
		SQLiteDatabase db = BD.get().getWritableDatabase();
		String where = "";
		List<String> args = new ArrayList<String>();
		try {
			Field[] campos = this.getClass().getFields();
			for (Field f : campos) {
				Columna col = f.getAnnotation(Columna.class);
				if (col != null) {
					if(col.primaria()){
						where+=f.getName()+"=? and ";
						args.add(String.valueOf(f.get(this)));
					}
				}
			}
			where = where.substring(0,where.length()-4);
		} catch (Exception e) {
			Log.d("BD", "Error al hacer delete: "+e.getMessage());
			e.printStackTrace();
			return 0;
		}
		// deleting row
		return db.delete(this.getClass().getSimpleName(), where, args.toArray(new String[args.size()]));
	}
}
