package com.elratra.datawipe.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elratra.datawipe.controller.AppManagerI;
import com.elratra.datawipe.controller.Core;
import com.elratra.datawipe.controller.SettingsManagerI;

/**
 * Parent of the app's activities: registers itself with Core, which injects the managers, and is
 * Core's current activity from its creation and whenever it resumes.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Core core;
    protected AppManagerI appManager;
    protected SettingsManagerI settingsManager;

    public void setAppManager(AppManagerI appManager) {
        this.appManager = appManager;
    }

    public void setSettingsManager(SettingsManagerI settingsManager) {
        this.settingsManager = settingsManager;
    }

    /** Registers with Core before super.onCreate, so restored fragments already find this activity. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        core = (Core) getApplicationContext();
        core.addToBaseActivityMap(this);
        core.setCurrentActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        core.setCurrentActivity(this);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
