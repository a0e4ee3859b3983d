/*
 * Abstract service base that, on creation, registers itself with the application object (cast to
 * Core) and creates a Handler for subclasses to post work to. The manager and controller fields
 * are filled only through the public setters. They stay null until some other code calls those
 * setters, so subclasses must not use them before then.
 */
package com.elratra.datawipe.services;

import android.app.Service;
import android.os.Handler;

import com.elratra.datawipe.activities.BaseActivity;
import com.elratra.datawipe.controller.AppManagerI;
import com.elratra.datawipe.controller.Core;
import com.elratra.datawipe.controller.DbManagerI;
import com.elratra.datawipe.controller.SettingsManagerI;
import com.elratra.datawipe.view.KeyguardControllerI;

public abstract class BaseService extends Service {

    private Core core;
    protected Handler handler;
    protected SettingsManagerI settingsManager;
    protected DbManagerI dbManager;
    protected KeyguardControllerI keyguardController;
    protected AppManagerI appManager;

    public void setSettingsManager(SettingsManagerI settingsManager) {
        this.settingsManager = settingsManager;
    }

    public void setAppManager(AppManagerI appManager) {
        this.appManager = appManager;
    }

    @Override
    public void onCreate() {
        core = (Core) getApplicationContext();
        core.addToBaseServicesMap(this);

        // Created in onCreate, the Handler binds to the Looper of the thread running onCreate, the
        // main thread for a service, so runnables posted from worker threads run there.
        handler = new Handler();

        super.onCreate();
    }

    public void setDbManager(DbManagerI dbManager) {
        this.dbManager = dbManager;
    }

    public void setKeyguardController(KeyguardControllerI keyguardController) {
        this.keyguardController = keyguardController;
    }

    public BaseActivity getCurrentActivity() {
        // Delegates to Core; core is null before onCreate, so calling this earlier throws.
        return core.getCurrentActivity();
    }
}
