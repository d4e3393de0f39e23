/*
 * Dialog showing the profile licence page, tied to a checkbox on the profile screen: declining
 * unticks it, and accepting leaves it as it is.
 */
package com.jalreno.dialogos;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.util.gui.annotations.DlgNegativo;
import com.util.gui.annotations.DlgPositivo;
import com.util.gui.annotations.Holder;
import com.util.gui.common.Dialogo;
import com.jalreno.ProfileActivity;
import com.jalreno.R;

public class LicenciaProfiles extends Dialogo<ProfileActivity> {

	@Holder(id = R.id.web)
	protected WebView web;

	private CheckBox chk;

	public LicenciaProfiles(ProfileActivity c, CheckBox chk) {
		super(c, R.layout.licencia, c.getString(R.string.licencia));
		// Not cancelable, so the user must pick OK or cancel, and the checkbox is cleared only
		// through onNo.
		this.d.setCancelable(false);
		this.chk = chk;
	}

	@Override
	public void onLoad(View v) {
		web.loadUrl("file:///android_asset/licencia.html");
	}

	@DlgPositivo(txt = android.R.string.ok)
	public void onPositivo() {

	}

	@DlgNegativo(txt = android.R.string.cancel)
	public void onNo() {
		this.chk.setChecked(false);
	}
}
