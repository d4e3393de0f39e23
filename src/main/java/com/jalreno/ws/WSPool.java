/*
 * Holds the connection settings for the web services and one lazily created REST client that every
 * call in WSAuto shares.
 */
package com.jalreno.ws;

import com.util.ws.ClienteREST;

/**
 * Gestiona el acceso a los WS
 * 
 */
public abstract class WSPool {
	protected static final int PUERTO_TEST = 8880;
	/**
	 * Host and port can be overridden through system properties; without them the port is 80.
	 */
	protected static final int PUERTO = Integer.getInteger("jalreno.ws.port", 80);
	protected static final String IP_TEST = "192.168.1.128";
	protected static final String IP = System.getProperty("jalreno.ws.host", "api-server.example");
	/** Image host: takes an image/jpeg POST and answers <image_link>URL</image_link> */
	public static final String IMG_HOST = System.getProperty("jalreno.img", "http://" + IP + ":" + PUERTO + "/img");
	/** Reverse geocoding (nominatim) and the map tiles of MensajeUbicacion */
	public static final String GEO_HOST = System.getProperty("jalreno.geo", "https://nominatim.openstreetmap.org");
	public static final String TILE_HOST = System.getProperty("jalreno.tiles", "http://a.tile.openstreetmap.org");
	/**
	 * TEST is fixed to false, so getCliente always uses IP and PUERTO.
	 */
	protected static final boolean TEST = false;
	protected static final boolean LOG = false;
	private static ClienteREST cliente;

	/**
	 * Created on first use and kept for all later calls; the "/ws" base is passed to the client
	 * along with host and port.
	 */
	protected static ClienteREST getCliente() {
		if (cliente == null) {
			if (TEST) {
				cliente = new ClienteREST(IP_TEST, PUERTO_TEST, "/ws", LOG);
			} else {
				cliente = new ClienteREST(IP, PUERTO, "/ws", LOG);
			}
		}
		return cliente;
	}

	/**
	 * Does nothing until the first request has created a client.
	 */
	public static void abortar() {
		if (cliente != null)
			cliente.abortar();
	}

	public static boolean loginWSPool() throws Exception {
		return WS.login();
	}
}
