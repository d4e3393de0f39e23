/*
 * Decides in the background whether the profile form must be shown again. An id of zero or less, a
 * server error, or a missing part of the full profile all answer yes. Back on the UI thread, a yes
 * sets the show flag and any answer marks the step done. A thrown exception yields null, which
 * leaves both preferences untouched.
 */
package com.jalreno.profile.update;

import android.os.AsyncTask;

import com.jalreno.MainActivity;
import com.jalreno.helper.PrefHelper;
import com.jalreno.ws.WS;
import com.jalreno.ws.json.respuestas.RespuestaPerfilFullJSON;

/**
 * One-time step for an installation set up before profiles: when the user has no profile, or the
 * server does not hold the whole profile, the user is asked to fill it in (MainActivity opens it
 * when bound to the service). With no answer from the server the step runs again on the next start.
 */
public class TareaUpdatePerfilV2 extends AsyncTask<Long, Void, Boolean> {

	private MainActivity c;

	public TareaUpdatePerfilV2(MainActivity c) {
		this.c = c;
	}

	@Override
	protected Boolean doInBackground(Long... id) {
		// Only the first argument is read.
		if (id[0] <= 0) {
			return true;
		}
		try {
			RespuestaPerfilFullJSON r = WS.ProfileWS.getFull(id[0]);
			return r.isError() || r.perfil == null || r.perfilExt == null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Boolean mostrar) {
		if (mostrar != null) {
			if (mostrar) {
				PrefHelper.setShowProfileConfig(c, true);
			}
			PrefHelper.setProfileV2(c);
		}
	}
}
