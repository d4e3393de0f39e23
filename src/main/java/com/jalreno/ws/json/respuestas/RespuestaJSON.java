/*
 * Base response holding an integer result code.
 */
package com.jalreno.ws.json.respuestas;

public class RespuestaJSON {

    public int codigo;

	public RespuestaJSON(int pCodigo){
		codigo = pCodigo;
	}

    public RespuestaJSON(){

    }

    /**
     * Any negative code is an error: OK (0) is not, while NO_EXISTE (-1) is.
     */
    public boolean isError(){
        return codigo < 0;
    }
}
