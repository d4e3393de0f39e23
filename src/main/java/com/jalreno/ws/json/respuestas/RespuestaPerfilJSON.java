/*
 * Response wrapping one basic profile with a result code, which callers can test through the
 * inherited isError check.
 */
package com.jalreno.ws.json.respuestas;

import com.jalreno.ws.json.bean.PerfilJSON;

public class RespuestaPerfilJSON extends RespuestaJSON{

    public PerfilJSON perfil;
	
	public RespuestaPerfilJSON(){
		
	}

	public RespuestaPerfilJSON(int pCodigo, PerfilJSON pPerfil) {
		super(pCodigo);
		perfil = pPerfil;
	}
}
