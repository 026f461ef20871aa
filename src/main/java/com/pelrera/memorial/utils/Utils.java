package com.pelrera.memorial.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date conversions between the server's yyyy-MM-dd and the screens' formats, and bitmap helpers.
 */
public class Utils {
	private static final String API_FORMAT = "yyyy-MM-dd";
	private static final String SCREEN_FORMAT = "dd/MM/yyyy";
	private static final String SCREEN_FORMAT2 = "dd MMM yyyy";

	/** yyyy-MM-dd to dd/MM/yyyy; a text that does not parse comes back as it is ("" for null). */
	public static String getDateInValidFormat(String date) {
		return convert(date, API_FORMAT, SCREEN_FORMAT);
	}

	/** yyyy-MM-dd (a time after it is ignored) to dd MMM yyyy, for contribution dates. */
	public static String getDateInValidFormat2(String date) {
		return convert(date, API_FORMAT, SCREEN_FORMAT2);
	}

	/** dd/MM/yyyy back to yyyy-MM-dd. */
	public static String getDateInAPIFormat(String date) {
		return convert(date, SCREEN_FORMAT, API_FORMAT);
	}

	private static String convert(String date, String from, String to) {
		if (isNullOrBlank(date))
			return "";
		try {
			return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	public static boolean isNullOrBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Decodes an image file at most 512 pixels on its longer side; null if it does not decode. */
	public static Bitmap getScaledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		while (Math.max(options.outWidth, options.outHeight) / scale > 512)
			scale *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Turns the bitmap upright by the file's EXIF orientation. */
	public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int degrees = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				degrees = 90;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				degrees = 180;
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				degrees = 270;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degrees == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
