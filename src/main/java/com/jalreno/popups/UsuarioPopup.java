/*
 * Popup menu for a user, built from either a room's chat or a private conversation. Both routes
 * end in one constructor that stores the user and the chat. onLoad sets item visibility from the
 * ignore table, the user's profile, and whether the service holds a private conversation with that
 * user in that chat. Each click passes the user, and the chat where needed, to a MainActivity
 * action.
 */
package com.jalreno.popups;

import android.view.MenuItem;
import android.view.View;

import com.util.gui.annotations.PopupIcono;
import com.util.gui.common.IListAdapter;
import com.util.gui.common.PopupIconoAdapter;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Privado;
import com.jalreno.bean.Sala;
import com.jalreno.bean.Usuario;
import com.jalreno.chat.Chat;
import com.jalreno.dao.tablas.Ignorar;

@PopupIcono(layout = R.menu.popup_usuario)
public class UsuarioPopup extends PopupIconoAdapter<MainActivity>
{
	private Usuario u;
	private Chat chat;

	public UsuarioPopup(MainActivity c, View v, Usuario u, Sala s, IListAdapter adapter)
	{
		this(c, v, u, s.chat, adapter);
	}

	public UsuarioPopup(MainActivity c, View v, Privado p, IListAdapter adapter)
	{
		this(c, v, p.usuario, p.chat, adapter);
	}

	public UsuarioPopup(MainActivity c, View v, Usuario u, Chat chat, IListAdapter adapter)
	{
		super(v, c, adapter);
		adapter.lock();

		this.chat = chat;
		this.u = u;
	}

	@Override
	public void onLoad()
	{
		// Exactly one of ignorar and desIgnorar is visible, chosen by the user's current ignore
		// state.
		if (Ignorar.isIgnorado(u))
		{
			getMenu().findItem(R.id.ignorar).setVisible(false);
			getMenu().findItem(R.id.desIgnorar).setVisible(true);
		}
		else
		{
			getMenu().findItem(R.id.ignorar).setVisible(true);
			getMenu().findItem(R.id.desIgnorar).setVisible(false);
		}
		
		if(u.perfil == null)
		{
			// The item is only ever hidden here; when perfil is set, it keeps whatever visibility
			// the menu layout gives it.
			getMenu().findItem(R.id.verPerfil).setVisible(false);
		}

		if (c.getService().hasPrivado(u, chat))
			getMenu().findItem(R.id.cerrar).setVisible(true);
		else
			getMenu().findItem(R.id.cerrar).setVisible(false);
	}

	@Override
	public boolean onItemClick(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.cerrar:
			c.cerrarPrivado(u, chat);
			break;

		case R.id.ignorar:
			c.ignorar(u, chat);
			break;

		case R.id.desIgnorar:
			c.desIgnorar(u, chat);
			break;

		case R.id.verPerfil:
			c.verPerfil(u);
			break;
		}
		return true;
	}

}
