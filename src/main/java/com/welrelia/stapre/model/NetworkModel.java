/*
 * Sends HTTP requests to the app's API and reports each result to a callback as parsed JSON,
 * holding requests in a static queue while offline and sending them once a connection returns.
 * networkChange is the entry point for connectivity events: a connect drains the queue through
 * processQueue, and a disconnect shows one warning dialog until the next connect. The static flags
 * connected, alerted and processing are shared by every caller. handleLinks sends WebView links to
 * outside apps, and setCookie gives the WebView app, type and user cookies.
 */
package com.welrelia.stapre.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.welrelia.stapre.BaseActivity;
import com.welrelia.stapre.MainActivity;
import com.welrelia.stapre.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkModel {
    /**
     * Decides whether makeRequest sends now or queues; networkChange does not set it, so it must
     * be set true before processQueue will send anything.
     */
    public static boolean connected = false;
    /**
     * True once the offline dialog has been shown, so repeated disconnect events show it only once
     * per offline period.
     */
    public static boolean alerted = false;
    /**
     * Guards processQueue against being entered again while it is already draining.
     */
    public static boolean processing = false;
    /**
     * Requests waiting for a connection, in arrival order; processQueue takes them from index 0.
     */
    public static List<Queue> queue = new ArrayList<Queue>();
    public static class Queue {
        public String url;
        public HashMap<String, String> post;
        public callbackNetworkQueue callback;
        public Queue(String url, HashMap<String, String> post, callbackNetworkQueue callback) {
            this.url = url;
            this.post = post;
            this.callback = callback;
        }
    }

    // callback
    public interface callbackNetworkQueue {
        /**
         * status is 1 when the body parsed as a JSON array (json filled, response empty) or as an
         * object (json empty, response filled), and 0 on parse or HTTP failure with both empty;
         * neither argument is ever null.
         */
        public abstract void run(Integer status, JSONArray json, JSONObject response);
    }

    /**
     * While offline the callback is not run until the queued request is later drained and
     * answered.
     */
    public static void makeRequest(String url, HashMap<String, String> post, callbackNetworkQueue callback) {
        // if not connected, add to queue and return
        if (!connected) {
            Queue q = new Queue(url, post,  callback);
            queue.add(q);
        } else {
            // run request
            NetworkModel n = new NetworkModel();
            n.runRequest(url, post, callback);
        }
    }

    public static void alertConnection() {
        // Prefers BaseActivity.self as the dialog's context and falls back to MainActivity.self;
        // one of them must be set.
        Context context = BaseActivity.self != null ? BaseActivity.self : MainActivity.self;
        new AlertDialog.Builder(context)
            .setMessage("ネットワークに接続されていません")
            .setPositiveButton(android.R.string.yes, null)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
    }

    /**
     * runRequest is asynchronous, so the loop sends every queued request without waiting for
     * replies; it stops early if connected turns false and leaves the rest queued.
     */
    public static void processQueue() {
        if (!processing) {
            processing = true;
            while (queue.size() > 0 && connected) {
                Queue q = queue.remove(0);
                // run request
                NetworkModel n = new NetworkModel();
                n.runRequest(q.url, q.post, q.callback);
            }
            processing = false;
        }
    }

    public void runRequest(final String url, final HashMap<String, String> post, final callbackNetworkQueue callback) {
        // check if method is post or get
        int count = 0;
        // Counting values gives the map's size, so a null or empty map means GET and any entry
        // means POST; for example {"point":"5"} is posted.
        if (post != null) for (String s : post.values()) count++;
        final String method = (count == 0) ? "GET" : "POST";
        // run request
        Log.d("dd", method + " " + url);

        // Each request gets a new client but the same persistent cookie store backed by
        // MainActivity.self, so cookies carry over between requests.
        PersistentCookieStore cookie = new PersistentCookieStore(MainActivity.self);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setCookieStore(cookie);
        if (method.equals("POST")) {
            client.post(url, new RequestParams(post), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String string) {
                    // Tries an array first, then an object, so a body such as [1,2] reaches json
                    // and {"a":1} reaches response.
                    try {
                        JSONArray json = new JSONArray(string);
                        callback.run(1, json, new JSONObject());
                    } catch (JSONException e) {
                        try {
                            JSONObject json = new JSONObject(string);
                            callback.run(1, new JSONArray(), json);
                        } catch (JSONException e1) {
                            // Reached for a 2xx reply whose body is neither an array nor an
                            // object, such as plain text; it is reported like a failure.
                            callback.run(0, new JSONArray(), new JSONObject());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e, String error) {
                    Log.d("dd", "Async POST fail : " + url + " : " + error);
                    callback.run(0, new JSONArray(), new JSONObject());
                }
            });
        } else {
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String string) {
                    try {
                        JSONArray json = new JSONArray(string);
                        callback.run(1, json, new JSONObject());
                    } catch (JSONException e) {
                        try {
                            JSONObject json = new JSONObject(string);
                            callback.run(1, new JSONArray(), json);
                        } catch (JSONException e1) {
                            callback.run(0, new JSONArray(), new JSONObject());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e, String error) {
                    Log.d("dd", "Async GET fail : " + url + " : " + error);
                    callback.run(0, new JSONArray(), new JSONObject());
                }
            });
        }
    }

    public static void handleLinks(WebView view, final Context context) {
        // Returning true tells the WebView the app handled the URL; false lets the WebView load it
        // itself, as happens for null and any scheme other than http, https and mailto.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean loaded = false;

                if (url == null) {
                    return loaded;
                }

                // Web links open in an outside app through ACTION_VIEW instead of inside this
                // WebView.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    loaded = true;
                } else if (url.startsWith("mailto:")) {
                    // The mailto fields become ACTION_SEND extras, with the recipient wrapped in a
                    // one-element array as EXTRA_EMAIL expects.
                    MailTo mt = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                    i.putExtra(Intent.EXTRA_CC, mt.getCc());
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                    context.startActivity(i);
                    view.reload();
                    loaded = true;
                }
                return loaded;
            }
        });
    }

    public static void setCookie(final WebView webview) {
        // The sync manager is created before the cookie manager is used, and the sync at the end
        // pushes the three cookies to storage so the WebView sends them.
        CookieSyncManager.createInstance(webview.getContext());
        CookieManager cookieManager = CookieManager.getInstance();

        String domain = MainActivity.self.getString(R.string.dataApiRoot);
        String userApp = "app=" + MainActivity.self.getString(R.string.userApp);
        String type = "type=" + MainActivity.self.getString(R.string.osType);
        // Calling sharedInstance here fills ID from the device if it was not loaded yet.
        String user = "user=" + UserModel.sharedInstance().ID;

        cookieManager.setCookie(domain, userApp);
        cookieManager.setCookie(domain, type);
        cookieManager.setCookie(domain, user);

        CookieSyncManager.getInstance().sync();
    }

    public static void networkChange(boolean status) {
        if (status) {
            Log.d("dd", "Network is connected");
            // Resetting alerted lets the next disconnect show the dialog again.
            alerted = false;
            processQueue();
        } else {
            Log.d("dd", "Network is disconnected");
            if (!alerted) {
                alerted = true;
                alertConnection();
            }

        }
    }
}
