/*
 * Shows the installed apps as a sorted list. Tapping a row adds or removes that package name in
 * the locked items that dbManager stores, and two switches toggle the lock-screen and system-app
 * options in settingsManager. refreshList loads the stored locked beans, filters the installed
 * packages, sorts them through PackageInfoContainer.compareTo and posts the result into the list
 * the adapter reads. Showing system apps needs an in-app purchase: checkPurchase opens a dialog,
 * sets up IabHelper and queries the inventory, then either records an existing purchase or calls
 * buy. On Lollipop and later, locking a new app first needs usage-access permission, and each
 * successful add or remove notifies ChangeLockedItemsCountListenerI listeners.
 */
package com.elratra.datawipe.fragments;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.elratra.datawipe.R;
import com.elratra.datawipe.activities.MainActivity;
import com.elratra.datawipe.controller.Core;
import com.elratra.datawipe.controller.DataCallBack;
import com.elratra.datawipe.controller.ListenersCallBack;
import com.elratra.datawipe.model.LockedItemsBean;
import com.elratra.datawipe.services.ChangeLockedItemsCountListenerI;
import com.elratra.datawipe.utils.Const;
import com.elratra.datawipe.utils.billing.IabHelper;
import com.elratra.datawipe.utils.billing.IabResult;
import com.elratra.datawipe.utils.billing.Inventory;
import com.elratra.datawipe.utils.billing.Purchase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LockedItemsFragment extends PagerFragment {
    private static final String TAG = LockedItemsFragment.class.getSimpleName();
    private ListView fragment_locked_items_lv;
    private PackageManager packageManager;
    /**
     * Backing list for LockedItemsAdapter. It is cleared and refilled only inside the runnable
     * that refreshList posts, so the adapter sees each new snapshot at once.
     */
    private ArrayList<PackageInfoContainer> packageInfoContainers;
    /**
     * Locked beans from the last fetch. They set each row's starting checked state, and the row
     * click callbacks update them in place, so a second tap knows whether to remove or insert.
     */
    private Set<LockedItemsBean> lockedItemsBeanSet;
    private LockedItemsAdapter lockedItemsAdapter;
    private Switch fragment_locked_items_lock_screen_cb;
    private Switch fragment_locked_items_system_apps_cb;
    /**
     * A new helper is created by each billingInit call from the purchase dialog. buy and both
     * billing listeners read this field, so setup must have finished before buy runs.
     */
    protected IabHelper mHelper;
    /**
     * Runs when a purchase flow ends. Only a successful result with a matching payload and the
     * system-apps SKU marks the purchase and turns the switch on. Turning the switch on re-enters
     * its listener, which now sees the purchase, stores the setting and refreshes the list.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Core.writeLog(TAG, "onIabPurchaseFinished");
            if (result.isFailure()) {
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }
            if (purchase.getSku().equals(Const.SKU_SYSTEM_APPS_LOCK)) {
                settingsManager.setSystemAppsPurchased(true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment_locked_items_system_apps_cb.setChecked(true);
                    }
                });
            }
        }
    };

    public void buy() {
        // Hands the current mHelper to the host activity, when that activity is a MainActivity,
        // before the flow starts.
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setmHelper(mHelper);
            }
        }
        String sku = Const.SKU_SYSTEM_APPS_LOCK;
        int requestCode = 31532;
        IabHelper.OnIabPurchaseFinishedListener listener = mPurchaseFinishedListener;
        // verifyDeveloperPayload builds the same string, so both places must keep using "user_"
        // plus the SKU, or every purchase fails verification.
        String payload = "user_" + sku;
        mHelper.launchPurchaseFlow(getCurrentActivity(),
                sku, requestCode, listener, payload);
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        // A null payload returns false. Otherwise the payload must equal "user_" followed by
        // SKU_SYSTEM_APPS_LOCK exactly: for a SKU s, only user_s passes.
        String payload = p.getDeveloperPayload();
        Core.writeLog(TAG, "responsePayload " + payload);
        String computedPayload = "user_" + Const.SKU_SYSTEM_APPS_LOCK;
        Core.writeLog(TAG, "computedPayload " + computedPayload);
        return payload != null && payload.equals(computedPayload);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_locked_items, null, false);
        initFields(rootView);
        return rootView;
    }

    /**
     * Order matters here: the package manager, the list and the adapter must exist before
     * initActions runs, because refreshList's callback and the adapter read them.
     */
    private void initFields(View rootView) {
        fragment_locked_items_lv = (ListView) rootView.findViewById(R.id.fragment_locked_items_lv);
        packageManager = getCurrentActivity().getPackageManager();
        packageInfoContainers = new ArrayList<>();
        lockedItemsAdapter = new LockedItemsAdapter();
        fragment_locked_items_lv.setAdapter(lockedItemsAdapter);
        fragment_locked_items_lock_screen_cb = (Switch) rootView.findViewById(R.id.fragment_locked_items_lock_screen_cb);
        fragment_locked_items_system_apps_cb = (Switch) rootView.findViewById(R.id.fragment_locked_items_system_apps_cb);
        initActions();
    }

    private void initActions() {
        // Each switch gets its stored state before its listener is attached, so these first
        // setChecked calls write no settings and start no refresh.
        fragment_locked_items_lock_screen_cb.setChecked(settingsManager.isLockScreenChecked());
        refreshList();
        fragment_locked_items_lock_screen_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsManager.checkLockScreen(isChecked);
            }
        });

        fragment_locked_items_system_apps_cb.setChecked(settingsManager.isSystemAppsChecked());
        fragment_locked_items_system_apps_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Checking the switch without a purchase opens the purchase dialog and posts a
                // revert to off. The revert re-enters this listener with false, takes the else
                // branch, stores false and refreshes the list.
                if (isChecked && !settingsManager.isSystemAppsPurchased()) {
                    checkPurchase();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            buttonView.setChecked(false);
                        }
                    });

                } else {
                    // Unchecking, or checking once the purchase is recorded, stores the choice and
                    // rebuilds the list so system apps are added or dropped.
                    settingsManager.checkSystemApps(isChecked);
                    refreshList();
                }
            }
        });
    }

    private void checkPurchase() {
        // The dialog is shown through handler. OK starts billing setup, and Cancel only closes the
        // dialog.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getCurrentActivity());
        alertDialog.setTitle(getString(R.string.paid_function));
        alertDialog.setMessage(getString(R.string.paid_function_message));
        alertDialog.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                billingInit(getCurrentActivity());
            }

            // Builds a fresh IabHelper and starts setup. The inventory is queried only after a
            // successful setup; a failed setup is shown as a toast with the result message.
            protected void billingInit(Context context) {
                mHelper = new IabHelper(context, Const.BASE_64_KEY);
                mHelper.enableDebugLogging(false);
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            showToast(result.getMessage());
                            return;
                        }

                        if (mHelper == null) {
                            showToast(result.getMessage());
                            return;
                        }

                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                });
            }

            // When the query finds a system-apps purchase, it is recorded and the switch is turned
            // on, which re-enters the switch listener. When none is found, buy starts the purchase
            // flow on the same helper.
            IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (mHelper == null) {
                        showToast(result.getMessage());
                        return;
                    }
                    if (result.isFailure()) {
                        showToast(result.getMessage());
                        return;
                    }
                    Purchase purchase = inventory.getPurchase(Const.SKU_SYSTEM_APPS_LOCK);
                    Core.writeLog(TAG, "purchase == null " + (purchase == null));
                    if (purchase == null) {
                        buy();
                    } else {
                        settingsManager.setSystemAppsPurchased(true);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment_locked_items_system_apps_cb.setChecked(true);
                            }
                        });
                    }
                }
            };

        });

        alertDialog.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                alertDialog.show();
            }
        });
    }

    private void refreshList() {
        Core.writeLog(TAG, "refreshList");
        // Everything below runs in the fetch callback. temp is built there and swapped into
        // packageInfoContainers only inside the posted runnable, so the adapter's list does not
        // change while the scan runs.
        dbManager.fetchLockedItemsList(new DataCallBack<List<LockedItemsBean>>() {
            @Override
            public void success(List<LockedItemsBean> result) {
                Core.writeLog(TAG, "refreshList success");
                lockedItemsBeanSet = new HashSet<>(result);
                final List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
                final TreeSet<PackageInfoContainer> temp = new TreeSet<>();
                for (PackageInfo packageInfo : installedPackages) {
                    // System apps, those with FLAG_SYSTEM set, are skipped unless the system-apps
                    // option is on.
                    if (!settingsManager.isSystemAppsChecked() &&
                            (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    PackageInfoContainer packageInfoContainer = new PackageInfoContainer();
                    packageInfoContainer.packageInfo = packageInfo;
                    LockedItemsBean lockedItemsBean = new LockedItemsBean().setUid(packageInfo.packageName);
                    // A row starts checked when the fetched set contains a bean built from the
                    // same package name.
                    packageInfoContainer.checked = lockedItemsBeanSet.contains(lockedItemsBean);
                    packageInfoContainer.name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    // The TreeSet orders rows by label, ignoring case, so the labels "camera" and
                    // "Browser" come out as Browser, then camera.
                    temp.add(packageInfoContainer);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        packageInfoContainers.clear();
                        packageInfoContainers.addAll(temp);
                        lockedItemsAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Returns true when inserting a lock may go ahead: always below Lollipop, and from Lollipop on
     * only when usage access is already granted. Otherwise it opens the usage access settings
     * screen and returns false, so the tap adds nothing and must be repeated after access is
     * granted. Any exception is shown as a toast, logged, and also returns false.
     */
    private boolean requestUsageStatsPermission() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (!hasUsageStatsPermission(getCurrentActivity())) {
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    return false;
                }
            }
        } catch (Exception e) {
            showToast(e.getMessage());
            Core.writeLogError(TAG, e);
            return false;
        }
        return true;
    }

    /**
     * Called only inside the Lollipop check above. It reads the app-op mode for this app's own uid
     * and package, and any mode other than MODE_ALLOWED, MODE_DEFAULT included, counts as not
     * granted.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Gets the registered ChangeLockedItemsCountListenerI instances through getListeners, passing
     * the interface class, and calls lockedItemsCountChanged on each. It runs after every
     * successful insert or remove.
     */
    private void notifyListeners() {
        getListeners(new ListenersCallBack<ChangeLockedItemsCountListenerI>(ChangeLockedItemsCountListenerI.class) {
            @Override
            public void success(List<ChangeLockedItemsCountListenerI> listeners) {
                for (ChangeLockedItemsCountListenerI listener : listeners) {
                    listener.lockedItemsCountChanged();
                }
            }
        });
    }

    /**
     * Maps packageInfoContainers to list rows, with each position also used as the item id.
     */
    private class LockedItemsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return packageInfoContainers.size();
        }

        @Override
        public PackageInfoContainer getItem(int i) {
            return packageInfoContainers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final PackageInfoContainer packageInfoContainer = getItem(i);
            final PackageInfo packageInfo = packageInfoContainer.packageInfo;
            class LockedItemsAdapterHolder {
                ImageView locked_items_fragment_item_ic;
                TextView locked_items_fragment_item_name;
                CheckBox locked_items_fragment_cb;
                LinearLayout locked_items_fragment_item_ll;
            }
            final LockedItemsAdapterHolder holder;
            // When this condition holds, a row is inflated and its child views are stored in a
            // holder set as the view's tag; otherwise the holder is read back from the tag.
            if (view == null || view.getTag() == null || view.getTag().getClass() != packageInfoContainer.getClass()) {
                LayoutInflater inflater = (LayoutInflater) getCurrentActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.locked_items_fragment_item, viewGroup, false);
                holder = new LockedItemsAdapterHolder();
                holder.locked_items_fragment_item_ic = (ImageView) view
                        .findViewById(R.id.locked_items_fragment_item_ic);
                holder.locked_items_fragment_item_name = (TextView) view
                        .findViewById(R.id.locked_items_fragment_item_name);
                holder.locked_items_fragment_cb = (CheckBox) view
                        .findViewById(R.id.locked_items_fragment_cb);
                holder.locked_items_fragment_item_ll = (LinearLayout) view
                        .findViewById(R.id.locked_items_fragment_item_ll);
                view.setTag(holder);
            } else {
                holder = (LockedItemsAdapterHolder) view.getTag();
            }
            // The icon is loaded from the package manager on every bind.
            holder.locked_items_fragment_item_ic.setImageDrawable(packageInfo
                    .applicationInfo.loadIcon(packageManager));
            holder.locked_items_fragment_item_name.setText(packageInfoContainer.name);
            holder.locked_items_fragment_cb.setChecked(packageInfoContainer.checked);
            // A tap toggles the lock for this package by checking lockedItemsBeanSet, not the
            // checkbox: a package in the set is removed, and one not in it is inserted after the
            // usage-access check. Both paths change the set, the container's checked flag and the
            // checkbox only inside the database success callback.
            holder.locked_items_fragment_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ArrayList<LockedItemsBean> lockedItemsBeanArrayList = new ArrayList<>();
                    final LockedItemsBean lockedItemsBean = new LockedItemsBean()
                            .setUid(packageInfo.packageName);
                    lockedItemsBeanArrayList.add(lockedItemsBean);
                    if (lockedItemsBeanSet.contains(lockedItemsBean)) {
                        dbManager.removeLockedItemsList(lockedItemsBeanArrayList, new DataCallBack<Void>() {
                            @Override
                            public void success(Void result) {
                                lockedItemsBeanSet.remove(lockedItemsBean);
                                // The container is updated too, so the row keeps this state when
                                // it is bound again.
                                packageInfoContainer.checked = false;
                                holder.locked_items_fragment_cb.setChecked(false);
                                notifyListeners();
                            }
                        });
                    } else {
                        if (requestUsageStatsPermission()) {
                            dbManager.insertLockedItemsList(lockedItemsBeanArrayList, new DataCallBack<Void>() {
                                @Override
                                public void success(Void result) {
                                    lockedItemsBeanSet.add(lockedItemsBean);
                                    packageInfoContainer.checked = true;
                                    holder.locked_items_fragment_cb.setChecked(true);
                                    notifyListeners();
                                }
                            });
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * One list row: the package, the label that is both sort key and row text, and whether the
     * package is currently locked.
     */
    private class PackageInfoContainer implements Comparable<PackageInfoContainer> {
        PackageInfo packageInfo;

        boolean checked;

        String name;

        @Override
        public int compareTo(@NonNull PackageInfoContainer packageInfoContainer) {
            // Equal labels fall back to the package name, so no app is dropped from the set.
            int byName = name.compareToIgnoreCase(packageInfoContainer.name);
            return byName != 0 ? byName : packageInfo.packageName.compareTo(packageInfoContainer.packageInfo.packageName);
        }
    }
}
