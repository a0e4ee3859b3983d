package com.elratra.datawipe.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.elratra.datawipe.utils.AES256Cipher;
import com.elratra.datawipe.utils.Const;

import java.security.GeneralSecurityException;

/**
 * Stores app settings and passwords in the "settings" preferences file. Every save and load
 * catches its own exceptions and logs them, so callers never see a failure: a failed save is
 * dropped and a failed load returns a default.
 */
public class SettingsManager implements SettingsManagerI{

    //
    // ──────────────────────────────────────────────────────────────────────────────────────────
    //   :::::: A N Y T H I N G   R E L A T E D   T O   S H A R E D   P R E F E R E N C E S : :
    // ──────────────────────────────────────────────────────────────────────────────────────────
    //

    private static final String TAG = SettingsManager.class.getSimpleName();

    /**
     * Passwords are encrypted with this fixed key, so changing it makes every stored password
     * undecryptable, and loadPassword then returns "".
     */
    private static final String ENCRYPT_KEY = "<ENCRYPT_KEY>";

    // ::::: G R A P H I C A L   P A S S W O R D : : : : :
    private static final String GRAPHICAL_PASSWORD = "graphical_password";
    /**
     * Fake passwords live under their own keys beside the real ones, so each of the four password
     * slots is saved and cleared independently.
     */
    private static final String FAKE_GRAPHICAL_PASSWORD = "fake_graphical_password";
    // ::::: S T R I N G   P A S S W O R D : : : : :
    private static final String STRING_PASSWORD = "string_password";
    private static final String FAKE_STRING_PASSWORD = "fake_string_password";

    // ::::: S E T T I N G S : : : : : : : : : : : :
    private static final String FILENAME = "settings";
    /**
     * All keys below share one preferences file, so a new key must not reuse any of these names or
     * the purchase SKU name.
     */
    private static final String PASSWORD_TYPE = "password_type";
    private static final String HIDE_PASSWORD = "hide_password";
    private static final String LOCK_SCREEN_CHECKED = "lock_screen_checked";
    private static final String SYSTEM_APPS_CHECKED = "system_apps_checked";
    private static final String BIND_DEVICE_ADMIN_ACCEPTED = "bind_device_admin_accepted";
    /**
     * The constant name is misspelled but the stored key is spelled correctly; renaming the stored
     * string would lose the saved value.
     */
    private static final String ACESSIBILITY_SERVICE_ACCEPTED = "accessibility_service_accepted";
    private static final String WALLPAPER_BACKGROUND = "wallpaper_background";
    private static final String SHOW_TIME = "show_time";
    private static final String BLUR_BACKGROUND = "blur_background";
    private static final String DEFAULT_SETTINGS_ESTABLISHED = "default_settings_established";
    /**
     * Public so other classes can use the same key names as this class.
     */
    public static final String ATTEMPT_FOR_WIPE = "attempts_for_wipe";

    public static final String GRAPHICAL_PASSWORD_CHECKED = "graphical_password_checked";
    public static final String STRING_PASSWORD_CHECKED = "string_password_checked";


    private Context context;

    public SettingsManager(Context context){
        this.context = context;
    }
    
    //
    // ──────────────────────────────────────── G R A P H I C A L   P A S S W O R D ─────
    //

    //save original graphical password to SharedPreferences
    @Override
    public void saveGraphicalPassword(String graphicalPassword){
        savePassword(graphicalPassword, GRAPHICAL_PASSWORD);
    }
    //save fake graphical password to SharedPreferences
    @Override
    public void saveFakeGraphicalPassword(String fakeGraphicalPassword){
        savePassword(fakeGraphicalPassword, FAKE_GRAPHICAL_PASSWORD);
    }


    //load original graphical password from SharedPreferences
    @Override
    public String loadGraphicalPassword(){
        return loadPassword(GRAPHICAL_PASSWORD);
    }
    //load fake graphical password from SharedPreferences
    @Override
    public String loadFakeGraphicalPassword(){
        return loadPassword(FAKE_GRAPHICAL_PASSWORD);
    }


    //
    // ────────────────────────────────────────────── S T R I N G   P A S S W O R D ─────
    //

    //save original string password to SharedPreferences
    @Override
    public void saveStringPassword(String stringPassword){
        savePassword(stringPassword, STRING_PASSWORD);
    }

