/*
 * Empty DeviceAdminReceiver subclass that keeps all default device-admin callback behaviour.
 */
package com.elratra.datawipe.services;

import android.app.admin.DeviceAdminReceiver;

public class CustomDeviceAdminReceiver extends DeviceAdminReceiver {
}
