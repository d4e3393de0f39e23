/*
 * Robolectric tests of the main screen against chat servers. They cover connecting and
 * disconnecting from the menus, the server list, the left drawer and the notification, and listing
 * rooms with a minimum number of users. They also cover filtering rooms, and joining rooms and
 * following their user lists. The tests wait with esperar on conditions over the service and the
 * views, so checks follow the servers' answers. The static helpers read rows, colours and messages
 * back out of the views and adapters.
 */
package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreno.bean.Sala;
import com.jalreno.bean.Server;
import com.jalreno.bean.Usuario;
import com.jalreno.chat.ChatService;
import com.jalreno.helper.NotificacionHelper;
import com.jalreno.listas.MensajesAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Issue 6 jobs 1-3: connecting and disconnecting servers, the room list, joining rooms. */
@RunWith(RobolectricTestRunner.class)
public class ConexionTest extends Host {
	/** The server list, opened from the left drawer's "servidores" group; the row of that server. */
	static View filaServidor(MainActivity a, String nombre) throws Exception {
		// The list's fragment is created only on the first call, by tapping position 0 of the left
		// drawer.
		if (a.getListaServersFrag() == null)
			a.drawerLeft.lst.performItemClick(null, 0, 0);
		pasar(0);
		// The rows are refreshed before reading, so the colours match the service's current state.
		a.getListaServersFrag().refrescar();
		return fila((ListView) a.findViewById(R.id.listServers), nombre);
	}

	/** The row of the server list shows that status colour. */
	static void color(int color, View fila) {
		// Compares resolved colour values, not resource ids, since the row's background is a
		// ColorDrawable.
		assertEquals(fila.getResources().getColor(color), ((ColorDrawable) fila.findViewById(R.id.colorView).getBackground()).getColor());
	}

	static Notification enCurso(Activity a) {
		// Null when the running notification is not posted, which the disconnect check relies on.
		return shadowOf((NotificationManager) a.getSystemService(Activity.NOTIFICATION_SERVICE)).getNotification(NotificacionHelper.ID_RUN);
	}

	@Test
	public void conectaYDesconectaTodo() throws Exception {
		conectar("chat1con");
		// connected on start: the list shows it, the notification counts it
		color(R.color.conectado, filaServidor(a, "Local"));
		// The notification text holds the number of connected servers between spaces.
		assertTrue(enCurso(a).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(" 1 "));

		shadowOf(a).clickMenuItem(R.id.desconectar);
		// Disconnecting all servers also removes the running notification.
		esperar(() -> conectado(false) && enCurso(a) == null);
		color(R.color.desConectado, filaServidor(a, "Local"));

		shadowOf(a).clickMenuItem(R.id.conectar);
		esperar(() -> conectado(true));

		// the notification's action
		ctl.newIntent(shadowOf(enCurso(a).actions[0].actionIntent).getSavedIntent());
		// The notification's first action, delivered back as a new intent, disconnects everything.
		esperar(() -> conectado(false));

		// back from the options screen it connects again
		shadowOf(a).clickMenuItem(R.id.opciones);
		Intent opciones = shadowOf(a).getNextStartedActivity();
		assertEquals(OpcionesActivity.class.getName(), opciones.getComponent().getClassName());
		// Returning RESULT_OK from the options screen is what starts the reconnection.
		shadowOf(a).receiveResult(opciones, Activity.RESULT_OK, null);
		pasar(600);
		esperar(() -> conectado(true));
	}

