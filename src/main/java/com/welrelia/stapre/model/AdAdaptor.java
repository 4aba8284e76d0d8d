/*
 * Builds rows for a list of ads from JSON objects, each with title, subtitle, point and id. The id
 * forms the icon's image path, which is loaded through the shared ImageLoader. A row whose
 * "section" has a value is disabled.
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

//スタンプ獲得ページ用アダプタ
public class AdAdaptor extends ArrayAdapter<JSONObject> {

	private LayoutInflater _inflater;

	public AdAdaptor(Context context, int viewResourceId, List<JSONObject> rows) {
		super(context, viewResourceId, rows);
		this._inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * isNull is true for both a missing key and a JSON null. So {"section":null} is enabled, and
	 * any row with a section value is not.
	 */
	public boolean isEnabled(int position) {
		JSONObject row = this.getItem(position);
		return row.isNull("section");
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			JSONObject row = this.getItem(position);
			// A new row is inflated on every call, and convertView is not reused. If a key is
			// missing, filling stops at that field, the later fields keep their layout text and no
			// icon load starts.
			view = _inflater.inflate(R.layout.ad_row, null);
			TextView text;
			text = (TextView) view.findViewById(R.id.ad);
			text.setText(row.getString("title"));
			text = (TextView) view.findViewById(R.id.category);
			text.setText(row.getString("subtitle"));
			text = (TextView) view.findViewById(R.id.point);
			text.setText(row.getString("point"));
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			ImageLoader imageLoader = ImageLoader.getInstance();
			String iconUrl = DataModel.apiLink("ad/1/image/" + row.getString("id"));
			imageLoader.displayImage(iconUrl, icon);
		} catch (JSONException e) {
		}

		return view;
	}
}
