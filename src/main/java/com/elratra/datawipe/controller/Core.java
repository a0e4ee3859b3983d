/*
 * Application subclass that builds and wires the shared object graph. onCreate creates one thread
 * pool and the settings, app, keyguard and database managers, then links them through setters.
 * Activities, fragments and services register through the add methods, which inject the managers
 * and keep a soft reference to each component. getListeners scans all three registries for live
 * objects of a requested type, which is how AppManager reaches DbManipulationListener instances.
 * The two log methods have empty bodies.
 */
package com.elratra.datawipe.controller;

import android.app.Application;

import com.elratra.datawipe.activities.BaseActivity;
import com.elratra.datawipe.fragments.BaseFragment;
import com.elratra.datawipe.services.BaseService;
import com.elratra.datawipe.view.KeyguardController;
import com.elratra.datawipe.view.KeyguardControllerI;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Core extends Application {

  private static final String TAG = Core.class.getSimpleName();

  private ThreadPoolExecutor executor;
  private DbManager dbManager;
  private AppManager appManager;
  private SettingsManager settingsManager;
  private KeyguardController keyguardController;

  /**
   * Keyed by getClass().toString(), so registering a second instance of a class replaces the
   * first; soft references let the garbage collector reclaim entries, which iter then skips.
   */
  private HashMap<String, SoftReference> baseActivityHashMap;
  private HashMap<String, SoftReference> baseFragmentHashMap;
  private HashMap<String, SoftReference> baseServiceHashMap;
  private BaseActivity currentActivity;


  public KeyguardControllerI getKeyguardController() {
    return keyguardController;
  }

  public AppManagerI getAppManager() {
    return appManager;
  }

  @Override
  public void onCreate() {
    writeLog(TAG, "onCreate()");

    baseActivityHashMap = new HashMap<>();
    baseFragmentHashMap = new HashMap<>();
    baseServiceHashMap = new HashMap<>();

    int cores = Runtime.getRuntime().availableProcessors();
    // Fixed size of four threads per core, so 4 cores give 16. The queue is unbounded, so extra
    // tasks wait rather than being rejected. Core size equals maximum size, so the 60 second
    // keep-alive never applies.
    executor = new ThreadPoolExecutor(cores * 4, cores * 4, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    settingsManager = new SettingsManager(getApplicationContext());
    // Settings are built first because the app manager and keyguard controller receive them. The
    // database manager is attached last, so AppManager's wipe path must not run before onCreate
    // returns.
    appManager = new AppManager(getApplicationContext(), executor);
    appManager.setSettingsManager(settingsManager);
    keyguardController = new KeyguardController(getApplicationContext());
    appManager.setKeyguardController(keyguardController);
    keyguardController.setSettingsManager(settingsManager);
    keyguardController.setAppManager(appManager);
    dbManager = new DbManager(getApplicationContext(), executor);
    appManager.setDbManager(dbManager);

    super.onCreate();
  }

  public BaseActivity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(BaseActivity currentActivity) {
    this.currentActivity = currentActivity;
  }

  public void addToBaseActivityMap(BaseActivity baseActivity) {
    baseActivity.setAppManager(appManager);
    baseActivity.setSettingsManager(settingsManager);
    baseActivityHashMap.put(baseActivity.getClass().toString(), new SoftReference<BaseActivity>(baseActivity));
  }

  /**
   * Fragments also receive the database manager, which activities do not.
   */
  public void addToBaseFragmentsMap(BaseFragment baseFragment) {
    baseFragment.setAppManager(appManager);
    baseFragment.setSettingsManager(settingsManager);
    baseFragment.setDbManager(dbManager);
    baseFragmentHashMap.put(baseFragment.getClass().toString(), new SoftReference<BaseFragment>(baseFragment));
  }

  public void addToBaseServicesMap(BaseService baseService) {
    baseService.setAppManager(appManager);
    baseService.setDbManager(dbManager);
    baseService.setKeyguardController(keyguardController);
    baseService.setSettingsManager(settingsManager);
    baseServiceHashMap.put(baseService.getClass().toString(), new SoftReference<BaseService>(baseService));
  }

  /**
   * Collects from fragments, then activities, then services, so listeners are notified in that
   * registry order.
   */
  private List<?> getList(Class clazz) {
    List<Object> list = new ArrayList<Object>();
    Iterator iterator;

    iterator = baseFragmentHashMap.entrySet().iterator();
    iter(list, iterator, clazz);

    iterator = baseActivityHashMap.entrySet().iterator();
    iter(list, iterator, clazz);

    iterator = baseServiceHashMap.entrySet().iterator();
    iter(list, iterator, clazz);

    return list;
  }

  private void iter(List list, Iterator iterator, Class clazz) {
    while (iterator.hasNext()) {
      Map.Entry pairs = (Map.Entry) iterator.next();
      Object obj = ((SoftReference) pairs.getValue()).get();

      // Cleared references are skipped, and isInstance accepts subclasses and implementers of an
      // interface type as well as the exact class.
      if ((obj != null) && clazz.isInstance(obj)) {
        list.add(obj);
      }
    }
  }

  /**
   * Runs synchronously on the caller's thread; raw types let the filtered list pass to success
   * without casts.
   */
  public void getListeners(ListenersCallBack callBack) {
    List<?> list = getList(callBack.getGenericType());
    callBack.success(list);
  }

  /**
   * Empty bodies, so every writeLog and writeLogError call in these controllers produces no
   * output.
   */
  public static void writeLog(String tag, String message) {
  }

  public static void writeLogError(String tag, Exception exception) {
  }
}
