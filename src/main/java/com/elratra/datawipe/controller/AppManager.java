/*
 * Handles password setup and the duress response. A fake password, or the configured number of
 * wrong entries, fetches every tracked file row, removes those rows, and overwrites and deletes
 * each file on the shared thread pool. When the last file is gone, it asks the device policy
 * service to wipe the device, but only if this app is an active device admin. The password setters
 * store values through the settings manager, and two of them start the keyguard service.
 * Collaborators are injected by setters after construction, so dbManager and settingsManager must
 * be set before any password or wipe method runs.
 */
package com.elratra.datawipe.controller;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.elratra.datawipe.R;
import com.elratra.datawipe.activities.BaseActivity;
import com.elratra.datawipe.fragments.filechooser.DbManipulationListener;
import com.elratra.datawipe.model.FilesBean;
import com.elratra.datawipe.services.CustomDeviceAdminReceiver;
import com.elratra.datawipe.services.KeyguardService;
import com.elratra.datawipe.utils.Const;
import com.elratra.datawipe.view.KeyguardControllerI;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class AppManager implements AppManagerI {

  private static final String TAG = AppManager.class.getSimpleName();

  private Context context;
  private SettingsManagerI settingsManager;
  /**
   * Application object cast to Core, used only to reach registered listeners after the database
   * rows are removed.
   */
  private Core core;
  private ThreadPoolExecutor executor;
  private DbManagerI dbManager;
  private KeyguardControllerI keyguardController;

  /**
   * Obtained once here and shared by the admin check, the admin request and removal, and the wipe,
   * all against the same receiver component below.
   */
  private DevicePolicyManager devicePolicyManager;
  private ComponentName deviceAdminComponentName;

  public void setDbManager(DbManagerI dbManager) {
    this.dbManager = dbManager;
  }

  public void setKeyguardController(KeyguardControllerI keyguardController) {
    this.keyguardController = keyguardController;
  }

  public void setSettingsManager(SettingsManagerI settingsManager) {
    this.settingsManager = settingsManager;
  }

  public AppManager(Context context, ThreadPoolExecutor executor) {
    this.context = context;
    this.executor = executor;
    // The cast requires the application class to be Core, otherwise construction throws
    // ClassCastException.
    core = (Core) context.getApplicationContext();

    this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    deviceAdminComponentName = new ComponentName(context, CustomDeviceAdminReceiver.class);
  }

  @Override
  public void setNewGraphicalPassword(String newPassword, DataCallBack<Void> callBack) {
    // The new real password is rejected when it equals the stored fake one, so entering the real
    // password can never trigger the fake path.
    String currentGraphicalPassword = settingsManager.loadFakeGraphicalPassword();
    if (currentGraphicalPassword.equals(newPassword)) {
      callBack.error(new Exception(context.getResources().getString(R.string.pass_must_not_be_same)));
    } else {
      settingsManager.saveGraphicalPassword(newPassword);
      callBack.success(null);
    }
  }

  @Override
  public void setNewFakeGraphicalPassword(String newPassword, DataCallBack<Void> callBack) {
    // Mirror of the check above: the fake password is compared with the stored real password.
    String currentGraphicalPassword = settingsManager.loadGraphicalPassword();
    if (currentGraphicalPassword.equals(newPassword)) {
      callBack.error(new Exception(context.getResources().getString(R.string.pass_must_not_be_same)));
    } else {
      settingsManager.saveFakeGraphicalPassword(newPassword);
      // Only a successful fake password change switches the active type to graphical.
      settingsManager.savePasswordType(SettingsManager.GRAPHICAL_PASSWORD_CHECKED);
      callBack.success(null);
      // start Keyguard service
      Intent intent = new Intent(context, KeyguardService.class);
      context.startService(intent);
    }
  }

  @Override
  public void setNewStringPasswords(String newPassword, String newFakePassword, DataCallBack<Void> callBack) {
    // Unlike the graphical setters, the real and fake string passwords are stored without
    // comparing them to each other.
    settingsManager.saveStringPassword(newPassword);
    settingsManager.saveFakeStringPassword(newFakePassword);
    settingsManager.savePasswordType(SettingsManager.STRING_PASSWORD_CHECKED);
    callBack.success(null);
    // start Keyguard service
    Intent intent = new Intent(context, KeyguardService.class);
    context.startService(intent);
  }

  @Override
  public void changeCurrentPasswordType(String passwordType) {
    settingsManager.savePasswordType(passwordType);
  }

  @Override
  public void wrongPasswordEntered(final int count) {
    Core.writeLog(TAG, "wrongPasswordEntered " + count);
    if (settingsManager.getAttemptsForWipe() == 0) {
      // user switch off mechanism
      return;
    }
    // Only exact equality triggers, so with a threshold of 3 the third wrong entry wipes and a
    // count of 4 does nothing more.
    if (settingsManager.getAttemptsForWipe() == count) {
      fakePasswordEntered();
    }
  }

  @Override
  public void fakePasswordEntered() {
    Core.writeLog(TAG, "fakePasswordEntered");

    // A null folder path fetches every tracked row regardless of folder.
    dbManager.fetchFilesList(null, new DataCallBack<List<FilesBean>>() {

      // Runs on a pool thread. The row removal below is queued on its own task, so it runs
      // alongside the file deletions rather than before them.
      @Override
      public void success(final List<FilesBean> items) {
        // remove deleted files from db
        dbManager.removeFilesList(items, new DataCallBack<Void>() {
          @Override
          public void success(Void data) {
            // notify listeners
            core.getListeners(new ListenersCallBack<DbManipulationListener>(DbManipulationListener.class) {
              @Override
              public void success(List<DbManipulationListener> listeners) {
                for (DbManipulationListener listener : listeners) {
                  listener.refreshDb();
                }
              }
            });
          }
        });

        // Single-element array so the anonymous tasks can decrement a shared count, and also the
        // lock they share; with 3 files the tasks take it 3 to 2 to 1 to 0 and only the one
        // reaching 0 wipes.
        final int[] itemsCounter = {items.size()};
        // With no tracked files no task would ever reach zero, so the wipe is requested directly.
        if (itemsCounter[0] == 0) {
          wipeData();
        }
        for (final FilesBean filesBean : items) {
          executor.execute(new Runnable() {
            @Override
            public void run() {
              // The path is rebuilt from the stored folder and file name columns.
              File file = new File(filesBean.getFolderPath(), filesBean.getFileName());
              secureDelete(file);
              // deletions run on several pool threads
              synchronized (itemsCounter) {
                itemsCounter[0]--;
                if (itemsCounter[0] < 1) {
                  wipeData();
                }
              }
            }
          });
        }
      }

      // No-op unless device admin is active; the flag asks the platform to erase external storage
      // as well.
      private void wipeData() {
        if (isWipeDataActive()) {
          //wipe all device
          Core.writeLog(TAG, "Wiping data...");
          devicePolicyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
        }
      }
    });
  }

  @Override
  public boolean isWipeDataActive() {
    return devicePolicyManager.isAdminActive(deviceAdminComponentName);
  }

  @Override
  public void enableWipeData(BaseActivity activity) {
    // Opens the system prompt for granting device admin; the answer returns to the activity's
    // onActivityResult under the DEVICE_ADMIN_RESULT_ENABLE request code.
    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdminComponentName);
    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getResources().getString(R.string.add_admin_rights));
    activity.startActivityForResult(intent, Const.DEVICE_ADMIN_RESULT_ENABLE);
  }

  @Override
  public void disableWipeData() {
    devicePolicyManager.removeActiveAdmin(deviceAdminComponentName);
  }

  /**
   * Overwrites the file with random bytes, then deletes it. A file that does not exist is skipped.
   * Any exception is logged and ends the method before the delete.
   */
  public void secureDelete(File file) {
    Core.writeLog(TAG, "secureDelete " + file.getName());
    if (file.exists()) {
      try {
        long length = file.length();
        Core.writeLog(TAG, "length  = " + length);
        final SecureRandom random = new SecureRandom();
        // Mode rws makes each write reach the storage device, together with metadata, before write
        // returns.
        final RandomAccessFile raf = new RandomAccessFile(file, "rws");
        raf.seek(0);

        long pos = 0;

        // The step is about one percent of the length, with a minimum of 1. A file of 10000 bytes
        // gives a step of 100; a file of 100 bytes or less gives a step of 1.
        long seek = length > 100 ? length / 100 : 1;
        Core.writeLog(TAG, "seek  = " + seek);
        // Chunk size is random in the range 64 to 127 bytes, picked once per file, and at least
        // the step, so the chunks together cover the whole file.
        int dataLength = random.nextInt(64) + 64;
        Core.writeLog(TAG, "dataLength  = " + dataLength);
        // For 10000 bytes the buffer is max(100, 64..127), so 100 writes at offsets 0, 100 through
        // 9900 each cover at least one full step.
        byte[] data = new byte[(int) Math.max(seek, dataLength)];
        // The loop runs ceil(length / step) times, and a fresh random buffer is filled before each
        // write.
        while (pos < length) {
          Core.writeLog(TAG, "pos  = " + pos + " length = " + length);
          random.nextBytes(data);
          raf.seek(pos);
          raf.write(data);
          pos += seek;
        }

        raf.close();
        file.delete();
      } catch (Exception e) {
        Core.writeLogError(TAG, e);
      }
    }
  }
}
