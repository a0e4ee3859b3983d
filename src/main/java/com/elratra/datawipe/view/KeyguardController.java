/*
 * Builds and shows a full-screen lock window over other apps and checks what is entered on it.
 * phoneScreenSwitched inflates the layout, applies the wallpaper and clock settings, and wires
 * either the pattern view or the text field and button, depending on the saved password type. Both
 * routes end in passwordEntered. A match with the real password removes the window; the fake one
 * removes it and then notifies the AppManagerI; anything else is reported with a running count of
 * misses. settingsManager and appManager must be set before the first call.
 */
package com.elratra.datawipe.view;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.amnix.materiallockview.MaterialLockView;
import com.elratra.datawipe.R;
import com.elratra.datawipe.controller.AppManagerI;
import com.elratra.datawipe.controller.SettingsManager;
import com.elratra.datawipe.controller.SettingsManagerI;
import com.elratra.datawipe.utils.BlurBuilder;

import java.util.List;

/**
 * Covers the screen with a window of its own over other apps, holding the entry for the current
 * password type. The real password removes it; the fake one removes it and starts the wipe; any
 * other entry is counted as a wrong try until the next unlock.
 */
public class KeyguardController implements KeyguardControllerI {

    private final Context context;
    private final WindowManager windowManager;
    /**
     * Set after construction; it must be in place before phoneScreenSwitched runs or any entry is
     * checked.
     */
    private SettingsManagerI settingsManager;
    private AppManagerI appManager;

    /** The keyguard's view while it is shown, null otherwise. */
    private View keyguardView;
    /**
     * Misses since the window was last unlocked; unlock resets it to 0.
     */
    private int wrongAttempts;

    public KeyguardController(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setSettingsManager(SettingsManagerI settingsManager) {
        this.settingsManager = settingsManager;
    }

    public void setAppManager(AppManagerI appManager) {
        this.appManager = appManager;
    }

    /** Shows the keyguard, unless no password type is saved yet or it is already up. */
    @Override
    public void phoneScreenSwitched() {
        String passwordType = settingsManager.loadPasswordType();
        // The keyguardView check keeps a second call, made while the window is up, from adding
        // another window.
        if (passwordType.isEmpty() || keyguardView != null) {
            return;
        }
        keyguardView = LayoutInflater.from(context).inflate(R.layout.keyguard, null);
        if (settingsManager.isWallpaperBackground()) {
            setWallpaperBackground((ImageView) keyguardView.findViewById(R.id.keyguard_background_iv));
        }
        keyguardView.findViewById(R.id.keyguard_time_tc).setVisibility(settingsManager.isShowTime() ? View.VISIBLE : View.GONE);

        final EditText passwordEt = (EditText) keyguardView.findViewById(R.id.keyguard_password_et);
        View unlockBt = keyguardView.findViewById(R.id.keyguard_unlock_bt);
        final MaterialLockView patternView = (MaterialLockView) keyguardView.findViewById(R.id.keyguard_pattern);
        // Any other non-empty saved type gets the text field and unlock button instead of the
        // pattern.
        if (passwordType.equals(SettingsManager.GRAPHICAL_PASSWORD_CHECKED)) {
            passwordEt.setVisibility(View.GONE);
            unlockBt.setVisibility(View.GONE);
            patternView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
                @Override
                public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                    // The drawn pattern arrives as a string compared exactly with the saved ones;
                    // a miss leaves the window up and marks the drawing wrong.
                    if (!passwordEntered(SimplePattern, settingsManager.loadGraphicalPassword(), settingsManager.loadFakeGraphicalPassword())) {
                        patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    }
                    super.onPatternDetected(pattern, SimplePattern);
                }
            });
        } else {
            patternView.setVisibility(View.GONE);
            unlockBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!passwordEntered(passwordEt.getText().toString(), settingsManager.loadStringPassword(), settingsManager.loadFakeStringPassword())) {
                        // A wrong entry clears the field so the next try starts empty.
                        passwordEt.setText("");
                        passwordEt.setError(context.getString(R.string.wrong_password));
                    }
                }
            });
        }

        // From API 26 apps may no longer add TYPE_PHONE windows, so the overlay type takes its
        // place there.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_SHOW_WHEN_LOCKED lets the window appear above the system lock screen; without
        // FLAG_NOT_FOCUSABLE it takes key input, so the text field can be typed into.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(keyguardView, params);
    }

    /** Returns false for an entry that is neither the real nor the fake password. */
    private boolean passwordEntered(String entered, String password, String fakePassword) {
        // The real password is checked first, so if it equals the fake one the entry only unlocks.
        if (entered.equals(password)) {
            unlock();
        } else if (entered.equals(fakePassword)) {
            // The window is removed before the fake-password handling starts.
            unlock();
            appManager.fakePasswordEntered();
        } else {
            // Pre-increment: the first miss after an unlock reports 1, the second 2.
            appManager.wrongPasswordEntered(++wrongAttempts);
            return false;
        }
        return true;
    }

    private void unlock() {
        windowManager.removeView(keyguardView);
        // Clearing the reference lets the next phoneScreenSwitched show the window again.
        keyguardView = null;
        wrongAttempts = 0;
    }

    /** The wallpaper, blurred by BlurBuilder when blur is on. */
    private void setWallpaperBackground(ImageView backgroundIv) {
        Drawable wallpaper = WallpaperManager.getInstance(context).getDrawable();
        if (!settingsManager.isBlurBackground()) {
            backgroundIv.setImageDrawable(wallpaper);
            return;
        }
        // The drawable is drawn into a bitmap of its own intrinsic size, e.g. 200 by 300 for a 200
        // by 300 bitmap wallpaper, and that bitmap is what BlurBuilder receives.
        Bitmap bitmap = Bitmap.createBitmap(wallpaper.getIntrinsicWidth(), wallpaper.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        wallpaper.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        wallpaper.draw(new Canvas(bitmap));
        backgroundIv.setImageBitmap(BlurBuilder.blur(context, bitmap));
    }
}
