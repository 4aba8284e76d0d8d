/*
 * Shows the stamp exchange history for one period, held in selection. The period starts as
 * "this_week" and is reused on every refresh. Each period button carries its period as its tag.
 * change_period dims the previous button, highlights the tapped one and refetches the list for the
 * new tag.
 */
package com.welrelia.stapre;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.NetworkModel;
import com.welrelia.stapre.model.StampAdaptor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Stamp extends Page {

	protected List<JSONObject> rows;
	protected View previous;
	protected String selection;

	public Stamp() {
		super();
		rows = new ArrayList<>();
		selection = "this_week";

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stamp);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("スタンプ交換履歴");
		previous = findViewById(R.id.default_button);
	}

	public void onRefresh(final View btn) {
		super.onRefresh(btn);
		showHistory(selection);
	}

	/**
	 * The note shows only for "this_week". The period is appended to the request path. Each reply
	 * replaces rows and sets a new StampAdaptor, and an element that is not a JSON object is
	 * skipped.
	 */
	protected void showHistory(String period) {
		selection = period;
		int visibility = View.GONE;
		if (period.equals("this_week")) {
			visibility = View.VISIBLE;
		}
		TextView note = (TextView) findViewById(R.id.note);
		note.setVisibility(visibility);
		final ListView list = (ListView) findViewById(R.id.stamp_list);
		final Stamp stamp = this;
		NetworkModel.makeRequest(DataModel.apiLink("gift/1/stamp_history/" + period),
				null, (result, jArray, jObject) -> {
				stamp.rows = new ArrayList<JSONObject>();
				int length = jArray.length();
				for (int i = 0; i < length; i++) {
					try {
						stamp.rows.add(jArray.getJSONObject(i));
					} catch (JSONException e) { 
					}
				}
				StampAdaptor historyAdaptor = new StampAdaptor(
						BaseActivity.self, 0, stamp.rows);
				list.setAdapter(historyAdaptor);
			});
	}

	/**
	 * Tag "all" uses the blue images and any other tag uses the pink ones. previous starts as
	 * default_button from onCreate, so that view needs a tag too, or getTag().toString() throws.
	 */
	public void change_period(View btn) {
		if (previous != null) {
			if (previous.getTag().toString().equals("all")) {
				previous.setBackgroundResource(R.drawable.log_coin_blue_off);
			} else {
				previous.setBackgroundResource(R.drawable.log_coin_pink_off);
			}
		}
		if (btn.getTag().toString().equals("all")) {
			btn.setBackgroundResource(R.drawable.log_coin_blue_on);
		} else {
			btn.setBackgroundResource(R.drawable.log_coin_pink_on);
		}
		String period = btn.getTag().toString();
		showHistory(period);

		previous = btn;
	}

}
