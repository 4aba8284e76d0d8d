/*
 * Lists exchangeable stamps by category and takes the user through exchanging one for points.
 * onRefresh asks for stamps of category 0 and for the category list, whose callback loads stamps
 * again for the first category. Taps on the lists fill rows_category, rows and stamp, which the
 * panel handlers read later. A detail panel, an ID input panel and a confirm panel lead to a
 * request with the stamp id and ID, then a user reload and the complete panel. The top flag tracks
 * whether a panel flow is open and decides what back does.
 */
package com.welrelia.stapre;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.ExchangeAdaptor;
import com.welrelia.stapre.model.ExchangeCategoryAdaptor;
import com.welrelia.stapre.model.NetworkModel;
import com.welrelia.stapre.model.UserModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends Page {
    /**
     * Row of the stamp last tapped in the grid; its point, title, description and id fields feed
     * the panels and the exchange request. It is null until a stamp is tapped.
     */
    protected JSONObject stamp;
    /**
     * True while no panel flow is open; onBackPressed uses it to choose between leaving the screen
     * and closing the panels.
     */
    protected Boolean top = true;
    
    /**
     * Stamps of the current category in grid order, so a grid position indexes straight into this
     * list.
     */
    protected List<JSONObject> rows = new ArrayList<JSONObject>();
    /**
     * Categories in list order; the category click listener maps its position to an id through
     * this list.
     */
    protected List<JSONObject> rows_category = new ArrayList<JSONObject>();
    
    /**
     * Icon most recently switched on, kept so the next tap can switch it back off and only one
     * icon shows the on state.
     */
    public ImageView previousIcon;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange);
        
        final TextView title = (TextView) findViewById(R.id.title);
        title.setText("スタンプ交換");
    }
    @Override
    public void onRefresh (View v) {
        super.onRefresh(v);
        // Two requests go out: the category list, whose callback calls setStamp again for the
        // first category, and stamps for category 0 right away. Each stamp callback resets the
        // grid, so the grid shows whichever stamp response is handled last.
        loadCategory();
        setStamp(0);
    }
    
    public void icon_click(View v) {
        if (previousIcon != null) {
            previousIcon.setImageResource(R.drawable.stamp_category_off);
        }
        ImageView btn = (ImageView) v;
        btn.setImageResource(R.drawable.stamp_category_on);
        previousIcon = btn;
    }
    
    /**
     * Appends the ID text as typed to a fixed profile URL prefix and opens it with ACTION_VIEW so
     * the user can check it. An empty field shows the alert instead.
     */
    public void verify_line(View v) {
        final EditText et = (EditText) findViewById(R.id.line);
        final String str = et.getText().toString();
        if (str.equals("")) {
            _alert_empty();
            return;
        }
        final String url = "http://line.me/ti/p/"+str;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
    
    /**
     * Hides every panel and blanks the thumbnail and description, so the next stamp opens on an
     * empty detail view. Setting top to true again makes back leave the screen.
     */
    public void cancel_exchange(View v) {
        top = true;
        LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
        dim.setVisibility(View.GONE);
        LinearLayout helper = (LinearLayout) findViewById(R.id.exchange);
        helper.setVisibility(View.GONE);
        LinearLayout input = (LinearLayout) findViewById(R.id.input);
        input.setVisibility(View.GONE);
        LinearLayout confirm = (LinearLayout) findViewById(R.id.confirm);
        confirm.setVisibility(View.GONE);
        
        LinearLayout error = (LinearLayout) findViewById(R.id.error_point);
        error.setVisibility(View.GONE);
        LinearLayout complete = (LinearLayout) findViewById(R.id.complete);
        complete.setVisibility(View.GONE);
        
        ImageView thumb = (ImageView) findViewById(R.id.thumbnail);
        thumb.setImageDrawable(getResources().getDrawable(R.drawable.blank));
        
        WebView wv = (WebView) findViewById(R.id.description);
        wv.loadData("", "text/html; charset=utf-8", "UTF-8");
    }
    /**
     * The stamp's point field is its price; if the field is missing, the price stays 0. With 40
     * points against a price of 50, the error panel shows for 3000 ms and then hides itself.
     * Otherwise the detail panel is swapped for the input panel with the title carried over.
     */
    public void proceed_exchange(View v) {
        int earned = 0;
        try {
            earned = Integer.valueOf(this.stamp.getString("point"));
        } catch (JSONException e) {
        }
        if (user.point<earned) {
            final LinearLayout helper = (LinearLayout) findViewById(R.id.error_point);
            helper.setVisibility(View.VISIBLE);
            // A Handler created in a click handler is tied to the UI thread's looper, so the
            // delayed hide runs on that thread.
            Handler handler = new Handler();
            handler.postDelayed(
                new Runnable() {
                    public void run() {
                        helper.setVisibility(View.GONE);
                    }
                },
                3000
            );
            return;
        }
        LinearLayout helper = (LinearLayout) findViewById(R.id.exchange);
        helper.setVisibility(View.GONE);
        TextView title_src = (TextView) findViewById(R.id.stamp_title);
        TextView title = (TextView) findViewById(R.id.stamp_title_input);
        title.setText(title_src.getText().toString());
        LinearLayout input = (LinearLayout) findViewById(R.id.input);
        input.setVisibility(View.VISIBLE);
    }
    
    /**
     * Steps back from confirm to input, leaving the typed ID in place.
     */
    public void back_exchange(View v) {
        LinearLayout confirm = (LinearLayout) findViewById(R.id.confirm);
        confirm.setVisibility(View.GONE);
        LinearLayout input = (LinearLayout) findViewById(R.id.input);
        input.setVisibility(View.VISIBLE);
    }
    
    /**
     * The dialog is built on BaseActivity.self; the OK button has a null listener and only
     * dismisses the dialog.
     */
    protected void _alert_empty() {
        new AlertDialog.Builder(BaseActivity.self)
        .setMessage("LINE URLが入力されておりません")
        .setPositiveButton(android.R.string.yes, null)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
    }
    /**
     * The empty check repeats because verify_line is optional. The title comes from the detail
     * panel's label, and the ID from the input field, before input is swapped for confirm.
     */
    public void confirm_exchange(View v) {
        final EditText et = (EditText) findViewById(R.id.line);
        final String line = et.getText().toString();
        if (line.equals("")) {
            _alert_empty();
            return;
        }
        LinearLayout input = (LinearLayout) findViewById(R.id.input);
        input.setVisibility(View.GONE);
        TextView title_src = (TextView) findViewById(R.id.stamp_title);
        TextView title = (TextView) findViewById(R.id.stamp_title_confirm);
        title.setText(title_src.getText().toString());
        
        final TextView line_confirm = (TextView) findViewById(R.id.line_confirm);
        line_confirm.setText(line);
        
        LinearLayout confirm = (LinearLayout) findViewById(R.id.confirm);
        confirm.setVisibility(View.VISIBLE);
    }
    
    /**
     * The stamp id and the ID are URL-encoded as UTF-8 for use as path segments. If the id cannot
     * be read, its segment stays an empty string.
     */
    public void apply_exchange(View v) {
        String stamp_id = "";
        try {
            stamp_id = URLEncoder.encode(this.stamp.getString("id"), "UTF-8");
        } catch (UnsupportedEncodingException | JSONException e) {
        }
        
        final EditText et = (EditText) findViewById(R.id.line);
        String line = et.getText().toString();
        try {
            line = URLEncoder.encode(line, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        
        // Captured so the anonymous callbacks can reach this activity's members.
        final ExchangeActivity activity = this;
        
        NetworkModel.makeRequest(
            DataModel.apiLink(String.format("gift/1/exchange_stamp/%s/%s", stamp_id, line)),
            null,
            new NetworkModel.callbackNetworkQueue() {
                public void run(Integer connected, JSONArray rows, JSONObject data) {
                    // The complete panel shows only for an accepted exchange.
                    if (activity._exchange_refused(connected, data)) return;
                    activity.user.loadData(
                        new UserModel.callbackUser() {
                            public void run(Integer loaded) {
                                activity.show_complete();
                            }
                        }
                    );
                }
            }
        );
        
    }
    /**
     * Replaces the confirm panel with the complete panel, with the dim layer still visible.
     */
    protected void show_complete() {
        final LinearLayout confirm = (LinearLayout) findViewById(R.id.confirm);
        confirm.setVisibility(View.GONE);
        
        final LinearLayout complete = (LinearLayout) findViewById(R.id.complete);
        complete.setVisibility(View.VISIBLE);
    }
    
    /**
     * Starts the flow guide through the shared tab's LocalActivityManager under the id
     * "FlowActivity" and swaps its view into the tab.
     */
    public void show_flow(View v) {
        final Intent activity = new Intent(BaseActivity.self, FlowActivity.class);
        final View view = BaseActivity.TabInfo.getLocalActivityManager().startActivity("FlowActivity", activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        BaseActivity.TabInfo.replaceView(view, "FlowActivity");
    }
    /**
     * Resets all panels first, then replaces the tab content with the info screen.
     */
    public void go_top(View v) {
        cancel_exchange(v);
        final Intent activity = new Intent(BaseActivity.self, InfoActivity.class);
        final View view = BaseActivity.TabInfo.getLocalActivityManager().startActivity("InfoActivity", activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        BaseActivity.TabInfo.replaceView(view, "InfoActivity");
    }
    
    /**
     * The click listener is set before the request goes out. It reads rows_category when a tap
     * happens, so it sees the list built by the latest response.
     */
    protected void loadCategory() {
        final ExchangeActivity activity  = this;
        HorizontalListView hlv = (HorizontalListView) findViewById(R.id.category);
        hlv.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	JSONObject row = activity.rows_category.get(position);
                    try {
                        activity.setStamp(Integer.valueOf(row.getString("id")));
                    } catch (JSONException e) {
                    }                   
                }
            }
        );
        NetworkModel.makeRequest(
            DataModel.apiLink("gift/1/category"),
            null,
            new NetworkModel.callbackNetworkQueue() {
                public void run(Integer connected, JSONArray rows, JSONObject data) {
                    // A new list is built on each response and passed to the new adapter, and the
                    // field points to it, so the adapter and the click listener use the same rows.
                    activity.rows_category = new ArrayList<JSONObject>();
                	for (int i=0; i<rows.length(); i++) {
                		try {
							activity.rows_category.add(rows.getJSONObject(i));
						} catch (JSONException e) {
						}
                    }
                	ExchangeCategoryAdaptor adapter = new ExchangeCategoryAdaptor(
                    	activity,
                        0,
                        activity.rows_category
                    );
                    hlv.setAdapter(adapter);
                    adapter.parentActivity = activity;
                    // With at least one category, the first row's id chooses the grid's stamps; an
                    // empty response leaves the grid as the earlier setStamp call filled it.
                    if (rows.length() > 0) {
                        try {
                            activity.setStamp(Integer.valueOf(rows.getJSONObject(0).getString("id")));
                        } catch (JSONException e) {
                            
                        }
                    }
                }
            }
        );
    }
    
    /**
     * Returns at once when NetworkModel.connected is false, so the grid and its listener stay as
     * they were. Otherwise it sets the stamp click listener and asks for the category's stamps,
     * with the id in the path as a decimal: 3 gives gift/1/stamp/3.
     */
    public void setStamp(int category_id) {
        if (!NetworkModel.connected) {
            return;
        }
        final GridView gv = (GridView) findViewById(R.id.stamp);
        final ExchangeActivity activity = this;

        gv.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // top is cleared first, so back closes the panels even if a field read
                        // below throws partway through.
                        activity.top = false;
                        activity.stamp = activity.rows.get(position);
                        
                        LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
                        dim.setVisibility(View.VISIBLE);
                        
                        TextView required = (TextView) findViewById(R.id.required);
                        required.setText(activity.stamp.getString("point"));
                        
                        LinearLayout helper = (LinearLayout) findViewById(R.id.exchange);
                        helper.setVisibility(View.VISIBLE);
                        
                        TextView title = (TextView) findViewById(R.id.stamp_title);
                        title.setText(activity.stamp.getString("title"));
                        
                        WebView wv = (WebView) findViewById(R.id.description);
                        // The description is rendered as HTML; the transparent background lets the
                        // panel's own background show through.
                        wv.loadData(
                        	activity.stamp.getString("description"),
                            "text/html; charset=utf-8",
                            "UTF-8"
                        );
                        wv.setBackgroundColor(Color.TRANSPARENT);
                        
                        ImageView iv = (ImageView) findViewById(R.id.thumbnail);
                        // The thumbnail path is built from the stamp id, and ImageLoader fetches
                        // it into the view asynchronously.
                        ImageLoader.getInstance().displayImage(
                    		DataModel.apiLink("gift/1/image/"+activity.stamp.getString("id")+"/icon"),
                            iv
                        );
                    } catch (JSONException e) {
                        
                    }
                }
            }
        );
        
        NetworkModel.makeRequest(
            DataModel.apiLink("gift/1/stamp/"+String.valueOf(category_id)),
            null,
            new NetworkModel.callbackNetworkQueue() {
                public void run(Integer connected, JSONArray rows, JSONObject data) {
                	// Cleared in place before refilling, so each response replaces the grid's
                	// data, and the listener indexes rows by position when a tap happens.
                	activity.rows.clear();
                    int len = rows.length();
                    for (int i=0; i<len; i++) {
                		try {
                    		activity.rows.add(rows.getJSONObject(i));
						} catch (JSONException e) {
						}
                    }
                    ExchangeAdaptor adapter = new ExchangeAdaptor(
                        BaseActivity.self,
                        0,
                        activity.rows
                    );
                    gv.setAdapter(adapter);
                }
            }
        );
    }
    /**
     * Back closes an open panel flow instead of leaving while top is false; the new View only
     * fills cancel_exchange's parameter, which it does not read.
     */
    public void onBackPressed() {
        if (top) {
            super.onBackPressed();
        } else {
            cancel_exchange(new View(MainActivity.self));
        }
    }
    
    /**
     * Opens the guide screen in the shared tab, passing the string extra "tag" with value "3".
     */
    public void go_tutorial(View v) {
        final Intent activity = new Intent(BaseActivity.self, GuideActivity.class);
        activity.putExtra("tag", "3");
        final View view = BaseActivity.TabInfo.getLocalActivityManager().startActivity("GuideActivity", activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        BaseActivity.TabInfo.replaceView(view, "GuideActivity");
    }
}
