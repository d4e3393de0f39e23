package com.novoda.imageloader.core.model;

/** Stand-in for novoda ImageLoader's ImageTag: the URL an ImageView shows and the drawable shown until then. */
public class ImageTag {
	public final String url;
	public final int defecto;

	public ImageTag(String url, int defecto) {
		this.url = url;
		this.defecto = defecto;
	}
}