    //save fake string password to SharedPreferences
    @Override
    public void saveFakeStringPassword(String fakeStringPassword){
        savePassword(fakeStringPassword, FAKE_STRING_PASSWORD);
    }


    //load original string password from SharedPreferences
    @Override
    public String loadStringPassword(){
        return loadPassword(STRING_PASSWORD);
    }
    //load fake string password from SharedPreferences
    @Override
    public String loadFakeStringPassword(){
        return loadPassword(FAKE_STRING_PASSWORD);
    }


    //
    // ─────────────────────────────────────────────────────────────── S E T T I N G S ─────
    //

    //save password type to SharedPreferences
    @Override
    public void savePasswordType(String passwordType){
        saveString(FILENAME, PASSWORD_TYPE, passwordType);
    }

    //load password type from SharedPreferences
    @Override
    public String loadPasswordType (){
        return loadString(FILENAME, PASSWORD_TYPE);
    }


    //save to SharedPreferences, that custom password should be hidden
    @Override
    public void hidePassword(boolean isHide){
        saveBoolean(FILENAME, HIDE_PASSWORD, isHide);
    }

    //load from SharedPreferences boolean variable that describes if custom password should be hided
    @Override
    public boolean isPasswordHided(){
        return loadBoolean(FILENAME, HIDE_PASSWORD, false);
    }


    //save to SharedPreferences if Lock screen with status bar available
    @Override
    public void checkLockScreen(boolean isCheck){
        saveBoolean(FILENAME, LOCK_SCREEN_CHECKED, isCheck);
    }

    //load from SharedPreferences boolean variable that describes if Lock screen with status bar available
    @Override
    public boolean isLockScreenChecked(){
        // This is the only flag that defaults to true, so the lock screen counts as enabled until
        // the user turns it off.
        return loadBoolean(FILENAME, LOCK_SCREEN_CHECKED, true);
    }


    //save to SharedPreferences if System Apps available
    @Override
    public void checkSystemApps(boolean isCheck){
        saveBoolean(FILENAME, SYSTEM_APPS_CHECKED, isCheck);
    }

    //load from SharedPreferences boolean variable that describes if System Apps available
    @Override
    public boolean isSystemAppsChecked(){
        return loadBoolean(FILENAME, SYSTEM_APPS_CHECKED, false);
    }


    //save to SharedPreferences, that Device Admin Accepted
    @Override
    public void deviceAdminAccepted(boolean isEnable){
        saveBoolean(FILENAME, BIND_DEVICE_ADMIN_ACCEPTED, isEnable);
    }

    //load from SharedPreferences boolean variable that describes, if device admin is accepted
    @Override
    public boolean isDeviceAdminAccepted(){
        return loadBoolean(FILENAME, BIND_DEVICE_ADMIN_ACCEPTED, false);
    }

    //save to SharedPreferences, that Accessibility Service Accepted
    @Override
    public void accessibilityAccepted(boolean isEnable){
        saveBoolean(FILENAME, ACESSIBILITY_SERVICE_ACCEPTED, isEnable);
    }

    //load from SharedPreferences boolean variable that describes, if accessibility service is accepted
    @Override
    public boolean isAccessibilityAccepted(){
        return loadBoolean(FILENAME, ACESSIBILITY_SERVICE_ACCEPTED, false);
    }

    //save to SharedPreferences choice to set wall paper as a background
    @Override
    public void setWallpaperBackground(boolean isSelect){
        saveBoolean(FILENAME, WALLPAPER_BACKGROUND, isSelect);
    }

    //load from SharedPreferences selection for setting wallpaper background
    @Override
    public boolean isWallpaperBackground(){
        return loadBoolean(FILENAME, WALLPAPER_BACKGROUND, false);
    }

    //save to SharedPreferences if allow to show time
    @Override
    public void setShowTime(boolean isEnable){
        saveBoolean(FILENAME, SHOW_TIME, isEnable);
    }

    //load from SharedPreferences choice to allow to show time
    @Override
    public boolean isShowTime(){
        return loadBoolean(FILENAME, SHOW_TIME, false);
    }

    //save to SharedPreferences choice to set blur background
    @Override
    public void setBlurBackground(boolean isSelect){
        saveBoolean(FILENAME, BLUR_BACKGROUND, isSelect);
    }

    //load from SharedPreferences selection for setting blur background
    @Override
    public boolean isBlurBackground(){
        return loadBoolean(FILENAME, BLUR_BACKGROUND, false);
    }

