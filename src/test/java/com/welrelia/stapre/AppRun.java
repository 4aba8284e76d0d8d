/*
 * Base for the Robolectric tests: it starts the app from MainActivity against the local ApiServer
 * and gives helpers to drive it. launch runs the splash through to BaseActivity. page and current
 * reach the tab's pages through BaseActivity.TabInfo's LocalActivityManager. tap walks the view
 * tree to find a visible label, and api and fetch talk HTTP to ApiServer directly, naming the user
 * with a cookie. Network answers reach the app on the paused main looper, so await idles it in a
 * loop until a condition holds.
 */
package com.welrelia.stapre;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ApiServer;

import com.welrelia.stapre.model.NetworkModel;
import com.welrelia.stapre.model.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a user does (MainActivity, then the BaseActivity it opens) against the
 * API stand-in, started once in this JVM and emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    /**
     * Put in as ANDROID_ID before the app starts and sent as the user cookie by api, so the tests'
     * own server calls use the same id that the tests expect in the app's URLs.
     */
    static final String DEVICE = "device-0001";

    @Before
    public void freshServer() throws IOException {
        ApiServer.start(ApiServer.PORT);
        // reset runs after every start, so each test sees the server's data in its initial state
        // whatever earlier tests posted.
        ApiServer.reset();
        // The queue and the alerted flag are static and outlive a test within one JVM; a leftover
        // request or an earlier offline alert could otherwise change this test.
        NetworkModel.queue.clear();
        NetworkModel.alerted = false;
    }

    /** The splash, its first-launch request and its 3 s, then BaseActivity with the top page. */
    static BaseActivity launch() {
        // Set before MainActivity is built, so anything the app reads during setup is already
        // DEVICE.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test waits until the "preference" file holds hasLaunched = "1" before it moves the
        // clock, so the first-launch step has finished first.
        await(() -> "1".equals(main.getSharedPreferences("preference", 0).getString("hasLaunched", "")));
        // Moves the paused main looper 3 s forward, so the splash's delayed start of BaseActivity
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric records the intent instead of starting it, so BaseActivity is built by hand
        // from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, next).setup().get();
        // The top page counts as ready once InfoActivity shows text in pointText.
        await(() -> !text(page("InfoActivity"), R.id.pointText).isEmpty());
        return base;
    }

    /** Runs the main looper until done holds, as answers from the network arrive. */
    static void await(BooleanSupplier done) {
        // 500 rounds with a 20 ms sleep give roughly 10 s before the test fails; the sleep lets
        // the HTTP threads answer between idles.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idle, so a callback that is already posted runs
            // before it is tested.
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T page(String id) {
        // Pages are kept under the id they were started with, so a page that was never opened, or
        // that was opened under another id, returns null.
        return (T) BaseActivity.TabInfo.getLocalActivityManager().getActivity(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** Taps the view of the activity that shows this text, as a user would. */
    static void tap(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        if (view == null) fail("no view shows " + label);
        view.performClick();
        idle();
    }

    private static View find(View view, String label) {
        // Only a shown view matches, so hidden panels with the same label are skipped; the search
        // goes depth-first in child order and returns the first hit.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity the app started last, outside the tab. */
    static Intent next() {
        // Each call removes the intent it returns, so once a start has been read another call
        // gives null, which clickAdIsCredited relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Activity current() {
        return BaseActivity.TabInfo.getLocalActivityManager().getCurrentActivity();
    }

    static int drawn(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** UserModel.loadData, waited for. */
    static void reloadUser() {
        // The flag is an array so the lambda can set it; await idles the looper until the callback
        // has run.
        boolean[] loaded = {false};
        UserModel.sharedInstance().loadData(status -> loaded[0] = true);
        await(() -> loaded[0]);
    }

    static JSONObject user() {
        return api("user/1/get", null);
    }

    static JSONObject api(String path, String post) {
        return api(DEVICE, path, post);
    }

    /** Asks the stand-in as that user, with form values when post is given. */
    static JSONObject api(String user, String path, String post) {
        try {
            String body = fetch("http://localhost:" + ApiServer.PORT + "/" + path, user, post);
            // A top-level JSON array is wrapped as {"rows": [...]}, so list endpoints are read
            // with optJSONArray("rows"), as the stamp history check does.
            return new JSONObject(body.startsWith("[") ? "{\"rows\":" + body + "}" : body);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the URL as a browser would, or as the app's user when user is given. */
    static String fetch(String url, String user, String post) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Without a user the request carries no cookie, which is how EarnTest fetches the
            // click URL the way a browser outside the app would.
            if (user != null) c.setRequestProperty("Cookie", "user=" + user);
            if (post != null) {
                // setDoOutput makes HttpURLConnection send a POST with this body; without a body
                // the request stays a GET.
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(post.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Any network failure, including an error status raised by getInputStream, fails the
            // test as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
