/*
 * Utility class that declares no members.
 */
package com.elratra.datawipe.utils;

public class DataWipeUtils {
}
