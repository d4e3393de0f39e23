/*
 * Sends HTTP requests to one fixed host through Apache HttpClient and returns the responses as
 * text or as Gson-parsed objects. Each verb helper builds a GET, POST, PUT or DELETE whose URI is
 * the path prefix plus the method, and for some helpers a raw params string. It then hands that
 * request to comunicar, comunicarJSON or comunicarJSONList. These executors run one at a time
 * under the instance lock, store the running request in req so abortar can cancel it from another
 * thread, set ocupado while busy, and consume the response entity in a finally block. A response
 * interceptor unpacks gzip bodies.
 */
package com.util.ws;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.util.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ClienteREST{

	/**
	 * The constructor replaces this value, since every constructor ends in the five-argument one.
	 */
	public DefaultHttpClient client = new DefaultHttpClient();
	HttpHost servidor;
	String path;
	/**
	 * True while an executor runs; isOcupado reads it.
	 */
	private boolean ocupado = false;
	private boolean log;
	/**
	 * The request now executing, or null; abortar uses it to cancel.
	 */
	private HttpRequestBase req;
	
	
	/**
	 * 
	 * @param host host del servicio,  ejemplo: www.google.com
	 */
	public ClienteREST(String host){
		// Defaults to port 80, an empty path prefix, logging on and default client settings.
		this(host,80,"",true);
	}
	
	public ClienteREST(String host, int puerto){
		this(host,puerto,"",true);
	}
	
	public ClienteREST(String host, int puerto, String path, boolean log){
		this(host,puerto,path,log,null);
	}
	
	public ClienteREST(String host, int puerto, String path, boolean log, HttpParams httpParams){
	    servidor = new HttpHost(host, puerto);
	    if(httpParams==null){
	    	client = new DefaultHttpClient();
	    	// Without caller params the connect timeout is 5000 ms; with params the caller's
	    	// settings are used as given.
	    	client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
	    }else{
	    	client = new DefaultHttpClient(httpParams);
	    }
	    this.path = path;
	    this.log = log;
	    // Runs on every response: when the entity's content encoding lists gzip, the entity is
	    // wrapped so reads return the unzipped body, and any other encoding is left as is.
	    client.addResponseInterceptor(new HttpResponseInterceptor() {
	    	@Override
	        public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
	            HttpEntity entity = response.getEntity();
	            if (entity == null) { return; }
	            Header ceheader = entity.getContentEncoding();
	            if (ceheader != null) {
		            HeaderElement[] codecs = ceheader.getElements();
		            for (int i = 0; i < codecs.length; i++) {
		               if (codecs[i].getName().equalsIgnoreCase("gzip")) {
		                   response.setEntity(new GzipDecompressingEntity(response.getEntity()));
		                   return;
		               }
		            }
	            }
	        }
	    });
	}
	
	public void abortar(){
		// Copied to a local because the executing thread may set req to null at any moment; this
		// method takes no lock, so it can cancel while another thread is inside an executor.
		HttpRequestBase r = req;
		if(r!=null){
			r.abort();
			if(log) Log.d("REST CLIENTE","Abortar");
		}
	}
	
	public <T> T postJSON(String metodo,List<NameValuePair> params, Class<T> tipoRetorno) throws Exception{		
	    // The params go as a form body encoded in ISO-8859-1.
	    HttpPost post = new HttpPost(path+metodo);
	    UrlEncodedFormEntity entity;
		entity = new UrlEncodedFormEntity(params, HTTP.ISO_8859_1);
	    post.setEntity(entity);
	    return comunicarJSON(post,tipoRetorno);			
	}
	
	public <T> T putJSON(String metodo,List<NameValuePair> params, Class<T> tipoRetorno) throws Exception{		
 		HttpPut put = new HttpPut(path+metodo);
 		UrlEncodedFormEntity e = new UrlEncodedFormEntity(params, HTTP.ISO_8859_1);
		put.setEntity(e);	
		return comunicarJSON(put,tipoRetorno);
	}
	
	public <T> T putJSONList(String metodo,List<NameValuePair> params, TypeToken<T> tipo) throws Exception{		
 		HttpPut put = new HttpPut(path+metodo);
 		UrlEncodedFormEntity e = new UrlEncodedFormEntity(params, HTTP.ISO_8859_1);
		put.setEntity(e);	
		return comunicarJSONList(put,tipo);
	}
	
	
	
	/**
	 * params is appended to the URI as raw text, so metodo "user/" with params "42" requests path
	 * + "user/42".
	 */
	public <T> Object deleteJSON(String metodo,String params, Class<T> tipoRetorno) throws Exception{
	    HttpDelete delete = new HttpDelete(path+metodo+params);
	    return comunicarJSON(delete,tipoRetorno);
	}
	
	public String getString(String metodo,String params) throws Exception{
	    HttpGet get = new HttpGet(path+metodo+params);	
	    return comunicar(get);
	}
	
	/**
	 * Sends a POST with the params as a form body and returns the raw response text.
	 */
	public String getString(String metodo,List<NameValuePair> params) throws Exception{
        HttpPost post = new HttpPost(path+metodo);	
        UrlEncodedFormEntity e = new UrlEncodedFormEntity(params, HTTP.ISO_8859_1);
        post.setEntity(e);
	    return comunicar(post);
	}

	public <T> T getJSON(String metodo,String params, Class<T> tipoRetorno) throws Exception{
	    HttpGet get = new HttpGet(path+metodo+params);	    
	    return comunicarJSON(get,tipoRetorno);
	}
	
	public <T> T getJSON(String metodo, Class<T> tipoRetorno) throws Exception{
	    HttpGet get = new HttpGet(path+metodo);	    
	    return comunicarJSON(get,tipoRetorno);
	}
	
	public <T> T getJSONList(String metodo,String params, TypeToken<T> tipo) throws Exception{
	    HttpGet get = new HttpGet(path+metodo+params);	    
	    return comunicarJSONList(get,tipo);
	}
	
	public <T> T getJSONList(String metodo, TypeToken<T> tipo) throws Exception{
	    HttpGet get = new HttpGet(path+metodo);	    
	    return comunicarJSONList(get,tipo);
	}

	
	public <T> T comunicarJSON(HttpRequest request, Class<T> tipoRetorno) throws Exception{				
		// Holding the instance lock lets one request run at a time per client, so ocupado and req
		// always describe that request.
		synchronized (this){
			T res = null;
			HttpEntity entity = null;
			try{
				ocupado = true;
				if(log) Log.d("REST CLIENTE","Peticion: "+((HttpRequestBase)request).getURI());
				req = (HttpRequestBase) request;
				
				// A request with a body (a form) keeps that body's own Content-Type.
				if(!(request instanceof HttpEntityEnclosingRequest)) request.addHeader("Content-Type", "text/html;charset="+HTTP.ISO_8859_1);
				HttpResponse getResponse = client.execute(servidor, request);
				entity = getResponse.getEntity();					
				// The body is read as ISO-8859-1 and parsed with the shared Gson from Utils; a
				// body that doesn't fit tipoRetorno fails here and is wrapped below.
				String responseText = EntityUtils.toString(getResponse.getEntity(), HTTP.ISO_8859_1);
				if(log) Log.d("REST CLIENTE","Respuesta: "+responseText);
				res = Utils.getGson().fromJson(responseText, tipoRetorno);			
			}catch(ConnectTimeoutException ex){
				// Connect timeouts propagate unchanged so callers can tell them apart, while any
				// other failure becomes an "Error conexión" Exception with the cause attached.
				if(log) Log.e("REST CLIENTE",ex.getMessage());
				throw ex;
			}catch (Exception e) {
				e.printStackTrace();
				if(log) Log.e("REST CLIENTE",e.getMessage());
				throw new Exception("Error conexi\u00f3n",e);
			}finally{
				// Runs after success or failure: it clears the busy state and consumes the entity
				// so the connection is released to the client.
				ocupado = false;
				req = null;
				if (entity != null) {
					try {
						entity.consumeContent();
					} catch (IOException e) {
						if(log) Log.e("REST CLIENTE",e.getMessage());
						throw new Exception("Error conexi\u00f3n",e);						
					}
				}
				
			}
			return res;
		}
	}
	
	public String comunicar(HttpRequest request) throws Exception{				
		synchronized (this){
			HttpEntity entity = null;
			String res = null;
			try{
				ocupado = true;
				if(log) Log.d("REST CLIENTE","Peticion: "+((HttpRequestBase)request).getURI());
				req = (HttpRequestBase) request;
				
				// Only this executor asks for gzip, and the interceptor unpacks the reply.
				request.addHeader("Accept-Encoding", "gzip");
				HttpResponse getResponse = client.execute(servidor, request);
				entity = getResponse.getEntity();				
				// No charset is given, so the charset the response declares is used, or the
				// library default if there is none.
				res = EntityUtils.toString(getResponse.getEntity());
				if(log) Log.d("REST CLIENTE","Respuesta: "+res);

			}catch(ConnectTimeoutException ex){
				if(log) Log.e("REST CLIENTE",ex.getMessage());
				throw ex;
			}catch (Exception e) {
				e.printStackTrace();
				if(log) Log.e("REST CLIENTE",e.getMessage());
				throw new Exception("Error conexi\u00f3n",e);
			}finally{
				ocupado = false;
				req = null;
				if (entity != null) {
					try {
						entity.consumeContent();
					} catch (IOException e) {
						if(log) Log.e("REST CLIENTE",e.getMessage());
						throw new Exception("Error conexi\u00f3n",e);						
					}
				}
				
			}
			return res;
		}
	}
	
	
	/**
	 * Same flow as comunicarJSON, but it parses to the generic type held by the TypeToken, such as
	 * a List of beans.
	 */
	public <T> T comunicarJSONList(HttpRequest request, TypeToken<T> tipoRetorno) throws Exception{				
		synchronized (this){
			T res = null;
			HttpEntity entity = null;
			try{
				ocupado = true;
				req = (HttpRequestBase) request;
				if(log) Log.d("REST CLIENTE","Peticion: "+((HttpRequestBase)request).getURI());
				
				// A request with a body (a form) keeps that body's own Content-Type.
				if(!(request instanceof HttpEntityEnclosingRequest)) request.addHeader("Content-Type", "text/html;charset="+HTTP.ISO_8859_1);
				HttpResponse getResponse = client.execute(servidor, request);
				entity = getResponse.getEntity();					
				String responseText = EntityUtils.toString(getResponse.getEntity(), HTTP.ISO_8859_1);
				if(log) Log.d("REST CLIENTE","Respuesta: "+responseText);
				res = Utils.getGson().fromJson(responseText, tipoRetorno.getType());			
			}catch(ConnectTimeoutException ex){
				if(log) Log.e("REST CLIENTE",ex.getMessage());
				throw ex;
			}catch (Exception e) {
				if(log) Log.e("REST CLIENTE",e.getMessage());
				throw new Exception("Error conexi\u00f3n",e);
			}finally{
				ocupado = false;
				req = null;
				if (entity != null) {
					try {
						entity.consumeContent();
					} catch (IOException e) {
						if(log) Log.e("REST CLIENTE",e.getMessage());
						throw new Exception("Error conexi\u00f3n",e);						
					}
				}
				
			}
			return res;
		}
	}

	/**
	 * Takes no lock, so it returns the flag as it stands at the moment of the call.
	 */
	public boolean isOcupado() {
		return ocupado;
	}
	
}
