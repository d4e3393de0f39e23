/*
 * Checks the tabbed fragments for rooms, privates and server consoles on a live main activity,
 * with OtroUsuario bots as other users. The static helpers read the tab strip as one string of tab
 * texts such as "#listas-s1|1|", where the number is the unread badge. They also tap a tab, type
 * and send a message with a smiley from the emoji grid, copy the user's last message by a long
 * press, and list which private-message menu items are visible. Each test connects first, then
 * drives the screen and checks both what it shows and what the other user receives.
 */
package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Privado;
import com.jalreno.bean.Sala;
import com.jalreno.bean.Server;
import com.jalreno.bean.mensajes.Mensaje;
import com.jalreno.bean.mensajes.MensajeEntrando;
import com.jalreno.bean.mensajes.MensajeJoin;
import com.jalreno.chat.Chat;
import com.jalreno.fragments.ConsolasFragment;
import com.jalreno.fragments.PrivadosFragment;
import com.jalreno.fragments.SalasFragment;
import com.jalreno.listas.MensajesAdapter;
import com.jalreno.ws.json.bean.PerfilJSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The tabs of rooms, privates and consoles: what they show and what the user does in them. */
@RunWith(RobolectricTestRunner.class)
public class PestanasTest extends Host {
	@Test
	public void salas() throws Exception {
		conectar("listasS");
		OtroUsuario otro = otro("listasS2", "#listas-s1", "#listas-s2");

		// Each room joined gets its tab, with the "entering" row until its users arrive.
		Sala s1 = irA("#listas-s1", null);
		// Each room's message adapter is kept by the activity under the room's id.
		MensajesAdapter m1 = a.msgSalasAdapter.get(s1.getId());
		// The entering row is there at first and disappears once the room's users arrive.
		assertTrue(primero(m1, MensajeEntrando.class) >= 0);
		esperar(() -> primero(m1, MensajeEntrando.class) < 0);
		Sala s2 = irA("#listas-s2", null);
		MensajesAdapter m2 = a.msgSalasAdapter.get(s2.getId());
		assertTrue(primero(m2, MensajeEntrando.class) >= 0);
		esperar(() -> primero(m2, MensajeEntrando.class) < 0);
		SalasFragment f = a.getSalasFrag();
		// The room joined last is the one shown, and the tabs follow join order.
		assertSame(s2, f.getCurrent());
		assertEquals("#listas-s1| #listas-s2|", pestanas(f.indicator));

		// A message in the room not shown badges its tab; showing the room clears it.
		otro.sendMessage("#listas-s1", "hola s1");
		// One message in the hidden room gives its tab a badge of 1.
		esperar(() -> pestanas(f.indicator).equals("#listas-s1|1| #listas-s2|"));
		tocarPestana(f.indicator, 0);
		assertSame(s1, f.getCurrent());
		assertEquals("#listas-s1| #listas-s2|", pestanas(f.indicator));

		// escribir sends "hola " plus the smiley, so the other user receives "hola :)".
		escribir(a, f, "hola ");
		assertNotNull(otro.esperar(5, "PRIVMSG #listas-s1 :hola :)"));
		copiar(a, m1, f.getCurrentFragment().lstMsg);

		// Back from another app: the bind keeps the rooms on screen, without rows twice.
		int filas = m2.getCount();
		ctl.pause().resume();
		pasar(500);
		assertTrue(a.getSalasFrag().isVisible());
		assertEquals(filas, m2.getCount());

		// Closing the room leaves it and removes its tab.
		menu(a).performIdentifierAction(R.id.cerrar, 0);
		assertNotNull(otro.esperar(5, "PART :#listas-s1"));
		esperar(() -> pestanas(f.indicator).equals("#listas-s2|"));
	}

