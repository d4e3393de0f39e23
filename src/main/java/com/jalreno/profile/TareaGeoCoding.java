/*
 * Reverse-geocodes the device's last known position into a city and country, writing them into a
 * caller's Bundle and a TextView. The constructor starts the task itself, so callers only
 * construct it. It shows a cancellable loading dialog and reads the GPS fix, falling back to the
 * network one. With a fix it executes with latitude and longitude; without one it cancels and
 * offers the location settings. doInBackground fetches the XML reply, and onPostExecute extracts
 * city and country_code from it.
 */
package com.jalreno.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.util.Utils;
import com.jalreno.R;
import com.jalreno.bean.mensajes.MensajeImagen;
import com.jalreno.helper.PrefHelper;
import com.jalreno.ws.WSPool;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TareaGeoCoding extends AsyncTask<Double, String, String>
{
	private Activity c;
	private Bundle b;

	private TextView txt;

	private double longitud;
	private double latitud;

	public TareaGeoCoding(Activity ca, final Bundle b, TextView txt)
	{
		c = ca;
		this.b = b;
		this.txt = txt;

		Utils.mostrarCargandoCancelable(c, c.getString(R.string.obteniendoLocalizacion),
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling also removes both location strings, so the Bundle holds no
						// city or country after an aborted lookup.
						b.remove("k_location");
						b.remove("k_location_pais");

						cancel(true);
					}
				});

		LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location == null)
		{
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (location == null)
		{
			Utils.ocultarCargando();
			// Because the task is cancelled before execute is ever called, no background work runs
			// for this instance.
			cancel(true);

			Utils.mostrarAlertSiNoOnClick(c, c.getString(R.string.localizacionErrorTxt), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					c.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
							1889);
				}
			}, null);
		}
		else
		{
			// Latitude goes first and longitude second; doInBackground reads them back in that
			// order.
			execute(new Double[] {location.getLatitude(), location.getLongitude()});
		}
	}

	@Override
	protected String doInBackground(Double... params)
	{
		if (isCancelled())
		{
			return null;
		}

		this.longitud = params[1];
		this.latitud = params[0];

		// The static coordinates in PrefHelper are set before the request, so they change even if
		// the lookup later fails.
		PrefHelper.longitud = this.longitud;
		PrefHelper.latitud = this.latitud;

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet get = new HttpGet(WSPool.GEO_HOST + "/reverse?format=xml&lat=" + latitud + "&lon=" + longitud);
		get.addHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.6) Gecko/20100625 Firefox/3.6.6");
		get.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		get.addHeader("Accept-Language", "en-us,en;q=0.5");
		get.addHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		get.addHeader("Keep-Alive", "115");
		get.addHeader("Connection", "keep-alive");

		String response = null;

		try
		{
			HttpResponse httpresponse = httpclient.execute(get);
			response = EntityUtils.toString(httpresponse.getEntity(), "UTF-8");

			HttpEntity resEntity = httpresponse.getEntity();

			resEntity.consumeContent();
		}
		catch (Exception e)
		{
			// doInBackground runs off the UI thread, so the alert is posted to that thread.
			// onPostExecute still runs afterwards with a null response.
			c.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Utils.mostrarAlert(c, R.string.error, R.string.error);
				}
			});
			response = null;
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();

		return response;
	}

	@Override
	protected void onPostExecute(String response)
	{
		if (isCancelled())
		{
			return;
		}
		
		String ciudad = getCiudad(response);
		String pais = getPais(response);

		// With a null or unparseable reply, both lookups return an empty string. Only the city is
		// replaced with the error text, so k_location_pais may be stored empty.
		if (TextUtils.isEmpty(ciudad))
		{
			ciudad = c.getString(R.string.localizacionError);
		}

		b.putString("k_location", ciudad);
		b.putString("k_location_pais", pais);
		b.putString("k_long", String.valueOf(longitud));
		b.putString("k_lat", String.valueOf(latitud));

		txt.setText(ciudad);
		Utils.ocultarCargando();
	}

	public String getCiudad(String response)
	{
		String ciudad;
		
		// Any exception, whether from the lookup or from reading its first element, yields an
		// empty string instead.
		try{
			// <city>Madrid</city>
			ciudad = MensajeImagen.getValorDotAll(response, "<city>(.*)</city>").get(0);
		}catch(Exception e)
		{
			e.printStackTrace();
			ciudad = "";
		}
		
		return ciudad;
	}
	
	public String getPais(String response)
	{
		String pais;
		
		try{
			// <country_code>es</country_code>
			pais = MensajeImagen.getValorDotAll(response, "<country_code>(.*)</country_code>").get(0);
		}catch(Exception e)
		{
			e.printStackTrace();
			pais = "";
		}
		
		return pais;
	}
}