	@Test
	public void desconectaUnServidor() throws Exception {
		conectar("chat1uno", "localhost:6667");
		ChatService s = a.getService();
		// With two servers connected, the IRC one can go while the other stays.
		esperar(() -> s.conectados() == 2);
		ListView cajon = a.drawerLeft.lst;
		// fuera means the IRC server has left both the service and the left drawer; dentro means
		// both servers are connected and its row is back at a position above 0.
		Callable<Boolean> fuera = () -> s.conectados() == 1 && s.getChat(IRC) == null && pos(cajon, IRC) < 0;
		Callable<Boolean> dentro = () -> s.conectados() == 2 && pos(cajon, IRC) > 0;

		// a tap on the connected row of the server list leaves it, another connects it again
		filaServidor(a, "Local").performClick();
		esperar(fuera);
		color(R.color.desConectado, filaServidor(a, "Local"));
		filaServidor(a, "Local").performClick();
		esperar(dentro);
		color(R.color.conectado, filaServidor(a, "Local"));

		// the left drawer's popup on the server
		popup(cajon, IRC, R.id.desconectar);
		esperar(fuera);

		// a swipe on it in the left drawer
		filaServidor(a, "Local").performClick();
		esperar(dentro);
		deslizar(cajon, IRC);
		esperar(fuera);
		// Only the swiped server leaves; the other one is still connected.
		assertTrue(s.getChat("localhost:6667").isConnected());

		// the list's own item click (keys, accessibility) connects the server of that row
		filaServidor(a, "Local");
		tocar((ListView) a.findViewById(R.id.listServers), "Local");
		esperar(dentro);
	}

	@Test
	public void servidorInalcanzableMuestraSuError() throws Exception {
		conectar("chat1err", "127.0.0.1:1");
		Server caido = a.getService().getChat("127.0.0.1:1").getServidor();
		// The error is recorded on the server, and its console adapter exists before the checks.
		esperar(() -> caido.error != null && a.msgConsolaAdapter.get(caido.getId()) != null);
		assertFalse(caido.conectado);
		// in its console, and in the error colour in the server list
		assertEquals(caido.error, a.msgConsolaAdapter.get(caido.getId()).getItem(0).getMensaje().toString());
		color(R.color.error, filaServidor(a, caido.getNombre()));
	}

