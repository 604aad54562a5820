/*
 * Local stand-in for the push SDK's service (XG / Tencent push): it receives nothing
 * and talks to no server.
 */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
