/*
 * Dialog that collects a name, host and country for a new server, stores it through the Servidor
 * record's insert and then reports it to the ICreateServer listener. onLoad fills the country
 * spinner from every flag BanderasHelper holds, so onPositivo can read the chosen Bandera back
 * from the spinner.
 */
package com.jalreno.dialogos;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.util.gui.annotations.DlgNegativo;
import com.util.gui.annotations.DlgPositivo;
import com.util.gui.annotations.Holder;
import com.util.gui.common.Dialogo;
import com.jalreno.R;
import com.jalreno.bean.Bandera;
import com.jalreno.dao.tablas.Servidor;
import com.jalreno.dialogos.adapter.PaisesAdapter;
import com.jalreno.helper.BanderasHelper;
import com.jalreno.wizard.config.ICreateServer;

import java.util.ArrayList;
import java.util.Comparator;

public class CrearServer extends Dialogo<Activity> {

	@Holder(id = R.id.txtNombre)
	private EditText txtNombre;

	@Holder(id = R.id.txtUrl)
	private EditText txtUrl;

	private PaisesAdapter adapter;

	private ICreateServer listener;

	@Holder(id = R.id.spnPais)
	private Spinner pais;

	public CrearServer(Activity c, ICreateServer listener) {
		super(c, R.layout.crear_server, c.getString(R.string.crearServidor));
		this.listener = listener;
	}

	@Override
	public void onLoad(View v) {
		adapter = new PaisesAdapter(c, android.R.layout.simple_spinner_item, new ArrayList<Bandera>(BanderasHelper
				.getBanderas().values()));
		// Sorts with Bandera's own compareTo so the spinner order does not depend on the map's
		// iteration order.
		adapter.sort(new Comparator<Bandera>() {

			@Override
			public int compare(Bandera lhs, Bandera rhs) {
				return lhs.compareTo(rhs);
			}
		});
		this.pais.setAdapter(adapter);
	}

	@DlgPositivo(txt = android.R.string.ok)
	public void onPositivo() {
		// Both host and name are required; if either is empty only a toast is shown and nothing is
		// saved or reported.
		if (TextUtils.isEmpty(this.txtUrl.getText().toString()) || TextUtils.isEmpty(this.txtNombre.getText().toString())) {
			Toast.makeText(c, R.string.introducirDatos, Toast.LENGTH_SHORT).show();
		} else {
			Servidor s = new Servidor();
			s.host = this.txtUrl.getText().toString();
			s.nombre = this.txtNombre.getText().toString();
			s.pais = ((Bandera) pais.getSelectedItem()).getCod();
			s.tiempo = 0L;
			// The record is inserted before the listener is called, so the listener always
			// receives a server that has already been stored.
			s.insert();
			listener.onCreateServer(s);

		}
	}

	@DlgNegativo(txt = android.R.string.cancel)
	public void onNo() {

	}
}
