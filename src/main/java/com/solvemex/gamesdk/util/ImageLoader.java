/*
 * Each call starts a new thread that opens the address, decodes the stream into a Bitmap and posts
 * it to the main thread, where views may be changed. A null or empty address returns at once.
 * Failures are only logged, and nothing is cached, so the same picture is downloaded again on
 * every call.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.net.URL;

/**
 * Loads a picture from its address in the background and shows it in an ImageView.
 */
public class ImageLoader {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		if (url == null || url.equals("")) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
					if (bitmap != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					Print.out("image " + url + ": " + e);
				}
			}
		}).start();
	}
}
