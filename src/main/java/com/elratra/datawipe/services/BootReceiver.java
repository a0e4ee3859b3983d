/*
 * Starts KeyguardService whenever this receiver fires, calling super first so the base class
 * caches Core.
 */
package com.elratra.datawipe.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elratra.datawipe.controller.Core;

public class BootReceiver extends BaseBroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        Core.writeLog(TAG, "BootReceiver onReceive");

        Intent i = new Intent(context, KeyguardService.class);
        // From Android O on, a background start needs startForegroundService, and the service must
        // then call startForeground soon, which KeyguardService does in onStartCommand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }
}
