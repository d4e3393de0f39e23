/*
 * Popup menu for a server row. Its only handled item, desconectar, passes the server to
 * MainActivity.salirServer. onLoad changes nothing, so the menu appears as its layout defines it.
 */
package com.jalreno.popups;

import android.view.MenuItem;
import android.view.View;

import com.util.gui.annotations.PopupIcono;
import com.util.gui.common.IListAdapter;
import com.util.gui.common.PopupIconoAdapter;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Server;

@PopupIcono(layout = R.menu.popup_server)
public class ServerPopup extends PopupIconoAdapter<MainActivity>
{
	private Server s;

	public ServerPopup(MainActivity c, View v, Server s, IListAdapter adapter)
	{
		super(v, c, adapter);

		this.s = s;
	}

	@Override
	public void onLoad()
	{

	}

	@Override
	public boolean onItemClick(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.desconectar:
			c.salirServer(s);
			break;
		}
		// Every item, handled or not, is reported as consumed.
		return true;
	}

}
