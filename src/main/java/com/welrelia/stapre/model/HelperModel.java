/*
 * Static helpers that read display density and installed activities through MainActivity.self, so
 * that activity must be set before either is called.
 */
package com.welrelia.stapre.model;

import android.content.Intent;
import android.net.Uri;

import com.welrelia.stapre.MainActivity;

public class HelperModel {
	/**
	 * Pixels for the given number of dp at the display's density.
	 */
	public static int dp2px(float dp) {
		// For example, 10 dp at density 1.5 is 15 px, and 3 dp at 1.5 is 4.5, which rounds to 5.
		return Math.round(dp * MainActivity.self.getResources().getDisplayMetrics().density);
	}

	/**
	 * Whether an installed app opens URLs of the given scheme, e.g. "foo" checks "foo://".
	 */
	public static boolean schemeExist(String scheme) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://"));
		return !MainActivity.self.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
