package com.elratra.datawipe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elratra.datawipe.controller.Core;
import com.elratra.datawipe.controller.DataCallBack;
import com.elratra.datawipe.controller.DbManager;
import com.elratra.datawipe.controller.SettingsManager;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Shared waits and view look-ups: the app's managers answer on pool threads, then post to the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Core core() {
        return (Core) RuntimeEnvironment.getApplication();
    }

    /** Saves text passwords as the Passwords tab does, the type included. */
    protected void saveStringPasswords(String password, String fakePassword) {
        SettingsManager settings = new SettingsManager(core());
        settings.saveStringPassword(password);
        settings.saveFakeStringPassword(fakePassword);
        settings.savePasswordType(SettingsManager.STRING_PASSWORD_CHECKED);
    }

    /** Runs the app's own DbManager call, on a pool of its own, to its end. */
    protected void inDb(java.util.function.BiConsumer<DbManager, DataCallBack<Void>> call) throws Exception {
        boolean[] done = new boolean[1];
        call.accept(new DbManager(core(), new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>())),
                new DataCallBack<Void>() {
                    @Override
                    public void success(Void nothing) {
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
    }

    /** The keyguard's window, or null when it is not shown. */
    protected View keyguard() {
        ShadowWindowManagerImpl windows = Shadow.extract(core().getSystemService(android.content.Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.keyguard_pattern) != null) return view;
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Lets pool-thread work land, then runs what it posted. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws through the cells (0-8, row by row) of a pattern view. */
    protected static void drawPattern(View view, int... cells) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3;
            float y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
        }
    }

    /** The texts of every shown TextView under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The shown TextView with exactly this text. */
    protected static TextView viewWithText(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        if (found == null) fail("no view shows " + text);
        return found;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
