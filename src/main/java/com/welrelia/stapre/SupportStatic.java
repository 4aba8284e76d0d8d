/*
 * Shows one static support page, with its title image and content chosen by the intent extras
 * "page" and "api". The title drawable is looked up by the name "title_" plus the page extra. On
 * each refresh, while NetworkModel.connected is true, the WebView gets the session cookie and
 * loads the api path under the data root.
 */
package com.welrelia.stapre;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.NetworkModel;

public class SupportStatic extends Page {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_static);
		ImageView title = (ImageView) findViewById(R.id.title_image);
		int id = getResources().getIdentifier(
				"title_" + getIntent().getStringExtra("page"), "drawable",
				getPackageName());
		title.setImageDrawable(getResources().getDrawable(id));
	}

	@Override
	public void onRefresh(View btn) {
		super.onRefresh(btn);
		if (NetworkModel.connected) {
			String api = getIntent().getStringExtra("api");
			WebView webview = (WebView) findViewById(R.id.support_content);
			NetworkModel.setCookie(webview);
			webview.setWebViewClient(new WebViewClient());
			webview.loadUrl(DataModel.apiLink(api));
			NetworkModel.handleLinks(webview, this);
		}
	}
}
