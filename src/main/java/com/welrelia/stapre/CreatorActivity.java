/*
 * Runs a step-by-step form for exchanging a custom stamp. The user types a stamp name and passes
 * local coin checks. They enter an ID that can be opened in a browser to check it, confirm, and
 * then the name and ID go to the server in one request. Each step only switches layout panels
 * (dim, input, confirm, complete, error display) inside one content view, so panel visibility is
 * the only state the handlers share. The handlers need the order exchange_input, exchange_confirm,
 * exchange_apply, with exchange_back and exchange_cancel stepping back.
 */
package com.welrelia.stapre;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.NetworkModel;
import com.welrelia.stapre.model.UserModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreatorActivity extends Page {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creator);
        
        final TextView title = (TextView) findViewById(R.id.title);
        title.setText("スタンプ交換");
    }
    @Override
    public void onRefresh (View v) {
        super.onRefresh(v);
    }
    
    /**
     * Three guards run in order: empty name, points below 50, then earned equal to 0. The first
     * one that fails fills the error panel and returns, so with 30 points and earned 0 only the
     * shortage message for points shows. Passing all three dims the screen and opens the input
     * panel with the typed name copied into its title.
     */
    public void exchange_input(View v) {
        final EditText et = (EditText) findViewById(R.id.stamp_name);
        final String stamp = et.getText().toString();
        if (stamp.equals("")) {
            this._error_display("スタンプ名が未入力です。");
            return;
        }
        if (user.point<50) {
            this._error_display("コインが不足しています。\n必要コインが貯まりましたら、スタンプの\n交換をお願いします。");
            return;
        }
        if (user.earned==0) {
            this._error_display("コインが不足しています。\nクリエイターズスタンプの交換は必ず一度\n100コインまで貯める必要があります。");
            return;
        }
        final LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
        dim.setVisibility(View.VISIBLE);
        
        final TextView title = (TextView) findViewById(R.id.stamp_title_input);
        title.setText(stamp);
        
        final LinearLayout input = (LinearLayout) findViewById(R.id.input);
        input.setVisibility(View.VISIBLE);
    }
    
    /**
     * Appends the ID text as typed to a fixed profile URL prefix and hands it to any app that
     * handles ACTION_VIEW, so the user can check the ID before confirming. An empty field shows
     * the alert instead.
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
     * The dialog is built on BaseActivity.self rather than this activity. The OK button has a null
     * listener, so it only dismisses the dialog.
     */
    protected void _alert_empty() {
        new AlertDialog.Builder(BaseActivity.self)
        .setMessage("LINE URLが入力されておりません")
        .setPositiveButton(android.R.string.yes, null)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();
    }
    /**
     * The empty check repeats here because the input panel can be confirmed without verify_line
     * ever running. The stamp name and ID are copied into the confirm panel's labels, and input is
     * swapped for confirm while the dim layer stays on.
     */
    public void exchange_confirm(View v) {
        final EditText et = (EditText) findViewById(R.id.line);
        final String line = et.getText().toString();
        if (line.equals("")) {
            _alert_empty();
            return;
        }

        final LinearLayout input = (LinearLayout) findViewById(R.id.input);
        input.setVisibility(View.GONE);
        
        final EditText et2 = (EditText) findViewById(R.id.stamp_name);
        final TextView title = (TextView) findViewById(R.id.stamp_title_confirm);
        title.setText(et2.getText().toString());
        
        final TextView line_confirm = (TextView) findViewById(R.id.line_confirm);
        line_confirm.setText(line);
        
        final LinearLayout confirm = (LinearLayout) findViewById(R.id.confirm);
        confirm.setVisibility(View.VISIBLE);
    }
    
    /**
     * Leaves the form from the input panel by hiding the dim layer and the input panel. The
     * confirm and complete panels are not touched here.
     */
    public void exchange_cancel(View v) {
        final LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
        dim.setVisibility(View.GONE);
        
        final LinearLayout input = (LinearLayout) findViewById(R.id.input);
        input.setVisibility(View.GONE);
    }
    /**
     * Reverses exchange_confirm by showing input and hiding confirm; the typed fields keep their
     * text for editing.
     */
    public void exchange_back(View v) {
        final LinearLayout input = (LinearLayout) findViewById(R.id.input);
        input.setVisibility(View.VISIBLE);
        
        final LinearLayout confirm = (LinearLayout) findViewById(R.id.confirm);
        confirm.setVisibility(View.GONE);
    }
    
    /**
     * Both fields are URL-encoded as UTF-8 before going into the path as segments, so a name like
     * "a b/c" becomes "a+b%2Fc" and stays one segment. If encoding threw, the text would be used
     * as typed.
     */
    public void exchange_apply(View v) {
        final EditText et2 = (EditText) findViewById(R.id.stamp_name);
        String stamp = et2.getText().toString();
        try {
            stamp = URLEncoder.encode(stamp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        
        final EditText et = (EditText) findViewById(R.id.line);
        String line = et.getText().toString();
        try {
            line = URLEncoder.encode(line, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        
        // Captured so the anonymous callbacks can reach this activity's members.
        final CreatorActivity activity = this;
        
        NetworkModel.makeRequest(
            DataModel.apiLink(String.format("gift/1/exchange_creator/%s/%s", stamp, line)),
            null,
            new NetworkModel.callbackNetworkQueue() {
                // The user data is reloaded before completion is shown, so the user model is
                // refreshed when the complete panel appears.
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
     * Last step: replaces the confirm panel with the complete panel, with the dim layer still
     * visible.
     */
    protected void show_complete() {
        final LinearLayout confirm = (LinearLayout) findViewById(R.id.confirm);
        confirm.setVisibility(View.GONE);
        
        final LinearLayout complete = (LinearLayout) findViewById(R.id.complete);
        complete.setVisibility(View.VISIBLE);
    }
    /**
     * Starts the flow guide through the shared tab's LocalActivityManager under the id
     * "FlowActivity" and swaps its decor view into that tab.
     */
    public void show_flow(View v) {
        final Intent activity = new Intent(BaseActivity.self, FlowActivity.class);
        final View view = BaseActivity.TabInfo.getLocalActivityManager().startActivity("FlowActivity", activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        BaseActivity.TabInfo.replaceView(view, "FlowActivity");
    }
    /**
     * Closes the form first so the dim and input panels are hidden, then replaces the tab content
     * with the info screen.
     */
    public void go_top(View v) {
        exchange_cancel(v);
        final Intent activity = new Intent(BaseActivity.self, InfoActivity.class);
        final View view = BaseActivity.TabInfo.getLocalActivityManager().startActivity("InfoActivity", activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        BaseActivity.TabInfo.replaceView(view, "InfoActivity");
    }
    
    /**
     * Used by the three guards in exchange_input; it sets the message text and shows the error
     * panel.
     */
    public void _error_display(String msg) {
        final TextView et = (TextView) findViewById(R.id.error_message);
        et.setText(msg);
        final LinearLayout error_display = (LinearLayout) findViewById(R.id.error_display);
        error_display.setVisibility(View.VISIBLE);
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
