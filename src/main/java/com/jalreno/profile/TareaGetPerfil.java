/*
 * Background task that fetches a user's profile by the login parsed as a long id, stores it on the
 * Usuario, and hands the user to MainActivity.onPostGetPerfil.
 */
package com.jalreno.profile;

import android.os.AsyncTask;
import android.util.Log;

import com.jalreno.MainActivity;
import com.jalreno.bean.Usuario;
import com.jalreno.ws.WS;
import com.jalreno.ws.json.respuestas.RespuestaPerfilJSON;

public class TareaGetPerfil extends AsyncTask<Usuario, Usuario, Usuario>
{
	private MainActivity c;

	public TareaGetPerfil(MainActivity ca)
	{
		c = ca;
	}

	@Override
	protected Usuario doInBackground(Usuario... usuarios)
	{
		Usuario usuario;

		try
		{
			usuario = usuarios[0];

			RespuestaPerfilJSON res = WS.ProfileWS.get(Long.parseLong(usuario.login));

			// An error or null reply leaves perfil untouched, but the user is still delivered.
			// Only an exception, such as a non-numeric login, makes the result null and skips the
			// callback.
			if (res != null && !res.isError())
				usuario.perfil = res.perfil;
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
		if (usuario != null)
		{
			Log.e("", "ongetPerfil!!!" + usuario.getNombre() + "    " + usuario.perfil);
			try
			{
				c.onPostGetPerfil(usuario);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
