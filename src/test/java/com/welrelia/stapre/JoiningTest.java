/*
 * Tests links between features end to end: the menu's push switch, the offline alert raised
 * through NetworkReachability, crediting a scheme ad whose app is already installed, quitting the
 * game back to the same top page, and opening a category from its icon.
 */
package com.welrelia.stapre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.Switch;

import com.welrelia.stapre.model.UserModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The joins that were missing between the first commit's parts. */
public class JoiningTest extends AppRun {
    @Test
    public void pushSwitchInTheMenuPostsTheState() {
        BaseActivity base = launch();
        tap(page("InfoActivity"), "メニュー");
        Switch push = base.findViewById(R.id.push);
        // After two toggles, the app's push flag and the server's stored value must both be 0.
        push.performClick();
        push.performClick();
        await(() -> UserModel.sharedInstance().push == 0);
        assertEquals(0, user().optInt("push"));
    }

    @Test
    public void goingOfflineAlertsOnce() {
        launch();
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is what NetworkReachability reads as disconnected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("ネットワークに接続されていません", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // reset clears the recorded dialog, so a null latest dialog below means the second offline
        // broadcast raised no alert.
        ShadowAlertDialog.reset();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void installedSchemeAppCompletesTheAd() {
        ListView ads = EarnTest.openEarn();
        EarnTest.installMemoApp();
        // The app is registered before the ad opens, so the first scheme check finds it, stores
        // "1" and credits 30 points at once.
        shadowOf(ads).performItemClick(0);
        await(() -> user().optJSONObject("property").has("existed_stubmemo"));
        assertEquals("1", user().optJSONObject("property").optString("existed_stubmemo"));
        assertEquals(30, user().optInt("point"));
    }

    @Test
    public void quittingTheGameReturnsToTheSameTopPage() {
        Game game = GameTest.openGame();
        game.getWindow().getDecorView().findViewWithTag("1").performClick();
        await(() -> game.findViewById(R.id.explain_1).isShown() || game.findViewById(R.id.block).isShown());
        // Quitting must bring back the page kept under the id "InfoActivity" rather than start a
        // new one under the class name.
        game.quit_game(null);
        assertNull(page(InfoActivity.class.getName()));
        assertSame(page("InfoActivity"), BaseActivity.TabInfo.getLocalActivityManager().getCurrentActivity());
    }

    @Test
    public void categoryIconOpensThatCategory() {
        EarnTest.openEarn();
        // Tapping the category label on the earn page loads that category's ads.
        tap(page("AdActivity"), "ゲームアプリ");
        ListView ads = page("AdActivity").findViewById(R.id.listView_ad);
        await(() -> ads.getAdapter() != null && ads.getAdapter().getCount() > 0);
        assertEquals("パズルゲーム", EarnTest.title(ads, 0));
    }
}
