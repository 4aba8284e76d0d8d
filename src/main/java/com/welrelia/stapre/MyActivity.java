/*
 * Shows the user's own page. On every refresh it picks a guide image from the shared user's
 * requested flag, reloads the user to show current points, and fetches point and stamp totals from
 * the server. The go_ methods each start a page in the tab group's local activity manager under a
 * fixed id. They then swap that page's window view in with replaceView, so going back returns
 * here.
 */
package com.welrelia.stapre;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.NetworkModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends Page {
	
	public int _changed;
	public JSONObject _ad;
	public MyActivity() {
		super();
		_changed = 0;
		_ad = new JSONObject();
	}

	/**
	 * The layout must be set before findViewById. The values that fill it are set later by
	 * onRefresh, which Page.onResume calls.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("マイページ");
	}

	@Override
	public void onRefresh(final View btn) {
		super.onRefresh(btn);
		final ImageView guide_image = (ImageView) findViewById(R.id.guide_image);
		// The image is first set from the cached flag, then set again in the callback once
		// loadData returns, so a stale image shows only until the reload finishes.
		if (user.requested == 1) {
			guide_image.setImageResource(R.drawable.my_receive);
		} else {
			guide_image.setImageResource(R.drawable.my_guide);
		}
		final MyActivity activity = this;
		user.loadData(status -> {
			TextView pointText = (TextView) findViewById(R.id.pointText);
			pointText.setText(String.valueOf(activity.user.point));
			if (activity.user.requested == 1) {
				guide_image.setImageResource(R.drawable.my_receive);
			} else {
				guide_image.setImageResource(R.drawable.my_guide);
			}
		});
		// The totals come as an object with "point" and "stamp" values. A missing key stops the
		// update at that label: without "point" neither label changes, and without "stamp" only
		// the point label changes.
		NetworkModel.makeRequest(DataModel.apiLink("user/1/total"), null,
				(result, jArray, jObject) -> {
				TextView point_text = (TextView) findViewById(R.id.total_point);
				TextView stamp_text = (TextView) findViewById(R.id.total_stamp);
				try {
					point_text.setText(jObject.getString("point"));
					stamp_text.setText(jObject.getString("stamp"));
				} catch (JSONException e) { 
				}
			});
	}

	/**
	 * The string id keys the started activity in the local activity manager and is also the tag
	 * pushed onto the tab's history. Here the page started is History.
	 */
	public void go_coin(View btn) {
		Intent history = new Intent(BaseActivity.self, History.class);
		View view = BaseActivity.TabInfo.getLocalActivityManager()
				.startActivity("History",
						history.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		BaseActivity.TabInfo.replaceView(view, "History");
	}

	/**
	 * Starts Stamp under the id "Stamp", in the same way as go_coin.
	 */
	public void go_history(View btn) {
		Intent stamp = new Intent(BaseActivity.self, Stamp.class);
		View view = BaseActivity.TabInfo.getLocalActivityManager()
				.startActivity("Stamp",
						stamp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		BaseActivity.TabInfo.replaceView(view, "Stamp");
	}

	public void go_invite(View btn) {
		Intent invite = new Intent(BaseActivity.self, InviteActivity.class);
		View view = BaseActivity.TabInfo
				.getLocalActivityManager()
				.startActivity("InviteActivity",
						invite.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		BaseActivity.TabInfo.replaceView(view, "InviteActivity");
	}

	/**
	 * A requested value of 0 opens GuideActivity, and any other value, not only 1, opens
	 * FlowActivity. The class name serves as both the activity id and the history tag.
	 */
	public void go_guide(View btn) {
		Intent guide;
		String level;
		if (user.requested == 0) {
			guide = new Intent(BaseActivity.self, GuideActivity.class);
			level = "GuideActivity";
		} else {
			guide = new Intent(BaseActivity.self, FlowActivity.class);
			level = "FlowActivity";
		}
		View view = BaseActivity.TabInfo
				.getLocalActivityManager()
				.startActivity(level, guide.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		BaseActivity.TabInfo.replaceView(view, level);
	}
}
