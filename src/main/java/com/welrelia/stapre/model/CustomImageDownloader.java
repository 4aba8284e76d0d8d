/*
 * Extends Universal Image Loader's BaseImageDownloader so that every HTTP connection it opens
 * carries request headers taken from the per-image extra object.
 */
package com.welrelia.stapre.model;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Image downloader that sends the headers given as extraForDownloader (a Map of name to value)
 * with each image request.
 */
public class CustomImageDownloader extends BaseImageDownloader {
	public CustomImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		HttpURLConnection connection = super.createConnection(url, extra);
		// Any other extra, null included, leaves the connection exactly as the base class built
		// it.
		if (extra instanceof Map) {
			for (Map.Entry<?, ?> header : ((Map<?, ?>) extra).entrySet()) {
				// Keys and values are turned into strings, so any type can be used, and a repeated
				// header name replaces the earlier value.
				connection.setRequestProperty(header.getKey().toString(), header.getValue().toString());
			}
		}
		return connection;
	}
}
