/*
 * Dialog for joining a room by name. onLoad lists the server name of each open chat in a spinner,
 * and onPositivo builds a Sala on the chosen server, joins it through the service and shows it.
 */
package com.jalreno.dialogos;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.util.gui.annotations.DlgNegativo;
import com.util.gui.annotations.DlgPositivo;
import com.util.gui.annotations.Holder;
import com.util.gui.common.Dialogo;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Sala;
import com.jalreno.chat.Chat;

import java.util.ArrayList;
import java.util.List;

public class IrADlg extends Dialogo<MainActivity> {
	@Holder(id = R.id.txtSala)
	private EditText txt;

	@Holder(id = R.id.spnServidor)
	private Spinner servidor;

	private ArrayAdapter<String> adapter;

	public IrADlg(MainActivity c) {
		super(c, R.layout.ir_a_sala, c.getString(R.string.irA));
	}

	@Override
	public void onLoad(View v) {
		List<String> servidores = new ArrayList<String>();
		List<Chat> chats = this.c.getService().getChats();
		for (Chat c : chats) {
			servidores.add(c.getServidor().getNombre());
		}
		this.adapter = new ArrayAdapter<String>(this.c, android.R.layout.simple_spinner_item, servidores);
		this.servidor.setAdapter(this.adapter);
		// With fewer than two chats there is nothing to choose, so the spinner is hidden; with one
		// chat its single entry stays selected and is still used.
		if(chats.size() < 2){
			this.servidor.setVisibility(View.GONE);
		}
	}

	@DlgPositivo(txt = android.R.string.ok)
	public void onPositivo() {
		if (txt.getText().length() > 0) {
			String t = txt.getText().toString();
			// A leading '#' is added when missing, so typing "android" joins "#android".
			if (t.charAt(0) != '#') {
				t = "#" + t;
			}
			
			// With no open chats there is no server to join on, so nothing happens.
			if(this.adapter.getCount() > 0){
				Sala s = new Sala(t, 0, "", c.getService().getChat((String) this.servidor.getSelectedItem()));
				c.getService().joinSala(s);
				c.showSalas(s);
			}
		}
	}

	@DlgNegativo(txt = android.R.string.cancel)
	public void onNo() {

	}

}
