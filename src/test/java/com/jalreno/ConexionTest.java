package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreno.bean.Server;
import com.jalreno.chat.ChatService;
import com.jalreno.dao.tablas.Servidor;
import com.jalreno.helper.NotificacionHelper;
import com.util.bd.BD;

import org.jibble.pircbot.PircBot;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 6 job 1: connecting the marked servers and disconnecting all or one. */
@RunWith(RobolectricTestRunner.class)
public class ConexionTest {

	/** A set-up installation whose only server is the local one, marked to connect; MainActivity launched and connected. */
	static ActivityController<MainActivity> arrancar(String nick, String... otros) throws Exception {
		Host.servidores();
		bdNueva();
		Host.configurado(nick);
		for (String h : otros) {
			Servidor s = new Servidor();
			s.host = s.nombre = h;
			s.pais = "ES";
			s.conectar = true;
			s.insert();
		}
		ActivityController<MainActivity> c = Host.lanzar();
		app = c.get();
		assertTrue(Host.hasta(20, () -> app.getService().getChats().size() == 1 + otros.length && conectado(app, true)));
		return c;
	}

	static MainActivity app;
	static final List<PircBot> bots = new ArrayList<PircBot>();

	/** The app's database is a static of BD: each test starts with its own, as a fresh install. */
	static void bdNueva() throws Exception {
		if (BD.get() != null)
			BD.get().close();
		Field me = BD.class.getDeclaredField("me");
		me.setAccessible(true);
		me.set(null, null);
	}

	/** The other user, in the given rooms. */
	static OtroUsuario otro(String nick, String... salas) throws Exception {
		OtroUsuario o = new OtroUsuario(nick);
		bots.add(o);
		for (String s : salas)
			o.joinChannel(s);
		assertTrue(Host.hasta(5, () -> o.getChannels().length == salas.length));
		return o;
	}

	/** Leaves the shared IRC server as found. */
	@After
	public void fin() {
		limpiar();
	}

	static void limpiar() {
		for (PircBot b : bots)
			b.disconnect();
		bots.clear();
		if (app != null && app.getService() != null)
			app.getService().desconectar();
		app = null;
	}

