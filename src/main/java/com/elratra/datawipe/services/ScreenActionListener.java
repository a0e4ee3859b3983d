/*
 * Callback taking a flag that tells whether the screen turned on.
 */
package com.elratra.datawipe.services;

public interface ScreenActionListener {

    public void screenTurnedOn(boolean turnedOn);
}
