package com.welrelia.stapre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Switch;

import com.welrelia.stapre.model.UserModel;

import org.json.JSONObject;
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
        push.performClick();
        push.performClick();
        await(() -> UserModel.sharedInstance().push == 0);
        assertEquals(0, user().optInt("push"));
    }

    @Test
    public void goingOfflineAlertsOnce() {
        launch();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("ネットワークに接続されていません", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void installedSchemeAppCompletesTheAd() {
        launch();
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.memo";
        app.activityInfo.name = "Memo";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("stubmemo://")), app);
        tap(page("InfoActivity"), "ためる");
        ListView ads = page("AdActivity").findViewById(R.id.listView_ad);
        await(() -> ads.getAdapter() != null && ads.getAdapter().getCount() > 0);
        shadowOf(ads).performItemClick(0);
        await(() -> user().optJSONObject("property").has("existed_stubmemo"));
        assertEquals("1", user().optJSONObject("property").optString("existed_stubmemo"));
        assertEquals(30, user().optInt("point"));
    }

    @Test
    public void quittingTheGameReturnsToTheSameTopPage() {
        launch();
        InfoActivity top = page("InfoActivity");
        tap(top, "ためる");
        tap(page("AdActivity"), "ゲームでためる");
        tap(page("AdActivity"), "宝箱");
        Game game = page("Game");
        game.getWindow().getDecorView().findViewWithTag("1").performClick();
        await(() -> game.findViewById(R.id.explain_1).isShown() || game.findViewById(R.id.block).isShown());
        game.quit_game(null);
        assertNull(page(InfoActivity.class.getName()));
        assertSame(page("InfoActivity"), BaseActivity.TabInfo.getLocalActivityManager().getCurrentActivity());
    }

    @Test
    public void categoryIconOpensThatCategory() {
        launch();
        tap(page("InfoActivity"), "ためる");
        tap(page("AdActivity"), "ゲームアプリ");
        ListView ads = page("AdActivity").findViewById(R.id.listView_ad);
        await(() -> ads.getAdapter() != null && ads.getAdapter().getCount() > 0);
        assertEquals("パズルゲーム", ((JSONObject) ads.getAdapter().getItem(0)).optString("title"));
    }
}
