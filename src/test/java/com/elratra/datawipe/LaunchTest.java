/*
 * Launches MainActivity through the package's own launcher intent under Robolectric, collects the
 * text of every view in its window, prints it, and checks that the tab and option labels are
 * present and that the pager opens on the Passwords page.
 */
package com.elratra.datawipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.elratra.datawipe.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The README's start: launches the manifest's launcher activity (Core comes from the
 * manifest) and prints the texts of the first screen.
 */
public class LaunchTest extends AppTestCase {

    @Test
    public void launcherShowsTabsWithPasswordsFirst() throws Exception {
        // The intent is resolved from the package manager's launcher entry for this package, so
        // the activity starts the way a home-screen tap would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        settle();
        MainActivity activity = controller.get();
        List<String> texts = texts(activity.getWindow().getDecorView());
        for (String text : texts) System.out.println(text);

        assertTrue(texts.containsAll(List.of("Files", "Passwords", "Locked items", "String password", "Graphical password", "Settings")));
        ViewPager pager = activity.findViewById(R.id.activity_main_vp);
        // The current pager item is compared by its page title, so the check holds whatever index
        // the Passwords page has.
        assertEquals("Passwords", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }
}
