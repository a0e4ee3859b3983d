/*
 * Foreground service that watches which app is in front and asks the keyguard controller to lock
 * when a locked item's app comes up. onStartCommand registers a screen on/off receiver, reloads
 * locked items from the database and posts a sticky notification. screenTurnedOn and
 * lockedItemsCountChanged both end in notifyLoop, which starts a polling thread unless one is
 * running. That thread checks the foreground app every three seconds while the set is non-empty
 * and the screen is on, and posts the controller call to the main thread via handler. The volatile
 * flags screenTurnedOn and looperInCycle are shared between the callbacks and the thread.
 */
package com.elratra.datawipe.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.rvalerio.fgchecker.AppChecker;
import com.elratra.datawipe.R;
import com.elratra.datawipe.activities.MainActivity;
import com.elratra.datawipe.controller.Core;
import com.elratra.datawipe.controller.DataCallBack;
import com.elratra.datawipe.model.LockedItemsBean;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class KeyguardService extends BaseService implements ChangeLockedItemsCountListenerI, ScreenActionListener {

    private static final String TAG = "KeyguardService";
    private static final int NOTIFICATION_ID = 1114;
    /**
     * Written by screenTurnedOn on the calling thread and read by the polling loop; volatile makes
     * the change visible so the loop stops after the screen turns off.
     */
    private volatile boolean screenTurnedOn;
    private AppChecker appChecker;
    private Set<LockedItemsBean> lockedItemsBeanSet;
    private volatile boolean looperInCycle;
    /**
     * Last foreground app seen by the loop; only a change triggers a lock check, so staying in one
     * locked app fires the controller once.
     */
    private String currentForegroundApp;
    private Set<LockedItemsBean> runningItemsBeanSet;
    private KeyguardReceiver mReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receiver is registered on the first start command only and unregistered in
        // onDestroy.
        if (mReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mReceiver = new KeyguardReceiver();
            registerReceiver(mReceiver, filter);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // Runs on every start command, replacing the checker and the set and reloading items, so a
        // repeated start refreshes all this state.
        initFields();

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.active))
                .setContentIntent(pendingIntent)
                .build();
        // Must follow startForegroundService quickly or the system stops the app; the
        // notification's tap opens MainActivity.
        startForeground(NOTIFICATION_ID, notification);

        // Treats the start as a screen-on event, overriding the state read in initFields. If the
        // database fetch has not filled the set yet, the thread started here exits at once, and
        // the fetch callback starts another.
        screenTurnedOn(true);

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    private void initFields() {
        appChecker = new AppChecker();
        // Synchronized, as the polling thread reads it while the database callback refills it.
        lockedItemsBeanSet = Collections.synchronizedSet(new HashSet<LockedItemsBean>());
        currentForegroundApp = "";

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // isInteractive exists from API 20; isScreenOn is the older equivalent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenTurnedOn = powerManager.isInteractive();
        } else {
            screenTurnedOn = powerManager.isScreenOn();
        }

        // The fetch is asynchronous, and polling over real items begins from its callback once the
        // set is filled.
        lockedItemsCountChanged();
    }

    @Override
    public void lockedItemsCountChanged() {
        dbManager.fetchLockedItemsList(new DataCallBack<List<LockedItemsBean>>() {
            @Override
            public void success(List<LockedItemsBean> data) {
                // Clearing and refilling under the set's own lock keeps the loop's size and
                // contains calls from seeing a half-built set.
                synchronized (lockedItemsBeanSet) {
                    lockedItemsBeanSet.clear();
                    lockedItemsBeanSet.addAll(data);
                }
                // Starts polling if the list became non-empty; a loop already running just reads
                // the new contents.
                notifyLoop();
            }
        });
    }

    // Polls the foreground app while there are locked items and the screen is on
    private synchronized void notifyLoop() {
        Core.writeLog(TAG, "notifyLoop size " + lockedItemsBeanSet.size());
        // Guard against starting a second polling thread; the method is synchronized, so two calls
        // at once can't both pass.
        if (looperInCycle) {
            return;
        } else {
            looperInCycle = true;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (lockedItemsBeanSet.size() > 0 && screenTurnedOn) {
                    try {
                        // The sleep comes first, so a locked app is noticed up to about three
                        // seconds after it comes to the front, and the exit conditions are
                        // rechecked at that pace.
                        TimeUnit.SECONDS.sleep(3);

                        String foregroundApp = appChecker.getForegroundApp(getApplicationContext());

                        Core.writeLog(TAG, "looping " + foregroundApp);

                        if (!currentForegroundApp.equals(foregroundApp)) {
                            currentForegroundApp = foregroundApp;
                            // Looks up a bean holding only the foreground app's name as uid;
                            // whether it matches depends on how LockedItemsBean defines equality.
                            if (lockedItemsBeanSet.contains(new LockedItemsBean().setUid(foregroundApp))) {
                                // Posted through handler so the controller runs on the main
                                // thread, not on this polling thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        keyguardController.phoneScreenSwitched();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, including an interrupted sleep, is logged and the loop goes
                        // on.
                        Core.writeLogError(TAG, e);
                    }
                }
                // Cleared only after the loop ends, so the next notifyLoop call can start a fresh
                // thread.
                looperInCycle = false;
            }
        }).start();
    }

    @Override
    public void screenTurnedOn(boolean screenTurnedOn) {
        Core.writeLog(TAG, "screenTurnedOn " + screenTurnedOn);
        // Locks at once on screen-on when the setting is enabled, independent of the polling loop.
        if (screenTurnedOn && settingsManager.isLockScreenChecked()) {
            keyguardController.phoneScreenSwitched();
        }
        // Set before notifyLoop, so a screen-off stops the running loop at its next check and a
        // screen-on lets a new loop start.
        this.screenTurnedOn = screenTurnedOn;
        notifyLoop();
    }

    @Override
    public void onDestroy() {
        // onDestroy can run without onStartCommand having registered the receiver, so the null
        // check is needed.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service is used only through start commands.
        return null;
    }
}
