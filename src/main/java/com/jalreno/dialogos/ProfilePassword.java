/*
 * Dialog for linking a profile: opening it asks the web service to resend for the given profile
 * id, and confirming runs a login with the typed password in the background. Only a response that
 * is not an error saves id, password and mail to preferences; a failed call and an error response
 * both show the same password alert.
 */
package com.jalreno.dialogos;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.util.Utils;
import com.util.gui.annotations.DlgNegativo;
import com.util.gui.annotations.DlgPositivo;
import com.util.gui.annotations.Holder;
import com.util.gui.common.Dialogo;
import com.jalreno.ProfileActivity;
import com.jalreno.R;
import com.jalreno.helper.PrefHelper;
import com.jalreno.ws.WS;
import com.jalreno.ws.json.respuestas.RespuestaJSON;

public class ProfilePassword extends Dialogo<ProfileActivity> {

	@Holder(id = R.id.txtPassword)
	private EditText txt;

	private long id;
	private String mail;

	public ProfilePassword(ProfileActivity c, long id, String mail) {
		super(c, R.layout.profile_password, c.getString(R.string.vincular));
		// The resend starts as soon as the dialog is built and its result is ignored; it uses the
		// id argument, not the field set just after.
		new TareaReenviar().execute(id);
		this.id = id;
		this.mail = mail;
	}

	@Override
	public void onLoad(View v) {
	}

	@DlgPositivo(txt = android.R.string.ok)
	public void onPositivo() {
		new TareaConfirmar().execute();
	}

	@DlgNegativo(txt = android.R.string.cancel)
	public void onNo() {

	}

	public class TareaReenviar extends AsyncTask<Long, RespuestaJSON, RespuestaJSON> {

		@Override
		protected RespuestaJSON doInBackground(Long... params) {
			try {
				WS.ProfileWS.reenviar(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public class TareaConfirmar extends AsyncTask<Long, RespuestaJSON, RespuestaJSON> {

		/**
		 * The loading indicator appears when the task is created, before execute, and
		 * onPostExecute hides it in every case.
		 */
		public TareaConfirmar() {
			Utils.mostrarCargando(getC(), getC().getString(R.string.espera));
		}

		@Override
		protected RespuestaJSON doInBackground(Long... params) {
			RespuestaJSON json = null;
			try {
				// execute is called with no parameters, so the login uses the id field instead.
				json = WS.ProfileWS.login(id, txt.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(RespuestaJSON r) {
			Utils.ocultarCargando();
			if (r != null) {
				if (!r.isError()) {
					Toast.makeText(getC(), getC().getString(R.string.vinculadoOK), Toast.LENGTH_SHORT).show();
					PrefHelper.setProfileId(id, getC());
					PrefHelper.setProfilePass(txt.getText().toString(), getC());
					PrefHelper.setProfileMail(mail, getC());
				} else {
					Utils.mostrarAlert(getC(), R.string.app_name, R.string.passwordNo);
				}
			} else {
				Utils.mostrarAlert(getC(), R.string.app_name, R.string.passwordNo);
			}
		}
	}

}
