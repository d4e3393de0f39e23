/*
 * Popup menu for a chat room row. onLoad shows the topic-change item or hides it based on
 * s.soyOp(). A click either opens the CambiarTopic dialog for the room or asks the activity to
 * leave it.
 */
package com.jalreno.popups;

import android.view.MenuItem;
import android.view.View;

import com.util.gui.annotations.PopupIcono;
import com.util.gui.common.IListAdapter;
import com.util.gui.common.PopupIconoAdapter;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Sala;
import com.jalreno.dialogos.CambiarTopic;

@PopupIcono(layout = R.menu.popup_sala)
public class SalaPopup extends PopupIconoAdapter<MainActivity>
{
	private Sala s;

	public SalaPopup(MainActivity c, View v, Sala s, IListAdapter adapter)
	{
		super(v, c, adapter);

		this.s = s;
	}

	@Override
	public void onLoad()
	{
		// The topic item is visible only when soyOp() is true for this room.
		if (s.soyOp())
		{
			getMenu().findItem(R.id.cambiarTopic).setVisible(true);
		}
		else
		{
			getMenu().findItem(R.id.cambiarTopic).setVisible(false);
		}
	}

	@Override
	public boolean onItemClick(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.cambiarTopic:
			new CambiarTopic(c, s).show();
			break;

		case R.id.cerrar:
			c.salirSala(s);
			break;
		}
		return true;
	}

}
