/*
 * Extends the generated service calls with a login check that always reports success.
 */
package com.jalreno.ws;

public class WS extends WSAuto {
	
	/**
	 * @return True si el login se ha realizado correctamente
	 * @throws Exception 
	 */
	public static boolean login() throws Exception {
		return true;
	}
}
