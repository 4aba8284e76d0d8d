/*
 * Builds the rows of the gift exchange list from JSON objects with title, point and id. Each icon
 * is loaded through the shared ImageLoader from the gift's image path.
 */
package com.welrelia.stapre.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrelia.stapre.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeAdaptor extends ArrayAdapter<JSONObject> {

	private LayoutInflater _inflater;

	public ExchangeAdaptor(Context context, int viewResourceId, List<JSONObject> rows) {
		super(context, viewResourceId, rows);
		this._inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Example: id "12" gives the data root plus "gift/1/image/12/icon". A new row is inflated on
	 * every call. A missing key stops filling at that field, and then no icon load starts.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TextView text;
		try {
			JSONObject row = this.getItem(position);
			view = _inflater.inflate(R.layout.exchange_row, null);

			text = (TextView) view.findViewById(R.id.title);
			text.setText(row.getString("title"));
			text = (TextView) view.findViewById(R.id.point);
			text.setText(row.getString("point"));
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			ImageLoader imageLoader = ImageLoader.getInstance();
			String iconUrl = DataModel.apiLink("gift/1/image/" + row.getString("id") + "/icon");
			imageLoader.displayImage(iconUrl, icon);
		} catch (JSONException e) {
		}

		return view;
	}
}
