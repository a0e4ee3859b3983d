/*
 * Contract for the controller that sets real and fake passwords, reacts to wrong or fake entries,
 * and grants or drops the device-wipe admin right; AppManager implements it.
 */
package com.elratra.datawipe.controller;

import com.elratra.datawipe.activities.BaseActivity;

public interface AppManagerI {

  void setNewGraphicalPassword(String newPassword, DataCallBack<Void> callBack);

  void setNewFakeGraphicalPassword(String newPassword, DataCallBack<Void> callBack);

  void setNewStringPasswords(String newPassword, String newFakePassword, DataCallBack<Void> callBack);

  void changeCurrentPasswordType(String passwordType);

  void wrongPasswordEntered(int count);

  void fakePasswordEntered();

  boolean isWipeDataActive();

  void enableWipeData(BaseActivity activity);

  void disableWipeData();

}
