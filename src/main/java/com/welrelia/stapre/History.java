/*
 * Lists the coins earned over a chosen period. Period buttons carry tags that serve as the API
 * path segment and also pick their artwork, with tag "all" drawn in blue and any other tag in
 * pink. change_period moves the highlight from `previous` to the tapped button, then showHistory
 * fetches the rows and rebuilds the list adapter. onRefresh repeats the fetch for the current
 * `selection`.
 */
package com.welrelia.stapre;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.HistoryAdaptor;
import com.welrelia.stapre.model.NetworkModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class History extends Page {
    protected View previous;
    /**
     * Period tag that onRefresh reloads; it changes each time showHistory runs.
     */
    protected String selection = "this_week";
    protected List<JSONObject> rows = new ArrayList<JSONObject>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        ((TextView)findViewById(R.id.title)).setText("コイン獲得履歴");
        
        previous = findViewById(R.id.default_button);
    }
    
    @Override
    public void onRefresh(View view) {
        super.onRefresh(view);
        showHistory(this.selection);
    }

    protected void showHistory(final String period) {
        this.selection = period;
        
        // The note is shown only for the "this_week" period.
        int week_note = period.equals("this_week") ? View.VISIBLE : View.GONE;
        TextView _note = (TextView) findViewById(R.id.note);
        _note.setVisibility(week_note);

        final ListView list = (ListView) findViewById(R.id.history_list);
        
        final History history = this;
        String api_link = DataModel.apiLink("user/1/history/earned/" + period);
        NetworkModel.makeRequest(api_link, null, new NetworkModel.callbackNetworkQueue() {
            public void run(Integer RESULT_CODE, JSONArray data, JSONObject response) {
                // Each response builds a fresh list, so rows from an earlier period are never
                // appended; entries that fail to parse as objects are skipped.
                history.rows = new ArrayList<JSONObject>();
                    int dataSize = data.length();
                    for (int table_position = 0; table_position < dataSize; table_position++) {
                        try {
                            JSONObject table_data = data.getJSONObject(table_position);
                            rows.add(table_data);
                        } catch (JSONException e) {}
                    }
                HistoryAdaptor adaptor = new HistoryAdaptor(BaseActivity.self, 0, history.rows);
                list.setAdapter(adaptor);
            }
        });
    }
    
    public void change_period(View view) {
        // Turns off the previously selected button, using the artwork colour its tag selects.
        if (previous != null) {
            if (previous.getTag().toString().equals("all")) {
                previous.setBackgroundResource(R.drawable.log_coin_blue_off);
            } else {
                previous.setBackgroundResource(R.drawable.log_coin_pink_off);
            }
        }
        String selected_tag = view.getTag().toString();
        if(selected_tag.equals("all")) {
            view.setBackgroundResource(R.drawable.log_coin_blue_on);
        } else {
            view.setBackgroundResource(R.drawable.log_coin_pink_on);
        }
        showHistory(view.getTag().toString());
        previous = view;
    }
}
