/*
 * Lets the user draw a pattern to be stored as the fake graphical password, under a red header
 * that reads as the fake-password title. It relies on the base class to fill selectedPassword from
 * the lock view. On accept, a non-empty pattern goes to appManager. On success each
 * PasswordsFragmentManager listener refreshes its stack, and on failure the exception message is
 * shown as a toast.
 */
package com.elratra.datawipe.fragments.passwords.graphical;

import com.amnix.materiallockview.MaterialLockView;
import com.elratra.datawipe.R;
import com.elratra.datawipe.controller.DataCallBack;
import com.elratra.datawipe.controller.ListenersCallBack;
import com.elratra.datawipe.fragments.passwords.PasswordsFragmentManager;

import java.util.List;

public class FakeGraphicalPasswordFragment extends GraphicalPasswordsFragmentAbs {


    @Override
    protected void setHeader() {
        fragment_set_graphical_password_header_tv.setText(getCurrentActivity().getResources().getString(R.string.fake_password));
        fragment_set_graphical_password_header_tv.setTextColor(getCurrentActivity().getResources().getColor(R.color.color_red));
    }

    @Override
    protected void onGraphPatternDetected() {
        // Shows the drawn pattern in the correct state before the base hook runs, giving the user
        // visual confirmation that it was taken.
        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
        super.onGraphPatternDetected();
    }

    @Override
    protected void onAcceptButtonClicked() {
        // selectedPassword stays null until a pattern is drawn, so pressing accept first only
        // shows a toast and saves nothing.
        if (selectedPassword == null || selectedPassword.isEmpty()) {
            showToast(getCurrentActivity().getResources().getString(R.string.pass_must_not_be_empty));
            return;
        }

        appManager.setNewFakeGraphicalPassword(selectedPassword, new DataCallBack<Void>() {
            @Override
            public void success(Void aVoid) {
                // Listeners are looked up only after the save reports success, so a failed save
                // leaves the stack of screens as it was.
                getListeners(new ListenersCallBack<PasswordsFragmentManager>(PasswordsFragmentManager.class) {
                    @Override
                    public void success(List<PasswordsFragmentManager> listenersList) {
                        for (PasswordsFragmentManager passwordsFragmentManager : listenersList)
                            passwordsFragmentManager.refreshStack();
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
