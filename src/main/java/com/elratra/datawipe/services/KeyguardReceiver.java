package com.elratra.datawipe.services;

import android.content.Context;
import android.content.Intent;

/**
 * Registered by KeyguardService for screen on and off; passes the screen state to the
 * ScreenActionListeners.
 */
public class KeyguardReceiver extends BaseBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            notifyListenersScreenTurnOn(true);
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            notifyListenersScreenTurnOn(false);
        }
    }
}
