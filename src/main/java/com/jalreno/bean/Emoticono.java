/*
 * Pairs an emoticon's string id with its int drawable value.
 */
package com.jalreno.bean;

public class Emoticono {
	
	public String id;
	public int drawable;
	
	public Emoticono(String id, int drawable) {
		super();
		this.drawable = drawable;
		this.id = id;
	}
}
