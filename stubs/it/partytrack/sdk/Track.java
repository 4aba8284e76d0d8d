/*
 * Stand-in for the PartyTrack tracking SDK (no registry serves it): remembers the start and the
 * referrers it is handed, and sends nothing anywhere.
 */
package it.partytrack.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Track {
    public static int appId;
    public static String appKey;
    public static final List<String> referrers = new ArrayList<String>();

    /**
     * Only stores the ids here, where PartyTrack's start reports the launch to its servers.
     */
    public static void start(Context context, int appId, String appKey) {
        Track.appId = appId;
        Track.appKey = appKey;
    }
}
