/*
 * Robolectric tests in which the app, connected through Host, shares a room with another IRC
 * client (OtroUsuario). Each test waits on what either side sees: room text in both directions,
 * messages from an ignored nick, and a refused join followed by a nick change. Each test uses its
 * own nicks and room names.
 */
package com.jalreno;

import static org.junit.Assert.*;

import com.jalreno.bean.Sala;
import com.jalreno.bean.Usuario;
import com.jalreno.dao.tablas.Ignorar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 6, job 4: room messages both ways, ignored users (the unread badges: PestanasTest.salas). */
@RunWith(RobolectricTestRunner.class)
public class SalaTest extends Host {

	/** Joined with the "ir a" dialog: the other user's message shows with its nick; one typed in the box reaches them. */
	@Test
	public void mensajesDeSalaEnAmbosSentidos() throws Exception {
		conectar("c2s1");
		entrar("#c2s1");
		OtroUsuario o = otro("c2s1o", "#c2s1");
		o.sendMessage("#c2s1", "hola app");
		esperar(() -> sala().contains("c2s1o") && sala().contains("hola app"));
		escribir("hola otro");
		assertNotNull(o.esperar(5, "PRIVMSG #c2s1 :hola otro"));
		esperar(() -> sala().contains("hola otro"));
	}

	/** An ignored nick's room and private messages are dropped; its notice, sent after them, still arrives. */
	@Test
	public void ignoradoNoLlega() throws Exception {
		conectar("c2s3");
		Sala s = entrar("#c2s3");
		OtroUsuario o = otro("c2s3o", "#c2s3");
		esperar(() -> s.usuariosList.size() == 2);
		Ignorar.addIgnore(new Usuario("c2s3o"));
		o.sendMessage("#c2s3", "oculto sala");
		// The app's own nick is the name given to conectar with _1_ in front, so this is a private
		// message to the app.
		o.sendMessage("_1_c2s3", "oculto privado");
		o.sendNotice("_1_c2s3", "aviso");
		// The notice goes out last. Once it is shown, the two earlier messages have been handled,
		// so the checks below do not race them.
		esperar(() -> avisos().contains("aviso"));
		assertFalse(sala().contains("oculto"));
		assertFalse(a.getService().hasPrivados());
	}

	/** A join the server refuses (invite only) leaves that room without a list; a nick change still reaches the other room's. */
	@Test
	public void salaRechazadaNoCortaElCambioDeNick() throws Exception {
		// The other client joins both rooms before the app connects, so it is first in them and
		// can set invite-only on the first one.
		OtroUsuario o = otro("c2s4o", "#c2s4inv", "#c2s4");
		o.setMode("#c2s4inv", "+i");
		conectar("c2s4");
		Sala s = entrar("#c2s4");
		irA("#c2s4inv", null);
		esperar(() -> avisos().contains("#c2s4inv"));
		o.changeNick("c2s4o2");
		esperar(() -> s.usuariosList.stream().anyMatch(u -> u.getNombre().equals("c2s4o2")));
	}
}
