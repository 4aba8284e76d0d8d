/*
 * Keeps a stack of child pages inside one tab, using history and activity as parallel lists of
 * views and ids. replaceView pushes an entry and shows it, and back pops one entry and shows the
 * entry below. The three-argument onCreate starts the root page.
 */
package com.welrelia.stapre;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

public class TabGroup extends ActivityGroup {
	private ArrayList<View> history;
	private ArrayList<String> activity;

	public void onCreate(Bundle savedInstanceState, String viewActivity, Class<?> viewClass) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
		activity = new ArrayList<String>();

		View view = getLocalActivityManager()
				.startActivity(viewActivity,
						new Intent(this, viewClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		this.replaceView(view, viewActivity);
	}

	public void replaceView(View v, String s) {
		history.add(v);
		activity.add(s);
		setContentView(v);
	}

	/**
	 * With hold false, the top page's backPressed decides. Example: with entries A and B, if B
	 * returns false, B's entries are removed but B stays on screen. At depth one nothing is
	 * removed, and a true result finishes the group.
	 */
	public void back(Boolean hold) {
		boolean action = true;
		int position = history.size() - 1;
		if (!hold) {
			Page nextActivity = (Page)getLocalActivityManager().getActivity(activity.get(position));
			action = nextActivity.backPressed();
		}
		if (position > 0) {
			history.remove(position);
			activity.remove(position);
			if (action) {
				setContentView(history.get(position - 1));
			}
		} else {
			if (action) {
				finish();
			}
		}
	}

	public void onBackPressed() {
		if (BaseActivity.menu.isMenuShowing()) {
			BaseActivity.menu.showContent();
		} else {
			back(false);
		}
	}
}
