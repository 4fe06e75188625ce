/*
 * Opens a URL with HttpURLConnection and either reads the whole response as UTF-8 text or decodes
 * it as a bitmap. Both readers get their stream from getInputStreamFromUrl and close it
 * themselves.
 */
package kfpt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads pages and images over HTTP. HttpURLConnection goes through the device's (or the JVM's)
 * HTTP proxy setting.
 */
public class HttpDownloader {

	/**
	 * The page's text (UTF-8), or null when it can't be read.
	 */
	public String download(String urlStr) {
		try {
			InputStream in = getInputStreamFromUrl(urlStr);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				// read gives -1 at the end of the stream, which ends the loop.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				// The bytes are decoded only after the whole body is in. A UTF-8 character split
				// across two reads therefore stays whole.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public InputStream getInputStreamFromUrl(String urlStr) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
		// For an error status such as 404, getInputStream throws, so download returns null.
		return conn.getInputStream();
	}

	public Bitmap getBitmapFromUrl(String urlStr) throws IOException {
		InputStream in = getInputStreamFromUrl(urlStr);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
