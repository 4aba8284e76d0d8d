/*
 * Robolectric shadows that let the tab hierarchy run its real framework code. Empty shadows for
 * TabHost and TabSpec, and shadows that read Activity's real mParent, replace Robolectric's fakes.
 * NoSdkSandbox answers a call that would fail during LocalActivityManager's launch.
 * StrongResponder keeps each async-http response handler reachable, so answers waiting on the
 * paused main looper still arrive. Together they let launch reach InfoTab's pages through TabInfo.
 */
package com.welrelia.stapre;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Pass-through shadows that replace Robolectric's fakes of TabHost, TabSpec, ActivityGroup,
 * TabActivity and Activity.getParent, so that BaseActivity's tab really starts InfoTab and InfoTab really starts its pages.
 */
public class HostShadows {
    /**
     * An empty shadow adds no fakes, so TabHost's own methods run; it extends ShadowViewGroup
     * because TabHost is a ViewGroup.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** ShadowActivity answers getParent() from a field of its own; a page needs its real InfoTab. */
    @Implements(Activity.class)
    public static class RealParentActivity extends ShadowActivity {
        @Implementation
        protected Activity getParent() {
            // Reads the field that Activity.attach fills, so a page gets the InfoTab group that
            // hosts it, and a top-level activity gets null.
            return ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    /**
     * Each subclass shadow extends the one above it, so ActivityGroup and TabActivity keep the
     * same getParent.
     */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends RealParentActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    /** LocalActivityManager's launch asks this with a null system context under Robolectric. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // No activity in these tests runs in an SDK sandbox, so answering false lets the
            // launch go on.
            return false;
        }
    }

    /**
     * android-async-http 1.4.4 reaches a response handler only through a WeakReference while its
     * answer waits on the main looper (its issue #453, fixed in 1.4.5 with a strong reference). A
     * device's main thread takes the answer at once; the tests' looper takes it only when they idle,
     * long enough for a collection to drop it. This keeps the handler as 1.4.5 does.
     */
    @Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
    public static class StrongResponder {
        @RealObject
        private Object real;
        /**
         * Never read; holding it keeps the handler reachable for as long as the ResponderHandler
         * exists.
         */
        private AsyncHttpResponseHandler responder;

        @Implementation
        @SuppressWarnings({"unchecked", "rawtypes"})
        protected void __constructor__(AsyncHttpResponseHandler responder) {
            this.responder = responder;
            // The real constructor still runs with the same argument, so the handler's own
            // behaviour stays the same.
            Shadow.invokeConstructor((Class) real.getClass(), real, ClassParameter.from(AsyncHttpResponseHandler.class, responder));
        }
    }
}
