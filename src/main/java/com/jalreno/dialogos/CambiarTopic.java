/*
 * Dialog that asks for a new topic for one chat room and, on confirm, hands the typed text to the
 * main activity's service; cancel does nothing.
 */
package com.jalreno.dialogos;

import android.view.View;
import android.widget.EditText;

import com.util.gui.annotations.DlgNegativo;
import com.util.gui.annotations.DlgPositivo;
import com.util.gui.annotations.Holder;
import com.util.gui.common.Dialogo;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Sala;

public class CambiarTopic extends Dialogo<MainActivity> {

	@Holder(id = R.id.txtTopic)
	private EditText txt;

	private Sala s;

	public CambiarTopic(MainActivity c, Sala s) {
		super(c, R.layout.cambiar_topic, c.getString(R.string.cambiarTopic));
		this.s = s;
	}

	@Override
	public void onLoad(View v) {
	}

	@DlgPositivo(txt = android.R.string.ok)
	public void onPositivo() {
		// The text is sent exactly as typed, even when empty, since nothing is checked here.
		c.getService().setTopic(s, txt.getText().toString());
	}

	@DlgNegativo(txt = android.R.string.cancel)
	public void onNo() {

	}

}
