/*
 * Opens any BaseFragment full screen: the caller names the fragment class in the
 * FRAGMENT_CLASS_NAME extra, and this activity creates it by reflection through its no-argument
 * constructor.
 */
package com.elratra.datawipe.activities;

import android.os.Bundle;
import android.view.WindowManager;

import com.elratra.datawipe.controller.Core;
import com.elratra.datawipe.fragments.BaseFragment;

/**
 * Shows, full screen, the BaseFragment whose class name the intent carries in FRAGMENT_CLASS_NAME.
 */
public class UniversalFullscreenActivity extends BaseActivity {

    private static final String TAG = UniversalFullscreenActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // After recreation the fragment manager restores the fragment, so it is only created on
        // first start.
        if (savedInstanceState == null) {
            try {
                BaseFragment fragment = (BaseFragment) Class.forName(getIntent().getStringExtra("FRAGMENT_CLASS_NAME")).newInstance();
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment)
                        .commit();
            } catch (Exception e) {
                // A missing or unloadable class name, a class that can't be instantiated, or one
                // that isn't a BaseFragment all land here: the error is logged and the still-empty
                // activity closes.
                Core.writeLogError(TAG, e);
                finish();
            }
        }
    }
}
