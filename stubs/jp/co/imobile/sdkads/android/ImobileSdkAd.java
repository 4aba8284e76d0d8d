/*
 * Stand-in for the i-mobile ad SDK (no registry serves it): no ads are fetched; showAd puts a
 * plain "AD" placeholder into the inline view.
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class ImobileSdkAd {
    private static final Set<String> spots = new HashSet<String>();

    public static void registerSpotInline(Activity activity, String publisherId, String mediaId, String spotId) {
        spots.add(spotId);
    }

    /**
     * Loads nothing here, unlike i-mobile's start, which begins fetching ads for the spot.
     */
    public static void start(String spotId) {
    }

    public static void showAd(Activity activity, String spotId, ImobileInlineView view) {
        if (!spots.contains(spotId)) return;
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.DKGRAY);
        view.removeAllViews();
        view.addView(ad);
    }

    public static void activityDestory() {
    }
}