	/** Types the minimum of users into the right drawer's box, then pulls the room list down as a finger does. */
	void listar(int min) {
		ListView l = a.drawerRight.lst;
		shadowOf(l).populateItems();
		// populateItems makes the rows exist as children first; only the row with an edit box gets
		// the number.
		for (int i = 0; i < l.getChildCount(); i++)
			if (l.getChildAt(i).findViewById(R.id.txtEdit) != null)
				((EditText) l.getChildAt(i).findViewById(R.id.txtEdit)).setText(String.valueOf(min));
		View p = a.findViewById(R.id.ptr_layout);
		long t = SystemClock.uptimeMillis();
		// Seven events 50 ms apart: a down at y 5, five moves each a fifth of the layout's height
		// lower, and an up at 5 plus 1.2 heights, a drag long enough to start the pull to refresh.
		for (int i = 0; i <= 6; i++)
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, i == 0 ? MotionEvent.ACTION_DOWN : i < 6 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 50, 5 + i * p.getHeight() / 5f, 0));
		assertTrue(a.pullRefresh.isRefreshing());
	}

	/** The listed rooms whose names start with the prefix. */
	static String salas(MainActivity a, String prefijo) {
		// Each name is followed by a space, so lengths count characters: 25 names of 9 characters
		// plus a space give 250.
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
		// The names #chat1s00 to #chat1s24, all joined by one other user, so each room has one
		// user.
		String[] pequenas = new String[25];
		for (int i = 0; i < pequenas.length; i++)
			pequenas[i] = String.format("#chat1s%02d", i);
		otro("chat1lista", pequenas);
		// #chat1grande gets two users, so a minimum of 1 keeps it alone.
		otro("chat1lista2", "#chat1grande");
		otro("chat1lista3", "#chat1grande");
		conectar("chat1lst");
		assertEquals(a.getString(R.string.canalesVacioes), vacio(a));
		// a listing that brings no room ends in the error state
		listar(100000);
		// 100000 is a minimum no room reaches, so the listing returns nothing.
		esperar(() -> !a.pullRefresh.isRefreshing());
		pasar(5000);
		assertEquals(a.getString(R.string.errorSalas), vacio(a));

		// LIST >1: only the room with two users
		listar(1);
		esperar(() -> !a.pullRefresh.isRefreshing());
		assertEquals("#chat1grande ", salas(a, "#chat1"));
		// LIST >0: every room, over more than one batch, sorted (by users, descending, by default)
		listar(0);
		// Waits for all 25 small rooms, 250 characters by the rule in salas.
		esperar(() -> salas(a, "#chat1s").length() == 250 && !a.pullRefresh.isRefreshing());
		for (int i = 1; i < a.salasAdapter.getCount(); i++)
			assertTrue(a.salasAdapter.getItem(i - 1).usuarios >= a.salasAdapter.getItem(i).usuarios);
		// a pull lists again, and ends, even when no room is new
		listar(0);
		esperar(() -> !a.pullRefresh.isRefreshing());

		// the search box keeps the rooms whose name holds the text, the match marked
		MenuItem buscar = menu(a).findItem(R.id.action_search);
		buscar.expandActionView();
		((SearchView) MenuItemCompat.getActionView(buscar)).setQuery("CHAT1S1", false);
		// The filter ignores case: CHAT1S1 matches #chat1s10 to #chat1s19, ten rooms.
		assertEquals(10, a.salasAdapter.getCount());
		Spanned nombre = (Spanned) ((TextView) fila((ListView) a.findViewById(R.id.listSalas), "#chat1s10").findViewById(R.id.txtNombre)).getText();
		ForegroundColorSpan marca = nombre.getSpans(0, nombre.length(), ForegroundColorSpan.class)[0];
		// The mark covers 1 to 8, the seven characters after the # in #chat1s10 that match the
		// text.
		assertEquals("1-8", nombre.getSpanStart(marca) + "-" + nombre.getSpanEnd(marca));
		buscar.collapseActionView();
		// Collapsing the search restores the full list.
		assertEquals(250, salas(a, "#chat1s").length());

		// disconnected: no rooms, and a button to the server list
		shadowOf(a).clickMenuItem(R.id.desconectar);
		esperar(() -> a.salasAdapter.getCount() == 0 && conectado(false));
		assertEquals(a.getString(R.string.canalesVacioesNo), vacio(a));
		a.findViewById(R.id.btnEmpty).performClick();
		assertTrue(a.getListaServersFrag().isVisible());
	}

	/** A server left while the room list is filtered: its rooms leave the filtered list, the other's stay. */
	@Test
	public void salirDeUnServidorConLaListaFiltrada() throws Exception {
		otro("chat1filtro", "#chat1filtro");
		conectar("chat1fil", "localhost:6667");
		listar(0);
		// The same room name on both servers, listed twice.
		esperar(() -> salas(a, "#chat1filtro").equals("#chat1filtro #chat1filtro "));
		MenuItem buscar = menu(a).findItem(R.id.action_search);
		buscar.expandActionView();
		((SearchView) MenuItemCompat.getActionView(buscar)).setQuery("chat1filtro", false);
		assertEquals(2, a.salasAdapter.getCount());
		popup(a.drawerLeft.lst, IRC, R.id.desconectar);
		esperar(() -> a.salasAdapter.getCount() == 1);
		// The remaining row belongs to the server still connected.
		assertEquals("localhost:6667", a.salasAdapter.getItem(0).chat.getServidor().getNombre());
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
		// A room with no adapter yet gives an empty string.
		for (int i = 0; m != null && i < m.getCount(); i++)
			res += m.getItem(i).getClass().getSimpleName() + ":" + m.getItem(i).getMensaje() + "\n";
		return res;
	}

	@Test
	public void entrarEnUnaSalaDeLaLista() throws Exception {
		OtroUsuario op = otro("chat1op", "#chat1gente");
		// The _2_ prefix puts her in the women's group; our own nick shows as _1_chat1yo, in the
		// men's group.
		OtroUsuario ella = otro("_2_chat1ella", "#chat1gente");
		conectar("chat1yo");
		listar(1);
		esperar(() -> salas(a, "#chat1gente").length() > 0);
		tocar((ListView) a.findViewById(R.id.listSalas), "#chat1gente");
		String id = a.getSalasFrag().getCurrent().getId();
		assertTrue(a.getSalasFrag().isVisible());

		// the user list, grouped
		esperar(() -> usuarios(a).equals("[chat1op][_1_chat1yo][_2_chat1ella][]"));
		// others join, leave, are kicked and quit
		OtroUsuario x = otro("chat1x", "#chat1gente");
		// Each event is checked both in the user groups and as a message row in the room.
		esperar(() -> usuarios(a).endsWith("[chat1x]") && mensajes(a, id).contains("MensajeJoin:chat1x "));
		x.partChannel("#chat1gente");
		esperar(() -> usuarios(a).endsWith("[]") && mensajes(a, id).contains("MensajeExit:chat1x "));
		x.joinChannel("#chat1gente");
		esperar(() -> usuarios(a).endsWith("[chat1x]"));
		op.kick("#chat1gente", "chat1x", "fuera");
		esperar(() -> usuarios(a).endsWith("[]") && mensajes(a, id).contains("MensajeExpulsado:"));
		ella.quitServer("adios");
		// Her quit empties the women's group and adds a disconnect row.
		esperar(() -> usuarios(a).equals("[chat1op][_1_chat1yo][][]") && mensajes(a, id).contains("MensajeDesconectado:"));
	}

	/**
	 * The server's answer to the JOIN lands between the list's joinSala and its showSalas (the
	 * tap does both): the room still shows each row once.
	 */
	@Test
	public void respuestaAntesDeMostrarLaSala() throws Exception {
		otro("chat1tema", "#chat1tema").setTopic("#chat1tema", "el tema");
		otro("chat1tema2", "#chat1tema");
		conectar("chat1llega");
		listar(1);
		esperar(() -> salas(a, "#chat1tema").length() > 0);
		Sala s = a.salasAdapter.getItem(pos((ListView) a.findViewById(R.id.listSalas), "#chat1tema"));
		// The join is sent before the room is shown, so the server's answer arrives first.
		a.getService().joinSala(s);
		// the user list ends the server's answer, after our join and the topic
		aguardar(10, false, () -> s.usuariosList != null);
		a.showSalas(s);
		pasar(500);
		// Exactly one join row and one topic row: the answer read before showSalas is not shown
		// twice.
		assertEquals("MensajeJoin:chat1llega " + a.getString(R.string.unido) + "\nMensajeTopic:el tema\n", mensajes(a, s.getId()));
	}

	/** The room, as the service holds it, has the users' list from the server: the other user and us. */
	static boolean dentro(ChatService s, String id) {
		return s.getSala(id).usuariosList != null && s.getSala(id).usuariosList.size() == 2;
	}

	@Test
	public void irASalaYVolverTrasUnaCaida() throws Exception {
		otro("chat1anfitrion", "#chat1ira");
		conectar("chat1va", "localhost:6667");
		ChatService s = a.getService();
		esperar(() -> s.conectados() == 2);
		// The id the service gives #chat1ira on localhost:6667.
		String id = "localhost##chat1ira";
		// irA gets the channel without # here and with # after the drop; both reach the same room
		// id.
		irA("chat1ira", "localhost:6667");
		pasar(0);
		assertEquals(id, a.getSalasFrag().getCurrent().getId());
		esperar(() -> dentro(s, id));

		// the connection drops: its rooms close, and once connected again the room can be joined again
		s.getChat("localhost:6667").disconnect();
		// After the drop from the client side, the chat and its room both leave the service.
		esperar(() -> s.getChat("localhost:6667") == null && s.getSala(id) == null);
		// A tap on the disconnected row connects it again.
		filaServidor(a, "localhost:6667").performClick();
		esperar(() -> s.conectados() == 2);
		irA("#chat1ira", "localhost:6667");
		esperar(() -> dentro(s, id));
	}
}
