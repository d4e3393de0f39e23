package com.jalreno.profile.update;

import android.os.AsyncTask;

import com.jalreno.MainActivity;
import com.jalreno.helper.PrefHelper;
import com.jalreno.ws.WS;
import com.jalreno.ws.json.respuestas.RespuestaPerfilFullJSON;

/**
 * Paso unico de una instalacion configurada antes de los perfiles: si el usuario no tiene perfil,
 * o el servidor no tiene su perfil completo, se pide rellenarlo (MainActivity lo abre al conectar
 * con el servicio). Sin respuesta del servidor el paso se repite en el siguiente arranque.
 */
public class TareaUpdatePerfilV2 extends AsyncTask<Long, Void, Boolean> {

	private MainActivity c;

	public TareaUpdatePerfilV2(MainActivity c) {
		this.c = c;
	}

	@Override
	protected Boolean doInBackground(Long... id) {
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
