package com.pelrera.memorial.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows an image from a URL in an ImageView: downloaded once into a cache file, decoded off the
 * main thread, and kept in memory by URL.
 */
public class ImageLoader {
	private static final Map<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, true);
	}

	/** scaled: decode at most 512 pixels on the longer side (thumbnails), else full size. */
	public void DisplayImage(final String url, final ImageView imageView, final boolean scaled) {
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setTag(url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				File file = new File(cacheDir, String.valueOf(url.hashCode()));
				if (!file.exists() && !GetFileTask.download(url, file))
					return null;
				return scaled ? Utils.getScaledBitmap(file.getPath())
						: android.graphics.BitmapFactory.decodeFile(file.getPath());
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null)
					return;
				memoryCache.put(url, bitmap);
				if (url.equals(imageView.getTag()))
					imageView.setImageBitmap(bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
