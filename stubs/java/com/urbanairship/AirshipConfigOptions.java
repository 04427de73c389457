/*
 * Stand-in for Urban Airship's AirshipConfigOptions (the push SDK is not served in this API): the
 * options the app sets before take-off.
 */
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

    public String productionAppKey;
    public String productionAppSecret;
    public String[] allowedTransports;
    public String gcmSender;
    public boolean inProduction;
    public boolean analyticsEnabled = true;

    /**
     * Reads no airshipconfig.properties, unlike Urban Airship; all fields keep their defaults.
     */
    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
