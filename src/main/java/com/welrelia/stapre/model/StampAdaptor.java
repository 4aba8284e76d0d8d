/*
 * Renders each JSON stamp record into a stamp_row view: a status icon, a date, the title and an
 * icon image fetched by ImageLoader from the API. Every call inflates a new row, so the passed
 * convertView is never reused.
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

public class StampAdaptor extends ArrayAdapter<JSONObject>
{
    private LayoutInflater _inflater;

    public StampAdaptor(Context context, int textViewResourceId, List<JSONObject> objects)
    {
        super(context, textViewResourceId, objects);
        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        JSONObject row;
        try {
            row = getItem(position);
            convertView = _inflater.inflate(R.layout.stamp_row, null);

            String dt;
            int im;

            // JSON null reads back as the text "null"; a "bad_url" status picks icon4, any other
            // status icon3, and both show the "queued" date. With no status, no "used" value gives
            // icon1 and "queued", otherwise icon2 and the "used" date.
            if (!row.getString("status").equals("null")) {
                dt = "queued";
                if (row.getString("status").equals("bad_url")) im = R.drawable.log_koukan_statusicon4;
                else im = R.drawable.log_koukan_statusicon3;
            } else if (row.getString("used").equals("null")) {
                im = R.drawable.log_koukan_statusicon1;
                dt = "queued";
            } else {
                im = R.drawable.log_koukan_statusicon2;
                dt = "used";
            }
            ((ImageView)convertView.findViewById(R.id.status)).setImageResource(im);
            ((TextView)convertView.findViewById(R.id.date)).setText(row.getString(dt).replace(" ", "\n"));

            ((TextView)convertView.findViewById(R.id.name)).setText(row.getString("title"));

            ImageView iconV = ((ImageView)convertView.findViewById(R.id.icon));
            // The record's id is put into the icon path.
            ImageLoader.getInstance().displayImage(DataModel.apiLink("gift/1/image/" + row.getString("id") + "/icon"), iconV);

        } catch (JSONException e) {

        }

        // A missing key throws JSONException, which is ignored, so the row comes back only partly
        // filled.
        return convertView;
    }

}
