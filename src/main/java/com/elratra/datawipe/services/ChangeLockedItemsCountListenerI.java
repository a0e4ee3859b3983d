/*
 * Callback fired when the set of locked items has changed.
 */
package com.elratra.datawipe.services;

public interface ChangeLockedItemsCountListenerI {

    public void lockedItemsCountChanged();
}
