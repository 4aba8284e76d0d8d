/*
 * Stand-in for the PartyTrack install-referrer receiver (no registry serves it): hands the
 * referrer to Track.
 */
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Track.referrers.add(intent.getStringExtra("referrer"));
    }
}
