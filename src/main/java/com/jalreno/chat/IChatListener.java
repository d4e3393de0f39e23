/*
 * Callbacks through which Chat reports IRC events to the app, plus the Context that Chat needs for
 * preferences and message text. Most room events carry the id from Sala.getId, but onOP receives
 * the raw channel name.
 */
package com.jalreno.chat;

import android.content.Context;

import com.jalreno.bean.IMensaje;
import com.jalreno.bean.Sala;
import com.jalreno.chat.pirc.User;

public interface IChatListener {

	void onJoin(String canal, String nick);

	/**
	 * When this comes from onPart, the reason is always empty.
	 */
	void onExit(String canal, String nick, String razon);

	void onKick(String channel, String kickerNick, String recipientNick, String reason);

	void onMensaje(String salaId, IMensaje m);

	void onPrivado(String to, IMensaje m, Chat chat);

	void onTopic(String canal, String topic);

	void onStatus(Chat chat, String s);

	void onError(Chat chat);

	void onConectando(Chat chat);

	void onConectado(Chat chat);

	void onDesconectar(Chat chat);

	void onListaUsuarios(String canal, User[] users);

	void onEstasBaneado(String salaId);

	/**
	 * Chat calls this when the server answers that a nick does not exist.
	 */
	void onUsuarioExit(String usuario, Chat chat);

	void onSalaInfo(Sala s, Chat chat);

	void onFinListaSalas(Chat chat);

	void onQuit(String source, String razon, Chat chat);

	void onNotice(Chat chat, String source, String aviso);

	void onCambioNick(Chat chat, String old, String nuevo);

	void onOP(Chat chat, String user, String origen, String channel, boolean op);

	void onUserLogin(Chat chat, String nick, String login);

	Context getContext();
}
