/*
 * Maps annotated classes to SQLite tables by reflection. Each class from getTablas becomes a table
 * named after its simple name, and each public field with Columna becomes a column. onCreate and
 * onUpgrade build or extend the schema from those annotations, then call the subclass's onCrearBD
 * or onUpdateBD. Queries turn every cursor row into a new instance through getObject. The first
 * helper built is kept statically for get(), which table objects use to reach the database.
 */
package com.util.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.util.bd.anotaciones.Columna;
import com.util.bd.anotaciones.TablaBD;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BD extends SQLiteOpenHelper implements IBD {
	/**
	 * Set only by the first constructor call; later instances do not replace it, and get() returns
	 * null until one exists.
	 */
	private static BD me=null;
	protected Context c;

	public BD(Context context, String name, int version) {
		super(context, name, null, version);
		if (me == null)  me = this;
		c = context;
	}

	public static BD get(){ return me;}

	@Override
	public void onCreate(SQLiteDatabase db) {
		List<Class> tablas = new ArrayList<Class>();
		getTablas(tablas);
		// Each table's create and index statements run before its TablaNueva hook, so the hook can
		// write into the new table.
		for (Class tabla : tablas) {
			crearTabla(db, tabla);
			try {
				Object o = tabla.newInstance();
				// If the class cannot be instantiated, the error is only logged; its table has
				// already been created by then.
				if(o instanceof TablaNueva) ((TablaNueva)tabla.newInstance()).onCreate(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		onCrearBD(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		List<Class> tablas = new ArrayList<Class>();
		getTablas(tablas);
		for (Class tabla : tablas) {
			TablaBD tab=(TablaBD) tabla.getAnnotation(TablaBD.class);
			// A table whose versionBD is above oldVersion is new in this upgrade and is created
			// whole. For example, versionBD 3 with oldVersion 2 creates it, while versionBD 2, -1
			// or a missing TablaBD only gets newer columns added.
			if(tab != null && tab.versionBD()>-1 && tab.versionBD()>oldVersion){
				crearTabla(db, tabla);
				try {
					((TablaNueva)tabla.newInstance()).onCreate(db);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				Field[] campos = tabla.getFields();
				for (Field campo : campos) {
					Columna col = campo.getAnnotation(Columna.class);
					if (col != null) {
						// Only columns introduced after oldVersion are added; for example,
						// oldVersion 2 adds fields with versionBD 3 but skips versionBD 2.
						if(col.versionBD()>oldVersion){
							alterAddCampo(db, tabla, campo, col);
						}
					}
				}
			}
		}	
		Log.d("edu", "update");
		// The subclass upgrade step runs after all generated schema changes.
		onUpdateBD(db, oldVersion, newVersion);
	}


	public void crearTabla(SQLiteDatabase db, Class tabla) {
		db.execSQL(getCreate(tabla));
		Field[] campos = tabla.getFields();
		for (Field campo : campos) {
			Columna col = campo.getAnnotation(Columna.class);
			if (col != null) {
				if (col.indice()) crearIndice(tabla, campo, db);
			}
		}
	}

	private void crearIndice(Class tabla, Field campo, SQLiteDatabase db) {
		// The index is named after the column alone, with an _idx suffix.
		db.execSQL("CREATE INDEX " + campo.getName() + "_idx ON "
				+ tabla.getSimpleName() + "(" + campo.getName() + ");");
	}

	private String getCreate(Class tabla) {
		String nombre = tabla.getSimpleName();
		// The Parametros class gets the table name Parametro.
		if("Parametros".equals(nombre)) nombre="Parametro";
		StringBuffer sbCreate = new StringBuffer("Create table " + nombre + "(");
		StringBuffer primarias = new StringBuffer("primary key(");
		Field[] campos = tabla.getFields();
		for (Field campo : campos) {
			Columna col = campo.getAnnotation(Columna.class);
			if (col != null) {
				// Each column adds its name, type and optional default plus a trailing comma; for
				// example, an int id with tipo integer gives "id integer , ". That trailing comma
				// lets the primary key clause follow.
				sbCreate.append(campo.getName() + " " + getTipo(campo, col)
						+ " " + isDefault(col) + ", ");
				
				if(col.primaria()) primarias.append(campo.getName() + " " + isSerial(col) + ", ");
			}
		}
		// The substring drops the last ", " of the key list, so Parametro yields "Create table
		// Parametro(id integer , valor text , primary key(id ));" with fields in getFields order.
		// The clause needs at least one primaria column.
		return sbCreate + primarias.substring(0, primarias.length()-2) + "));";
	}

	public static String getNombre(Field campo, Columna col) {
		return campo.getName();
	}

	/**
	 * An explicit tipo wins; otherwise the field's Java type picks the name, so String gives text
	 * and long gives long. Any other field type, including wrappers such as Integer, gives an
	 * empty string.
	 */
	public static String getTipo(Field campo, Columna col) {
		String res = "";
		if ("".equals(col.tipo())){
			if (String.class.getName().equals(campo.getType().getName())) res = "text";
			else if (int.class.getName().equals(campo.getType().getName())) res = "integer";
			else if (boolean.class.getName().equals(campo.getType().getName())) res = "boolean";
			else if (double.class.getName().equals(campo.getType().getName()))  res = "double";
			else if (float.class.getName().equals(campo.getType().getName()))  res = "real";
			else if (long.class.getName().equals(campo.getType().getName()))  res = "long";
		}else{
			res = col.tipo();
		}
		
		return res;
	}

	private static String isPrimaria(Columna col) {
		String primaria = "";
		if (col.primaria()) {
			primaria = "primary key";
		}
		return primaria;
	}

	private static String isDefault(Columna col) {
		String defecto = "";
		// The default is always quoted as a text literal; for example, defecto "0" gives default
		// '0'.
		if (!"".equals(col.defecto())) {
			defecto = "default '" + col.defecto() + "'";
		}
		return defecto;
	}

	private static String isSerial(Columna col) {
		String autoi = "";
		if (col.autoincrement()) autoi = "autoincrement";
		return autoi;
	}

	/**
	 * order and limite are raw ORDER BY and LIMIT text; null leaves either one out.
	 */
	public <T> List<T> getAll(Class<T> dao ,  String order, String limite) {
		Cursor cursor = this.getReadableDatabase().query(false, dao.getSimpleName(), null, null, null, null, null, order, limite);
		return getListByCursor(dao, cursor);
	}

	public <T> List<T> getAll(Class<T> dao) {
		Cursor cursor = this.getReadableDatabase().query(dao.getSimpleName(), null, null, null, null, null, null);
				return getListByCursor(dao, cursor);
	}
	public <T> List<T> getAll(Class<T> dao, String order) {
		Cursor cursor = this.getReadableDatabase().query(dao.getSimpleName(), null, null, null, null, null, order);
		return getListByCursor(dao, cursor);
	}
	
	/**
	 * Takes the database as an argument so it can be used inside onCreate or onUpgrade, where the
	 * helper cannot reopen itself through getReadableDatabase.
	 */
	public <T> List<T> getAll(SQLiteDatabase bd, Class<T> dao) {
		 Cursor cursor = bd.query(dao.getSimpleName(), null, null, null, null, null, null);
		return getListByCursor(dao, cursor);
	}

	/**
	 * sql is a raw WHERE clause with no bound arguments.
	 */
	public <T> List<T> getByWHERE(Class<T> dao, String sql, String order, String limite) {
		Cursor cursor = this.getReadableDatabase().query(false, dao.getSimpleName(), null, sql, null, null, null, order, limite);
		return getListByCursor(dao, cursor);
	}
	
	public <T> List<T> getByWHERE(Class<T> dao, String sql) {
		Cursor cursor = this.getReadableDatabase().query(dao.getSimpleName(), null, sql, null, null, null, null);
		return getListByCursor(dao, cursor);
	}

	public <T> List getByWHEREnoTemplate(Class<T> dao, String sql) {
		Cursor cursor = this.getReadableDatabase().query(dao.getSimpleName(), null, sql, null, null, null, null);
		return getListByCursor(dao, cursor);
	}

	public <T> T getByWHERE1Resultado(Class<T> dao, String sql) {
		return getByWHERE1Resultado(this.getReadableDatabase(), dao, sql);
	}
	
	public <T> T getByWHERE1Resultado(SQLiteDatabase db, Class<T> dao, String sql) {
		 Cursor cursor = db.query(dao.getSimpleName(), null, sql, null, null, null, null);
		 List<T> res = getListByCursor(dao, cursor);
		// Returns the first row, or null when nothing matched.
		return res!=null && res.size()>0?res.get(0):null;
	}
	
	public <T> List<T> getByWHERE(SQLiteDatabase db, Class<T> dao, String sql, String order, String limite) {
		 Cursor cursor = db.query(false, dao.getSimpleName(), null, sql, null, null, null, order, limite);
		 return getListByCursor(dao, cursor);
	}
	
	public <T> List<T> getBy(T dao) {
		return getBy(dao, null);
	}

	/**
	 * Query by example: each public field that is non-null, annotated, not excluded and not marked
	 * excluirSelect adds "name=? and ". Primitive fields are never null, so they always take part;
	 * a Parametro with id 5 and valor null gives "id=? " with args ["5"].
	 */
	public <T> List<T> getBy(T dao, List<String> excluir) {
		String where = "";
		List<String> args = new ArrayList<String>();
		try {
			for(Field f:dao.getClass().getFields()){
				Object valor = f.get(dao);
				Columna colAnot = f.getAnnotation(Columna.class);
				if(excluir==null || !excluir.contains(f.getName())){
					if(valor!=null && colAnot!=null && !colAnot.excluirSelect()){
						where+=f.getName()+"=? and ";
						args.add(String.valueOf(valor));
					}
				}
			}
			where = where.substring(0,where.length()-4);
		} catch (Exception e) {
			Log.d("DB", "*****Error en el getobject "+e.getMessage());
		} 		
		Cursor cursor = this.getReadableDatabase().query(dao.getClass().getSimpleName(), null, where, args.toArray(new String[args.size()]), null, null, null);
		return getListByCursor((Class<T>) dao.getClass(), cursor);
	}

	
	private <T> List<T> getListByCursor(Class<T> obj, Cursor cursor){
		// An empty cursor gives an empty list, and rows that fail to map are dropped rather than
		// added as null.
		List<T> res = new ArrayList<T>();
		if (cursor.moveToFirst()) {
			do {
				T o = getObject(cursor, obj);
				if (o != null)
					res.add(o);
			} while (cursor.moveToNext());
		}
		// The cursor is closed here, so callers never receive it.
		if(cursor!=null && !cursor.isClosed()) cursor.close();
		return res;		
	}
	
	/**
	 * Needs a public no-argument constructor and a public field for every returned column. Only
	 * text, integer, boolean, real, double and long are read; any other type or error logs and
	 * returns null.
	 */
	private <T> T getObject(Cursor c, Class<T> obj){
		try {
			T newObj = obj.newInstance();
			String[] columnas = c.getColumnNames();
			
			for (String col : columnas) {
				int index = c.getColumnIndex(col);
				Field campo = newObj.getClass().getField(col);
				Columna colAnot = campo.getAnnotation(Columna.class);
				// Booleans are stored as integers and read as true only for 1; 0, 2 or -1 read
				// false.
				if("text".equals(BD.getTipo(campo,colAnot))) campo.set(newObj, c.getString(index));
				else if("integer".equals(BD.getTipo(campo,colAnot))) campo.set(newObj, c.getInt(index));
				else if("boolean".equals(BD.getTipo(campo,colAnot))) campo.set(newObj, BD.toBool(c.getInt(index)));
				else if("real".equals(BD.getTipo(campo,colAnot))) campo.set(newObj, c.getFloat(index));
				else if("double".equals(BD.getTipo(campo,colAnot))) campo.set(newObj, c.getDouble(index));
				else if("long".equals(BD.getTipo(campo,colAnot))) campo.set(newObj, c.getLong(index));
				else throw new Exception("El tipo de columna no esta mapeado!!!!! getObject BD.java");
			}
			
			return newObj;
		} catch (Exception e) {
			Log.d("DB", "*****Error en el getobject "+e.getMessage());
		} 
		return null;
	}

	public static boolean toBool(int valor) {
		return (valor == 1);
	}

	public static int fromBool(boolean valor) {
		return valor ? 1 : 0;
	}

	/**
	 * Returns a new instance with each Columna defecto applied, but only for text, integer and
	 * boolean columns; other types keep their field initializers. A boolean default must be "1"
	 * for true. A non-numeric integer default makes the parse throw, and the method returns null.
	 */
	public <T> T getNew(Class<T> obj) {
		try {
			T newObj = obj.newInstance();
			Field[] campos = obj.getFields();
			
			for (Field f : campos) {
				Columna colAnot = f.getAnnotation(Columna.class);
				if (colAnot == null || "".equals(colAnot.defecto()))
					continue;
				if("text".equals(BD.getTipo(f,colAnot))) f.set(newObj, colAnot.defecto());
				else if("integer".equals(BD.getTipo(f,colAnot))) f.set(newObj, Integer.parseInt(colAnot.defecto()));
				else if("boolean".equals(BD.getTipo(f,colAnot))) f.set(newObj, BD.toBool(Integer.parseInt(colAnot.defecto())));				
			}
			
			return newObj;
		} catch (Exception e) {
			Log.d("DB", "*****Error en el getNew "+e.getMessage());
		}
		return null;
	}


	/**
	 * Adds the column, then fills existing rows with the field's initial value from a new
	 * instance; booleans are written as 1 or 0. Example: public int x = 5 gives "alter table T add
	 * x integer", then "update T set x=?" with 5.
	 */
	public void alterAddCampo(SQLiteDatabase db, Class tabla, Field campo,	Columna col) {
		String tipo= BD.getTipo(campo,col);
		if(BD.getTipo(campo,col).equals("boolean")){
			
		}
		db.execSQL("alter table " + tabla.getSimpleName() + " add " + campo.getName()+ " " + BD.getTipo(campo, col));
		// rellena la columna nueva con el valor inicial del campo en una instancia nueva
		// The value goes as a parameter; if instantiation fails it stays null (the column's NULL).
		Object valor=null;
		try{
			Object obj = tabla.newInstance();
			if(BD.getTipo(campo,col).equals("boolean")) valor = BD.fromBool((Boolean) campo.get(obj));
			else valor = campo.get(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.execSQL("update " + tabla.getSimpleName() + " set " + campo.getName()+ "=?", new Object[]{valor});
	}

	public long deleteAll(Class clase) {
		// An empty where clause deletes every row, and the result is the number of rows removed.
		SQLiteDatabase db = BD.get().getWritableDatabase();
		return db.delete(clase.getSimpleName(), "", null);	    
	}

	public Context getContext(){
		return c;
	}
}
