/*
 * Result codes for responses: zero means success, and every failure code here is negative, so
 * isError reports it.
 */
package com.jalreno.ws.json.respuestas;

public class Respuestas {

	public static final int NO_EXISTE = -1;
	public static final int OK = 0;
	public static final int PASSWORD_INCORRECTO = -2;
    public static final int YA_EXISTE = -3;

}
