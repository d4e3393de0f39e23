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
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalreno.bean.Server;
import com.jalreno.bean.Usuario;
import com.jalreno.chat.ChatService;
import com.jalreno.dao.tablas.Servidor;
import com.jalreno.helper.NotificacionHelper;
import com.jalreno.listas.MensajesAdapter;
import com.util.bd.BD;

import org.jibble.pircbot.PircBot;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Issue 6 jobs 1-3: connecting and disconnecting servers, the room list, joining rooms. */
@RunWith(RobolectricTestRunner.class)
public class ConexionTest {
	static MainActivity app;
	static final List<PircBot> bots = new ArrayList<PircBot>();

	/** A fresh install set up with the local server and these others, all marked; MainActivity launched, connected. */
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

	/** A new database object (BD keeps the first in a static): a fresh install, or a restart if the file is there. */
	static void bdNueva() throws Exception {
		if (BD.get() != null)
			BD.get().close();
		Field me = BD.class.getDeclaredField("me");
		me.setAccessible(true);
		me.set(null, null);
	}

	/** Another user, in the given rooms. */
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

	static void esperar(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static AlertDialog dialogo() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static Menu menu(Activity a) {
		return ((Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
	}

	/** Position of the item with that name in the list, laid out; -1 if none. */
	static int pos(ListView l, String nombre) throws Exception {
		shadowOf(l).populateItems();
		for (int i = 0; i < l.getCount(); i++)
			try {
				Object o = l.getItemAtPosition(i);
				if (nombre.equals(o.getClass().getMethod("getNombre").invoke(o)))
					return i;
			} catch (NoSuchMethodException e) {
			}
		return -1;
	}

	static View vista(ListView l, String nombre) throws Exception {
		return l.getChildAt(pos(l, nombre) - l.getFirstVisiblePosition());
	}

	/** A long press on the item, then the popup menu's item. */
	static void popup(ListView l, String nombre, int item) throws Exception {
		l.getOnItemLongClickListener().onItemLongClick(l, vista(l, nombre), pos(l, nombre), 0);
		ListView p = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < p.getAdapter().getCount(); i++)
			if (((MenuItem) p.getAdapter().getItem(i)).getItemId() == item)
				p.performItemClick(null, i, 0);
		esperar(0);
	}

	/** The server list, opened from the left drawer's "servidores" group; the row of that server. */
	static View filaServidor(MainActivity a, String nombre) throws Exception {
		if (a.getListaServersFrag() == null)
			a.drawerLeft.lst.performItemClick(null, 0, 0);
		esperar(0);
		a.getListaServersFrag().refrescar();
		return vista((ListView) a.findViewById(R.id.listServers), nombre);
	}

	/** The row of the server list shows that status colour. */
	static void color(int color, View fila) {
		assertEquals(fila.getResources().getColor(color), ((ColorDrawable) fila.findViewById(R.id.colorView).getBackground()).getColor());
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
		// connected on start: the list shows it, the notification counts it
		color(R.color.conectado, filaServidor(a, "Local"));
		assertTrue(enCurso(a).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(" 1 "));

		shadowOf(a).clickMenuItem(R.id.desconectar);
		assertTrue(Host.hasta(10, () -> conectado(a, false) && enCurso(a) == null));
		color(R.color.desConectado, filaServidor(a, "Local"));

		shadowOf(a).clickMenuItem(R.id.conectar);
		assertTrue(Host.hasta(20, () -> conectado(a, true)));

		// the notification's action
		c.newIntent(shadowOf(enCurso(a).actions[0].actionIntent).getSavedIntent());
		assertTrue(Host.hasta(10, () -> conectado(a, false)));

		// back from the options screen it connects again
		shadowOf(a).clickMenuItem(R.id.opciones);
		Intent opciones = shadowOf(a).getNextStartedActivity();
		assertEquals(OpcionesActivity.class.getName(), opciones.getComponent().getClassName());
		shadowOf(a).receiveResult(opciones, Activity.RESULT_OK, null);
		esperar(600);
		assertTrue(Host.hasta(20, () -> conectado(a, true)));
	}

	@Test
	public void desconectaUnServidor() throws Exception {
		MainActivity a = arrancar("chat1uno", "localhost:6667").get();
		ChatService s = a.getService();
		assertTrue(Host.hasta(20, () -> s.conectados() == 2));
		ListView cajon = a.drawerLeft.lst;
		Callable<Boolean> fuera = () -> s.conectados() == 1 && s.getChat(Host.IRC) == null && pos(cajon, Host.IRC) < 0;
		Callable<Boolean> dentro = () -> s.conectados() == 2 && pos(cajon, Host.IRC) > 0;

		// a tap on the connected row of the server list leaves it, another connects it again
		filaServidor(a, "Local").performClick();
		assertTrue(Host.hasta(10, fuera));
		color(R.color.desConectado, filaServidor(a, "Local"));
		filaServidor(a, "Local").performClick();
		assertTrue(Host.hasta(20, dentro));
		color(R.color.conectado, filaServidor(a, "Local"));

		// the left drawer's popup on the server
		popup(cajon, Host.IRC, R.id.desconectar);
		assertTrue(Host.hasta(10, fuera));

		// a swipe on it in the left drawer
		filaServidor(a, "Local").performClick();
		assertTrue(Host.hasta(20, dentro));
		View f = vista(cajon, Host.IRC);
		float y = f.getTop() + f.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++)
			cajon.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, i == 0 ? MotionEvent.ACTION_DOWN : i < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10 + i * f.getWidth() / 5f, y, 0));
		esperar(300);
		assertTrue(Host.hasta(10, fuera));
		assertTrue(s.getChat("localhost:6667").isConnected());
	}

	@Test
	public void servidorInalcanzableMuestraSuError() throws Exception {
		MainActivity a = arrancar("chat1err", "127.0.0.1:1").get();
		Server caido = a.getService().getChat("127.0.0.1:1").getServidor();
		assertTrue(Host.hasta(10, () -> caido.error != null && a.msgConsolaAdapter.get(caido.getId()) != null));
		assertFalse(caido.conectado);
		// in its console, and in the error colour in the server list
		assertEquals(caido.error, a.msgConsolaAdapter.get(caido.getId()).getItem(0).getMensaje().toString());
		color(R.color.error, filaServidor(a, caido.getNombre()));
	}

	/** Types the minimum of users into the right drawer's box, then pulls the room list down as a finger does. */
	static void listar(MainActivity a, int min) {
		ListView l = a.drawerRight.lst;
		shadowOf(l).populateItems();
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getChildAt(i).findViewById(R.id.txtEdit) != null)
				((EditText) l.getChildAt(i).findViewById(R.id.txtEdit)).setText(String.valueOf(min));
		View p = a.findViewById(R.id.ptr_layout);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 6; i++)
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, i == 0 ? MotionEvent.ACTION_DOWN : i < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 50, 5 + i * p.getHeight() / 5f, 0));
		assertTrue(a.pullRefresh.isRefreshing());
	}

	/** The listed rooms whose names start with the prefix. */
	static String salas(MainActivity a, String prefijo) {
		String res = "";
		for (int i = 0; i < a.salasAdapter.getCount(); i++)
			if (a.salasAdapter.getItem(i).getNombre().startsWith(prefijo))
				res += a.salasAdapter.getItem(i).getNombre() + " ";
		return res;
	}

	static String vacio(MainActivity a) {
		return ((TextView) a.findViewById(R.id.txt_empty)).getText().toString();
	}

	@Test
	public void listaDeSalas() throws Exception {
		String[] pequenas = new String[25];
		for (int i = 0; i < pequenas.length; i++)
			pequenas[i] = String.format("#chat1s%02d", i);
		otro("chat1lista", pequenas);
		otro("chat1lista2", "#chat1grande");
		otro("chat1lista3", "#chat1grande");
		MainActivity a = arrancar("chat1lst").get();
		assertEquals(a.getString(R.string.canalesVacioes), vacio(a));
		// a listing that brings no room ends in the error state
		listar(a, 100000);
		assertTrue(Host.hasta(10, () -> !a.pullRefresh.isRefreshing()));
		esperar(5000);
		assertEquals(a.getString(R.string.errorSalas), vacio(a));

		// LIST >1: only the room with two users
		listar(a, 1);
		assertTrue(Host.hasta(10, () -> !a.pullRefresh.isRefreshing()));
		assertEquals("#chat1grande ", salas(a, "#chat1"));
		// LIST >0: every room, over more than one batch, sorted (by users, descending, by default)
		listar(a, 0);
		assertTrue(Host.hasta(10, () -> salas(a, "#chat1s").length() == 250 && !a.pullRefresh.isRefreshing()));
		for (int i = 1; i < a.salasAdapter.getCount(); i++)
			assertTrue(a.salasAdapter.getItem(i - 1).usuarios >= a.salasAdapter.getItem(i).usuarios);
		// a pull lists again, and ends, even when no room is new
		listar(a, 0);
		assertTrue(Host.hasta(10, () -> !a.pullRefresh.isRefreshing()));

		// the search box keeps the rooms whose name holds the text, the match marked
		MenuItem buscar = menu(a).findItem(R.id.action_search);
		buscar.expandActionView();
		((SearchView) MenuItemCompat.getActionView(buscar)).setQuery("CHAT1S1", false);
		assertEquals(10, a.salasAdapter.getCount());
		Spanned nombre = (Spanned) ((TextView) vista((ListView) a.findViewById(R.id.listSalas), "#chat1s10").findViewById(R.id.txtNombre)).getText();
		ForegroundColorSpan marca = nombre.getSpans(0, nombre.length(), ForegroundColorSpan.class)[0];
		assertEquals("1-8", nombre.getSpanStart(marca) + "-" + nombre.getSpanEnd(marca));
		buscar.collapseActionView();
		assertEquals(250, salas(a, "#chat1s").length());

		// disconnected: no rooms, and a button to the server list
		shadowOf(a).clickMenuItem(R.id.desconectar);
		assertTrue(Host.hasta(10, () -> a.salasAdapter.getCount() == 0 && conectado(a, false)));
		assertEquals(a.getString(R.string.canalesVacioesNo), vacio(a));
		a.findViewById(R.id.btnEmpty).performClick();
		assertTrue(a.getListaServersFrag().isVisible());
	}

	/** The right drawer's user list: op, men, women, others. */
	static String usuarios(MainActivity a) {
		String res = "";
		for (int g = 0; g < 4; g++) {
			res += "[";
			for (Usuario u : a.drawerRight.adapterUsuarios.getGroup(g).getItems())
				res += u.getNombre();
			res += "]";
		}
		return res;
	}

	/** The room's message rows, "Type:text" a line. */
	static String mensajes(MainActivity a, String sala) {
		String res = "";
		MensajesAdapter m = a.msgSalasAdapter.get(sala);
		for (int i = 0; m != null && i < m.getCount(); i++)
			res += m.getItem(i).getClass().getSimpleName() + ":" + m.getItem(i).getMensaje() + "\n";
		return res;
	}

	@Test
	public void entrarEnUnaSalaDeLaLista() throws Exception {
		OtroUsuario op = otro("chat1op", "#chat1gente");
		OtroUsuario ella = otro("_2_chat1ella", "#chat1gente");
		MainActivity a = arrancar("chat1yo").get();
		listar(a, 1);
		assertTrue(Host.hasta(10, () -> salas(a, "#chat1gente").length() > 0));
		ListView l = (ListView) a.findViewById(R.id.listSalas);
		l.performItemClick(vista(l, "#chat1gente"), pos(l, "#chat1gente"), 0);
		String id = a.getSalasFrag().getCurrent().getId();
		assertTrue(a.getSalasFrag().isVisible());

		// the user list, grouped
		assertTrue(Host.hasta(10, () -> usuarios(a).equals("[chat1op][_1_chat1yo][_2_chat1ella][]")));
		// others join, leave, are kicked and quit
		OtroUsuario x = otro("chat1x", "#chat1gente");
		assertTrue(Host.hasta(5, () -> usuarios(a).endsWith("[chat1x]") && mensajes(a, id).contains("MensajeJoin:chat1x ")));
		x.partChannel("#chat1gente");
		assertTrue(Host.hasta(5, () -> usuarios(a).endsWith("[]") && mensajes(a, id).contains("MensajeExit:chat1x ")));
		x.joinChannel("#chat1gente");
		assertTrue(Host.hasta(5, () -> usuarios(a).endsWith("[chat1x]")));
		op.kick("#chat1gente", "chat1x", "fuera");
		assertTrue(Host.hasta(5, () -> usuarios(a).endsWith("[]") && mensajes(a, id).contains("MensajeExpulsado:")));
		ella.quitServer("adios");
		assertTrue(Host.hasta(5, () -> usuarios(a).equals("[chat1op][_1_chat1yo][][]") && mensajes(a, id).contains("MensajeDesconectado:")));
	}

	/** Joins a room through the "ir a" dialog, on the server chosen in it (null: the only one, no choice shown). */
	static void irA(MainActivity a, String sala, String servidor) {
		shadowOf(a).clickMenuItem(R.id.irA);
		AlertDialog d = dialogo();
		((EditText) d.findViewById(R.id.txtSala)).setText(sala);
		Spinner s = (Spinner) d.findViewById(R.id.spnServidor);
		assertEquals(servidor == null ? View.GONE : View.VISIBLE, s.getVisibility());
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(servidor))
				s.setSelection(i);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(0);
	}

	/** The room, as the service holds it, has the users' list from the server: the other user and us. */
	static boolean dentro(ChatService s, String id) {
		return s.getSala(id).usuariosList != null && s.getSala(id).usuariosList.size() == 2;
	}

	@Test
	public void irASalaYVolverTrasUnaCaida() throws Exception {
		otro("chat1anfitrion", "#chat1ira");
		MainActivity a = arrancar("chat1va", "localhost:6667").get();
		ChatService s = a.getService();
		assertTrue(Host.hasta(20, () -> s.conectados() == 2));
		String id = "localhost##chat1ira";
		irA(a, "chat1ira", "localhost:6667");
		assertEquals(id, a.getSalasFrag().getCurrent().getId());
		assertTrue(Host.hasta(5, () -> dentro(s, id)));

		// the connection drops: its rooms close, and once connected again the room can be joined again
		s.getChat("localhost:6667").disconnect();
		assertTrue(Host.hasta(10, () -> s.getChat("localhost:6667") == null && s.getSala(id) == null));
		filaServidor(a, "localhost:6667").performClick();
		assertTrue(Host.hasta(20, () -> s.conectados() == 2));
		irA(a, "#chat1ira", "localhost:6667");
		assertTrue(Host.hasta(5, () -> dentro(s, id)));
	}
}
