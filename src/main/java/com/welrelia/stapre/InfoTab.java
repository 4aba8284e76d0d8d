/*
 * Tab group rooted at InfoActivity; registers itself as BaseActivity.TabInfo for navigation.
 */
package com.welrelia.stapre;

import android.os.Bundle;

public class InfoTab extends TabGroup {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "InfoActivity", InfoActivity.class);
		BaseActivity.TabInfo = this;
	}
	
}
