package com.novoda.imageloader.core.model;

import android.content.Context;

/** Stand-in for novoda ImageLoader's ImageTagFactory: makes tags that share one default drawable. */
public class ImageTagFactory {
	private final int defecto;

	private ImageTagFactory(int defecto) {
		this.defecto = defecto;
	}

	public static ImageTagFactory newInstance(Context c, int defaultImageResId) {
		return new ImageTagFactory(defaultImageResId);
	}

	public ImageTag build(String url, Context c) {
		return new ImageTag(url, defecto);
	}
}
