/*
 * Builds a main screen holding three fixed rooms through lista, then works the right drawer's
 * options by their label text: buscar walks the view tree, pulsar clicks the CompoundButton found
 * that way, and ir scrolls the drawer to bring lower options into view. salas reads the order the
 * list shows after each change. The test then checks PrefHelper returns what was saved and that a
 * new activity starts from it.
 */
package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalreno.bean.Sala;
import com.jalreno.bean.Server;
import com.jalreno.chat.Chat;
import com.jalreno.helper.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The right drawer's room-list options, saved, read back by PrefHelper and applied to the list. */
@RunWith(RobolectricTestRunner.class)
public class OpcionesDrawerTest extends Host {
	/**
	 * More than 20 characters, so with topics off it shows as its first 20 plus "..."; "corto" and
	 * "" stay as they are.
	 */
	static final String LARGO = "un topic de mas de veinte letras";

	/** The first view of that type under raiz whose text is texto (any text when null). */
	static <T extends View> T buscar(View raiz, Class<T> tipo, String texto) {
		// Depth first, the root before its children in order, so the first match in layout order
		// wins; EditText, CheckBox and RadioButton are all TextViews, which the text check casts
		// to.
		if (tipo.isInstance(raiz) && (texto == null || texto.equals(((TextView) raiz).getText().toString())))
			return tipo.cast(raiz);
		if (raiz instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
				T v = buscar(((ViewGroup) raiz).getChildAt(i), tipo, texto);
				if (v != null)
					return v;
			}
		return null;
	}

	/** The main screen with the room list showing three rooms of a server. */
	static MainActivity lista() {
		MainActivity m = lanzar().get();
		pasar(0);
		Chat chat = new Chat(m.getService(), "UTF-8", new Server("irc.wiz", true));
		// Users 5, 30 and 12 with names B, A and C make order by users differ from order by name:
		// descending users gives A, C, B; descending names gives C, B, A.
		m.onSalaInfo(new ArrayList<Sala>(Arrays.asList(new Sala("#wizB", 5, LARGO, chat),
				new Sala("#wizA", 30, "corto", chat), new Sala("#wizC", 12, "", chat))));
		// Opening the drawer puts its options on screen for buscar and the clicks.
		m.mDrawerLayout.openDrawer(m.drawerRight.layout);
		pasar(0);
		return m;
	}

	/** The rooms as the list shows them, in order. */
	static List<String> salas(MainActivity m) {
		ListView l = (ListView) m.findViewById(R.id.listSalas);
		List<String> res = new ArrayList<String>();
		// Only rows laid out as children are read, so all three rows must fit on screen.
		for (int i = 0; i < l.getChildCount(); i++)
			res.add(((TextView) l.getChildAt(i).findViewById(R.id.txtNombre)).getText().toString());
		return res;
	}

	static View fila(MainActivity m, String sala) {
		return fila((ListView) m.findViewById(R.id.listSalas), sala);
	}

	static void pulsar(MainActivity m, int texto) {
		buscar(m.drawerRight.layout, CompoundButton.class, m.getString(texto)).performClick();
		pasar(0);
	}

	/** Scrolls the drawer to its top or its end, as the user does to reach an option. */
	static void ir(MainActivity m, boolean fin) {
		// A 1000 pixel scroll either way is taken to reach the end, which is why the test scrolls
		// down before asc and back up before topics and mostrarServidor.
		m.drawerRight.lst.scrollListBy(fin ? 1000 : -1000);
		pasar(0);
	}

	@Test
	public void opcionesDeLaListaDeSalas() {
		instalado("wizDrawer");
		MainActivity m = lista();
		// defaults: by users, descending, topics and server shown
		assertEquals(Arrays.asList("#wizA", "#wizC", "#wizB"), salas(m));
		assertEquals(LARGO, ((TextView) fila(m, "#wizB").findViewById(R.id.txtTopic)).getText().toString());
		assertEquals(View.VISIBLE, fila(m, "#wizB").findViewById(R.id.lytServidor).getVisibility());
		assertEquals("irc.wiz", ((TextView) fila(m, "#wizB").findViewById(R.id.txtServidor)).getText().toString());

		EditText min = buscar(m.drawerRight.layout, EditText.class, null);
		min.setText("25");
		min.setText(""); // an empty box keeps the last whole number, which LIST reads
		pulsar(m, R.string.ordenNombre);
		// By name, descending: C, B, A.
		assertEquals(Arrays.asList("#wizC", "#wizB", "#wizA"), salas(m));
		ir(m, true);
		pulsar(m, R.string.asc);
		// Ascending flips it to A, B, C.
		assertEquals(Arrays.asList("#wizA", "#wizB", "#wizC"), salas(m));
		ir(m, false);
		pulsar(m, R.string.topics);
		pulsar(m, R.string.mostrarServidor);
		assertEquals(LARGO.substring(0, 20) + "...", ((TextView) fila(m, "#wizB").findViewById(R.id.txtTopic)).getText().toString());
		assertEquals(View.GONE, fila(m, "#wizB").findViewById(R.id.lytServidor).getVisibility());

		// into a room and back: the drawer shows the list options again, as chosen
		m.showSalas(m.salasAdapter.getItem(0));
		pasar(0);
		m.onBackPressed();
		pasar(0);
		ir(m, true);
		assertEquals(Arrays.asList("#wizA", "#wizB", "#wizC"), salas(m));
		assertTrue(buscar(m.drawerRight.layout, RadioButton.class, m.getString(R.string.asc)).isChecked());

		// PrefHelper reads what the drawer saved
		assertEquals(25, PrefHelper.getMinUsers(m));
		// The values saved for order by name and for ascending are both 0, matching the buttons
		// checked in m2 below.
		assertEquals(0, PrefHelper.getOrdenacion(m));
		assertEquals(0, PrefHelper.getAscDes(m));
		assertFalse(PrefHelper.getMostrarTopics(m));
		assertFalse(PrefHelper.getMostrarServers(m));

		// a new main screen starts from them: the list as left, the drawer showing them
		m.finish();
		MainActivity m2 = lista();
		assertEquals(Arrays.asList("#wizA", "#wizB", "#wizC"), salas(m2));
		assertEquals(View.GONE, fila(m2, "#wizB").findViewById(R.id.lytServidor).getVisibility());
		assertEquals("25", buscar(m2.drawerRight.layout, EditText.class, null).getText().toString());
		assertTrue(buscar(m2.drawerRight.layout, RadioButton.class, m2.getString(R.string.ordenNombre)).isChecked());
		assertFalse(buscar(m2.drawerRight.layout, CheckBox.class, m2.getString(R.string.topics)).isChecked());
		// ascending stays ascending when the order changes
		pulsar(m2, R.string.ordenUsuarios);
		assertEquals(Arrays.asList("#wizB", "#wizC", "#wizA"), salas(m2));
		ir(m2, true);
		assertTrue(buscar(m2.drawerRight.layout, RadioButton.class, m2.getString(R.string.asc)).isChecked());
		assertEquals(Arrays.asList("#wizB", "#wizC", "#wizA"), salas(m2));
	}
}
