/*
 * Callback run after the stored file list changes, so listeners reload their data.
 */
package com.elratra.datawipe.fragments.filechooser;

public interface DbManipulationListener {
    void refreshDb();
}
