package com.jalreno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.jalreno.bean.Sala;
import com.jalreno.dao.tablas.Servidor;

import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** What the listas tests share: the app connected, rooms joined as the room list joins them, and what the screen shows. */
class Pantalla {
	static ActivityController<MainActivity> ctrl;

	/**
	 * A set-up installation with the local server and the given extra hosts (none else: the database
	 * outlives each test in the JVM), launched and waited until n servers are connected.
	 */
	static MainActivity conectado(String nick, int n, String... hosts) throws Exception {
		Host.servidores();
		Host.configurado(nick);
		limpiar();
		for (String h : hosts) {
			Servidor s = new Servidor();
			s.host = s.nombre = h;
			s.pais = "ES";
			s.conectar = true;
			s.insert();
		}
		ctrl = Host.lanzar();
		MainActivity a = ctrl.get();
		assertTrue(Host.hasta(10, () -> a.getService().conectados() == n));
		return a;
	}

	/** Removes the saved servers but the local one. */
	static void limpiar() {
		for (Servidor s : Servidor.getAll())
			if (!s.host.equals(Host.IRC))
				s.delete();
	}

	/** Joins a room of the local server as a tap in the room list does. */
	static Sala entrar(MainActivity a, String nombre) {
		Sala s = new Sala(nombre, 0, "", a.getService().getChat(Host.IRC));
		a.getService().joinSala(s);
		a.showSalas(s);
		return s;
	}

	/** Lets the posted work, layout and animations of the next moments run. */
	static void pintar() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The action bar's menu as it stands. */
	static Menu menu(MainActivity a) {
		pintar();
		return ((Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	/** The tabs: each title, with its badge count when shown. */
	static String pestanas(PagerSlidingTabStrip s) {
		ViewGroup tabs = (ViewGroup) s.getChildAt(0);
		String t = "";
		for (int i = 0; i < tabs.getChildCount(); i++)
			t += texto(tabs.getChildAt(i)) + " ";
		return t.trim();
	}

	static void tocarPestana(PagerSlidingTabStrip s, int i) {
		((ViewGroup) s.getChildAt(0)).getChildAt(i).performClick();
	}

	/** What a view shows: its visible texts, "[img]" for an image and "[...]" for a progress bar, each followed by "|". */
	static String texto(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		if (v instanceof ImageView)
			return "[img]|";
		if (v instanceof ProgressBar)
			return "[...]|";
		String t = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				t += texto(((ViewGroup) v).getChildAt(i));
		return t;
	}

	/** The row of a list on screen that shows the item. */
	static View fila(ListView l, Object item) {
		pintar();
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getItemAtPosition(l.getFirstVisiblePosition() + i) == item)
				return l.getChildAt(i);
		return null;
	}

	static void tocar(ListView l, Object item) {
		View v = fila(l, item);
		l.performItemClick(v, l.getPositionForView(v), 0);
		pintar();
	}

	static boolean pulsarLargo(ListView l, Object item) {
		View v = fila(l, item);
		return l.getOnItemLongClickListener().onItemLongClick(l, v, l.getPositionForView(v), 0);
	}

	/** A finger swiping the row to the right across most of the list. */
	static void deslizar(ListView l, Object item) {
		View v = fila(l, item);
		long t = SystemClock.uptimeMillis();
		float y = v.getTop() + v.getHeight() / 2f;
		int[] acciones = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, acciones[i], 10 + 80 * i, y, 0));
		pintar();
	}

	/** The list of the popup menu last shown. */
	static ListView popup(MainActivity a) {
		pintar();
		return (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
	}

	static String items(ListView l) {
		String t = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			t += l.getAdapter().getItem(i) + ";";
		return t;
	}
}