    //save to SharedPreferences, that Default Settings Established
    @Override
    public void setDefaultSettingsEstablished(boolean isEnable){
        saveBoolean(FILENAME, DEFAULT_SETTINGS_ESTABLISHED, isEnable);
    }

    //load from SharedPreferences boolean variable that describes, if Default Settings Established
    @Override
    public boolean isDefaultSettingsEstablished(){
        return loadBoolean(FILENAME, DEFAULT_SETTINGS_ESTABLISHED, false);
    }


    //get attempts for wipe from SharedPreferences
    @Override
    public int getAttemptsForWipe(){
        // Returns 0 both when no value was ever saved and when reading fails, so callers cannot
        // tell the two apart.
        return loadInt(FILENAME, ATTEMPT_FOR_WIPE);
    }



    //set attempts for wipe to SharedPreferences
    @Override
    public void setAttemptsForWipe(int attempts){
        saveInt(FILENAME, ATTEMPT_FOR_WIPE, attempts);
    }

    //
    // ───────────────────────────────────────────────────── P U R C H A S E S ─────
    //

    @Override
    public void setSystemAppsPurchased(boolean isPurchased){
        // The SKU string from Const is used directly as the preference key, so changing that SKU
        // also resets the stored purchase state.
        saveBoolean(FILENAME, Const.SKU_SYSTEM_APPS_LOCK, isPurchased);
    }

    @Override
    public boolean isSystemAppsPurchased(){
        return loadBoolean(FILENAME, Const.SKU_SYSTEM_APPS_LOCK, false);
    }

    //load and save password functions

    //save to SharedPreferences password
    private void savePassword (String password, String key){
        try {
            // The plaintext is never stored. If encryption throws, nothing is written and the old
            // value stays in place.
            saveString(FILENAME, key, AES256Cipher.encrypt(ENCRYPT_KEY, password));
        } catch (Exception e){
            Core.writeLogError(TAG, e);
        }
    }

    // load password from SharedPreferences
    private String loadPassword(String key){
        String encryptedPassword = loadString(FILENAME, key);
        String decryptedPassword = "";

        // An unset or unreadable key returns "" without trying to decrypt it, so callers treat ""
        // as "no password".
        if (encryptedPassword.isEmpty()) return encryptedPassword;

        try {
            // A decryption failure is logged and gives "", the same result as an unset password.
            decryptedPassword = AES256Cipher.decrypt(ENCRYPT_KEY, encryptedPassword);
        } catch (GeneralSecurityException e) {
            Core.writeLogError(TAG, e);
        }

        return decryptedPassword;
    }

    //load string from SharedPreferences
    private String loadString (String filename, String key){
        try {
            SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            return pref.getString(key, "");
        } catch (Exception e){
            Core.writeLogError(TAG, e);
            return "";
        }
    }

    //save string to SharedPreferences
    private void saveString (String filename, String key, String string){
        SharedPreferences.Editor editor;
        try {
            editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
            editor.putString(key, string);
            // apply() writes to disk in the background, but a read right after it in the same
            // process already sees the new value.
            editor.apply();
        } catch (Exception e){
            Core.writeLogError(TAG, e);
        }
    }

    //load int from SharedPreferences
    private int loadInt(String filename, String key){
        try {
            SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            return pref.getInt(key, 0);
        } catch (Exception e){
            Core.writeLogError(TAG, e);
            return 0;
        }
    }

    //save int to SharedPreferences
    private void saveInt(String filename, String key, int integer){
        SharedPreferences.Editor editor;
        try {
            editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
            editor.putInt(key, integer);
            editor.apply();
        } catch (Exception e){
            Core.writeLogError(TAG, e);
        }
    }

    //load boolean from SharedPreferences
    private boolean loadBoolean(String filename, String key, boolean defaultValue){
        try {
            SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            return pref.getBoolean(key, defaultValue);
        } catch (Exception e){
            Core.writeLogError(TAG, e);
        }
        // Reached only after an exception, so a failed read returns false even when the caller's
        // default is true.
        return false;
    }

    //save boolean to SharedPreferences
    private void saveBoolean(String filename, String key, boolean bool){
        SharedPreferences.Editor editor;
        try {
            editor = context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, bool);
            editor.apply();
        } catch (Exception e){
            Core.writeLogError(TAG, e);
        }
    }

}
