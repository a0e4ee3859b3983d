/*
 * Lets child screens ask the password host to open a fragment by its class or to reset its stack.
 */
package com.elratra.datawipe.fragments.passwords;

public interface PasswordsFragmentManager {
    void addFragmentByClass(Class someClass);

    void refreshStack();
}
