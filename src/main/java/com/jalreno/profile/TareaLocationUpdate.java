/*
 * Sends the device's position to the profile web service when it has changed enough to need an
 * update. The constructor reads the last GPS fix, or the network one, and asks PrefHelper whether
 * an update is due. If so, it starts the task itself and records the position in the location
 * cache. The background work reverse-geocodes the coordinates for a city and country and sends
 * them with the position, or sends the bare position if no reply arrived.
 */
package com.jalreno.profile;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.jalreno.bean.Usuario;
import com.jalreno.bean.mensajes.MensajeImagen;
import com.jalreno.helper.PrefHelper;
import com.jalreno.ws.WSPool;
import com.jalreno.ws.WS;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TareaLocationUpdate extends AsyncTask<Double, Usuario, Usuario>
{
	private Context c;

	public TareaLocationUpdate(Context c)
	{
		this.c = c;
		
		LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (location == null)
		{
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (location != null)
		{
			// isNeedLocationUpdate and setLocationCache take longitude before latitude, while
			// execute passes latitude first.
			if(PrefHelper.isNeedLocationUpdate(c, location.getLongitude(), location.getLatitude()))
			{
				execute(new Double[] {location.getLatitude(), location.getLongitude()});
				// The cache is written as soon as the task starts, so the next check compares
				// against this position whether or not the upload succeeds.
				PrefHelper.setLocationCache(location.getLongitude(), location.getLatitude(), c);
			}
		}
	}

	@Override
	protected Usuario doInBackground(Double... l)
	{
		try
		{
			Log.d(getClass().getName(), "Actualizando ubicación....");
			
			double latitud = l[0];
			double longitud = l[1];
			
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
				e.printStackTrace();
			}
			httpclient.getConnectionManager().shutdown();

			// A reply that lacks the city or country still takes this branch, sending empty
			// strings for the missing values.
			if (response != null)
			{
				String ciudad = getCiudad(response);
				String pais = getPais(response);

				WS.ProfileWS.updateLocationExt(PrefHelper.getProfileId(c), PrefHelper.getProfilePass(c), longitud, latitud, ciudad, pais);
			}
			else
			{
				WS.ProfileWS.updateLocation(PrefHelper.getProfileId(c), PrefHelper.getProfilePass(c), longitud, latitud);
			}
		}catch(Exception e)
		{
		}

		// Every path returns null and any exception is dropped, so the task produces no result for
		// the UI.
		return null;
	}
	
	public String getCiudad(String response)
	{
		String ciudad;
		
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
