/*
 * Tests the earn tab end to end. openEarn launches the app, taps the earn label on the top page
 * and waits for AdActivity's list to fill from ApiServer. Items are read as the JSONObjects the
 * adapter holds, and an ad's state is checked by the resource id of AdDetail's state icon.
 * Crediting is checked on the server through user(), not on screen. installMemoApp registers an
 * activity for the stubmemo scheme so that the app's scheme lookup finds it.
 */
package com.welrelia.stapre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.devsmart.android.ui.HorizontalListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Earning: categories, ads, the game overlay, and an ad's page with its completion. */
public class EarnTest extends AppRun {
    /**
     * The ad, click, network and game URLs the app opens are expected to start with this address.
     */
    static final String ROOT = "http://localhost:8631/";

    static ListView openEarn() {
        launch();
        tap(page("InfoActivity"), "ためる");
        ListView ads = page("AdActivity").findViewById(R.id.listView_ad);
        await(() -> ads.getAdapter() != null && ads.getAdapter().getCount() > 0);
        return ads;
    }

    static String title(ListView ads, int position) {
        // optString gives an empty string for an item without a title, so the await loops keep
        // polling instead of throwing.
        return ((JSONObject) ads.getAdapter().getItem(position)).optString("title");
    }

    static int state(AdDetail detail) {
        return drawn(((ImageView) detail.findViewById(R.id.state)).getDrawable());
    }

    /** A finger down and up on the target, given to the list that holds it. */
    static void touch(View list, View target) {
        int[] at = new int[2];
        int[] of = new int[2];
        list.getLocationInWindow(at);
        target.getLocationInWindow(of);
        // Coordinates are relative to the list: the target's window position minus the list's,
        // plus half its size. For example, a target at x 200 in a list at x 50, with width 100,
        // gives 200 - 50 + 50 = 200.
        float x = of[0] - at[0] + target.getWidth() / 2f;
        float y = of[1] - at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events go to the list rather than to the icon, so the list's own touch handling
        // decides which child was hit.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void installMemoApp() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.memo";
        app.activityInfo.name = "Memo";
        // This intent matches the one HelperModel.schemeExist("stubmemo") builds, so that query
        // now finds this activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("stubmemo://")), app);
    }

