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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The left drawer: servers, rooms and privates, with their badges and colours, and what taps, long presses and swipes do. */
@RunWith(RobolectricTestRunner.class)
public class DrawerIzquierdaTest {
	@After
	public void limpiar() {
		Pantalla.limpiar();
	}

	@Test
	public void filasYToques() throws Exception {
		MainActivity a = Pantalla.conectado("listasD", 1, "127.0.0.1:1");
		ChatService svc = a.getService();
		Chat chat = svc.getChat(Host.IRC);
		Server s = chat.getServidor(), roto = svc.getChat("127.0.0.1:1").getServidor();
		ListView l = a.drawerLeft.lst;
		OtroUsuario otro = new OtroUsuario("listasD2");
		otro.joinChannel("#listas-d");
		assertNotNull(otro.esperar(5, "366 listasD2 #listas-d"));
		Sala sala = Pantalla.entrar(a, "#listas-d");

		// Servers in the colour of their state, once each even after a new bind.
		Pantalla.ctrl.pause().resume();
		assertEquals("[img]|127.0.0.1:1|", Pantalla.texto(Pantalla.fila(l, roto)));
		assertEquals(color(a, R.color.expulsado), color(Pantalla.fila(l, roto)));
		assertEquals(color(a, R.color.blanco), color(Pantalla.fila(l, s)));
		assertEquals(3, a.drawerLeft.adapter.getChildrenCount(0));

		// A tap on the server opens its console; messages elsewhere badge their room and private.
		Pantalla.tocar(l, s);
		assertSame(s, consolas(a).getCurrent());
		otro.sendMessage("#listas-d", "en la sala");
		otro.sendMessage(chat.getNick(), "en privado");
		assertTrue(Host.hasta(5, () -> svc.getPrivados().size() == 1 && sala.mensajes.getNoLeidos() == 1));
		Privado p = svc.getPrivados().get(0);
		assertEquals("[img]|#listas-d|1|", Pantalla.texto(Pantalla.fila(l, sala)));
		assertEquals("[img]|listasD2|1|", Pantalla.texto(Pantalla.fila(l, p)));

		// Taps open the room and the private, read.
		Pantalla.tocar(l, sala);
		assertSame(sala, a.getSalasFrag().getCurrent());
		assertEquals("[img]|#listas-d|", Pantalla.texto(Pantalla.fila(l, sala)));
		Pantalla.tocar(l, p);
		assertSame(p, a.getPrivadosFrag().getCurrent());
		assertEquals("[img]|listasD2|", Pantalla.texto(Pantalla.fila(l, p)));
	}

	@Test
	public void popupsYDeslizar() throws Exception {
		MainActivity a = Pantalla.conectado("listasE", 1, "127.0.0.1:1");
		ChatService svc = a.getService();
		Chat chat = svc.getChat(Host.IRC);
		Server s = chat.getServidor(), roto = svc.getChat("127.0.0.1:1").getServidor();
		ListView l = a.drawerLeft.lst;
		OtroUsuario otro = new OtroUsuario("listasE2");
		otro.joinChannel("#listas-e1");
		otro.joinChannel("#listas-e2");
		assertNotNull(otro.esperar(5, "366 listasE2 #listas-e2"));
		Sala s1 = Pantalla.entrar(a, "#listas-e1"), s2 = Pantalla.entrar(a, "#listas-e2");
		otro.sendMessage(chat.getNick(), "hola");
		assertTrue(Host.hasta(5, () -> svc.getPrivados().size() == 1));
		Privado p = svc.getPrivados().get(0);

		// Long presses: each popup with the items of its state.
		assertTrue(Pantalla.pulsarLargo(l, s));
		assertEquals("Desconectar;", Pantalla.items(Pantalla.popup(a)));
		shadowOf(a.getApplication()).getLatestPopupWindow().dismiss();
		assertTrue(Pantalla.pulsarLargo(l, p));
		assertEquals("Ignorar;Cerrar;", Pantalla.items(Pantalla.popup(a)));
		shadowOf(a.getApplication()).getLatestPopupWindow().dismiss();
		assertTrue(Pantalla.pulsarLargo(l, s1));
		assertEquals("Cerrar;", Pantalla.items(Pantalla.popup(a)));
		Pantalla.popup(a).performItemClick(null, 0, 0);
		assertNotNull(otro.esperar(5, "PART :#listas-e1"));
		assertNull(Pantalla.fila(l, s1));

		// Swipes: the search item stays; the room is left, the private closed, the server left.
		BuscarSalaItem buscar = (BuscarSalaItem) a.drawerLeft.adapter.getChild(0, 2);
		Pantalla.deslizar(l, buscar);
		assertNotNull(Pantalla.fila(l, buscar));
		Pantalla.deslizar(l, s2);
		assertNotNull(otro.esperar(5, "PART :#listas-e2"));
		assertNull(Pantalla.fila(l, s2));
		Pantalla.deslizar(l, p);
		assertFalse(svc.getPrivados().contains(p));
		assertNull(Pantalla.fila(l, p));
		Pantalla.deslizar(l, roto);
		assertTrue(Host.hasta(5, () -> svc.getChat("127.0.0.1:1") == null));
		assertNull(Pantalla.fila(l, roto));
		assertNotNull(Pantalla.fila(l, s));
	}

	static ConsolasFragment consolas(MainActivity a) {
		return (ConsolasFragment) a.getSupportFragmentManager().findFragmentByTag(ConsolasFragment.class.getName());
	}

	static int color(MainActivity a, int id) {
		return a.getResources().getColor(id);
	}

	static int color(View fila) {
		return ((TextView) fila.findViewById(R.id.txt)).getCurrentTextColor();
	}
}
