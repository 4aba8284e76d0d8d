/*
 * Home screen of the info tab: it shows the user's coin count with progress toward the next stamp,
 * an optional news box, and buttons that open other pages. onRefresh reloads user data and the
 * news summary. The navigation methods start the target activity inside the LocalActivityManager
 * of BaseActivity.TabInfo and swap its decor view into the tab, so InfoTab must have registered
 * itself first. The exchange overlay (`dim`) is tracked by `_exchange_on`, which backPressed uses
 * to close the overlay instead of leaving.
 */
package com.welrelia.stapre;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.NetworkModel;
import com.welrelia.stapre.model.UserModel;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends Page implements View.OnTouchListener {
    public int _changed = 0;
    public boolean _exchange_on = false;
    public JSONObject _ad = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        ((TextView) findViewById(R.id.title)).setText("スタンプをタダでプレゼント！");
    }

    @Override
    public void onRefresh(View view) {
        super.onRefresh(view);

        // Final copy so the anonymous callback can read the points.
        final UserModel user = this.user;

        // Point
        this.user.loadData(new UserModel.callbackUser() {
            public void run(Integer RESULT_CODE) {
                TextView pointText = (TextView) findViewById(R.id.pointText);
                pointText.setText(String.valueOf(user.point));

                String[] text = new String[3];
                // Every 100 coins is one stamp. Below 100 the labels show how many coins remain,
                // so 30 points gives "70"; otherwise they show the integer count of stamps, so 250
                // points gives "2".
                if (user.point < 100) {
                    text[0] = "あと"; text[1] = String.valueOf(100-user.point); text[2] = "枚でスタンプ1個プレゼント！";
                } else {
                    text[0] = "スタンプ"; text[1] = String.valueOf(user.point / 100); text[2] = "個プレゼント♪";
                }
                // The three labels are found by name as pointText1 to pointText3 and take text[0]
                // to text[2] in that order.
                for (int i = 0; i < 3; i++) {
                    int identifier = getResources().getIdentifier("pointText" + String.valueOf(i + 1), "id", getApplicationContext().getPackageName());
                    TextView point = (TextView) findViewById(identifier);
                    point.setText(text[i]);
                }
            }
        });

        // News
        load_news();
    }

    /**
     * Fetches the news summary through a client using the persistent cookie store. It shows the
     * news box only when the returned HTML contains a news_content id attribute.
     */
    public void load_news() {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(MainActivity.self);
        client.setCookieStore(myCookieStore);
        final InfoActivity activity = this;
        client.get(DataModel.apiLink("news/1/summary"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                FrameLayout news = (FrameLayout) activity.findViewById(R.id.news_frame);
                ImageView icon = (ImageView) activity.findViewById(R.id.osirase_icon);
                TextView note = (TextView) activity.findViewById(R.id.osirase_note);
                // Starting from an empty object and empty strings means a body that isn't JSON, or
                // one lacking "news", leaves content empty, so the match below fails and the box
                // is hidden.
                JSONObject result = new JSONObject();
                String content = "", time = "";
                try {
                    result = new JSONObject(response);
                } catch (JSONException e) {}
                try {
                    try {
                        // Turns the text back into ISO-8859-1 bytes and decodes those bytes as
                        // UTF-8; this restores UTF-8 text when the handler had read each byte as
                        // one ISO-8859-1 character.
                        content = new String(result.getString("news").getBytes("ISO-8859-1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    time = result.getString("time");
                } catch (JSONException e) {}
                // Only the attribute is searched for, with its leading space, not the whole
                // element.
                Pattern pattern = Pattern.compile(" id=\"news_content\"");
                Matcher matcher = pattern.matcher(content);
                if (! matcher.find()) {
                    news.setVisibility(View.GONE);
                    icon.setVisibility(View.GONE);
                    note.setVisibility(View.GONE);
                } else {
                    news.setVisibility(View.VISIBLE);
                    icon.setVisibility(View.VISIBLE);
                    note.setVisibility(View.VISIBLE);
                    WebView content_view = (WebView) activity.findViewById(R.id.news_view);
                    // Cookies are set on the WebView before loading, and a plain WebViewClient
                    // keeps page loads inside the view.
                    NetworkModel.setCookie(content_view);
                    content_view.setWebViewClient(new WebViewClient());
                    content_view.loadData(content, "text/html; charset=utf-8", "UTF-8");
                    content_view.setBackgroundColor(Color.TRANSPARENT);
                    NetworkModel.handleLinks(content_view, activity);
                    // Touches on the news are routed to onTouch, which opens the full news page.
                    content_view.setOnTouchListener(activity);
                    TextView start = (TextView) activity.findViewById(R.id.news_time);
                    start.setText(time);
                }
            }
        });
    }

    /**
     * Each navigation method starts its activity under a fixed id with FLAG_ACTIVITY_CLEAR_TOP and
     * replaces the tab's content with that activity's decor view.
     */
    public void go_ad(View view) {
        Intent intent = new Intent(BaseActivity.self, AdActivity.class);
        LocalActivityManager localActivityManager = BaseActivity.TabInfo.getLocalActivityManager();
        Window adWindow = localActivityManager.startActivity("AdActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        View adView = adWindow.getDecorView();
        BaseActivity.TabInfo.replaceView(adView, "AdActivity");
    }

    /**
     * Shows the exchange overlay and marks it open so backPressed can close it.
     */
    public void go_exchange(View view) {
        _exchange_on = true;
        LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
        dim.setVisibility(View.VISIBLE);
    }

    public void exchange_cancel(View view) {
        LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
        dim.setVisibility(View.GONE);
        _exchange_on = false;
    }

    /**
     * Also hides the overlay after the page switch, as go_creator does.
     */
    public void go_stamp(View view) {
        Intent intent = new Intent(BaseActivity.self, ExchangeActivity.class);
        LocalActivityManager localActivityManager = BaseActivity.TabInfo.getLocalActivityManager();
        Window exchangeWindow = localActivityManager.startActivity("ExchangeActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        View exchangeView = exchangeWindow.getDecorView();
        BaseActivity.TabInfo.replaceView(exchangeView, "ExchangeActivity");
        LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
        dim.setVisibility(View.GONE);
    }

    public void go_creator(View view) {
        Intent intent = new Intent(BaseActivity.self, CreatorActivity.class);
        LocalActivityManager localActivityManager = BaseActivity.TabInfo.getLocalActivityManager();
        Window exchangeWindow = localActivityManager.startActivity("CreatorActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        View exchangeView = exchangeWindow.getDecorView();
        BaseActivity.TabInfo.replaceView(exchangeView, "CreatorActivity");
        LinearLayout dim = (LinearLayout) findViewById(R.id.dim);
        dim.setVisibility(View.GONE);
    }

    public void go_my(View view) {
        Intent intent = new Intent(BaseActivity.self, MyActivity.class);
        LocalActivityManager localActivityManager = BaseActivity.TabInfo.getLocalActivityManager();
        Window menuWindow = localActivityManager.startActivity("MyActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        View menuView = menuWindow.getDecorView();
        BaseActivity.TabInfo.replaceView(menuView, "MyActivity");
    }

    /**
     * The View overload opens the full news page in SupportStatic, passing the page name and the
     * API path it should load; the no-argument load_news only fetches the summary.
     */
    public void load_news(View view) {
        Intent intent = new Intent(BaseActivity.self, SupportStatic.class);
        intent.putExtra("page", "news");
        intent.putExtra("api", "news/1/get");
        LocalActivityManager localActivityManager = BaseActivity.TabInfo.getLocalActivityManager();
        Window supportWindow = localActivityManager.startActivity("SupportStatic", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        View supportView = supportWindow.getDecorView();
        BaseActivity.TabInfo.replaceView(supportView, "SupportStatic");
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        // The page opens on ACTION_DOWN, and false is returned so the WebView still receives the
        // touch events itself.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            load_news(view);
            return false;
        }
        return false;
    }

    @Override
    public boolean backPressed() {
        if (_exchange_on) {
            exchange_cancel(null);
            return false;
        }
        return true;
    }
}