    @Test
    public void categoriesSwitchTheAdsAndAnAdOpensItsPage() {
        ListView ads = openEarn();
        AdActivity earn = page("AdActivity");
        HorizontalListView categories = earn.findViewById(R.id.category);
        // The server's data is expected to give three category icons.
        await(() -> categories.getChildCount() == 3);
        assertEquals("0", text(earn, R.id.pointText));
        assertEquals("あと100枚でスタンプ1個プレゼント！", TopTest.pointTexts(earn));
        assertEquals("スタンプメモ", title(ads, 0));
        ImageView first = categories.getChildAt(0).findViewById(R.id.icon);
        ImageView second = categories.getChildAt(1).findViewById(R.id.icon);
        // The first category starts selected; touching the second moves tameru_on to its icon and
        // reloads the list from that category.
        assertEquals(R.drawable.tameru_on, drawn(first.getDrawable()));
        touch(categories, second);
        assertEquals(R.drawable.tameru, drawn(first.getDrawable()));
        assertEquals(R.drawable.tameru_on, drawn(second.getDrawable()));
        await(() -> title(ads, 0).equals("パズルゲーム"));
        // Item 1 of the new category opens AdDetail in the tab, and its web view loads the ad's
        // content page under ROOT.
        shadowOf(ads).performItemClick(1);
        AdDetail detail = page("AdDetail");
        assertEquals("RPGクエスト", text(detail, R.id.app));
        assertEquals("無料ゲーム", text(detail, R.id.category));
        assertEquals("80", text(detail, R.id.point));
        assertEquals(ROOT + "ad/1/content/4", shadowOf((WebView) detail.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void gameOverlayOpensTheBoxAndTheFiveWebGames() {
        openEarn();
        AdActivity earn = page("AdActivity");
        tap(earn, "ゲームでためる");
        // The game overlay dims the page, and Back through BaseActivity.TabInfo closes it.
        assertTrue(shown(earn, R.id.dim));
        BaseActivity.TabInfo.onBackPressed();
        assertFalse(shown(earn, R.id.dim));
        // Each pair is a button label and the path segment its URL must hold; every choice starts
        // an outside activity at ROOT/game/<segment>/DEVICE and closes the overlay.
        String[][] games = {{"もぐら", "mogura"}, {"フルーツ", "fruit"}, {"ドラゴン", "dracon"}, {"ジャッジ", "judge"}, {"記憶", "kioku"}};
        for (String[] game : games) {
            tap(earn, "ゲームでためる");
            tap(earn, game[0]);
            assertEquals(ROOT + "game/" + game[1] + "/" + DEVICE, next().getDataString());
            assertFalse(shown(earn, R.id.dim));
        }
        tap(earn, "ゲームでためる");
        tap(earn, "キャンセル");
        assertFalse(shown(earn, R.id.dim));
        tap(earn, "ゲームでためる");
        tap(earn, "宝箱");
        // The box choice opens the Game page inside the tab instead of an outside URL.
        assertTrue(current() instanceof Game);
    }

    @Test
    public void clickAdIsCreditedByTheNetworkThenShowsCompleteAndIgnoresTaps() {
        ListView ads = openEarn();
        shadowOf(ads).performItemClick(1);
        page("AdDetail").findViewById(R.id.state).performClick();
        // Tapping the state icon of a click ad opens the click URL outside the app.
        String url = next().getDataString();
        assertEquals(ROOT + "click/2/" + DEVICE, url);
        // Fetching that URL without a cookie, as a browser would, is what credits the user; 20
        // points afterwards shows the server counted it.
        fetch(url, null, null);
        assertEquals(20, user().optInt("point"));
        shadowOf(ads).performItemClick(1);
        AdDetail detail = page("AdDetail");
        // When the ad is reopened, the page learns from the server that it is done and swaps the
        // icon to complete, and a further tap starts nothing.
        await(() -> state(detail) == R.drawable.complete);
        detail.findViewById(R.id.state).performClick();
        assertNull(next());
    }

    @Test
    public void adNetworkAdsOpenTheirNetworkUrls() {
        openEarn();
        tap(page("AdActivity"), "ゲームアプリ");
        ListView ads = page("AdActivity").findViewById(R.id.listView_ad);
        await(() -> ads.getAdapter() != null && title(ads, 0).equals("パズルゲーム"));
        shadowOf(ads).performItemClick(0);
        page("AdDetail").findViewById(R.id.state).performClick();
        // The first network ad's URL carries suid=0&sad=0 and the second carries no query, so both
        // forms are covered.
        assertEquals(ROOT + "network/3/" + DEVICE + "?suid=0&sad=0", next().getDataString());
        shadowOf(ads).performItemClick(1);
        page("AdDetail").findViewById(R.id.state).performClick();
        assertEquals(ROOT + "network/4/" + DEVICE, next().getDataString());
    }

    @Test
    public void schemeAdNotFoundIsStoredThenCompletesOnceTheAppIsThere() {
        ListView ads = openEarn();
        shadowOf(ads).performItemClick(0);
        // Opening the scheme ad while no app handles it makes the app store existed_stubmemo = "0"
        // on the server; the await polls the server until that property appears.
        await(() -> user().optJSONObject("property").has("existed_stubmemo"));
        assertEquals("0", user().optJSONObject("property").optString("existed_stubmemo"));
        assertEquals(R.drawable.ad_get, state(page("AdDetail")));
        page("AdDetail").findViewById(R.id.state).performClick();
        // With the app missing, the icon still offers ad_get, and tapping it opens the scheme URL.
        assertEquals("stubmemo://open", next().getDataString());
        installMemoApp();
        // Once the app is registered and the user is reloaded, reopening the ad finds the scheme
        // and is credited with 30 points from 0.
        reloadUser();
        shadowOf(ads).performItemClick(0);
        AdDetail detail = page("AdDetail");
        await(() -> state(detail) == R.drawable.complete);
        assertEquals(30, user().optInt("point"));
    }

    @Test
    public void schemeAdStoredAsDoneShowsInstalledWithoutCrediting() {
        // Presets the property to "1", so finding the app now shows installed and credits nothing.
        api("user/1/property", "existed_stubmemo=1");
        ListView ads = openEarn();
        installMemoApp();
        shadowOf(ads).performItemClick(0);
        assertEquals(R.drawable.installed, state(page("AdDetail")));
        assertEquals(0, user().optInt("point"));
    }
}
