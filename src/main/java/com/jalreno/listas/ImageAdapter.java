/*
 * Grid adapter over SmileHelper's emoticon list; each cell is an ImageView showing the entry's
 * drawable.
 */
package com.jalreno.listas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.jalreno.bean.Emoticono;
import com.jalreno.helper.SmileHelper;

/**
 * Emoji picker grid: one image per entry of SmileHelper's list.
 */
public class ImageAdapter extends ArrayAdapter<Emoticono> {

	public ImageAdapter(Context c) {
		super(c, 0, SmileHelper.getLista());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; each bind sets a new image, so no old picture stays.
		ImageView img = convertView != null ? (ImageView) convertView : new ImageView(getContext());
		img.setImageResource(getItem(position).drawable);
		return img;
	}

}
