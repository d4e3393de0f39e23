/*
 * Dialog that shows the image licence page from the app assets and, once accepted, records the
 * acceptance in preferences and runs the caller's RunPostLicencia for the stored destination;
 * cancel neither records nor runs anything.
 */
package com.jalreno.dialogos;

import android.view.View;
import android.webkit.WebView;

import com.util.gui.annotations.DlgNegativo;
import com.util.gui.annotations.DlgPositivo;
import com.util.gui.annotations.Holder;
import com.util.gui.common.Dialogo;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.IDestino;
import com.jalreno.helper.PrefHelper;

public class LicenciaImagenes extends Dialogo<MainActivity> {

	/**
	 * Callback for the action that was waiting on the licence, given back the destination passed
	 * to the constructor.
	 */
	public interface RunPostLicencia {
		void onRun(IDestino destino);
	}

	@Holder(id = R.id.web)
	protected WebView web;

	private RunPostLicencia r;

	private IDestino destino;

	public LicenciaImagenes(MainActivity c, RunPostLicencia r, IDestino destino) {
		super(c, R.layout.licencia, c.getString(R.string.licencia));
		this.r = r;
		this.destino = destino;
	}

	@Override
	public void onLoad(View v) {
		web.loadUrl("file:///android_asset/licenciaImagen.html");
	}

	@DlgPositivo(txt = android.R.string.ok)
	public void onPositivo() {
		PrefHelper.aceptarLicenciaImagenes(getC());
		this.r.onRun(destino);
	}

	@DlgNegativo(txt = android.R.string.cancel)
	public void onNo() {

	}

}
