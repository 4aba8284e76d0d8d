package com.welrelia.stapre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.welrelia.stapre.model.NetworkModel;
import com.welrelia.stapre.model.UserModel;

import it.partytrack.sdk.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** The broadcasts the app takes: push messages, the install referrer and connectivity. */
public class ReceiverTest extends AppRun {
    static final String PUSH = "com.google.android.c2dm.intent.RECEIVE";

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    @Test
    public void pushMessageWakesTheScreenNotifiesAndShowsTheDialog() {
        launch();
        broadcast(new Intent(PUSH).putExtra("title", "お知らせ").putExtra("message", "コインが届きました"));
        assertEquals("コインが届きました", shadowOf(notifications()).getNotification(100).tickerText);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        SystemClock.sleep(11 * 1000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent shown = next();
        assertEquals(DialogActivity.class.getName(), shown.getComponent().getClassName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, shown).setup().get();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("お知らせ", shadowOf(alert).getTitle().toString());
        assertEquals("コインが届きました", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isFinishing());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void errorTypesAndMessagesWithoutTextAreIgnored() {
        launch();
        broadcast(new Intent(PUSH).putExtra("message_type", "send_error").putExtra("message", "x"));
        broadcast(new Intent(PUSH).putExtra("message_type", "deleted_messages").putExtra("message", "x"));
        broadcast(new Intent(PUSH).putExtra("title", "x"));
        assertEquals(0, shadowOf(notifications()).size());
        assertNull(next());
    }

    @Test
    public void offlineRequestsWaitAndRunOnReconnectWithTheReferrerAmongThem() {
        launch();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        assertTrue(Track.referrers.contains("utm_source=friend"));
        UserModel.sharedInstance().updateProperty("tutorial_seen", "1", status -> { });
        assertEquals(2, NetworkModel.queue.size());
        assertEquals("http://localhost:8631/user/1/referrer", NetworkModel.queue.get(0).url);
        assertEquals("utm_source=friend", NetworkModel.queue.get(0).post.get("referrer"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(0, NetworkModel.queue.size());
        await(() -> user().optJSONObject("property").has("tutorial_seen"));
    }
}
