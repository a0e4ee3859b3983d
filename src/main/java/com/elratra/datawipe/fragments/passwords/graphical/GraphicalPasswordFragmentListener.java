/*
 * Declares one callback that receives the selected real pattern string.
 */
package com.elratra.datawipe.fragments.passwords.graphical;

public interface GraphicalPasswordFragmentListener {
    void graphicalPasswordFragmentAcceptClicked(String selectedPassword);
}
