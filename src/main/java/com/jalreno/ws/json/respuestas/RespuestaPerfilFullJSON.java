/*
 * Response pairing a basic profile with an extended profile under one result code; the constructor
 * stores each argument as given, so either part may be null.
 */
package com.jalreno.ws.json.respuestas;

import com.jalreno.ws.json.bean.PerfilExtJSON;
import com.jalreno.ws.json.bean.PerfilJSON;

public class RespuestaPerfilFullJSON extends RespuestaJSON{

    public PerfilJSON perfil;
    public PerfilExtJSON perfilExt;

	public RespuestaPerfilFullJSON(){
		
	}

	public RespuestaPerfilFullJSON(int pCodigo, PerfilJSON pPerfil,PerfilExtJSON pPerfilExt) {
		super(pCodigo);
		perfil = pPerfil;
		perfilExt = pPerfilExt;
	}

}
