/*
 * Launches MainActivity and checks two flows. The first is the Files tab's wipe-all-data check
 * box: it requests device-admin rights with request code 11112, turns on once the admin is active
 * and the result arrives, and a second tap removes the admin. The second is the settings screen,
 * opened from the passwords selector: each check box and the wrong-attempts spinner save at once,
 * and the header's left icon closes the screen.
 */
package com.elratra.datawipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.elratra.datawipe.activities.MainActivity;
import com.elratra.datawipe.controller.SettingsManager;
import com.elratra.datawipe.services.CustomDeviceAdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The wipe-all-data switch on the Files tab, and the settings screen. */
public class MainScreenTest extends AppTestCase {

    private MainActivity main;
    private SettingsManager settings;

    @Before
    public void launch() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings = new SettingsManager(core());
        settle();
    }

    @Test
    public void wipeSwitchAsksForDeviceAdminAndTurnsOnWhenGranted() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) core().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(core(), CustomDeviceAdminReceiver.class);
        CheckBox box = main.findViewById(R.id.fragment_files_wipe_all_data_cb);

        // The first tap does not check the box; it starts the add-device-admin request and leaves
        // the box unchecked until a result comes back.
        box.performClick();
        assertFalse(box.isChecked());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        assertEquals(11112, request.requestCode);

        // Both an active admin in the shadow policy manager and a RESULT_OK result are supplied
        // before the box is expected to be checked.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        settle();
        assertTrue(box.isChecked());

        // Unchecking the box must deactivate the admin again.
        box.performClick();
        assertFalse(dpm.isAdminActive(admin));
    }

    @Test
    public void settingsAreSavedAtOnceAndTheHeaderClosesThem() throws Exception {
        main.findViewById(R.id.fragment_passwords_selector_settings_tv).performClick();
        settle();
        // Each check box writes its setting on the click itself; no save button is pressed before
        // the values are read back.
        main.findViewById(R.id.fragment_settings_wallpaper_cb).performClick();
        main.findViewById(R.id.fragment_settings_show_time_cb).performClick();
        main.findViewById(R.id.fragment_settings_blur_cb).performClick();
        assertTrue(settings.isWallpaperBackground() && settings.isShowTime() && settings.isBlurBackground());

        Spinner attempts = main.findViewById(R.id.fragment_settings_wrong_attempts_sp);
        // The spinner holds six entries; position 0 is "Don't wipe" and position 3 wipes after 3
        // attempts, so for the positions checked here the position equals the attempt count.
        assertEquals(6, attempts.getCount());
        assertEquals("Don't wipe", ((TextView) attempts.getAdapter().getView(0, null, attempts)).getText().toString());
        assertEquals("Wipe after 3 wrong attempts", ((TextView) attempts.getAdapter().getView(3, null, attempts)).getText().toString());
        // Selecting position 3 must save 3 as the attempt count.
        attempts.setSelection(3);
        settle();
        assertEquals(3, settings.getAttemptsForWipe());

        // After the header icon closes the screen, the spinner is gone from the view tree, so
        // findViewById gives null.
        main.findViewById(R.id.header_left_iv).performClick();
        settle();
        assertNull(main.findViewById(R.id.fragment_settings_wrong_attempts_sp));
    }
}
