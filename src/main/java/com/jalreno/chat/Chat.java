/*
 * Bridges the IRC client base class to the app by turning each IRC callback into an IChatListener
 * call. Channel names are mapped through Sala.getId, and IRC colour codes are stripped from text.
 * Two caches live for the whole connection: rooms keyed by channel name and Usuario objects keyed
 * by nick, so repeated events reuse one object per nick. The usual order is construction, then
 * conectar, then onConnect marks the Server connected; disconnect or onDisconnect clears that
 * flag. Incoming text is sorted by prefix into location, image or plain messages before it reaches
 * the listener.
 */
package com.jalreno.chat;

import android.util.Log;

import com.util.Utils;
import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Sala;
import com.jalreno.bean.Server;
import com.jalreno.bean.Usuario;
import com.jalreno.bean.mensajes.Mensaje;
import com.jalreno.bean.mensajes.MensajeImagen;
import com.jalreno.bean.mensajes.MensajeUbicacion;
import com.jalreno.chat.pirc.PircBot;
import com.jalreno.chat.pirc.User;
import com.jalreno.dao.tablas.Ignorar;
import com.jalreno.helper.PrefHelper;

import java.util.HashMap;

import org.jibble.pircbot.Colors;

public class Chat extends PircBot {
	private HashMap<String, Sala> salas = new HashMap<>();
	private HashMap<String, Usuario> usuarios = new HashMap<>();
	public static final String LOGIN = "JalreNo";
	private Server servidor;

	private IChatListener listener;

