package com.zalrarex.pctheme.messengertheme.themepinklove;

import android.app.Application;
import android.os.Environment;

/**
 * Holds the running instance and the settings shared by the screens: the themes folder, the
 * messenger's package and the theme server's addresses.
 */
public class App extends Application {
    private static App seft;
    public String pathName, localhost, linkStore;
    public String appName = "com.zalrarex.messenger.sms";

    public static App getSeft() {
        return seft;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        seft = this;
        pathName = Environment.getExternalStorageDirectory() + "/Messenging_source/";
        localhost = getString(R.string.localhost);
        linkStore = getString(R.string.link_store);
    }
}
