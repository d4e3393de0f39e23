/*
 * Table of ignored nicks keyed by nick. The static helpers build a row from a nick and let the
 * Tabla base class query, insert or delete it through the BD singleton.
 */
package com.jalreno.dao.tablas;

import com.util.bd.BD;
import com.util.bd.Tabla;
import com.util.bd.anotaciones.Columna;
import com.jalreno.bean.Usuario;

/**
 * Ignored nicks, as the server sends them (with their _1_/_2_ prefix if they have one).
 */
public class Ignorar extends Tabla {

	@Columna(primaria = true)
	public String nick;

	public Ignorar() {
	}

	public Ignorar(String nick) {
		this.nick = nick;
	}

	public static boolean isIgnorado(String nick) {
		// Any returned row counts as ignored.
		return BD.get().getBy(new Ignorar(nick)).size() > 0;
	}

	public static boolean isIgnorado(Usuario u) {
		return isIgnorado(u.getNombre());
	}

	public static long addIgnore(Usuario u) {
		return new Ignorar(u.getNombre()).insert();
	}

	public static long removeIgnore(Usuario u) {
		return new Ignorar(u.getNombre()).delete();
	}
}
