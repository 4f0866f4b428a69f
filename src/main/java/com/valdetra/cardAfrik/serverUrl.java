package com.valdetra.cardAfrik;

import android.content.Context;

/** The game server's address: the setting "serverUrl" (scheme and host), when set, replaces the one written in a URL. */
public class serverUrl {

    static String of(Context context, String url) {
        String server = context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("serverUrl", null);
        if (server == null) {
            return url;
        }
        return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
}
