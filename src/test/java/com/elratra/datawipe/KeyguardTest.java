/*
 * Checks the keyguard as Core builds it. A pattern keyguard over a blurred wallpaper with the
 * clock stays up on a wrong pattern and unlocks on the real one; after the fake one, the device is
 * wiped once. Before any password type is saved, no keyguard appears at all.
 */
package com.elratra.datawipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.elratra.datawipe.controller.SettingsManager;
import com.elratra.datawipe.services.CustomDeviceAdminReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The keyguard, shown through KeyguardController as Core builds it. */
@Config(shadows = KeyguardTest.Wallpaper.class)
public class KeyguardTest extends AppTestCase {

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and can't load on
     * SDK 35; this one stands in for it with a blue wallpaper.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        @Implementation
        protected Drawable getDrawable() {
            // Gives the wallpaper a fixed 200 by 300 size, so the blur path in KeyguardController
            // has a real bitmap size to draw into.
            Bitmap wallpaper = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
            wallpaper.eraseColor(Color.BLUE);
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
        }
    }

    @Test
    public void patternKeyguardOnBlurredWallpaperWithTime() throws Exception {
        SettingsManager settings = new SettingsManager(core());
        settings.saveGraphicalPassword("123");
        settings.saveFakeGraphicalPassword("789");
        settings.savePasswordType(SettingsManager.GRAPHICAL_PASSWORD_CHECKED);
        settings.setWallpaperBackground(true);
        settings.setBlurBackground(true);
        settings.setShowTime(true);
        settings.setAttemptsForWipe(0);
        DevicePolicyManager dpm = (DevicePolicyManager) core().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Makes the app an active device admin, so the wipe request reaches the shadow and is
        // counted.
        shadowOf(dpm).setActiveAdmin(new ComponentName(core(), CustomDeviceAdminReceiver.class));

        core().getKeyguardController().phoneScreenSwitched();
        View keyguard = keyguard();
        // The wallpaper and blur settings put an image in the background, and the pattern type
        // hides the text field.
        assertNotNull(((ImageView) keyguard.findViewById(R.id.keyguard_background_iv)).getDrawable());
        assertEquals(View.VISIBLE, keyguard.findViewById(R.id.keyguard_time_tc).getVisibility());
        assertEquals(View.GONE, keyguard.findViewById(R.id.keyguard_password_et).getVisibility());

        // The diagonal (cells 0, 4, 8) matches neither saved pattern, so the keyguard stays.
        draw(keyguard, 0, 4, 8);
        assertNotNull(keyguard());
        // The top row matches the saved "123", which removes the window; no wipe has been
        // requested by then.
        draw(keyguard, 0, 1, 2);
        assertNull(keyguard());
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());

        // The second call returns early because the window is already up.
        core().getKeyguardController().phoneScreenSwitched();
        core().getKeyguardController().phoneScreenSwitched();
        // The bottom row matches the fake "789": the window goes at once, while the wipe arrives
        // later, hence waitFor.
        draw(keyguard(), 6, 7, 8);
        assertNull(keyguard());
        waitFor(() -> shadowOf(dpm).getWipeCalledTimes() == 1);
    }

    @Test
    public void noKeyguardBeforeAPasswordTypeIsSaved() {
        // Nothing is saved in this test, so the password type is empty and no window is added.
        core().getKeyguardController().phoneScreenSwitched();
        assertNull(keyguard());
    }

    /** Draws through the cells (0-8, row by row) of the keyguard's pattern view. */
    private static void draw(View keyguard, int... cells) {
        // Gives the view an explicit 480 by 800 layout, so the pattern view has a size for
        // drawPattern to compute cell centres from.
        keyguard.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        keyguard.layout(0, 0, 480, 800);
        drawPattern(keyguard.findViewById(R.id.keyguard_pattern), cells);
    }
}
