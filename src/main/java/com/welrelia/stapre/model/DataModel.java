/*
 * Builds API URLs by prefixing a path with the dataApiRoot string, read through MainActivity.self.
 */
package com.welrelia.stapre.model;

import com.welrelia.stapre.MainActivity;
import com.welrelia.stapre.R;

public class DataModel {
	public static String apiLink(String param) {
		String root = MainActivity.self.getString(R.string.dataApiRoot);
		return root + param;
	}
}
