/*
 * Before each test, makes the app the active device admin and saves "real" and "fake" text
 * passwords. The tests then check three wipe paths: the fake password overwrites and deletes the
 * stored files and wipes the device; wrong attempts wipe at the set count; and with no stored
 * files the wipe runs at once, but only while the app is admin. The shadow DevicePolicyManager
 * counts wipe calls, and the tests poll that count.
 */
package com.elratra.datawipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.elratra.datawipe.activities.MainActivity;
import com.elratra.datawipe.controller.SettingsManager;
import com.elratra.datawipe.model.FilesBean;
import com.elratra.datawipe.services.CustomDeviceAdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The wipe, from the fake password or the wrong-attempts count. */
public class WipeTest extends AppTestCase {

    private DevicePolicyManager dpm;
    private SettingsManager settings;

    @Before
    public void setUp() {
        dpm = (DevicePolicyManager) core().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(core(), CustomDeviceAdminReceiver.class));
        settings = new SettingsManager(core());
        saveStringPasswords("real", "fake");
    }

    @Test
    public void fakePasswordOverwritesAndDeletesTheFilesThenWipesTheDevice() throws Exception {
        File folder = new File(core().getFilesDir(), "secret");
        folder.mkdirs();
        File photo = new File(folder, "photo.jpg");
        // The photo starts as 100000 zero bytes, so any nonzero byte read later was written over
        // it.
        Files.write(photo.toPath(), new byte[100000]);
        // a second name for the same bytes shows what was written before the delete
        File link = new File(core().getCacheDir(), "link");
        Files.createLink(link.toPath(), photo.toPath());
        File note = new File(folder, "note.txt");
        Files.write(note.toPath(), new byte[10]);
        // Both files are registered in the database, so the Files list shows two rows.
        store(folder, "photo.jpg", "note.txt");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView filesList = main.findViewById(R.id.fragment_files_lv);
        waitFor(() -> filesList.getAdapter().getCount() == 2);

        // The screen switch brings up the keyguard that enter() types into.
        core().getKeyguardController().phoneScreenSwitched();
        enter("fake");
        waitFor(() -> shadowOf(dpm).getWipeCalledTimes() == 1);
        assertFalse(photo.exists() || note.exists());
        // random bytes over the whole file leave about one zero byte in 256
        byte[] overwritten = Files.readAllBytes(link.toPath());
        // Of 100000 random bytes, about 100000 / 256 ≈ 390 are expected to be zero, well under the
        // 1000 allowed; an untouched file would give 100000.
        int zeros = 0;
        for (int i = 0; i < 100000; i++) if (overwritten[i] == 0) zeros++;
        assertTrue("zero bytes left: " + zeros, zeros < 1000);
        waitFor(() -> filesList.getAdapter().getCount() == 0);
    }

    @Test
    public void wrongAttemptsWipeOnlyAtTheSetCountWhichUnlockResets() throws Exception {
        // With the count at 2, the first wrong entry leaves the keyguard up and no wipe; the
        // second triggers one.
        settings.setAttemptsForWipe(2);
        core().getKeyguardController().phoneScreenSwitched();
        enter("wrong");
        settle();
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());
        assertNotNull(keyguard().findViewById(R.id.keyguard_password_et));
        enter("wrong");
        waitFor(() -> shadowOf(dpm).getWipeCalledTimes() == 1);

        // Entering the real password unlocks and resets the count, so after relocking with the
        // count at 1, a single wrong entry wipes a second time.
        enter("real");
        core().getKeyguardController().phoneScreenSwitched();
        settings.setAttemptsForWipe(1);
        enter("wrong");
        waitFor(() -> shadowOf(dpm).getWipeCalledTimes() == 2);

        // 0 turns the wipe off
        settings.setAttemptsForWipe(0);
        // Two wrong entries with the count at 0 leave the wipe count at 2.
        enter("wrong");
        enter("wrong");
        settle();
        assertEquals(2, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void withNoStoredFilesTheDeviceWipeStartsAtOnceAndOnlyAsAdmin() throws Exception {
        // With no files stored, a fake-password entry wipes the device without any overwrite step
        // first.
        core().getAppManager().fakePasswordEntered();
        waitFor(() -> shadowOf(dpm).getWipeCalledTimes() == 1);

        // Once the admin is removed, a fake-password entry must not add a wipe call.
        dpm.removeActiveAdmin(new ComponentName(core(), CustomDeviceAdminReceiver.class));
        core().getAppManager().fakePasswordEntered();
        settle();
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    /**
     * Types into the keyguard's password field and taps its unlock button.
     */
    private void enter(String password) {
        ((EditText) keyguard().findViewById(R.id.keyguard_password_et)).setText(password);
        keyguard().findViewById(R.id.keyguard_unlock_bt).performClick();
    }

    /**
     * Builds one FilesBean per name in the given folder and inserts them all in one database call.
     */
    private void store(File folder, String... names) throws Exception {
        List<FilesBean> files = new ArrayList<>();
        for (String name : names) files.add(new FilesBean().setFolderPath(folder.getPath()).setFileName(name));
        inDb((db, done) -> db.insertFilesList(files, done));
    }
}
