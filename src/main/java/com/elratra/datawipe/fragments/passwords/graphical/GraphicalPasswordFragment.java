/*
 * Collects the real graphical password as a drawn pattern. On accept, a non-empty pattern is saved
 * through appManager.setNewGraphicalPassword. Only after that succeeds is each
 * PasswordsFragmentManager listener asked to add a FakeGraphicalPasswordFragment, so the fake
 * pattern is requested after the real one is stored. Errors are shown as a toast with the
 * exception message.
 */
package com.elratra.datawipe.fragments.passwords.graphical;

import com.amnix.materiallockview.MaterialLockView;
import com.elratra.datawipe.R;
import com.elratra.datawipe.controller.DataCallBack;
import com.elratra.datawipe.controller.ListenersCallBack;
import com.elratra.datawipe.fragments.passwords.PasswordsFragmentManager;

import java.util.List;

public class GraphicalPasswordFragment extends GraphicalPasswordsFragmentAbs {


    @Override
    protected void setHeader() {
        // Unlike the fake-pattern screen, the text colour is left as the layout defines it.
        fragment_set_graphical_password_header_tv.setText(getCurrentActivity().getResources().getString(R.string.new_password));
    }

    @Override
    protected void onGraphPatternDetected() {
        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
        super.onGraphPatternDetected();
    }

    @Override
    protected void onAcceptButtonClicked() {
        if (selectedPassword == null || selectedPassword.isEmpty()) {
            showToast(getCurrentActivity().getResources().getString(R.string.pass_must_not_be_empty));
            return;
        }

        appManager.setNewGraphicalPassword(selectedPassword, new DataCallBack<Void>() {
            @Override
            public void success(Void aVoid) {
                getListeners(new ListenersCallBack<PasswordsFragmentManager>(PasswordsFragmentManager.class) {
                    @Override
                    public void success(List<PasswordsFragmentManager> listenersList) {
                        for (PasswordsFragmentManager passwordsFragmentManager : listenersList)
                            passwordsFragmentManager.addFragmentByClass(FakeGraphicalPasswordFragment.class);
                    }
                });
            }

            @Override
            public void error(Exception e) {
                showToast(e.getMessage());
            }
        });

    }
}
