/*
 * Renders the point history list. Each row shows the created time, the type name, the point
 * amount, and an icon chosen by the sign of the points and the type.
 */
package com.welrelia.stapre.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelia.stapre.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAdaptor extends ArrayAdapter<JSONObject> {

	private LayoutInflater _inflater;

	public HistoryAdaptor(Context context, int viewResourceId,
			List<JSONObject> rows) {
		super(context, viewResourceId, rows);
		this._inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			JSONObject row = this.getItem(position);
			view = _inflater.inflate(R.layout.history_row, null);
			TextView text;
			text = (TextView) view.findViewById(R.id.date);
			// Every space in "created" becomes a line break, so a created value of "X Y" shows as
			// "X" above "Y".
			text.setText(row.getString("created").replace(" ", "\n"));
			text = (TextView) view.findViewById(R.id.description);
			text.setText(row.getString("type_name"));
			int icon;
			// Negative points pick the exchange icon whatever the type. Otherwise type
			// "ad_history" picks the download icon and any other type picks the game icon. For
			// example, "-50" gives log_icon_koukan, and "30" with "ad_history" gives log_icon_dl.
			// "point" must be an integer string, or Integer.valueOf throws a
			// NumberFormatException, which the JSONException catch does not cover.
			if (Integer.valueOf(row.getString("point")) < 0) {
				icon = R.drawable.log_icon_koukan;
			} else if (row.getString("type").equals("ad_history")) {
				icon = R.drawable.log_icon_dl;
			} else {
				icon = R.drawable.log_icon_game;
			}
			ImageView image = (ImageView) view.findViewById(R.id.icon);
			image.setImageResource(icon);
			text = (TextView) view.findViewById(R.id.point);
			text.setText(row.getString("point"));
		} catch (JSONException e) {
		}

		return view;
	}
}
