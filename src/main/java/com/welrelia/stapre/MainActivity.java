/*
 * Splash activity that prepares app-wide services and then hands over to BaseActivity. onCreate
 * runs in a fixed order: it publishes `self`, calls the reachability receiver, writes
 * identification cookies, configures the image loader with the same values as a Cookie header,
 * starts push registration in the background, schedules the switch to BaseActivity, and starts
 * tracking. On first launch the switch is scheduled only after an uninstall request answers; in
 * both cases it happens 3 seconds after scheduling. Each resume clears notifications and syncs the
 * user.
 */
package com.welrelia.stapre;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welrelia.stapre.model.CustomImageDownloader;
import com.welrelia.stapre.model.DataModel;
import com.welrelia.stapre.model.NetworkModel;
import com.welrelia.stapre.model.UserModel;

import it.partytrack.sdk.Track;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Static reference to the running instance, set in onCreate and read by other classes and by
     * the delayed switch.
     */
    public static MainActivity self;

    private GoogleCloudMessaging gcm;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        // `self` must be set before registerInBackground runs, because its background task reads
        // the project id through it.
        self = this;
        
        context = getApplicationContext();
        
        NetworkReachability nw = new NetworkReachability();
        // Calls the receiver's onReceive directly with a null Intent instead of waiting for a
        // broadcast.
        nw.onReceive(MainActivity.this, null);
        
        this.setCookie();
        this.setImageLoader();
        this.setGcm();
        
        this.turnSplash();
        this.setPartyTrack();
    }

    protected void clearPush() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume removes all of this app's shown notifications and syncs the shared user,
        // ignoring the result of the sync.
        this.clearPush();
        
        UserModel user = UserModel.sharedInstance();
        user.userSync(new UserModel.callbackUser() {
            public void run(Integer RESULT_CODE) {}
        });
    }
    
    protected void setGcm() {
        gcm = GoogleCloudMessaging.getInstance(this);
        registerInBackground();
    }
    
    protected void setPartyTrack() {
    	Track.start(getApplicationContext(), 0, "YOUR_PARTYTRACK_APP_KEY");
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    UserModel user = UserModel.sharedInstance();
                    // Falls back to the application context if gcm is unset, then registers with
                    // the project id from resources and stores the token on the shared user before
                    // syncing it. An IOException skips both the token and the sync, with no retry.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    user.token = gcm.register(self.getString(R.string.projectID));
                    user.userSync(new UserModel.callbackUser() {
                        public void run(Integer RESULT_CODE) {}
                    });
                } catch (IOException ex) {
                    // No op
                }
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
    
    protected void setCookie() {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        // The store is cleared first, so only the three cookies below remain: app, type and user
        // id.
        myCookieStore.clear();
        this.setCookieAsync(myCookieStore, "app", getString(R.string.userApp));
        this.setCookieAsync(myCookieStore, "type", getString(R.string.osType));
        this.setCookieAsync(myCookieStore, "user", UserModel.sharedInstance().ID);
    }
    
    protected void setImageLoader() {
        Map<String, String> header = new HashMap<String, String>();
        // Carries the same three values as setCookie in one header string, for example "app=A;
        // type=T; user=U", handed to the downloader through extraForDownloader.
        header.put("Cookie",
                "app="+getString(R.string.userApp) + "; " +
                "type="+getString(R.string.osType) + "; " +
                "user="+UserModel.sharedInstance().ID
        );
        // IN_SAMPLE_INT decodes images scaled down by an integer sample factor, and decoded images
        // are cached in memory.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .cacheInMemory(true)
        .extraForDownloader(header)
        .build();
        
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .defaultDisplayImageOptions(defaultOptions)
        .imageDownloader(new CustomImageDownloader(this))
        .build();
        
        ImageLoader.getInstance().init(config);
    }
    
    public void setCookieAsync(CookieStore myCookieStore, String name, String value) {
        BasicClientCookie cookieSync = new BasicClientCookie(name, value);
        cookieSync.setPath("/");
        // Each cookie is scoped to the domain in networkTestDomain with path "/", so it goes with
        // every request to that domain.
        cookieSync.setDomain(getString(R.string.networkTestDomain));
        myCookieStore.addCookie(cookieSync);
    }
    
    protected void turnSplash() {
        SharedPreferences settings = this.getSharedPreferences("preference", Context.MODE_PRIVATE);
        String hasLaunch = settings.getString("hasLaunched", "");
        // hasLaunched is "1" after the first launch. The flag is written only when the request
        // succeeds, so the uninstall call repeats on each start until it completes.
        if (!hasLaunch.equals("1")) {
            final MainActivity activity = this;
            NetworkModel.makeRequest(DataModel.apiLink("user/1/uninstall"), null, new NetworkModel.callbackNetworkQueue() {
                public void run(Integer RESULT_CODE, JSONArray array, JSONObject object) {
                    SharedPreferences settings = MainActivity.this.getSharedPreferences("preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // RESULT_CODE 1 is the only value that sets the flag, but the switch to
                    // BaseActivity happens whatever the result.
                    if (RESULT_CODE == 1) editor.putString("hasLaunched", "1");
                    editor.apply();
                    activity.startActivity();
                }
            });
        } else {
            this.startActivity();
        }
        
    }
    
    protected void startActivity() {
        // The switch runs 3000 ms after scheduling and finishes the splash, so back from
        // BaseActivity doesn't return here.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                Intent intent = new Intent();
                intent.setClass(MainActivity.self, BaseActivity.class);
                startActivity(intent);
                MainActivity.this.finish();
            }
        }, 3000);
    }
}
