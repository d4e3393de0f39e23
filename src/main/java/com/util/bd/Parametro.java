/*
 * Stores parameters as rows of an int id and a value kept as text. Getters read the row by id and
 * parse it, with a fallback when the row is missing. Setters update an existing row or insert a
 * new one.
 */
package com.util.bd;

import android.database.sqlite.SQLiteDatabase;

import com.util.bd.anotaciones.Columna;

public class Parametro  extends Tabla {
	
	@Columna(tipo="integer", primaria=true)
	public int id;
	
	@Columna
	public String valor;
	
	public Parametro(){};
	
	public Parametro(int id, String valor){this.id=id;this.valor=valor;}
	
	public static boolean getBool(int param){
		Parametro p = getById(param);
		// A missing row gives false; otherwise only the text true, in any letter case, gives true.
		return p!=null?Boolean.valueOf(p.valor):false;
	}
	
	public static int getInt(int param){
		Parametro p = getById(param);
		// A missing row gives -1, and a non-numeric value makes parseInt throw.
		return p!=null?Integer.parseInt(p.valor):-1;
	}
	
	public static void setBool(int param, boolean valor){
		Parametro p = getById(param);
		if(p!=null){
			p.valor=String.valueOf(valor);
			p.update();
		}else{
			p=new Parametro();
			p.id=param;
			p.valor = String.valueOf(valor);
			p.insert();
		}		
	}

	public static void setInt(int param, int valor){
		Parametro p = getById(param);
		if(p!=null){
			p.valor=String.valueOf(valor);
			p.update();
		}else{
			p=new Parametro();
			p.id=param;
			p.valor = String.valueOf(valor);
			p.insert();
		}		
	}

	public static void setString(int param, String valor){
		Parametro p = getById(param);
		if(p!=null){
			p.valor = valor;
			p.update();
		}else{
			p=new Parametro();
			p.id=param;
			p.valor = valor;
			p.insert();
		}		
	}

	public static String getString(int param){
		Parametro p = getById(param);
		return p!=null?p.valor:""; 
	}
	
	public static Parametro getById(int id){
		return getById(BD.get().getReadableDatabase(), id);
	}
	
	public static Parametro getById(SQLiteDatabase bd, int id){
		// The id is written straight into the where text.
		return BD.get().getByWHERE1Resultado(bd, Parametro.class, "id="+id);
	}

}
