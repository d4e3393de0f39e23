/*
 * Lets a message hold a read-write reference to the IDestino it belongs to.
 */
package com.jalreno.bean;

public interface IMensajeDestino {

	IDestino getDestino();
	void setDestino(IDestino destino);
	
}
