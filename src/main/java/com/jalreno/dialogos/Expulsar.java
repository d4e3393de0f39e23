/*
 * Dialog for kicking one user from a room: it shows the user's nick, takes a reason and a ban
 * flag, and on confirm asks the main activity's service to expel the user, then drops that user
 * from the drawer's user list.
 */
package com.jalreno.dialogos;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.util.gui.annotations.DlgNegativo;
import com.util.gui.annotations.DlgPositivo;
import com.util.gui.annotations.Holder;
import com.util.gui.common.Dialogo;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Sala;
import com.jalreno.bean.Usuario;
import com.jalreno.drawers.AdapterDrawerUsuarios;

public class Expulsar extends Dialogo<MainActivity> {
	@Holder(id = R.id.txtMotivo)
	private EditText txt;

	@Holder(id = R.id.chkBanear)
	private CheckBox chkBan;

	@Holder(id = R.id.txtNick)
	private TextView txtNick;

	private Sala s;

	private Usuario u;

	private AdapterDrawerUsuarios adapter;

	public Expulsar(MainActivity c, Sala s, Usuario u, AdapterDrawerUsuarios adapter) {
		super(c, R.layout.expulsar, c.getString(R.string.expulsar));
		this.txtNick.setText(u.getNombre());
		this.s = s;
		this.u = u;
		this.adapter = adapter;
	}

	@Override
	public void onLoad(View v) {
	}

	@DlgPositivo(txt = android.R.string.ok)
	public void onPositivo() {
		c.getService().expulsar(s, u, chkBan.isChecked(), txt.getText().toString());
		// The user is removed from the adapter right away, without waiting on any reply, and
		// refrescar then redraws the list.
		adapter.removeUsuario(u);
		adapter.refrescar();
	}

	@DlgNegativo(txt = android.R.string.cancel)
	public void onNo() {

	}

}
