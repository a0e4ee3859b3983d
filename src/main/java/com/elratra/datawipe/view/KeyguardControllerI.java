package com.elratra.datawipe.view;

/**
 * Shows the keyguard; called by KeyguardService on screen-on and when a locked app comes to the
 * front.
 */
public interface KeyguardControllerI {
    void phoneScreenSwitched();
}
