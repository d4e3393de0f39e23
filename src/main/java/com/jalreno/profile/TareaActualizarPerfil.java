/*
 * Background task that sends an edited profile to the profile web service and reports the outcome.
 * Constructing it shows a cancellable loading dialog whose cancel cancels the task. execute must
 * then receive a PerfilJSON and a PerfilExtJSON, in that order. onPostExecute hides the dialog and
 * then shows either a toast followed by going back, or an error alert.
 */
package com.jalreno.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.util.Utils;
import com.jalreno.R;
import com.jalreno.helper.PrefHelper;
import com.jalreno.ws.WS;
import com.jalreno.ws.json.bean.PerfilExtJSON;
import com.jalreno.ws.json.bean.PerfilJSON;
import com.jalreno.ws.json.respuestas.RespuestaJSON;

public class TareaActualizarPerfil extends AsyncTask<Object, RespuestaJSON, RespuestaJSON>
{
	private Activity c;
	private PerfilJSON perfil;
	private PerfilExtJSON perfilExt;

	boolean fromOpciones;

	public TareaActualizarPerfil(Activity ca, boolean fromOpciones)
	{
		c = ca;
		this.fromOpciones = fromOpciones;

		Utils.mostrarCargandoCancelable(c, c.getString(R.string.actualizandoPerfil),
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						cancel(true);
					}
				});
	}

	@Override
	protected RespuestaJSON doInBackground(Object... perfiles)
	{
		if (isCancelled())
		{
			return null;
		}

		try
		{
			perfil = (PerfilJSON) perfiles[0];
			perfilExt = (PerfilExtJSON) perfiles[1];

			// The stored profile id replaces the id in the passed profile, so the update targets
			// the locally saved profile; the stored password is sent along with it.
			perfil.id = PrefHelper.getProfileId(c);

			return WS.ProfileWS.update(Utils.getGson().toJson(perfil), Utils.getGson().toJson(perfilExt), PrefHelper.getProfilePass(c));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(RespuestaJSON response)
	{
		Utils.ocultarCargando();

		if (isCancelled())
		{
			return;
		}

		if (response != null)
		{
			if (!response.isError())
			{
				Toast.makeText(c, c.getString(R.string.perfilActualizado), Toast.LENGTH_SHORT).show();
				c.onBackPressed();
			}
			else
			{
				Utils.mostrarAlert(c, c.getString(R.string.error), c.getString(R.string.error));
			}
		}
		else
		{
			Utils.mostrarAlert(c, c.getString(R.string.error), c.getString(R.string.error));
		}
	}

}
