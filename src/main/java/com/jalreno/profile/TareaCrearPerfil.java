/*
 * Background task that registers a new profile with the profile web service. Constructing it shows
 * a cancellable loading dialog. execute takes a PerfilJSON then a PerfilExtJSON, both serialised
 * to JSON for WS.ProfileWS.add. On success, the returned id and password are saved in preferences,
 * together with the mail from the sent profile, before going back. An already-existing profile
 * leads to a password prompt instead.
 */
package com.jalreno.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.util.Utils;
import com.jalreno.ProfileActivity;
import com.jalreno.R;
import com.jalreno.dialogos.ProfilePassword;
import com.jalreno.helper.PrefHelper;
import com.jalreno.ws.WS;
import com.jalreno.ws.json.bean.PerfilExtJSON;
import com.jalreno.ws.json.bean.PerfilJSON;
import com.jalreno.ws.json.respuestas.RespuestaCreadoJSON;
import com.jalreno.ws.json.respuestas.Respuestas;

public class TareaCrearPerfil extends AsyncTask<Object, RespuestaCreadoJSON, RespuestaCreadoJSON>
{
	private Activity c;
	private PerfilJSON perfil;
	private PerfilExtJSON perfilExt;

	boolean fromOpciones;

	public TareaCrearPerfil(Activity ca, boolean fromOpciones)
	{
		c = ca;
		this.fromOpciones = fromOpciones;

		Utils.mostrarCargandoCancelable(c, c.getString(R.string.creandoPerfil),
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
	protected RespuestaCreadoJSON doInBackground(Object... perfiles)
	{
		if (isCancelled())
		{
			return null;
		}

		try
		{
			// perfil is kept in a field because onPostExecute later reads its mail.
			perfil = (PerfilJSON) perfiles[0];
			perfilExt = (PerfilExtJSON) perfiles[1];

			return WS.ProfileWS.add(Utils.getGson().toJson(perfil), Utils.getGson().toJson(perfilExt));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(final RespuestaCreadoJSON response)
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
				PrefHelper.setProfileId(response.id, c);
				PrefHelper.setProfileMail(perfil.mail, c);
				PrefHelper.setProfilePass(response.password, c);
				Toast.makeText(c, c.getString(R.string.perfilCreado), Toast.LENGTH_SHORT).show();

				c.onBackPressed();

			}
			else
			{
				// ya existe, seguramente
				if (response.codigo == Respuestas.YA_EXISTE)
				{
					// Confirming opens ProfilePassword with the id from the response and the mail
					// that was sent. The cast requires the task's Activity to be a
					// ProfileActivity.
					Utils.mostrarAlertSiNoOnClick(c, c.getString(R.string.perfilExiste), new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							new ProfilePassword((ProfileActivity) c, response.id, perfil.mail).show();
						}
					}, null);

				}
			}
		}
		else
		{
			// An exception caught in doInBackground reaches this branch as null.
			Utils.mostrarAlert(c, c.getString(R.string.error), c.getString(R.string.error));
		}
	}

}
