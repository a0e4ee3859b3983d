/*
 * Callback telling an implementer that device admin rights were granted.
 */
package com.elratra.datawipe.fragments;

public interface DeviceAdminResultListener {
    void receivedAdminRights();
}
