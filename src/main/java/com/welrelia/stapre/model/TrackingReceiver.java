/*
 * Receives the install-referrer broadcast, hands it to Partytrack's ReferrerReceiver, and then
 * reports the referrer string to the API's user/1/referrer path. Sending goes through
 * NetworkModel, so while offline the report waits in the queue.
 */
package com.welrelia.stapre.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import it.partytrack.sdk.ReferrerReceiver;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // forward to the Partytrack referrer receiver
        ReferrerReceiver partyReceiver = new ReferrerReceiver();
        partyReceiver.onReceive(context, intent);

        // send referrer to the API
        Bundle b = intent.getExtras();
        String referrer = b.getString("referrer");
        HashMap<String, String> post = new HashMap<String, String>();
        // One entry makes the map non-empty, so NetworkModel sends it as a POST.
        post.put("referrer", referrer);
        String url = DataModel.apiLink("user/1/referrer");
        // The callback is empty, so success or failure is ignored.
        NetworkModel.makeRequest(url, post, new NetworkModel.callbackNetworkQueue() {
            @Override
            public void run(Integer status, JSONArray json, JSONObject response) {

            }
        });
    }
}
