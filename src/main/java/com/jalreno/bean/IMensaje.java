/*
 * Common view of a chat entry: getMensaje returns its content as type T, which is Spannable or
 * String in the message classes.
 */
package com.jalreno.bean;

public interface IMensaje<T> {

	T getMensaje();
	
}
