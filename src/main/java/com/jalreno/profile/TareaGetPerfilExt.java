/*
 * Background task that loads a user's extended profile behind a cancellable wait dialog, then
 * opens it through MainActivity.showPerfil. An error reply leaves perfilExt unset but still shows
 * the user, while any exception yields null and shows nothing.
 */
package com.jalreno.profile;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.util.Utils;
import com.jalreno.MainActivity;
import com.jalreno.R;
import com.jalreno.bean.Usuario;
import com.jalreno.ws.WS;
import com.jalreno.ws.json.respuestas.RespuestaPerfilExtJSON;

public class TareaGetPerfilExt extends AsyncTask<Usuario, Usuario, Usuario>
{
	private MainActivity c;

	public TareaGetPerfilExt(MainActivity ca)
	{
		c = ca;
		Utils.mostrarCargandoCancelable(ca, ca.getString(R.string.espera), 
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						Utils.ocultarCargando();
						cancel(true);
					}
				});
	}

	@Override
	protected Usuario doInBackground(Usuario... usuarios)
	{
		if(isCancelled())
		{
			return null;
		}
		
		Usuario usuario;

		try
		{
			usuario = usuarios[0];

			// The login must be numeric; otherwise parseLong throws and the result is null.
			RespuestaPerfilExtJSON resExt = WS.ProfileWS.getExt(Long.parseLong(usuario.login));

			if(resExt != null && !resExt.isError())
				usuario.perfilExt = resExt.perfil;
		}
		catch (Exception e)
		{
			usuario = null;
		}

		return usuario;
	}

	@Override
	protected void onPostExecute(Usuario usuario)
	{
		Utils.ocultarCargando();
		
		if(isCancelled())
		{
			return;
		}
		
		if (usuario != null)
		{
			Log.e("", "ongetPerfil!!!" + usuario.getNombre() + "    " + usuario.perfil);
			try
			{
				c.showPerfil(usuario);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
