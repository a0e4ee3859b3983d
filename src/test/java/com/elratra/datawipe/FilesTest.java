/*
 * Drives the file chooser end to end: the Files tab of MainActivity starts
 * UniversalFullscreenActivity, whose list is browsed and ticked. The test then checks the names
 * the app stored in its SQLite database and the Files tab's own list. Before each test a small
 * tree is created in the public Downloads directory. List updates and database writes finish off
 * the main thread, so checks go through waitFor or settle.
 */
package com.elratra.datawipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elratra.datawipe.activities.MainActivity;
import com.elratra.datawipe.activities.UniversalFullscreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Choosing files to erase, and the Files list. */
public class FilesTest extends AppTestCase {

    private File downloads;
    private MainActivity main;
    private UniversalFullscreenActivity chooser;
    private ListView chooserList;

    @Before
    public void openChooserFromFilesTab() throws Exception {
        // The chooser reads external storage, so the permission is granted first.
        shadowOf(core()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        new File(downloads, "sub").mkdirs();
        new File(downloads, "sub/inner.txt").createNewFile();
        new File(downloads, "b.txt").createNewFile();
        new File(downloads, "A.txt").createNewFile();

        // setup runs the activity through resume; settle then lets queued work land before the
        // Files tab's button is looked up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.fragment_files_add_file_bt).performClick();
        // Robolectric records started activities but doesn't launch them, so the chooser is built
        // from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        chooser = Robolectric.buildActivity(UniversalFullscreenActivity.class, intent).setup().get();
        settle();
        chooserList = chooser.findViewById(R.id.fragment_file_chooser_lv);
    }

    @Test
    public void chooserListsNavigatesAndStoresTickedFiles() throws Exception {
        // The parent entry comes first, then the directory, then the files.
        assertEquals(List.of("..", "sub", "A.txt", "b.txt"), names(chooserList));

        // Clicking a directory's name opens it, and ".." goes back up; the list reloads
        // asynchronously.
        clickName(chooserList, "sub");
        waitFor(() -> names(chooserList).equals(List.of("..", "inner.txt")));
        clickName(chooserList, "..");
        waitFor(() -> names(chooserList).contains("sub"));

        // the box and the name both tick a file
        row(chooserList, "b.txt").findViewById(R.id.file_chooser_item_cb).performClick();
        clickName(chooserList, "A.txt");
        // The database query sorts by name, so the order of the two clicks doesn't matter.
        waitFor(() -> storedFiles().equals(List.of("A.txt", "b.txt")));
        // A second click on a ticked name unticks it and removes it from the database.
        clickName(chooserList, "A.txt");
        waitFor(() -> storedFiles().equals(List.of("b.txt")));

        chooser.findViewById(R.id.fragment_file_chooser_back_iv).performClick();
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void levelUpBoxTicksAndUnticksEveryListedFile() throws Exception {
        // The box on the ".." row acts on every file of the current directory; "sub" is a
        // directory and is not stored.
        row(chooserList, "..").findViewById(R.id.file_chooser_item_cb).performClick();
        waitFor(() -> storedFiles().equals(List.of("A.txt", "b.txt")));
        settle();
        // Rows are built anew from the adapter, so the box shows the stored state once settle has
        // run.
        assertTrue(((android.widget.CheckBox) row(chooserList, "b.txt").findViewById(R.id.file_chooser_item_cb)).isChecked());

        row(chooserList, "..").findViewById(R.id.file_chooser_item_cb).performClick();
        waitFor(() -> storedFiles().isEmpty());
    }

    @Test
    public void filesListFollowsTheChooserAndRemovesRows() throws Exception {
        // The Files tab stays alive behind the chooser, and its list follows ticks made there.
        ListView filesList = main.findViewById(R.id.fragment_files_lv);
        clickName(chooserList, "b.txt");
        clickName(chooserList, "A.txt");
        waitFor(() -> names(filesList).equals(List.of("A.txt", "b.txt")));

        // The row's icon removes the file from both the list and the database.
        row(filesList, "A.txt").findViewById(R.id.files_fragment_item_ic).performClick();
        waitFor(() -> names(filesList).equals(List.of("b.txt")));
        assertEquals(List.of("b.txt"), storedFiles());
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, without a recycled view, and its first shown non-empty text
            // is taken as its name.
            names.add(texts(adapter.getView(i, null, list)).get(0));
        }
        return names;
    }

    private static android.view.View row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            if (texts(row).contains(name)) return row;
        }
        // Fails the test when no row shows the name.
        throw new AssertionError("no row " + name);
    }

    private static void clickName(ListView list, String name) {
        row(list, name).findViewById(R.id.file_chooser_item_ll).performClick();
    }

    /** The stored file names, read straight from the app's database. */
    private List<String> storedFiles() {
        List<String> names = new ArrayList<>();
        // Opened read-only and closed even when the query throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(core().getDatabasePath("Filesdb").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Sorted so that comparisons don't depend on the order of insertion.
        try (Cursor c = db.rawQuery("select _file_name from _files_table order by _file_name", null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        } finally {
            db.close();
        }
        return names;
    }
}
