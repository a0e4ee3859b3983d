/*
 * Declares one callback that receives the selected fake pattern string.
 */
package com.elratra.datawipe.fragments.passwords.graphical;

public interface FakeGraphicalPasswordFragmentListener {
    void fakeGraphicalPasswordFragmentAcceptClicked(String selectedPassword);
}
