/*
 * Models a chat user shown in the user drawer. A name may start with a three-character marker,
 * HOMBRE or MUJER; such users count as pro, getNick strips the marker and getImagen picks a
 * matching picture. Static versions of these checks work on bare strings, and the message classes
 * use them to display nicks. loadPerfil fetches profile data once a login is known.
 */
package com.jalreno.bean;

import android.text.TextUtils;

import com.util.gui.annotations.AdapterItem;
import com.util.gui.drawer.DrawerItem;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.chat.pirc.User;
import com.jalreno.drawers.AdapterDrawerUsuarios;
import com.jalreno.profile.TareaGetPerfil;
import com.jalreno.ws.json.bean.PerfilExtJSON;
import com.jalreno.ws.json.bean.PerfilJSON;

@AdapterItem(holder = AdapterDrawerUsuarios.HolderUsuario.class, layout = R.layout.drawer_usuario)
public class Usuario extends DrawerItem {
	
	public boolean op;
	public String login;
	public PerfilExtJSON perfilExt;
	public PerfilJSON perfil;
	
	public Usuario(String nombre) {
		super(nombre);
	}
	
	/**
	 * Copies the nick and the operator flag from the protocol-level User.
	 */
	public Usuario(User u) {
		super(u.getNick());
		this.op = u.isOp();
	}

	public void setNick(String nick) {
		nombre = nick;
	}
	
	/**
	 * Both markers are three characters long, so cutting HOMBRE.length() works for either.
	 * "_2_abc" gives "abc", while "abc" is returned unchanged.
	 */
	public String getNick() {
		if (this.isPro()) {
			return nombre.substring(HOMBRE.length());
		} else {
			return nombre;
		}
	}
	
	public boolean isHombre() {
		return nombre.startsWith(HOMBRE);
	}
	
	public boolean isMujer() {
		return nombre.startsWith(MUJER);
	}
	
	public boolean isPro() {
		return isHombre() || isMujer();
	}
	
	public static String getNick(String nick) {
		if (isPro(nick)) {
			return nick.substring(HOMBRE.length());
		} else {
			return nick;
		}
	}
	
	public static boolean isHombre(String nombre) {
		return nombre.startsWith(HOMBRE);
	}
	
	public static boolean isMujer(String nombre) {
		return nombre.startsWith(MUJER);
	}
	
	public static boolean isPro(String nombre) {
		return isHombre(nombre) || isMujer(nombre);
	}
	
	/**
	 * "_1_abc" maps to the hombre picture, "_2_abc" to the mujer picture, and any unmarked name to
	 * the generic person icon.
	 */
	public int getImagen() {
		if (this.isPro()) {
			if (this.isHombre()) {
				return R.drawable.hombre;
			} else {
				return R.drawable.mujer;
			}
		} else {
			return R.drawable.ic_action_person;
		}
	}
	
	/**
	 * Returns the uppercased first character of the full name, marker included, so "_1_abc" gives
	 * "_".
	 */
	@Override
	public String toString() {
		return this.getNombre().substring(0, 1).toUpperCase();
	}
	
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	/**
	 * Starts a TareaGetPerfil for this user only when login is non-empty and no profile is stored
	 * yet. Once perfil is set, further calls do nothing.
	 */
	public void loadPerfil(MainActivity a) {
		if (!TextUtils.isEmpty(login) && perfil == null) {
			new TareaGetPerfil(a).execute(this);
		}
	}

	/**
	 * Name prefixes that mark pro users; getNick relies on both having the same length.
	 */
	public static final String HOMBRE = "_1_";
	public static final String MUJER = "_2_";

}