	@Test
	public void privados() throws Exception {
		conectar("listasP");
		Chat chat = a.getService().getChat(IRC);
		OtroUsuario uno = otro("listasP1"), dos = otro("listasP2");
		uno.sendMessage(chat.getNick(), "hola de uno");
		dos.sendMessage(chat.getNick(), "hola de dos");
		// Each sender opens one private.
		esperar(() -> a.getService().getPrivados().size() == 2);
		Privado p1 = a.getService().getPrivadoById(Privado.getId(chat, "listasP1"));
		Privado p2 = a.getService().getPrivadoById(Privado.getId(chat, "listasP2"));
		// Only p2's user gets a profile, so verPerfil shows for p2 and not for p1.
		p2.usuario.perfil = new PerfilJSON();

		// One tab per private; the one not shown keeps its badge.
		tocar(a.drawerLeft.lst, p1);
		PrivadosFragment f = a.getPrivadosFrag();
		assertSame(p1, f.getCurrent());
		int i2 = f.privados.getPosition(p2);
		// Tab order follows p2's position in the adapter: at 1 the tabs read p1 then p2 with its
		// badge, otherwise the other way round.
		assertEquals(i2 == 1 ? "listasP1| listasP2|1|" : "listasP2|1| listasP1|", pestanas(f.indicator));

		// Ignore, unignore and profile follow the tab shown.
		assertEquals("ignorar", items(a));
		menu(a).performIdentifierAction(R.id.ignorar, 0);
		assertEquals("desIgnorar", items(a));
		tocarPestana(f.indicator, i2);
		assertSame(p2, f.getCurrent());
		assertEquals("ignorar verPerfil", items(a));
		// 1 - i2 is p1's tab, whichever of 0 or 1 p2 holds.
		tocarPestana(f.indicator, 1 - i2);
		assertEquals("desIgnorar", items(a));
		menu(a).performIdentifierAction(R.id.desIgnorar, 0);
		assertEquals("ignorar", items(a));

		escribir(a, f, "hola uno ");
		assertNotNull(uno.esperar(5, "PRIVMSG listasP1 :hola uno :)"));
		MensajesAdapter m1 = a.msgPrivadosAdapter.get(p1.getId());
		copiar(a, m1, f.getCurrentFragment().lstMsg);

		// A profile that arrives while the privates are shown refreshes their rows.
		boolean[] refrescado = new boolean[1];
		// Records whether the adapter announces a change when the profile arrives.
		m1.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refrescado[0] = true;
			}
		});
		a.onPostGetPerfil(p1.usuario);
		assertTrue(refrescado[0]);

		// Closing the private shown, p1, leaves only p2's tab.
		menu(a).performIdentifierAction(R.id.cerrar, 0);
		assertEquals("listasP2|", pestanas(f.indicator));
	}

	@Test
	public void consolas() throws Exception {
		// Connects to the same server under two addresses, giving two consoles.
		conectar("listasC", "localhost:6667");
		Chat chat = a.getService().getChat(IRC);
		Server s = chat.getServidor();
		OtroUsuario otro = otro("listasC2");
		otro.sendNotice(chat.getNick(), "aviso de prueba");

		// A tap on the server opens the consoles, one tab per server, on its own.
		tocar(a.drawerLeft.lst, s);
		ConsolasFragment f = (ConsolasFragment) a.getSupportFragmentManager().findFragmentByTag(ConsolasFragment.class.getName());
		assertSame(s, f.getCurrent());
		String tabs = pestanas(f.indicator);
		// The order of the two tabs is not fixed, so either is accepted.
		assertTrue(tabs, tabs.equals("127.0.0.1:6667| localhost:6667|") || tabs.equals("localhost:6667| 127.0.0.1:6667|"));

		// The console shows the server's status lines and the notices sent to the user.
		MensajesAdapter m = a.msgConsolaAdapter.get(s.getId());
		// The list on the page shown must use the very adapter the activity keeps for this server.
		ListView l = (ListView) f.consolas.getFragment(f.mViewPager.getCurrentItem()).getView().findViewById(R.id.listMensajes);
		assertSame(m, l.getAdapter());
		// Waits for the notice row, then checks it carries the notice text, plus the server's
		// status and welcome lines.
		esperar(() -> filas(l).contains("listasC2|"));
		assertTrue(filas(l).contains("|aviso de prueba|"));
		assertTrue(filas(l).contains("127.0.0.1:6667|"));
		assertTrue(filas(l).contains("Welcome"));

		// The box sends raw commands to the server shown.
		View v = f.getView();
		((EditText) v.findViewById(R.id.txtEnviar)).setText("PRIVMSG listasC2 :comando crudo");
		v.findViewById(R.id.btnEnviar).performClick();
		assertNotNull(otro.esperar(5, "PRIVMSG listasC2 :comando crudo"));
	}

	/** The tabs: each title, with its badge count when shown. */
	static String pestanas(PagerSlidingTabStrip s) {
		// The strip's first child holds one view per tab.
		ViewGroup tabs = (ViewGroup) s.getChildAt(0);
		String t = "";
		for (int i = 0; i < tabs.getChildCount(); i++)
			t += texto(tabs.getChildAt(i)) + " ";
		return t.trim();
	}

	static void tocarPestana(PagerSlidingTabStrip s, int i) {
		((ViewGroup) s.getChildAt(0)).getChildAt(i).performClick();
	}

	/** Types the text, adds the smiley from the emoji grid and sends it from the box. */
	static void escribir(MainActivity a, Fragment f, String texto) {
		View v = f.getView();
		EditText caja = v.findViewById(R.id.txtEnviar);
		caja.setText(texto);
		// The left button opens the emoji layout.
		v.findViewById(R.id.btnIzquierda).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.lytEmo).getVisibility());
		GridView grid = v.findViewById(R.id.gridEmo);
		// The first emoji appends ":)" and shows it as one ImageSpan.
		grid.performItemClick(null, 0, 0);
		assertEquals(texto + ":)", caja.getText().toString());
		assertEquals(1, caja.getText().getSpans(0, caja.length(), ImageSpan.class).length);
		v.findViewById(R.id.btnEnviar).performClick();
		// The box is cleared once the message is sent.
		assertEquals("", caja.getText().toString());
	}

	/** A long press on the user's last message copies it; on a join row it does nothing. */
	static void copiar(MainActivity a, MensajesAdapter m, ListView l) {
		// Walks back from the last row to the last Mensaje, skipping rows of other kinds.
		int i = m.getCount() - 1;
		while (!(m.getItem(i) instanceof Mensaje))
			i--;
		Mensaje mio = (Mensaje) m.getItem(i);
		assertTrue(mio.mio);
		// The long press on the user's own message must be handled, put its text on the clipboard
		// and show the textoCopiado toast.
		assertTrue(pulsarLargo(l, mio));
		ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(mio.getMensaje().toString(), cb.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(a.getString(R.string.textoCopiado), ShadowToast.getTextOfLatestToast());
		int join = primero(m, MensajeJoin.class);
		// A join row's long press must not be handled.
		if (join >= 0)
			assertFalse(pulsarLargo(l, m.getItem(join)));
	}

	/**
	 * The position of the first row of that kind, or -1 when there is none.
	 */
	static int primero(MensajesAdapter m, Class<? extends IMensaje> c) {
		for (int i = 0; i < m.getCount(); i++)
			if (c.isInstance(m.getItem(i)))
				return i;
		return -1;
	}

	/** Which of ignore, unignore and profile the menu shows. */
	static String items(MainActivity a) {
		Menu m = menu(a);
		String t = "";
		// Names of the visible items, taken from their resource entry names and joined by spaces.
		for (int id : new int[] { R.id.ignorar, R.id.desIgnorar, R.id.verPerfil })
			if (m.findItem(id).isVisible())
				t += a.getResources().getResourceEntryName(id) + " ";
		return t.trim();
	}
}