	static AlertDialog dialogo() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static Menu menu(Activity a) {
		return ((Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	static void esperar(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The server list opened from the left drawer's "servidores" group; its row for the local server. */
	static View filaServidor(MainActivity a, String nombre) {
		if (a.getListaServersFrag() == null)
			a.drawerLeft.lst.performItemClick(null, 0, 0);
		ListView l = (ListView) a.findViewById(R.id.listServers);
		a.getListaServersFrag().refrescar();
		shadowOf(l).populateItems();
		for (int i = 0; i < l.getChildCount(); i++)
			if (((TextView) l.getChildAt(i).findViewById(R.id.txtNombre)).getText().toString().equals(nombre))
				return l.getChildAt(i);
		return null;
	}

	static int color(View fila) {
		return ((ColorDrawable) fila.findViewById(R.id.colorView).getBackground()).getColor();
	}

	static Notification enCurso(Activity a) {
		return shadowOf((NotificationManager) a.getSystemService(Activity.NOTIFICATION_SERVICE)).getNotification(NotificacionHelper.ID_RUN);
	}

	/** Connected to some server or to none, as the service counts it and the menu shows it. */
	static boolean conectado(MainActivity a, boolean si) {
		return (a.getService().conectados() > 0) == si && a.getService().isConectado() == si
				&& menu(a).findItem(si ? R.id.desconectar : R.id.conectar).isVisible();
	}

	@Test
	public void conectaYDesconectaTodo() throws Exception {
		ActivityController<MainActivity> c = arrancar("chat1con");
		MainActivity a = c.get();
		// connected on start: the menu offers "desconectar", the list shows it connected, the notification counts it
		assertFalse(menu(a).findItem(R.id.conectar).isVisible());
		assertEquals(a.getResources().getColor(R.color.conectado), color(filaServidor(a, "Local")));
		Notification n = enCurso(a);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(" 1 "));

		// "desconectar" menu
		shadowOf(a).clickMenuItem(R.id.desconectar);
		assertTrue(Host.hasta(10, () -> conectado(a, false) && enCurso(a) == null));
		assertFalse(menu(a).findItem(R.id.desconectar).isVisible());
		assertEquals(a.getResources().getColor(R.color.desConectado), color(filaServidor(a, "Local")));

		// "conectar" menu
		shadowOf(a).clickMenuItem(R.id.conectar);
		assertTrue(Host.hasta(20, () -> conectado(a, true)));

		// the notification's action
		Intent accion = shadowOf(enCurso(a).actions[0].actionIntent).getSavedIntent();
		c.newIntent(accion);
		assertTrue(Host.hasta(10, () -> conectado(a, false)));

		// back from the options screen: reconnects
		shadowOf(a).clickMenuItem(R.id.opciones);
		Intent opciones = shadowOf(a).getNextStartedActivity();
		assertEquals(OpcionesActivity.class.getName(), opciones.getComponent().getClassName());
		shadowOf(a).receiveResult(opciones, Activity.RESULT_OK, null);
		esperar(600);
		assertTrue(Host.hasta(20, () -> conectado(a, true)));
	}

	/** Position in the left drawer of the server with that host. */
	static int enCajon(MainActivity a, String host) {
		ListView l = a.drawerLeft.lst;
		shadowOf(l).populateItems();
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i) instanceof Server && ((Server) l.getItemAtPosition(i)).getNombre().equals(host))
				return i;
		return -1;
	}

	/** Taps the item with that id in the popup menu on screen. */
	static void pulsarPopup(int id) {
		ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (((MenuItem) l.getAdapter().getItem(i)).getItemId() == id)
				l.performItemClick(null, i, 0);
	}

	static void deslizar(ListView l, int pos) {
		View f = l.getChildAt(pos - l.getFirstVisiblePosition());
		float y = f.getTop() + f.getHeight() / 2f, x = 10;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + i * f.getWidth() / 5f, y, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x + f.getWidth(), y, 0));
		esperar(300);
	}

	@Test
	public void desconectaUnServidor() throws Exception {
		MainActivity a = arrancar("chat1uno", "localhost:6667").get();
		ChatService s = a.getService();
		assertTrue(Host.hasta(20, () -> s.conectados() == 2));

		// the server list: a tap on the connected row leaves it, another tap connects it again
		filaServidor(a, "Local").performClick();
		assertTrue(Host.hasta(10, () -> s.conectados() == 1 && s.getChat(Host.IRC) == null));
		assertEquals(a.getResources().getColor(R.color.desConectado), color(filaServidor(a, "Local")));
		filaServidor(a, "Local").performClick();
		assertTrue(Host.hasta(20, () -> s.conectados() == 2));
		assertEquals(a.getResources().getColor(R.color.conectado), color(filaServidor(a, "Local")));

		// the left drawer's popup on the server: "desconectar"
		ListView l = a.drawerLeft.lst;
		int pos = enCajon(a, Host.IRC);
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(pos - l.getFirstVisiblePosition()), pos, 0);
		pulsarPopup(R.id.desconectar);
		assertTrue(Host.hasta(10, () -> s.conectados() == 1 && s.getChat(Host.IRC) == null && enCajon(a, Host.IRC) < 0));

		// swiping the server away in the left drawer
		shadowOf(a).clickMenuItem(R.id.conectar);
		assertTrue(Host.hasta(20, () -> s.conectados() == 2 && enCajon(a, Host.IRC) > 0));
		deslizar(l, enCajon(a, Host.IRC));
		assertTrue(Host.hasta(10, () -> s.conectados() == 1 && s.getChat(Host.IRC) == null && enCajon(a, Host.IRC) < 0));
		assertTrue(s.getChat("localhost:6667").isConnected());
	}

	@Test
	public void servidorInalcanzableMuestraSuError() throws Exception {
		MainActivity a = arrancar("chat1err", "127.0.0.1:1").get();
		Server caido = a.getService().getChat("127.0.0.1:1").getServidor();
		assertTrue(Host.hasta(10, () -> caido.error != null));
		assertFalse(caido.conectado);
		// its console shows the error, the drawer and the server list show the error colour
		assertTrue(Host.hasta(5, () -> a.msgConsolaAdapter.get(caido.getId()) != null));
		assertEquals(caido.error, a.msgConsolaAdapter.get(caido.getId()).getItem(0).getMensaje().toString());
		ListView l = a.drawerLeft.lst;
		int pos = enCajon(a, caido.getNombre());
		assertEquals(a.getResources().getColor(R.color.expulsado), ((TextView) l.getChildAt(pos - l.getFirstVisiblePosition()).findViewById(R.id.txt)).getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.error), color(filaServidor(a, caido.getNombre())));
	}
}
