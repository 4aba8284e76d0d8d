/*
 * Serves as the base for the tab pages. onCreate binds the shared UserModel, onResume calls
 * onRefresh so a page reloads each time it returns to the front, and the base onRefresh places the
 * inline ad. Subclasses override onRefresh and call super, and they may override backPressed. Back
 * closes the slide menu if it is open; otherwise it asks the parent InfoTab to pop one view.
 */
package com.welrelia.stapre;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.welrelia.stapre.model.UserModel;

import jp.co.imobile.sdkads.android.ImobileInlineView;
import jp.co.imobile.sdkads.android.ImobileSdkAd;

import org.json.JSONObject;

public class Page extends Activity {
	protected UserModel user;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why subclasses call
		// super.onCreate first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.user = UserModel.sharedInstance();
	}

	public void onResume() {
		super.onResume();
		// No button started this refresh, so a new View built on MainActivity.self fills the
		// parameter.
		onRefresh(new View(MainActivity.self));
	}

	public void closeOpenSupport(View btn) {
		this.finish();
		openSupport(btn);
	}

	public void openSupport(View btn) {
		BaseActivity.menu.showMenu();
	}

	public void endPage(View btn) {
		this.finish();
	}

	public void closeMenu(View btn) {
		this.finish();
		BaseActivity.menu.showContent();
	}

	public void adOwn(View btn) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.self.getString(R.string.adURL)));
		startActivity(browserIntent);
	}
	public void adOwn2(View btn) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(MainActivity.self.getString(R.string.adURL2)));
		startActivity(browserIntent);
	}

	/**
	 * Only layouts holding an _ad_external view show an ad; for any other layout this does
	 * nothing. The spot is registered, started and shown again on every refresh.
	 */
	public void setAd() {
		ImobileInlineView adExternal = (ImobileInlineView) this.findViewById(R.id._ad_external);
		if (adExternal != null) {
			adExternal.setVisibility(View.VISIBLE);
			ImobileSdkAd.registerSpotInline(this, "YOUR_PUBLISHER_ID", "YOUR_MEDIA_ID", "YOUR_SPOT_ID");
			ImobileSdkAd.start("YOUR_SPOT_ID");
			ImobileSdkAd.showAd(this, "YOUR_SPOT_ID", adExternal);
		}
	}

	public void goBack(View btn) {
		this.onBackPressed();
	}

	/**
	 * The parent must be an InfoTab, or the cast throws. The value from backPressed is not read
	 * here, and true is passed to back.
	 */
	public void onBackPressed() {
		if (BaseActivity.menu.isMenuShowing()) {
			BaseActivity.menu.showContent();
		} else {
			backPressed();
			((InfoTab)this.getParent()).back(true);
		}
	}

	/**
	 * When TabGroup.back consults this, true lets the group show the view below or finish at the
	 * root. False keeps the current view on screen.
	 */
	public boolean backPressed() {
		return true;
	}

	public void onDestroy() {
		ImobileSdkAd.activityDestory();
		super.onDestroy();
	}

	public void onRefresh(View btn) {
		setAd();
	}

	/**
	 * For an exchange's answer: a failed request, or an answer with an error text, alerts and
	 * returns true, and the page keeps its confirm panel.
	 */
	protected boolean _exchange_refused(Integer connected, JSONObject data) {
		// If connected is 1 and data has no "error" key or an empty one, optString gives "" and
		// the method returns false. If connected is 1 and the error is "x", it alerts "x". Any
		// other connected value alerts the fixed text without reading data.
		String error = connected == 1 ? data.optString("error") : "交換できませんでした";
		if (error.equals("")) return false;
		new AlertDialog.Builder(BaseActivity.self)
		.setMessage(error)
		.setPositiveButton(android.R.string.yes, null)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
		return true;
	}
}
