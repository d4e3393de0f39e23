/*
 * Models a country entry for a selectable list: a country code, a display name looked up among the
 * platform's installed locales, and an int image value. The name is resolved once in the
 * constructor, so a later change of locale does not update it. toString returns that name, and
 * compareTo puts the device's default country first and orders the rest by name.
 */
package com.jalreno.bean;

import java.util.Locale;

public class Bandera implements Comparable<Bandera> {
	
	private String cod, descripcion;
	private int img;

	/**
	 * Returns the first available locale whose country equals code, compared case-sensitively.
	 * When none matches, the default locale is returned, so an unknown code gets the default
	 * country's name.
	 */
	public Locale getLocaleByCode(String code) {
		Locale[] locs = Locale.getAvailableLocales();
		for (Locale loc : locs) {
			if (loc.getCountry().equals(code)) {
				return loc;
			}
		}
		return Locale.getDefault();
	}
	
	public Bandera(String cod, int img) {
		this.cod = cod;
		this.descripcion = getLocaleByCode(cod).getDisplayCountry();
		this.img = img;
	}

	public String getCod() {
		return cod;
	}

	public void setCod(String cod) {
		this.cod = cod;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	@Override
	public String toString() {
		return descripcion;
	}

	/**
	 * The current object's code is checked first. With default country "ES", an "ES" entry sorts
	 * before "FR", and the other entries fall back to comparing display names.
	 */
	@Override
	public int compareTo(Bandera other) {
		if (Locale.getDefault().getCountry().equals(cod)) {
			return -1;
		} else if (Locale.getDefault().getCountry().equals(other.getCod())) {
			return 1;
		} else {
			return descripcion.compareTo(other.getDescripcion());
		}
	}
	
}
