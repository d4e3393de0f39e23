package com.jalreno;

import static com.jalreno.ConexionTest.arrancar;
import static com.jalreno.ConexionTest.esperar;
import static com.jalreno.ConexionTest.otro;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.jalreno.bean.Usuario;
import com.jalreno.chat.ChatService;
import com.jalreno.listas.MensajesAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Issue 6 jobs 2 and 3: the room list, and joining a room. */
@RunWith(RobolectricTestRunner.class)
public class ListaSalasTest {
	@After
	public void fin() {
		ConexionTest.limpiar();
	}

	/** Types the minimum number of users into the right drawer's box. */
	static void minimo(MainActivity a, int min) {
		ListView l = a.drawerRight.lst;
		shadowOf(l).populateItems();
		for (int i = 0; i < l.getChildCount(); i++) {
			EditText e = (EditText) l.getChildAt(i).findViewById(R.id.txtEdit);
			if (e != null)
				e.setText(String.valueOf(min));
		}
	}

	/** Pulls the room list down, as a finger does. */
	static void tirar(MainActivity a) {
		View p = a.findViewById(R.id.ptr_layout);
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int i = 1; i <= 5; i++)
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 50, 5 + i * p.getHeight() / 5f, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, p.getHeight(), 0));
	}

	/** The listed rooms whose names start with the prefix. */
	static List<String> salas(MainActivity a, String prefijo) {
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < a.salasAdapter.getCount(); i++)
			if (a.salasAdapter.getItem(i).getNombre().startsWith(prefijo))
				res.add(a.salasAdapter.getItem(i).getNombre());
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

		// LIST >1: only the room with two users
		minimo(a, 1);
		tirar(a);
		assertTrue(a.pullRefresh.isRefreshing());
		assertTrue(Host.hasta(10, () -> !a.pullRefresh.isRefreshing()));
		assertEquals("[#chat1grande]", salas(a, "#chat1").toString());

		// LIST >0: every room, in more than one batch, sorted by users, descending by default
		minimo(a, 0);
		tirar(a);
		assertTrue(Host.hasta(10, () -> salas(a, "#chat1").size() == 26 && !a.pullRefresh.isRefreshing()));
		for (int i = 1; i < a.salasAdapter.getCount(); i++)
			assertTrue(a.salasAdapter.getItem(i - 1).usuarios >= a.salasAdapter.getItem(i).usuarios);
		// pulling again lists again, even when no room is new
		tirar(a);
		assertTrue(a.pullRefresh.isRefreshing());
		assertTrue(Host.hasta(10, () -> !a.pullRefresh.isRefreshing()));
		esperar(5000);
		assertEquals(a.getString(R.string.canalesVacioes), vacio(a));

		// the search box keeps the rooms whose name holds the text, with the match marked
		MenuItem buscar = ConexionTest.menu(a).findItem(R.id.action_search);
		buscar.expandActionView();
		((SearchView) MenuItemCompat.getActionView(buscar)).setQuery("CHAT1S1", false);
		assertEquals(10, a.salasAdapter.getCount());
		ListView l = (ListView) a.findViewById(R.id.listSalas);
		shadowOf(l).populateItems();
		Spanned nombre = (Spanned) ((TextView) l.getChildAt(0).findViewById(R.id.txtNombre)).getText();
		ForegroundColorSpan marca = nombre.getSpans(0, nombre.length(), ForegroundColorSpan.class)[0];
		assertEquals(1, nombre.getSpanStart(marca));
		assertEquals(8, nombre.getSpanEnd(marca));
		buscar.collapseActionView();
		assertEquals(26, salas(a, "#chat1").size());

		// disconnected: no rooms, a button to the server list
		shadowOf(a).clickMenuItem(R.id.desconectar);
		assertTrue(Host.hasta(10, () -> a.salasAdapter.getCount() == 0 && !a.getService().isConectado()));
		assertEquals(a.getString(R.string.canalesVacioesNo), vacio(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnEmpty).getVisibility());
		a.findViewById(R.id.btnEmpty).performClick();
		assertTrue(a.getListaServersFrag().isVisible());
		a.onBackPressed();

		// a listing that brings no room ends in the error state
		shadowOf(a).clickMenuItem(R.id.conectar);
		assertTrue(Host.hasta(20, () -> ConexionTest.conectado(a, true)));
		minimo(a, 100000);
		tirar(a);
		assertTrue(a.pullRefresh.isRefreshing());
		assertTrue(Host.hasta(10, () -> !a.pullRefresh.isRefreshing()));
		esperar(5000);
		assertEquals(a.getString(R.string.errorSalas), vacio(a));
		assertEquals(View.GONE, a.findViewById(R.id.btnEmpty).getVisibility());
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

	/** The room's message rows, one "Type:text" a line. */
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
		minimo(a, 1);
		tirar(a);
		assertTrue(Host.hasta(10, () -> salas(a, "#chat1gente").size() == 1));
		ListView l = (ListView) a.findViewById(R.id.listSalas);
		shadowOf(l).populateItems();
		int pos = 0;
		for (int i = 0; i < a.salasAdapter.getCount(); i++)
			if (a.salasAdapter.getItem(i).getNombre().equals("#chat1gente"))
				pos = i;
		l.performItemClick(l.getChildAt(pos), pos, 0);
		assertTrue(a.getSalasFrag().isVisible());
		String id = a.getSalasFrag().getCurrent().getId();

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

	/** Joins a room through the "ir a" dialog, on the server chosen in it. */
	static void irA(MainActivity a, String sala, String servidor) {
		shadowOf(a).clickMenuItem(R.id.irA);
		AlertDialog d = ConexionTest.dialogo();
		((EditText) d.findViewById(R.id.txtSala)).setText(sala);
		Spinner s = (Spinner) d.findViewById(R.id.spnServidor);
		assertEquals(View.VISIBLE, s.getVisibility());
		for (int i = 0; i < s.getCount(); i++)
			if (s.getItemAtPosition(i).equals(servidor))
				s.setSelection(i);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(0);
	}

	static int joins(OtroUsuario o, String nick) {
		int n = 0;
		for (String l : o.lineas)
			if (l.startsWith(":" + nick + "!") && l.contains(" JOIN "))
				n++;
		return n;
	}

	@Test
	public void irASalaYVolverTrasUnaCaida() throws Exception {
		OtroUsuario o = otro("chat1anfitrion", "#chat1ira");
		MainActivity a = arrancar("chat1va", "localhost:6667").get();
		ChatService s = a.getService();
		assertTrue(Host.hasta(20, () -> s.conectados() == 2));
		String id = "localhost##chat1ira";
		irA(a, "chat1ira", "localhost:6667");
		assertEquals(id, a.getSalasFrag().getCurrent().getId());
		assertTrue(Host.hasta(5, () -> s.getSala(id).usuariosList != null && s.getSala(id).usuariosList.size() == 2));
		String nick = s.getChat("localhost:6667").getNick();
		assertEquals(1, joins(o, nick));

		// the connection drops: its rooms close; once connected again the room can be joined again
		s.getChat("localhost:6667").disconnect();
		assertTrue(Host.hasta(10, () -> s.getChat("localhost:6667") == null && s.getSala(id) == null));
		ConexionTest.filaServidor(a, "localhost:6667").performClick();
		assertTrue(Host.hasta(20, () -> s.conectados() == 2));
		irA(a, "#chat1ira", "localhost:6667");
		assertTrue(Host.hasta(5, () -> s.getSala(id).usuariosList != null && s.getSala(id).usuariosList.size() == 2));
		assertEquals(2, joins(o, s.getChat("localhost:6667").getNick()));
	}
}
