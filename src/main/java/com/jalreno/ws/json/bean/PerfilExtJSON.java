/*
 * Serializable bean with the extended profile fields, keyed by a long id and held in public
 * mutable fields.
 */
package com.jalreno.ws.json.bean;

import java.io.Serializable;

public class PerfilExtJSON implements Serializable{

	private static final long serialVersionUID = -2676305452600950510L;

    public long id;
    public String foto;
    public String sobreMi;
    public int relacion;
    public int buscas;
}