	public Chat(IChatListener listener, String codif, Server servidor) {
		super();
		// Any setup exception is only printed, so the Chat still exists with whatever state setup
		// had reached.
		try {
			this.servidor = servidor;
			this.listener = listener;
			setEncoding(codif);

			// A stored profile id above zero becomes the IRC login; otherwise the fixed LOGIN is
			// used.
			if (PrefHelper.getProfileId(listener.getContext()) > 0) {
				setLogin(PrefHelper.getProfileId(listener.getContext()) + "");
			} else {
				setLogin(LOGIN);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Server getServidor() {
		return servidor;
	}

	@Override
	protected void onDisconnect() {
		servidor.conectado = false;
		listener.onDesconectar(this);
	}

	public void conectar(String nick, int sexo, Server servidor) {
		listener.onConectando(this);
		// The Server passed here replaces the one given to the constructor, and its error and
		// connected state are reset before the attempt.
		servidor.error = null;
		servidor.conectado = false;
		this.servidor = servidor;
		// sexo 0 prefixes Usuario.HOMBRE, 1 prefixes Usuario.MUJER, and any other value keeps the
		// nick as typed.
		if (sexo == 0) {
			nick = Usuario.HOMBRE + nick;
		} else if (sexo == 1) {
			nick = Usuario.MUJER + nick;
		}

		setName(nick);
		setAutoNickChange(true);
		try {
			// "host:6697" splits into a host and a port, while a name without a colon uses the
			// one-argument connect. A non-numeric port or a failed connect lands in the catch,
			// which stores the message on the Server and calls onError.
			String[] host = servidor.getNombre().split(":");
			if (host.length == 1) {
				connect(host[0]);
			} else {
				connect(host[0], Integer.parseInt(host[1]));
			}
		} catch (Exception e) {
			servidor.error = e.getMessage();
			listener.onError(this);
			e.printStackTrace();
		}

	}

	@Override
	protected void onJoin(String channel, String sender, String login, String hostname) {

		listener.onJoin(Sala.getId(this, channel), sender);
		// Only a nick already in the cache gets its login recorded; joins by unknown nicks create
		// no entry.
		Usuario u = usuarios.get(sender);
		if (u != null) {
			u.login = login;
			listener.onUserLogin(this, sender, login);
		}
	}

	@Override
	protected void onPart(String channel, String sender, String login, String hostname) {
		listener.onExit(Sala.getId(this, channel), sender, "");
	}

	@Override
	protected void onKick(String channel, String kickerNick, String kickerLogin, String kickerHostname, String recipientNick, String reason) {
		listener.onKick(Sala.getId(this, channel), kickerNick, recipientNick, reason);
	}

	@Override
	protected void onQuit(String sourceNick, String sourceLogin, String sourceHostname, String reason) {
		// The nick is removed before the listener is notified. onPart and onKick leave cached
		// users in place.
		usuarios.remove(sourceNick);
		listener.onQuit(sourceNick, reason, this);
	}

	@Override
	protected void onConnect() {
		servidor.conectado = true;
		listener.onConectado(this);
	}

	@Override
	protected void onChannelInfo(String channel, int userCount, String topic) {
		// The map is keyed by the raw channel name, while listeners get ids from Sala.getId. An
		// existing Sala is updated in place, so references held elsewhere stay current.
		Sala s = salas.get(channel);
		if (s == null) {
			s = new Sala(channel, userCount, Colors.removeFormattingAndColors(topic), this);
			salas.put(channel, s);
		} else {
			s.topic = Colors.removeFormattingAndColors(topic);
			s.usuarios = userCount;
		}
		listener.onSalaInfo(s, this);
	}

	@Override
	protected void onPrivateMessage(String sender, String login, String hostname, String message) {
		if (!Ignorar.isIgnorado(sender)) {
			IMensaje m = null;
			// The location prefix is tested on the raw text, but the image prefix only after
			// colours are stripped. A coloured location message therefore falls through to the
			// later branches.
			if (isMsgGPS(message)) {
				m = new MensajeUbicacion(listener.getContext(), sender, message);
			} else if (isMsgImagen(message))
				m = new MensajeImagen(listener.getContext(), sender, Colors.removeFormattingAndColors(message));

			else
				m = new Mensaje(listener.getContext(), getUsuario(sender), Colors.removeFormattingAndColors(message), false);
			// The sender's nick is passed as the conversation key for the private chat.
			listener.onPrivado(sender, m, this);
		}

	}

	@Override
	protected void onMessage(String channel, String sender, String login, String hostname, String message) {
		if (!Ignorar.isIgnorado(sender)) {
			IMensaje m = null;
			if (isMsgGPS(message)) {
				m = new MensajeUbicacion(listener.getContext(), sender, message);
			} else if (isMsgImagen(message))
				m = new MensajeImagen(listener.getContext(), sender, Colors.removeFormattingAndColors(message));
			else
				m = new Mensaje(listener.getContext(), getUsuario(sender), Colors.removeFormattingAndColors(message), false);
			onMensaje(Sala.getId(this, channel), m);

		}
	}

	public boolean isMsgGPS(String m) {
		return m.startsWith("3~~#");
	}

	public boolean isMsgImagen(String m) {
		return Colors.removeFormattingAndColors(m).startsWith("4~~#");
	}

	public void onMensaje(String salaId, IMensaje m) {
		listener.onMensaje(salaId, m);

	}

	public void onPrivado(String to, Mensaje m) {
		listener.onPrivado(to, m, this);
	}

	@Override
	protected void onUserList(String channel, User[] users) {
		listener.onListaUsuarios(Sala.getId(this, channel), users);
	}

	@Override
	protected void onTopic(String channel, String topic, String setBy, long date, boolean changed) {
		listener.onTopic(Sala.getId(this, channel), Colors.removeFormattingAndColors(topic));
	}

	@Override
	protected void onServerResponse(int code, String response) {

		// Numeric replies put our own nick first, so token 1 is the subject: for "me other :No
		// such nick" it is "other".
		if (code == ERR_NOSUCHNICK) {
			String nick = response.split(" ")[1];
			listener.onUsuarioExit(nick, this);
		} else if (code == ERR_BANNEDFROMCHAN) {
			String canal = response.split(" ")[1];
			listener.onEstasBaneado(Sala.getId(this, canal));
		} else if (code >= 100 && code < 400) {
			if (code == RPL_USERHOST) {// USERHOST reply: ":nick=+login@host" (=- when away)
				Log.e("", response);
				String nick;

				try {
					// Takes the nick from between ':' and '=', and the login from between '=+' (or
					// '=-' for an away user) and '@'.
					nick = Utils.getValorDotAll(response, ":(.*)=").get(0);
					// If either pattern finds nothing, get(0) throws, the catch prints the error
					// and no login is reported.
					String login = Utils.getValorDotAll(response, "=[+-](.*)@").get(0);
					listener.onUserLogin(this, nick, login);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (code == RPL_LISTEND) {
				listener.onFinListaSalas(this);
			} else {
				// Drops the first token, which is our nick, so "me Welcome" is reported as
				// "Welcome".
				if (response.indexOf(" ") > -1)
					listener.onStatus(this, response.substring(response.indexOf(" ") + 1));
				else
					listener.onStatus(this, response);
			}

		} else {

			listener.onStatus(this, response);

		}
	}

	public String getId() {
		// The server name doubles as the id of this connection.
		return servidor.getNombre();
	}

	@Override
	protected void onNotice(String sourceNick, String sourceLogin, String sourceHostname, String target, String notice) {
		// Only notices addressed to our current nick are passed on; channel notices are dropped.
		if (target.equals(getNick()))
			listener.onNotice(this, sourceNick, Colors.removeFormattingAndColors(notice));
	}

	@Override
	protected void onNickChange(String oldNick, String login, String hostname, String newNick) {
		// The listener looks the user up in its rooms by the old nick, so it runs first. Then the
		// cache is re-keyed so that later lookups by the new nick return the same Usuario.
		listener.onCambioNick(this, oldNick, newNick);
		Usuario u = usuarios.remove(oldNick);
		if (u != null) {
			u.setNick(newNick);
			usuarios.put(newNick, u);
		}
	}

	@Override
	protected void onOp(String channel, String sourceNick, String sourceLogin, String sourceHostname, String recipient) {
		// Op and deop share one callback, told apart by the final flag. The channel is passed raw,
		// not through Sala.getId.
		listener.onOP(this, recipient, sourceNick, channel, true);
	}

	@Override
	protected void onDeop(String channel, String sourceNick, String sourceLogin, String sourceHostname, String recipient) {
		listener.onOP(this, recipient, sourceNick, channel, false);
	}

	public void disconnect(String razon) {
		// Clears the flag and the room cache before QUIT is sent, but the user cache is kept.
		servidor.conectado = false;
		salas.clear();
		quitServer(razon);
	}

	public HashMap<String, Sala> getSalas() {
		return salas;
	}

	/**
	 * Does nothing once login is set. Our own nick is answered locally. For anyone else, "+" is
	 * stored at once so that repeated calls do not queue a second USERHOST. The reply reaches the
	 * listener through onServerResponse, which does not update this Usuario.
	 */
	public void userHost(Usuario u) {
		if (u.login == null) {
			if (u.getNombre().equals(getNick())) {
				u.login = getLogin();
				listener.onUserLogin(this, u.getNombre(), u.getLogin());
			} else {
				u.login = "+";
				sendRawLineViaQueue("USERHOST " + u.getNombre());
				Log.e("", "------------>Enviando userHost " + u.getNombre());
			}

		}

	}

	/**
	 * Returns the cached Usuario for the nick, or creates and caches one. Both overloads share one
	 * map, so a nick seen first in a message and later in a user list maps to a single object.
	 */
	public Usuario getUsuario(User u) {
		Usuario usuario = usuarios.get(u.getNick());
		if (usuario == null) {
			usuario = new Usuario(u);
			usuarios.put(u.getNick(), usuario);
		} else {
			// A user already seen (our own nick from our JOIN, for one) takes the op flag of the list.
			usuario.op = u.isOp();
		}

		return usuario;
	}

	/**
	 * Unlike the User overload, this one never touches the op flag of a cached entry.
	 */
	public Usuario getUsuario(String u) {
		Usuario usuario = usuarios.get(u);
		if (usuario == null) {
			usuario = new Usuario(u);
			usuarios.put(u, usuario);
		}

		return usuario;
	}

	/**
	 * Compares by value with a scan of the whole cache, not by nick lookup.
	 */
	public boolean hasUsuario(Usuario u) {
		return usuarios.containsValue(u);
	}

}
