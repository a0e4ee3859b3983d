/*
 * Installs two user apps and one system app in the shadow package manager, launches MainActivity,
 * and drives the Locked items list. The first test checks the usage-access prompt, then locking
 * and unlocking an app by tapping its row, and that a locked app brought to the front makes the
 * running KeyguardService show its keyguard. The second test checks that the system-apps switch
 * stays off until the purchase flag is set. The helpers read rows either freshly bound from the
 * adapter or as the ListView laid them out.
 */
package com.elratra.datawipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;

import com.elratra.datawipe.activities.MainActivity;
import com.elratra.datawipe.controller.SettingsManager;
import com.elratra.datawipe.services.KeyguardService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Locking apps, and system apps (a paid function), on the Locked items tab. */
public class LockedItemsTest extends AppTestCase {

    private SettingsManager settings;
    private MainActivity main;
    private ListView list;

    @Before
    public void installAppsAndLaunch() throws Exception {
        settings = new SettingsManager(core());
        // Packages are installed before the activity is built, because the list is expected to
        // hold them without any refresh.
        install("com.example.notes", "Notes", 0);
        install("com.example.jotter", "notes", 0);
        // FLAG_SYSTEM keeps System clock out of the list until system apps are switched on.
        install("com.example.system", "System clock", ApplicationInfo.FLAG_SYSTEM);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        list = main.findViewById(R.id.fragment_locked_items_lv);
    }

    @Test
    public void tappingARowLocksTheAppForTheRunningKeyguardService() throws Exception {
        // The keyguard service is started before any app is locked, so that it is already running
        // when the foreground event arrives later.
        Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1);
        saveStringPasswords("real", "fake");
        // labels equal but for case are two apps
        assertTrue(names().contains("Notes") && names().contains("notes"));
        assertFalse(names().contains("System clock"));

        AppOpsManager appOps = (AppOpsManager) core().getSystemService(Context.APP_OPS_SERVICE);
        // With usage-stats access set to ignored, a tap must not lock the app; it opens the system
        // usage-access screen instead.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), core().getPackageName(), AppOpsManager.MODE_IGNORED);
        row("Notes").performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Once access is allowed, the same tap locks the app.
        appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), core().getPackageName(), AppOpsManager.MODE_ALLOWED);
        row("Notes").performClick();
        // The check box is polled with waitFor rather than read at once, because the row need not
        // change within the click itself.
        waitFor(() -> ((CheckBox) row("Notes").findViewById(R.id.locked_items_fragment_cb)).isChecked());
        // a row scrolled out and back is drawn again with the new lock
        assertTrue(boundChecked("Notes"));

        // the service now watches Notes: bringing it to the front shows the keyguard
        UsageStatsManager usage = (UsageStatsManager) core().getSystemService(Context.USAGE_STATS_SERVICE);
        // The shadow UsageStatsManager records a MOVE_TO_FOREGROUND event, stamped now, for the
        // locked package, and the keyguard must then appear within the wait.
        shadowOf(usage).addEvent("com.example.notes", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        waitFor(() -> keyguard() != null);

        // A second tap unlocks the app, and both the shown row and a freshly bound row must turn
        // unchecked.
        row("Notes").performClick();
        waitFor(() -> !((CheckBox) row("Notes").findViewById(R.id.locked_items_fragment_cb)).isChecked());
        assertFalse(boundChecked("Notes"));

        // A tap on the lock-screen check box must leave the saved lock-screen setting off.
        main.findViewById(R.id.fragment_locked_items_lock_screen_cb).performClick();
        assertFalse(settings.isLockScreenChecked());
    }

    @Test
    public void systemAppsStayOffUntilPurchased() throws Exception {
        Switch systemApps = main.findViewById(R.id.fragment_locked_items_system_apps_cb);
        // Without a purchase, a tap must leave the switch off and open a dialog.
        systemApps.performClick();
        settle();
        assertFalse(systemApps.isChecked());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Pressing the positive button buys nothing here: afterwards neither the purchase flag nor
        // the switch flag is set.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(systemApps.isChecked());
        assertFalse(settings.isSystemAppsPurchased() || settings.isSystemAppsChecked());

        // Setting the purchase flag directly skips the dialog, so the next tap must turn the
        // switch on and add System clock to the list.
        settings.setSystemAppsPurchased(true);
        systemApps.performClick();
        waitFor(() -> names().contains("System clock"));
        assertTrue(systemApps.isChecked() && settings.isSystemAppsChecked());
    }

    /**
     * Registers a package with a fixed, non-localized label and the given flags; the label is the
     * text the list rows are matched on, for example "Notes".
     */
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(core().getPackageManager()).installPackage(info);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Binding into a new view for every position counts rows that are off screen too;
            // get(0) takes the label as the row's first text.
            names.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return names;
    }

    /** The check box of the app's row as the adapter draws it anew. */
    private boolean boundChecked(String name) {
        // A null convertView makes the adapter draw the row from its current data, not from
        // whatever a recycled view still holds.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View view = list.getAdapter().getView(i, null, list);
            if (texts(view).get(0).equals(name)) return ((CheckBox) view.findViewById(R.id.locked_items_fragment_cb)).isChecked();
        }
        throw new AssertionError("no app " + name);
    }

    /** The shown row of the app, as the list laid it out. */
    private android.view.View row(String name) {
        // The list is measured and laid out in a 480 by 2000 box so that its child views exist and
        // reflect the current data before they are searched.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // contains() matches any text in the row; "Notes" and "notes" still stay apart because
            // String matching is case-sensitive.
            if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }
}
