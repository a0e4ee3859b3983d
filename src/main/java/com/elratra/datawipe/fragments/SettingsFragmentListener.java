/*
 * Declares a single no-argument callback, launchSettingsFragment, that returns nothing.
 */
package com.elratra.datawipe.fragments;

public interface SettingsFragmentListener {
    void launchSettingsFragment();
}
