/*
 * Stand-in for the adcrops ad-network SDK (no registry serves it): there is no ad list to fetch;
 * getRecwr gives the query string that identifies the user to the network, from the config.
 */
package net.adcrops.sdk;

import android.content.Context;

import net.adcrops.sdk.config.AdcConfig;
import net.adcrops.sdk.exception.AdcSecurityException;

public class AdcController {
    private static AdcConfig config;

    public static void initialize(Context context) throws AdcSecurityException {
    }

    public static void setConfig(AdcConfig config) {
        AdcController.config = config;
    }

    /**
     * Does nothing here, where adcrops fetches the ad list from the network.
     */
    public static void requestDataList() {
    }

    public static String getRecwr() {
        return "suid=" + config.getSuid() + "&sad=" + config.getSad();
    }
}
