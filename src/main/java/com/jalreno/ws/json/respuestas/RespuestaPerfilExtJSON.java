/*
 * Response wrapping one extended profile with a result code; the empty constructor leaves codigo
 * at 0 and perfil null.
 */
package com.jalreno.ws.json.respuestas;

import com.jalreno.ws.json.bean.PerfilExtJSON;

public class RespuestaPerfilExtJSON extends RespuestaJSON{

    public PerfilExtJSON perfil;
	
	public RespuestaPerfilExtJSON(){
		
	}

	public RespuestaPerfilExtJSON(int pCodigo, PerfilExtJSON pPerfil) {
		super(pCodigo);
		perfil = pPerfil;
	}
}
