/*
 * Table row for a saved server, also shown as a check-list item whose check is the conectar flag.
 * Static helpers read rows through the BD singleton: all of them sorted by name, the ones marked
 * to connect, or one by host. The check state set in the list is written to conectar, and
 * getChecked collects the names of the checked rows.
 */
package com.jalreno.dao.tablas;

import com.util.bd.BD;
import com.util.bd.Tabla;
import com.util.bd.anotaciones.Columna;
import com.util.gui.wizard.ICheckListItem;
import com.jalreno.bean.Bandera;
import com.jalreno.helper.BanderasHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A saved IRC server. host ("host" or "host:port") is the key; conectar marks the ones connected
 * on start.
 */
public class Servidor extends Tabla implements ICheckListItem, Comparator<Servidor> {

	@Columna(primaria = true)
	public String host;

	@Columna
	public String nombre;

	/** BanderasHelper's country code */
	@Columna
	public String pais;

	@Columna
	public long tiempo;

	@Columna
	public boolean conectar;

	public Servidor() {
	}

	public static List<Servidor> getAll() {
		return BD.get().getAll(Servidor.class, "nombre");
	}

	public static List<Servidor> getAutoconectar() {
		// The WHERE relies on true being stored as 1.
		return BD.get().getByWHERE(Servidor.class, "conectar=1");
	}

	/**
	 * null when none has that host.
	 */
	public static Servidor getByHost(String host) {
		Servidor s = new Servidor();
		s.host = host;
		List<Servidor> res = BD.get().getBy(s, Arrays.asList("tiempo", "conectar"));
		// Takes the first match; host is the primary key, so there is at most one.
		return res.size() > 0 ? res.get(0) : null;
	}

	/**
	 * The names of the ones marked to connect, as AdaptadorCheck.getChecked.
	 */
	public static ArrayList<String> getChecked(List<Servidor> servidores) {
		ArrayList<String> res = new ArrayList<String>();
		for (Servidor s : servidores)
			if (s.isChecked())
				res.add(s.getNombre());
		return res;
	}

	public Bandera getBandera() {
		return BanderasHelper.getBandera(pais);
	}

	@Override
	public boolean isChecked() {
		return conectar;
	}

	@Override
	public void setValue(boolean valor) {
		conectar = valor;
	}

	@Override
	public String getNombre() {
		return nombre;
	}

	@Override
	public int compare(Servidor lhs, Servidor rhs) {
		// Orders by name with String.compareTo, so it is case-sensitive: "B" sorts before "a".
		return lhs.nombre.compareTo(rhs.nombre);
	}
}
