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
 * Un servidor IRC guardado. host ("host" o "host:puerto") es la clave; conectar marca los que se
 * conectan al iniciar.
 */
public class Servidor extends Tabla implements ICheckListItem, Comparator<Servidor> {

	@Columna(primaria = true)
	public String host;

	@Columna
	public String nombre;

	/** Código de país de BanderasHelper */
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
		return BD.get().getByWHERE(Servidor.class, "conectar=1");
	}

	/**
	 * null si no hay ninguno con ese host.
	 */
	public static Servidor getByHost(String host) {
		Servidor s = new Servidor();
		s.host = host;
		List<Servidor> res = BD.get().getBy(s, Arrays.asList("tiempo", "conectar"));
		return res.size() > 0 ? res.get(0) : null;
	}

	/**
	 * Los nombres de los marcados para conectar, como AdaptadorCheck.getChecked.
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
		return lhs.nombre.compareTo(rhs.nombre);
	}
}
