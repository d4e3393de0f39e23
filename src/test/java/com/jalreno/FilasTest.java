/*
 * One Robolectric test that drives a room's message list directly. It joins a room, hands
 * ChatService one message of each kind through onMensaje as the chat would, and compares every new
 * row the room's MensajesAdapter draws with its expected text. Rows are read with Host.texto, so
 * each is its visible texts, "[img]" for images and "[...]" for progress bars, joined by "|". A
 * second part sends to a nick absent from the server and checks that the reply appears as a "left"
 * row in the private.
 */
package com.jalreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.ads.AdView;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Privado;
import com.jalreno.bean.Sala;
import com.jalreno.bean.mensajes.Mensaje;
import com.jalreno.bean.mensajes.MensajeCambiaNick;
import com.jalreno.bean.mensajes.MensajeDesconectado;
import com.jalreno.bean.mensajes.MensajeEntrando;
import com.jalreno.bean.mensajes.MensajeExit;
import com.jalreno.bean.mensajes.MensajeExpulsado;
import com.jalreno.bean.mensajes.MensajeIgnore;
import com.jalreno.bean.mensajes.MensajeImagen;
import com.jalreno.bean.mensajes.MensajeJoin;
import com.jalreno.bean.mensajes.MensajeOP;
import com.jalreno.bean.mensajes.MensajePubli;
import com.jalreno.bean.mensajes.MensajeSalido;
import com.jalreno.bean.mensajes.MensajeTopic;
import com.jalreno.bean.mensajes.MensajeUbicacion;
import com.jalreno.chat.Chat;
import com.jalreno.chat.ChatService;
import com.jalreno.listas.MensajesAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each message type as its row in a room, given to the service as the chat gives them, and a private's "left" row. */
@RunWith(RobolectricTestRunner.class)
public class FilasTest extends Host {
	@Test
	public void filas() throws Exception {
		conectar("listasF");
		ChatService svc = a.getService();
		Chat chat = svc.getChat(IRC);
		Sala s = irA("#listas-f", null);
		MensajesAdapter m = a.msgSalasAdapter.get(s.getId());
		ViewGroup pantalla = (ViewGroup) a.getSalasFrag().getView();
		// While joining, the last row is a progress bar followed by the entrandoSala text.
		assertEquals("[...]|" + a.getString(R.string.entrandoSala) + "|", texto(m.getView(m.getCount() - 1, null, pantalla)));
		// Waits until PestanasTest.primero finds no MensajeEntrando left, meaning the join has
		// finished.
		esperar(() -> PestanasTest.primero(m, MensajeEntrando.class) < 0);
		ListView l = a.getSalasFrag().getCurrentFragment().lstMsg;
		// The on-screen list uses this same adapter, so rows drawn from m are the rows the user
		// sees.
		assertSame(m, l.getAdapter());

		Mensaje texto = new Mensaje(a, chat.getUsuario("_2_ana"), "hola :)", false);
		MensajePubli publi = new MensajePubli();
		IMensaje[] mensajes = { texto, new MensajeJoin("_2_ana", a), new MensajeExit("_2_ana", "adios", a),
				new MensajeDesconectado("_2_ana", "ping", a), new MensajeCambiaNick("luis", "_1_pepe", a),
				new MensajeTopic("tema nuevo"), new MensajeExpulsado("luis", "_2_ana", "spam", a),
				new MensajeOP("luis", "_2_ana", true, a), new MensajeIgnore("_2_ana", a, true),
				new MensajeImagen(a, "_2_ana", "4~~#http://127.0.0.1:1/foto.png"),
				new MensajeUbicacion(a, "_2_ana", "3~~#40.4#-3.7#"), publi };
		// Expected rows in the same order as mensajes. Nicks appear without their "_1_" or "_2_"
		// prefix, and the ad row has no visible text.
		String[] filas = { "ana|" + DateFormat.format("HH:mm", texto.timestamp) + "|hola :)|",
				"ana " + a.getString(R.string.unido) + "|", "ana " + a.getString(R.string.exit) + " (adios)|",
				"ana " + a.getString(R.string.desconectado) + " (ping)|",
				"luis " + a.getString(R.string.cambiaNick) + " pepe|", "tema nuevo|",
				"luis " + a.getString(R.string.expulsado) + "|ana (spam)|",
				"luis " + a.getString(R.string.opAccion) + "|ana|", a.getString(R.string.hasIgnorado) + " |ana|",
				"ana|[img]|", "ana|[img]|" + a.getString(R.string.ubicacionCargada) + "|", "" };
		// New rows are appended after the existing ones, so message i is drawn at desde + i.
		int desde = m.getCount();
		for (IMensaje x : mensajes)
			svc.onMensaje(s, x);
		for (int i = 0; i < filas.length; i++)
			assertEquals(filas[i], texto(m.getView(desde + i, null, l)));
		// Index 11 is the MensajePubli, whose row must hold an AdView.
		assertTrue(m.getView(desde + 11, null, l).findViewById(R.id.adPubli) instanceof AdView);
		// Once its row has been drawn, the ad message must be marked cargado.
		assertTrue(publi.cargado);

		// A private with a user who is not on the server: the server's answer shows as the "left" row.
		Privado p = svc.getPrivado("listasFnadie", chat);
		a.showPrivados(p);
		p.enviarMensaje(a, "hola");
		MensajesAdapter mp = a.msgPrivadosAdapter.get(p.getId());
		// Waits for a MensajeSalido at an index above 0, the row added for the server's answer.
		esperar(() -> PestanasTest.primero(mp, MensajeSalido.class) > 0);
		assertEquals("listasFnadie " + a.getString(R.string.salido) + "|",
				texto(mp.getView(PestanasTest.primero(mp, MensajeSalido.class), null, l)));
	}
}
