package com.novoda.imageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.novoda.imageloader.core.model.ImageTag;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for novoda ImageLoader's ImageManager and its loader. load(ImageView) shows the view's
 * ImageTag default at once, fetches the tag's URL over HTTP off the UI thread and shows the image
 * if the view still carries that tag; an empty URL or a failed fetch keeps the default.
 */
public class ImageManager {
	private static final ExecutorService hilos = Executors.newFixedThreadPool(3);
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
	private final Handler ui = new Handler(Looper.getMainLooper());
	private final LoaderSettings settings;

	public ImageManager(Context c, LoaderSettings settings) {
		this.settings = settings;
	}

	public ImageManager getLoader() {
		return this;
	}

	public void load(final ImageView v) {
		final ImageTag tag = (ImageTag) v.getTag();
		v.setImageResource(tag.defecto);
		if (TextUtils.isEmpty(tag.url)) return;
		Bitmap b = cache.get(tag.url);
		if (b != null) {
			v.setImageBitmap(b);
			return;
		}
		hilos.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = descargar(tag.url);
				if (bmp == null) return;
				ui.post(new Runnable() {
					@Override
					public void run() {
						cache.put(tag.url, bmp);
						if (v.getTag() == tag) v.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	private Bitmap descargar(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			InputStream in = con.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (con != null && settings.disconnectOnEveryCall) con.disconnect();
		}
	}
}
