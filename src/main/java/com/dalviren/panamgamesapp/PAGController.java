package com.dalviren.panamgamesapp;

import com.sellelor.lib.WhamController;
import com.selbero.azimov.Controller;
import com.selbero.azimov.pojo.Nav;

/**
 * App controller that registers the Wham City screen
 */
public class PAGController extends Controller {

    /*
     * Create PAG Controller
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The route must be registered after super.onCreate() so the base controller is set up
        // before Nav is used.
        Nav.regCustom("/whamcity", "com.sellelor.lib.activity.WhamActivity");
        WhamController.getInstance(this).checkForLightshowUpdates();
    }

}
