package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreno.bean.Privado;
import com.jalreno.bean.Sala;
import com.jalreno.bean.Server;
import com.jalreno.chat.Chat;
import com.jalreno.chat.ChatService;
import com.jalreno.drawers.items.BuscarSalaItem;
import com.jalreno.fragments.ConsolasFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The left drawer: servers, rooms and privates, with their badges and colours, and what taps, long presses and swipes do. */
@RunWith(RobolectricTestRunner.class)
public class DrawerIzquierdaTest extends Host {
	@Test
	public void filasYToques() throws Exception {
		conectar("listasD", "127.0.0.1:1");
		ChatService svc = a.getService();
		Chat chat = svc.getChat(IRC);
		Server s = chat.getServidor(), roto = svc.getChat("127.0.0.1:1").getServidor();
		ListView l = a.drawerLeft.lst;
		OtroUsuario otro = otro("listasD2", "#listas-d");
		Sala sala = irA("#listas-d", IRC);

		// Servers in the colour of their state, once each even after a new bind.
		ctl.pause().resume();
		// The failed server's row is its icon and host with no badge, drawn in the expulsado
		// colour, while the local server's row is white.
		assertEquals("[img]|127.0.0.1:1|", texto(fila(l, roto)));
		assertEquals(color(a, R.color.expulsado), color(fila(l, roto)));
		assertEquals(color(a, R.color.blanco), color(fila(l, s)));
		// Group 0 holds both servers and one more child; the other test reads index 2 of this
		// group as the search item.
		assertEquals(3, a.drawerLeft.adapter.getChildrenCount(0));

		// A tap on the server opens its console; messages elsewhere badge their room and private.
		tocar(l, s);
		// The console fragment, found by its tag, now holds this server.
		assertSame(s, consolas(a).getCurrent());
		otro.sendMessage("#listas-d", "en la sala");
		otro.sendMessage(chat.getNick(), "en privado");
		// The incoming private message creates the private. Both it and the room's single unread
		// must exist before the badges are read.
		esperar(() -> svc.getPrivados().size() == 1 && sala.mensajes.getNoLeidos() == 1);
		Privado p = svc.getPrivados().get(0);
		// The trailing "1|" is the unread badge.
		assertEquals("[img]|#listas-d|1|", texto(fila(l, sala)));
		assertEquals("[img]|listasD2|1|", texto(fila(l, p)));

		// Taps open the room and the private, read.
		tocar(l, sala);
		assertSame(sala, a.getSalasFrag().getCurrent());
		// Opening the room clears its badge, so the row drops back to icon and name.
		assertEquals("[img]|#listas-d|", texto(fila(l, sala)));
		tocar(l, p);
		assertSame(p, a.getPrivadosFrag().getCurrent());
		assertEquals("[img]|listasD2|", texto(fila(l, p)));
	}

	@Test
	public void popupsYDeslizar() throws Exception {
		conectar("listasE", "127.0.0.1:1");
		ChatService svc = a.getService();
		Chat chat = svc.getChat(IRC);
		Server s = chat.getServidor(), roto = svc.getChat("127.0.0.1:1").getServidor();
		ListView l = a.drawerLeft.lst;
		OtroUsuario otro = otro("listasE2", "#listas-e1", "#listas-e2");
		Sala s1 = irA("#listas-e1", IRC), s2 = irA("#listas-e2", IRC);
		otro.sendMessage(chat.getNick(), "hola");
		// Waits for the private that the incoming message opens.
		esperar(() -> svc.getPrivados().size() == 1);
		Privado p = svc.getPrivados().get(0);

		// Long presses: each popup with the items of its state.
		assertTrue(pulsarLargo(l, s));
		// A connected server offers only Desconectar. Each popup is dismissed before the next long
		// press.
		assertEquals("Desconectar;", items(popup()));
		shadowOf(a.getApplication()).getLatestPopupWindow().dismiss();
		assertTrue(pulsarLargo(l, p));
		assertEquals("Ignorar;Cerrar;", items(popup()));
		shadowOf(a.getApplication()).getLatestPopupWindow().dismiss();
		assertTrue(pulsarLargo(l, s1));
		assertEquals("Cerrar;", items(popup()));
		// Item 0 is Cerrar. It sends a PART that the other user sees, and the room's row
		// disappears.
		popup().performItemClick(null, 0, 0);
		assertNotNull(otro.esperar(5, "PART :#listas-e1"));
		assertNull(fila(l, s1));

		// Swipes: the search item stays; the room is left, the private closed, the server left.
		BuscarSalaItem buscar = (BuscarSalaItem) a.drawerLeft.adapter.getChild(0, 2);
		deslizar(l, buscar);
		// A swipe on the search item leaves its row in place.
		assertNotNull(fila(l, buscar));
		deslizar(l, s2);
		assertNotNull(otro.esperar(5, "PART :#listas-e2"));
		assertNull(fila(l, s2));
		deslizar(l, p);
		// Swiping the private removes it from the service, not only from the list.
		assertFalse(svc.getPrivados().contains(p));
		assertNull(fila(l, p));
		deslizar(l, roto);
		// Swiping the failed server removes its chat from the service, while the local server's
		// row stays.
		esperar(() -> svc.getChat("127.0.0.1:1") == null);
		assertNull(fila(l, roto));
		assertNotNull(fila(l, s));
	}

	static ConsolasFragment consolas(MainActivity a) {
		// Looked up by its fragment tag, which is the class name.
		return (ConsolasFragment) a.getSupportFragmentManager().findFragmentByTag(ConsolasFragment.class.getName());
	}

	static int color(MainActivity a, int id) {
		return a.getResources().getColor(id);
	}

	static int color(View fila) {
		// The colour of the row's txt view, compared with resource colours in filasYToques.
		return ((TextView) fila.findViewById(R.id.txt)).getCurrentTextColor();
	}
}
