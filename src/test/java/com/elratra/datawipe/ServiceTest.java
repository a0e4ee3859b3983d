/*
 * Checks that a boot broadcast starts KeyguardService. It also checks that the running service
 * posts a foreground notification and shows the keyguard at start and on screen-on. With the
 * lock-screen setting off, the keyguard must appear for a locked app in front only while the
 * screen is on. unlock() enters the real password and expects the keyguard to close.
 */
package com.elratra.datawipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.elratra.datawipe.controller.SettingsManager;
import com.elratra.datawipe.model.LockedItemsBean;
import com.elratra.datawipe.services.KeyguardService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The keyguard service, and its start at boot. */
public class ServiceTest extends AppTestCase {

    @Test
    public void bootStartsTheKeyguardService() throws Exception {
        core().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
        assertEquals(KeyguardService.class.getName(), shadowOf(core()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceShowsTheKeyguardOnScreenOnAndOverLockedApps() throws Exception {
        saveStringPasswords("real", "fake");
        // create() followed by startCommand() runs the service's start path directly, and the
        // keyguard must already be showing afterwards.
        KeyguardService service = Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotNull(keyguard());
        unlock();

        core().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        assertNotNull(keyguard());
        unlock();

        // with "lock screen" off only a locked app in front shows it, and only while the screen is on
        new SettingsManager(core()).checkLockScreen(false);
        // Stores a locked row for the Notes package, then tells the service that the count of
        // locked items changed.
        inDb((db, done) -> db.insertLockedItemsList(List.of(new LockedItemsBean().setUid("com.example.notes")), done));
        service.lockedItemsCountChanged();
        // The two real 3.5-second sleeps let time pass before and after the foreground event while
        // the screen is off; the keyguard must still be absent.
        core().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        Thread.sleep(3500);
        UsageStatsManager usage = (UsageStatsManager) core().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent("com.example.notes", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Thread.sleep(3500);
        settle();
        assertNull(keyguard());

        // Screen-on alone does not show the keyguard at once, but it must appear within the wait
        // while Notes stays in front.
        core().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        assertNull(keyguard());
        waitFor(() -> keyguard() != null);
    }

    /**
     * Types "real", the password saved earlier in the test, and taps unlock; the keyguard must be
     * gone right after the click.
     */
    private void unlock() throws Exception {
        ((EditText) keyguard().findViewById(R.id.keyguard_password_et)).setText("real");
        keyguard().findViewById(R.id.keyguard_unlock_bt).performClick();
        assertNull(keyguard());
    }
}
