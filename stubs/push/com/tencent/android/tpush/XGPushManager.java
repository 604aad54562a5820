/*
 * Local stand-in for the push SDK (XG / Tencent push): it keeps its state in the
 * "xg_push" SharedPreferences only and talks to no server.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushManager {
    static final String PREFS = "xg_push";

    private XGPushManager() {
    }

    /**
     * Registers the device without an account (a previous account is cleared).
     */
    public static void registerPush(Context context) {
        prefs(context).edit()
                .putBoolean("registered", true)
                .remove("account")
                .apply();
    }

    /**
     * Registers the device bound to an account.
     */
    public static void registerPush(Context context, String account) {
        prefs(context).edit()
                .putBoolean("registered", true)
                .putString("account", account)
                .apply();
    }

    public static void setTag(Context context, String tagName) {
        prefs(context).edit().putString("tag", tagName).apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
