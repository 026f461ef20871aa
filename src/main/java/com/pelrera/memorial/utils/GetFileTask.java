package com.pelrera.memorial.utils;

import android.os.AsyncTask;

import com.pelrera.memorial.interfaces.FileDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads params[0] to a file named params[1] under General.TempImagePath and hands its path to
 * the listener; a failed download hands it null.
 */
public class GetFileTask extends AsyncTask<String, Void, String> {
	FileDownloadListener listener;

	public GetFileTask(FileDownloadListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		File dir = new File(General.TempImagePath);
		dir.mkdirs();
		File file = new File(dir, params[1]);
		return download(params[0], file) ? file.getAbsolutePath() : null;
	}

	@Override
	protected void onPostExecute(String path) {
		listener.onFileDownload(path);
	}

	/** Copies the URL's body into the file; false when the answer is not 200 or anything fails. */
	static boolean download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = is.read(buffer)) > 0;)
				os.write(buffer, 0, n);
			os.close();
			is.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
