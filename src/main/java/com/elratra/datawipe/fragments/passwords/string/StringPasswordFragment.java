/*
 * Screen for setting a real and a fake text password together. Accept first requires both fields
 * to be non-empty, then requires them to differ, then passes both values to
 * appManager.setNewStringPasswords in one call. Once that succeeds, every PasswordsFragmentManager
 * listener is asked to refresh its stack.
 */
package com.elratra.datawipe.fragments.passwords.string;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elratra.datawipe.R;
import com.elratra.datawipe.controller.DataCallBack;
import com.elratra.datawipe.controller.ListenersCallBack;
import com.elratra.datawipe.fragments.BaseFragment;
import com.elratra.datawipe.fragments.passwords.PasswordsFragmentManager;

import java.util.List;

public class StringPasswordFragment extends BaseFragment {
    private EditText fragment_string_password_password_et;
    private EditText fragment_string_fake_password_password_et;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_set_string_password, null, false);
        initFields(v);
        return v;
    }

    private void initFields(View v) {
        initDeclineAcceptButton(v);
        fragment_string_password_password_et = (EditText) v.findViewById(R.id.fragment_string_password_password_et);

        fragment_string_fake_password_password_et = (EditText) v.findViewById(R.id.fragment_string_fake_password_password_et);
    }

    @Override
    protected void onAcceptButtonClicked() {
        // Either field being empty blocks the save; for example, real "abc" with an empty fake
        // field shows the toast.
        if (checkEmpty(fragment_string_password_password_et, fragment_string_fake_password_password_et)) {
            showToast(getCurrentActivity().getResources().getString(R.string.pass_must_not_be_empty));
            return;
        }

        // The comparison is exact and case-sensitive, so "Abc" and "abc" are accepted as different
        // passwords.
        if (fragment_string_password_password_et.getText().toString().equals(fragment_string_fake_password_password_et.getText().toString())) {
            showToast(getCurrentActivity().getResources().getString(R.string.pass_must_not_be_same));
            return;
        }


        // The real password is the first argument and the fake one the second; swapping them would
        // store the wrong roles.
        appManager.setNewStringPasswords(fragment_string_password_password_et.getText().toString(), fragment_string_fake_password_password_et.getText().toString(), new DataCallBack<Void>() {
            @Override
            public void success(Void aVoid) {
                getListeners(new ListenersCallBack<PasswordsFragmentManager>(PasswordsFragmentManager.class) {
                    @Override
                    public void success(List<PasswordsFragmentManager> listenersList) {
                        for (PasswordsFragmentManager passwordsFragmentManager : listenersList)
                            passwordsFragmentManager.refreshStack();
                    }
                });
            }
        });
    }

    /**
     * Returns true at the first empty field and false when none is empty, including when called
     * with no fields. A field holding only spaces counts as non-empty.
     */
    private boolean checkEmpty(EditText... editTexts) {
        for (EditText editText : editTexts)
            if (editText.getText().toString().isEmpty())
                return true;
        return false;
    }
}
