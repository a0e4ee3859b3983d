/*
 * Hosts the app's main screen: on first creation it puts PagerFragment into the content area, and
 * on request it adds SettingsFragment above it on the back stack, which the fragments' left button
 * pops again. Activity results go first to the billing helper once one has been set. Only results
 * the helper does not consume reach super and the device admin check, which tells every
 * DeviceAdminResultListener that Core returns that admin rights were granted.
 */
package com.elratra.datawipe.activities;

import android.content.Intent;
import android.os.Bundle;

import com.elratra.datawipe.controller.BaseFragmentListener;
import com.elratra.datawipe.controller.ListenersCallBack;
import com.elratra.datawipe.fragments.BaseFragment;
import com.elratra.datawipe.fragments.DeviceAdminResultListener;
import com.elratra.datawipe.fragments.PagerFragment;
import com.elratra.datawipe.fragments.SettingsFragment;
import com.elratra.datawipe.fragments.SettingsFragmentListener;
import com.elratra.datawipe.utils.Const;
import com.elratra.datawipe.utils.billing.IabHelper;

import java.util.List;

/**
 * Launcher screen: shows the tabs of PagerFragment, opens the settings over them, and passes
 * activity results on to the billing helper and the device admin listeners.
 */
public class MainActivity extends BaseActivity implements SettingsFragmentListener, BaseFragmentListener {

    /**
     * Null until setmHelper is called; while it is null, onActivityResult skips the billing step
     * entirely.
     */
    private IabHelper mHelper;

    public void setmHelper(IabHelper mHelper) {
        this.mHelper = mHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the pager itself, so adding it again would
        // stack a second copy over the first.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PagerFragment())
                    .commit();
        }
    }

    @Override
    public void launchSettingsFragment() {
        // Added over the pager rather than replacing it, so popping the back stack shows the pager
        // again as it was.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SettingsFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void baseFragmentOnLeftButtonPressed(BaseFragment baseFragment) {
        // With an empty back stack, as when only the pager is shown, this does nothing.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the helper consumes ends here, so neither super nor the admin check sees it.
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Only a granted admin request notifies listeners; a cancelled or refused one is dropped.
        if (requestCode == Const.DEVICE_ADMIN_RESULT_ENABLE && resultCode == RESULT_OK) {
            core.getListeners(new ListenersCallBack<DeviceAdminResultListener>(DeviceAdminResultListener.class) {
                @Override
                public void success(List<DeviceAdminResultListener> listeners) {
                    for (DeviceAdminResultListener listener : listeners) {
                        listener.receivedAdminRights();
                    }
                }
            });
        }
    }
}
