package com.elratra.datawipe.controller;

/**
 * Storage for passwords, UI flags, the wipe-attempt count and purchase state. Each setter pairs
 * with a getter on the same key.
 */
public interface SettingsManagerI {

    //save graphical password
    void saveGraphicalPassword(String password);

    //save fake graphical password
    void saveFakeGraphicalPassword(String password);

    //load graphical password
    String loadGraphicalPassword();

    //load fake graphical password
    String loadFakeGraphicalPassword();

    //save string password to SharedPreferences
    void saveStringPassword(String password);
    //save fake string password to SharedPreferences
    void saveFakeStringPassword(String password);
    //load string password from SharedPreferences
    String loadStringPassword();
    //load fake string password from SharedPreferences
    String loadFakeStringPassword();

    //save password type to SharedPreferences
    void savePasswordType(String passwordType);
    //load password type from SharedPreferences
    String loadPasswordType ();

    //save to SharedPreferences,that custom password should be hidden
    void hidePassword(boolean hide);
    //load from SharedPreferences boolean variable that describes if custom password should be hided
    boolean isPasswordHided();

    //save to SharedPreferences if Lock Screen with status bar available
    void checkLockScreen(boolean check);
    //load from SharedPreferences boolean variable that describes if Lock screen with status bar available
    boolean isLockScreenChecked();

    //save to SharedPreferences if System Apps available
    void checkSystemApps(boolean check);
    //load from SharedPreferences boolean variable that describes if System Apps available
    boolean isSystemAppsChecked();

    //save to SharedPreferences, if Device Admin accepted
    void deviceAdminAccepted(boolean accepted);
    //load from SharedPreferences boolean variable that describes, if device admin is accepted
    boolean isDeviceAdminAccepted();

    //save to SharedPreferences, if Accessibility Service accepted
    void accessibilityAccepted(boolean accepted);
    //load from SharedPreferences boolean variable that describes, if accessibility service is accepted
    boolean isAccessibilityAccepted();

    //save to SharedPreferences choice to set wall paper as a background
    void setWallpaperBackground(boolean isSelect);
    //load from SharedPreferences selection for setting wallpaper background
    boolean isWallpaperBackground();

    //save to SharedPreferences if allow to show time
    void setShowTime(boolean isEnable);
    //load from SharedPreferences choice to allow to show time
    boolean isShowTime();

    //save to SharedPreferences choice to set blur background
    void setBlurBackground(boolean isSelect);
    //load from SharedPreferences selection for setting blur background
    boolean isBlurBackground();

    //save to SharedPreferences, that Default Settings Established
    void setDefaultSettingsEstablished(boolean isEnable);
    //load from SharedPreferences boolean variable that describes, if Default Settings Established
    boolean isDefaultSettingsEstablished();

    //load attempts for wipe from SharedPreferences
    int getAttemptsForWipe();
    //set attempts for wipe to SharedPreferences
    void setAttemptsForWipe(int attempts);

    //
    // ──────────────────────────────────────────────────────────────────── P U R C H A S E S ─────
    //

    //save to SharedPreferences if allow to use lock system apps
    void setSystemAppsPurchased(boolean isPurchased);

    //load from SharedPreferences choice to allow to lock system apps
    boolean isSystemAppsPurchased();



}
