/*
 * Static helpers over the default SharedPreferences, alert and progress dialogs, one shared Gson
 * and a popup-icon tweak. Each getter fixes its own fallback, and every addPref writes with
 * commit, so a read right after sees the value. The progress dialog lives in one static field, so
 * showing a new one always dismisses the previous one, and ocultarCargando resets the field.
 */
package com.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;

import com.google.gson.Gson;
import com.jalreno.bean.mensajes.MensajeImagen;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Preferences in the default SharedPreferences (the ones the options screen writes), alerts, the
 * one "please wait" dialog, and small helpers.
 */
public class Utils {
	/**
	 * The only progress dialog shown through these helpers, or null when none is up; it stays
	 * referenced, with its context, until ocultarCargando clears it.
	 */
	private static ProgressDialog cargando;
	/**
	 * One Gson instance handed out by getGson, so every caller shares its configuration.
	 */
	private static final Gson gson = new Gson();

	private static SharedPreferences getPrefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	public static String getPrefString(String key, String defecto, Context c) {
		return getPrefs(c).getString(key, defecto);
	}

	/**
	 * Null when nothing is stored.
	 */
	public static String getPrefString(String key, Context c) {
		return getPrefString(key, null, c);
	}

	public static boolean getPrefBool(String key, Context c) {
		return getPrefs(c).getBoolean(key, false);
	}

	public static boolean getPrefBoolDefaultYes(String key, Context c) {
		return getPrefs(c).getBoolean(key, true);
	}

	/**
	 * -1 when nothing is stored.
	 */
	public static int getPrefInt(String key, Context c) {
		return getPrefs(c).getInt(key, -1);
	}

	/**
	 * 0 when nothing is stored.
	 */
	public static long getPrefLong(String key, Context c) {
		return getPrefs(c).getLong(key, 0);
	}

	public static void addPref(String key, String valor, Context c) {
		// commit writes before returning, so the call blocks on storage but the value is stored
		// when it ends.
		getPrefs(c).edit().putString(key, valor).commit();
	}

	public static void addPref(String key, boolean valor, Context c) {
		getPrefs(c).edit().putBoolean(key, valor).commit();
	}

	public static void addPref(String key, int valor, Context c) {
		getPrefs(c).edit().putInt(key, valor).commit();
	}

	public static void addPref(String key, long valor, Context c) {
		getPrefs(c).edit().putLong(key, valor).commit();
	}

	public static void mostrarAlert(Context c, String titulo, String msg) {
		new AlertDialog.Builder(c).setTitle(titulo).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}

	public static void mostrarAlert(Context c, int titulo, int msg) {
		mostrarAlert(c, c.getString(titulo), c.getString(msg));
	}

	public static void mostrarAlertSiOnClick(Context c, String msg, boolean cancelable, DialogInterface.OnClickListener si) {
		new AlertDialog.Builder(c).setMessage(msg).setCancelable(cancelable).setPositiveButton(android.R.string.yes, si).show();
	}

	/**
	 * A null listener just closes the dialog.
	 */
	public static void mostrarAlertSiNoOnClick(Context c, String msg, DialogInterface.OnClickListener si, DialogInterface.OnClickListener no) {
		new AlertDialog.Builder(c).setMessage(msg).setPositiveButton(android.R.string.yes, si)
				.setNegativeButton(android.R.string.no, no).show();
	}

	public static void mostrarCargando(Context c, String msg) {
		mostrarCargando(c, msg, false, null);
	}

	public static void mostrarCargandoCancelable(Context c, String msg, DialogInterface.OnCancelListener l) {
		mostrarCargando(c, msg, true, l);
	}

	private static void mostrarCargando(Context c, String msg, boolean cancelable, DialogInterface.OnCancelListener l) {
		// Closing any earlier dialog first keeps the single field pointing at the one on screen,
		// so the old one is not left showing without a reference.
		ocultarCargando();
		// An indeterminate spinner with no title; when cancelable, the back key cancels it and l
		// is called.
		cargando = ProgressDialog.show(c, null, msg, true, cancelable, l);
	}

	/**
	 * May be called when nothing is shown, or after the activity has gone.
	 */
	public static void ocultarCargando() {
		// dismiss can throw once the window's activity is gone; the error is printed and the field
		// is still cleared below.
		try {
			if (cargando != null) cargando.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		cargando = null;
	}

	public static Gson getGson() {
		return gson;
	}

	/**
	 * Makes the popup show its items' icons (its helper is not public in PopupMenu).
	 */
	public static void setPopupIcons(PopupMenu p) {
		try {
			// Reads the field by its name mPopup; if it is absent or the cast fails, the error is
			// printed and the icons stay hidden.
			Field f = PopupMenu.class.getDeclaredField("mPopup");
			f.setAccessible(true);
			((MenuPopupHelper) f.get(p)).setForceShowIcon(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The last group of each match, compiled with DOTALL; the code is MensajeImagen's.
	 */
	public static List<String> getValorDotAll(String texto, String regex) throws Exception {
		return MensajeImagen.getValorDotAll(texto, regex);
	}
}
