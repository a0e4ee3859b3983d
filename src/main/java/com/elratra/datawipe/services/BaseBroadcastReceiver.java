/*
 * Base receiver that caches the application object, cast to Core, when a broadcast arrives. It
 * lets subclasses pass a screen on/off flag to every ScreenActionListener that Core returns
 * through a typed callback. Subclasses must call super.onReceive before using the helpers, since
 * core is set only there.
 */
package com.elratra.datawipe.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elratra.datawipe.controller.Core;
import com.elratra.datawipe.controller.ListenersCallBack;

import java.util.List;

public class BaseBroadcastReceiver extends BroadcastReceiver {

    private Core core;

    @Override
    public void onReceive(Context context, Intent intent) {
        core = (Core) context.getApplicationContext();
    }

    public void getListeners(ListenersCallBack<?> listenersCallBack) {
        core.getListeners(listenersCallBack);
    }

    protected void notifyListenersScreenTurnOn(final boolean screenTurnedOn) {
        // The callback is built with the ScreenActionListener class token. Its success method gets
        // the list Core hands back and calls each entry with the same flag.
        getListeners(new ListenersCallBack<ScreenActionListener>(ScreenActionListener.class) {
            @Override
            public void success(List<ScreenActionListener> data) {
                for (ScreenActionListener screenActionListener : data) {
                    screenActionListener.screenTurnedOn(screenTurnedOn);
                }
            }
        });
    }
}
