/*
 * Client-side calls to the profile web service. Each one turns its Java arguments into a single
 * REST request on the shared client from WSPool and decodes the JSON answer into the given
 * response class. Writes go out as PUT requests with name/value pairs, and reads are GETs with the
 * user id appended to the path. Callers reach these methods through the single static ProfileWS
 * instance. Every call uses the same lazily built client and so targets the same host and port.
 */
package com.jalreno.ws;

import com.jalreno.ws.json.respuestas.RespuestaCreadoJSON;
import com.jalreno.ws.json.respuestas.RespuestaJSON;
import com.jalreno.ws.json.respuestas.RespuestaPerfilExtJSON;
import com.jalreno.ws.json.respuestas.RespuestaPerfilFullJSON;
import com.jalreno.ws.json.respuestas.RespuestaPerfilJSON;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WSAuto extends WSPool {
	public static class ProfileWS {

		/**
		 * Da de alta un perfil en el servidor
		 */
		public RespuestaCreadoJSON add(final String perfilJSON, final String perfilExtJSON) throws Exception {
			// Every parameter goes through String.valueOf, so a null argument is sent as the text
			// "null" rather than being omitted.
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(2);
			
			parametros.add(new BasicNameValuePair("perfilJSON", String.valueOf(perfilJSON)));
			parametros.add(new BasicNameValuePair("perfilExtJSON", String.valueOf(perfilExtJSON)));

			// No exception is caught here; any failure from the client reaches the caller as is.
			return WSPool.getCliente().putJSON("/profile/add", parametros, RespuestaCreadoJSON.class);
		}

		/**
		 * Obtiene el perfil de un usuario
		 * 
		 * @param id
		 *            del usuario del cual queremos obtener el perfil
		 * @throws Exception
		 */
		public RespuestaPerfilJSON get(final long id) throws Exception {
			// The id is sent as a path segment: id 42 requests /profile/get with /42 appended.
			return WSPool.getCliente().getJSON("/profile/get", "/" + id, RespuestaPerfilJSON.class);
		}

		/**
		 * Obtiene el perfil de un usuario
		 * 
		 * @param id
		 *            del usuario del cual queremos obtener el perfil
		 * @throws Exception
		 */
		public RespuestaPerfilExtJSON getExt(final long id) throws Exception {
			return WSPool.getCliente().getJSON("/profile/getExt", "/" + id, RespuestaPerfilExtJSON.class);
		}
		
		/**
		 * Obtiene el perfil completo de un usuario
		 * 
		 * @param id
		 *            del usuario del cual queremos obtener el perfil
		 * @throws Exception
		 */
		public RespuestaPerfilFullJSON getFull(final long id) throws Exception {
			return WSPool.getCliente().getJSON("/profile/getFull", "/" + id, RespuestaPerfilFullJSON.class);
		}
		
		/**
		 * Solicita el reenvio para el perfil indicado
		 * 
		 * @param id
		 *            perfil del mail target. * @throws Exception
		 */
		public void reenviar(final long id) throws Exception {
			// Passes void.class and discards the result, so nothing is returned to the caller.
			WSPool.getCliente().getJSON("/profile/reenviar", "/" + id, void.class);
		}
		
		/**
		 * @param id
		 * @param pass
		 * @return la respuesta del servidor
		 * @throws Exception
		 */
		public RespuestaJSON login(final long id, final String pass) throws Exception {
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(2);
			parametros.add(new BasicNameValuePair("id", String.valueOf(id)));
			parametros.add(new BasicNameValuePair("pass", String.valueOf(pass)));
			return WSPool.getCliente().putJSON("/profile/login", parametros, RespuestaJSON.class);
		}

		/**
		 * Actualiza el perfil de usuario
		 */
		public RespuestaJSON update(final String perfilJSON, final String perfilExtJSON, final String password) throws Exception {
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(3);
			parametros.add(new BasicNameValuePair("perfilJSON", String.valueOf(perfilJSON)));
			parametros.add(new BasicNameValuePair("perfilExtJSON", String.valueOf(perfilExtJSON)));
			parametros.add(new BasicNameValuePair("password", String.valueOf(password)));
			// Unlike add, this call also sends the password alongside both JSON strings.
			return WSPool.getCliente().putJSON("/profile/update", parametros, RespuestaJSON.class);
		}

		/**
		 * Actualiza la posicion del usuario
		 * 
		 * @throws Exception
		 */
		public RespuestaJSON updateLocation(final Long id, final String password, final double longitud, final double latitud) throws Exception {
			// The id is a boxed Long, so a null id is sent as "null". Coordinates use Java's
			// decimal form: -3.7 and 40.4 are sent as "-3.7" and "40.4".
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(4);
			parametros.add(new BasicNameValuePair("id", String.valueOf(id)));
			parametros.add(new BasicNameValuePair("password", String.valueOf(password)));
			parametros.add(new BasicNameValuePair("longitud", String.valueOf(longitud)));
			parametros.add(new BasicNameValuePair("latitud", String.valueOf(latitud)));
			return WSPool.getCliente().putJSON("/profile/updateLocation", parametros, RespuestaJSON.class);
		}
		
		/**
		 * Actualiza la posicion del usuario junto con la localizacion y el pais
		 * @throws Exception 
		 */
		public RespuestaJSON updateLocationExt(final Long id, final String password, final double longitud, final double latitud, final String location, final String country) throws Exception {
			// Same request as updateLocation with the location text and the country added after
			// the coordinates.
			List<NameValuePair> parametros = new ArrayList<NameValuePair>(6);
			parametros.add(new BasicNameValuePair("id", String.valueOf(id)));
			parametros.add(new BasicNameValuePair("password", String.valueOf(password)));
			parametros.add(new BasicNameValuePair("longitud", String.valueOf(longitud)));
			parametros.add(new BasicNameValuePair("latitud", String.valueOf(latitud)));
			parametros.add(new BasicNameValuePair("location", String.valueOf(location)));
			parametros.add(new BasicNameValuePair("country", String.valueOf(country)));
			return WSPool.getCliente().putJSON("/profile/updateLocationExt", parametros, RespuestaJSON.class);
		}
	}
	
	/**
	 * The field has the same name as the class. In an expression such as WSAuto.ProfileWS.get(id),
	 * Java resolves that name to this field, so all callers share one instance.
	 */
	public static ProfileWS ProfileWS = new ProfileWS();
}
