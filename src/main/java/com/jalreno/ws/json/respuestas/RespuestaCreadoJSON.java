/*
 * Response carrying the id and password of a newly created record, alongside the inherited result
 * code.
 */
package com.jalreno.ws.json.respuestas;

public class RespuestaCreadoJSON extends RespuestaJSON{
	
	public long id;
	public String password;
	
	public RespuestaCreadoJSON(){
		
	}

	public RespuestaCreadoJSON(int pCodigo,long pId, String pPassword) {
		super(pCodigo);
		this.id = pId;
		this.password = pPassword;
	}

}
