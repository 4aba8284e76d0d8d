/*
 * Renders the category rows for AdActivity, each showing the row's "name". Row 0 gets the
 * highlighted icon, which is stored in parentActivity.previousIcon. parentActivity must therefore
 * be assigned before the list draws its first row.
 */
package com.welrelia.stapre.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelia.stapre.AdActivity;
import com.welrelia.stapre.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//スタンプ獲得ページ用アダプタ
public class AdCategoryAdaptor extends ArrayAdapter<JSONObject> {
	public AdActivity parentActivity;
	private LayoutInflater _inflater;

	public AdCategoryAdaptor(Context context, int viewResourceId,
			List<JSONObject> rows) {
		super(context, viewResourceId, rows);
		this._inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A new view is inflated on every call. If "name" is missing, the title keeps its layout text,
	 * but the row 0 icon step still runs. previousIcon is reset each time row 0 is drawn again.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			JSONObject row = this.getItem(position);
			view = _inflater.inflate(R.layout.ad_category, null);
			TextView text = (TextView) view.findViewById(R.id.title);
			text.setText(row.getString("name"));
		} catch (JSONException e) {
		}
		if (position == 0) {
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			icon.setImageResource(R.drawable.tameru_on);
			parentActivity.previousIcon = icon;
		}
		return view;
	}
}
