/*
 * Serializable bean with a profile's basic data: identity, contact, birth value, sex code,
 * coordinates and place names.
 */
package com.jalreno.ws.json.bean;

import java.io.Serializable;

public class PerfilJSON implements Serializable{

    public long id;
    public String name;
    public String mail;
    public String fotoMini;
    public long nacimiento;
    public int sexo;
    public double latitud;
    public double longitud;
    public String location;
    public String country;
}
