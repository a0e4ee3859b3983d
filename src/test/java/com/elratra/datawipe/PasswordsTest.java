/*
 * Drives the Passwords tab of MainActivity. The tests cover saving real and fake text passwords,
 * saving a real and then a fake pattern, reopening a setup screen and declining it, the
 * overlay-permission check, and making an option current when passwords are already saved; one
 * test calls AppManager.setNewGraphicalPassword directly. Each test checks both the views on
 * screen and the values that SettingsManager reads back. The helpers look up the last matching
 * view in the window, because setup screens and the selector can share it.
 */
package com.elratra.datawipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amnix.materiallockview.MaterialLockView;
import com.elratra.datawipe.activities.MainActivity;
import com.elratra.datawipe.controller.SettingsManager;
import com.elratra.datawipe.fragments.passwords.PasswordsFragment;
import com.elratra.datawipe.fragments.passwords.string.StringPasswordFragment;
import com.elratra.datawipe.services.KeyguardService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Text passwords, pattern passwords and switching the type on the Passwords tab. */
public class PasswordsTest extends AppTestCase {

    private SettingsManager settings;
    private MainActivity main;

    @Before
    public void setUp() {
        settings = new SettingsManager(core());
        // Overlay drawing is allowed by default for every test; the overlay test switches it off
        // again before it launches.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Tests call launch() themselves, so saved settings or the overlay flag can be set before the
     * activity starts.
     */
    private void launch() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @Test
    public void stringPasswordsAreCheckedSavedEncryptedAndStartTheKeyguard() throws Exception {
        launch();
        main.findViewById(R.id.fragment_passwords_selector_string_password_rl).performClick();
        settle();

        // Accepting with both fields empty is refused with the empty-password toast.
        accept();
        assertEquals(main.getString(R.string.pass_must_not_be_empty), ShadowToast.getTextOfLatestToast());
        // Equal real and fake passwords are refused, and no password type is saved, so
        // loadPasswordType stays "".
        type(R.id.fragment_string_password_password_et, "same");
        type(R.id.fragment_string_fake_password_password_et, "same");
        accept();
        assertEquals(main.getString(R.string.pass_must_not_be_same), ShadowToast.getTextOfLatestToast());
        assertEquals("", settings.loadPasswordType());

        // Once the two differ, both are saved. The raw "fake_string_password" entry in the
        // "settings" preferences is not the plain text "fake", while loadFakeStringPassword still
        // returns it.
        type(R.id.fragment_string_fake_password_password_et, "fake");
        accept();
        settle();
        assertEquals("same", settings.loadStringPassword());
        assertEquals("fake", settings.loadFakeStringPassword());
        assertNotEquals("fake", core().getSharedPreferences("settings", 0).getString("fake_string_password", ""));
        assertEquals(SettingsManager.STRING_PASSWORD_CHECKED, settings.loadPasswordType());
        // Saving makes text the current type and starts KeyguardService.
        assertEquals(KeyguardService.class.getName(), shadowOf(core()).getNextStartedService().getComponent().getClassName());
        // the selector is back, text highlighted
        assertNull(main.findViewById(R.id.fragment_string_password_password_et));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_passwords_selector_string_password_current_settings_tv).getVisibility());
    }

    @Test
    public void declineClosesASetupScreenReopenedAfterASave() throws Exception {
        launch();
        main.findViewById(R.id.fragment_passwords_selector_string_password_rl).performClick();
        settle();
        type(R.id.fragment_string_password_password_et, "real");
        type(R.id.fragment_string_fake_password_password_et, "fake");
        accept();
        settle();

        // A long click reopens the text setup screen even though passwords are already saved.
        main.findViewById(R.id.fragment_passwords_selector_string_password_rl).performLongClick();
        settle();
        assertNotNull(main.findViewById(R.id.fragment_string_password_password_et));
        // last() picks the top decline button in the window.
        last(main.getWindow().getDecorView(), R.id.decline_bt).performClick();
        settle();
        // Walks the activity's fragments, their child pages, and each PasswordsFragment's children
        // to check that no StringPasswordFragment is still added, not just that its view is gone.
        for (Fragment pager : main.getSupportFragmentManager().getFragments()) {
            for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                if (!(page instanceof PasswordsFragment)) continue;
                for (Fragment screen : page.getChildFragmentManager().getFragments()) {
                    assertFalse(screen instanceof StringPasswordFragment && screen.isAdded());
                }
            }
        }
        assertNull(main.findViewById(R.id.fragment_string_password_password_et));
    }

    @Test
    public void withoutOverlayPermissionTheSystemScreenOpens() throws Exception {
        // With overlay permission off, a long click on the pattern option shows the permission
        // toast and opens the system overlay screen instead of the pattern setup.
        ShadowSettings.setCanDrawOverlays(false);
        launch();
        main.findViewById(R.id.fragment_passwords_selector_graphical_password_rl).performLongClick();
        settle();
        assertEquals(main.getString(R.string.please_switch_on_manage_overlay_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(main.findViewById(R.id.fragment_set_graphical_password_pattern));
    }

    @Test
    public void patternPasswordsRealThenFakeWhichMustDiffer() throws Exception {
        launch();
        main.findViewById(R.id.fragment_passwords_selector_graphical_password_rl).performClick();
        settle();

        // Accepting with no pattern drawn is refused with the empty-password toast.
        accept();
        assertEquals(main.getString(R.string.pass_must_not_be_empty), ShadowToast.getTextOfLatestToast());
        // The cells passed to draw() are 0-based, but the saved string numbers them from 1, so
        // cells 0, 1, 2, 5 give "1236".
        draw(0, 1, 2, 5);
        accept();
        settle();
        assertEquals("1236", settings.loadGraphicalPassword());

        // After the real pattern, the top header must ask for the fake pattern in red.
        TextView header = last(main.getWindow().getDecorView(), R.id.fragment_set_graphical_password_header_tv);
        assertEquals(main.getString(R.string.fake_password), header.getText().toString());
        assertEquals(main.getResources().getColor(R.color.color_red), header.getCurrentTextColor());
        // Drawing the real pattern again as the fake one is refused, and no fake pattern is saved.
        draw(0, 1, 2, 5);
        accept();
        assertEquals(main.getString(R.string.pass_must_not_be_same), ShadowToast.getTextOfLatestToast());
        assertEquals("", settings.loadFakeGraphicalPassword());

        // Stealth mode is switched on before the fake pattern is drawn, and the save must still go
        // through.
        last(main.getWindow().getDecorView(), R.id.fragment_set_graphical_password_stealthmode_cb).performClick();
        // Cells 6, 4, 2 become "753" by the same 1-based numbering.
        draw(6, 4, 2);
        accept();
        settle();
        assertEquals("753", settings.loadFakeGraphicalPassword());
        // Saving the fake pattern makes pattern the current type, starts KeyguardService, and
        // closes the setup screen.
        assertEquals(SettingsManager.GRAPHICAL_PASSWORD_CHECKED, settings.loadPasswordType());
        assertEquals(KeyguardService.class.getName(), shadowOf(core()).getNextStartedService().getComponent().getClassName());
        assertNull(main.findViewById(R.id.fragment_set_graphical_password_pattern));
    }

    @Test
    public void aNewRealPatternMustDifferFromTheSavedFakeOne() throws Exception {
        settings.saveFakeGraphicalPassword("753");
        // A one-element array lets the anonymous callback leave a result for the test, with "none"
        // marking success; the assertion right after the call relies on the callback running
        // before setNewGraphicalPassword returns.
        String[] error = new String[1];
        core().getAppManager().setNewGraphicalPassword("753", new com.elratra.datawipe.controller.DataCallBack<Void>() {
            @Override
            public void success(Void v) {
                error[0] = "none";
            }

            @Override
            public void error(Exception e) {
                error[0] = e.getMessage();
            }
        });
        // The same-password check also works the other way: a real pattern equal to the saved fake
        // one fails through error() with the same message, and no real pattern is saved.
        assertEquals(core().getString(R.string.pass_must_not_be_same), error[0]);
        assertEquals("", settings.loadGraphicalPassword());
    }

    @Test
    public void tappingAnOptionWithSavedPasswordsMakesItCurrent() throws Exception {
        // With a fake pattern saved and text as the current type, a plain click on the pattern
        // option makes pattern current instead of opening its setup.
        settings.saveFakeGraphicalPassword("753");
        settings.savePasswordType(SettingsManager.STRING_PASSWORD_CHECKED);
        launch();
        main.findViewById(R.id.fragment_passwords_selector_graphical_password_rl).performClick();
        settle();
        assertEquals(SettingsManager.GRAPHICAL_PASSWORD_CHECKED, settings.loadPasswordType());
        assertNull(main.findViewById(R.id.fragment_set_graphical_password_pattern));
        // Only the current option shows its current-settings label; the other is INVISIBLE, not
        // GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_passwords_selector_graphical_password_current_settings_tv).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fragment_passwords_selector_string_password_current_settings_tv).getVisibility());
    }

    /**
     * Sets the text directly, without key events.
     */
    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /** The accept button of the top screen. */
    private void accept() {
        last(main.getWindow().getDecorView(), R.id.accept_bt).performClick();
    }

    /** Draws through the cells (0-8, row by row) on the top screen's pattern view. */
    private void draw(int... cells) {
        // Searches the whole window so that the pattern view of the top screen is used.
        MaterialLockView view = last(main.getWindow().getDecorView(), R.id.fragment_set_graphical_password_pattern);
        assertNotNull(view);
        drawPattern(view, cells);
    }

    /** The last view with the id in drawing order: the one on top. */
    @SuppressWarnings("unchecked")
    static <T extends View> T last(View view, int id) {
        // Depth-first search in which a later match replaces an earlier one: a view is checked
        // before its children, and later siblings override earlier ones, so of matches under
        // siblings A and B, B's wins; gives null when nothing matches.
        T found = view.getId() == id ? (T) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T child = last(((ViewGroup) view).getChildAt(i), id);
                if (child != null) found = child;
            }
        }
        return found;
    }
}
