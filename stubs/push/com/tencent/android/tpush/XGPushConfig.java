/*
 * Local stand-in for the push SDK (XG / Tencent push): the token is generated on the
 * device and kept in the "xg_push" SharedPreferences; it talks to no server.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {

    private XGPushConfig() {
    }

    /**
     * The device token: generated once (a UUID without dashes) and kept under "token".
     */
    public static synchronized String getToken(Context context) {
        SharedPreferences sp = XGPushManager.prefs(context);
        String token = sp.getString("token", null);
        if (token == null || token.length() == 0) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        return token;
    }
}
