/*
 * Shows the files held by the database manager in a list, lets the user remove one by tapping its
 * icon, and toggles a data-wipe checkbox backed by the app manager's device admin state.
 * onCreateView builds the views and starts the first load. refreshDb fetches the list, removes
 * duplicates, sorts it and swaps it into the adapter on the handler's thread. Files are added in a
 * separate full-screen activity that hosts FileChooserFragment. The fragment is reloaded through
 * refreshDb and has its checkbox re-ticked through receivedAdminRights.
 */
package com.elratra.datawipe.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elratra.datawipe.R;
import com.elratra.datawipe.activities.UniversalFullscreenActivity;
import com.elratra.datawipe.controller.Core;
import com.elratra.datawipe.controller.DataCallBack;
import com.elratra.datawipe.fragments.filechooser.DbManipulationListener;
import com.elratra.datawipe.fragments.filechooser.FileChooserFragment;
import com.elratra.datawipe.model.FilesBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FilesFragment extends PagerFragment implements DbManipulationListener, DeviceAdminResultListener {

    private static final String TAG = FilesFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files, null, false);
        initFields(view);
        return view;
    }

    private FilesAdapter filesAdapter;
    private ArrayList<FilesBean> beanArrayList;
    private ListView fragment_files_lv;
    private CheckBox fragment_files_wipe_all_data_cb;
    private void initFields(View rootView) {

        rootView.findViewById(R.id.fragment_files_add_file_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity reads the FRAGMENT_CLASS_NAME extra to know which fragment to show.
                Intent intent = new Intent(getCurrentActivity(), UniversalFullscreenActivity.class);
                intent.putExtra("FRAGMENT_CLASS_NAME",FileChooserFragment.class.getName());
                getCurrentActivity().startActivity(intent);
            }
        });

        beanArrayList = new ArrayList<>();
        filesAdapter = new FilesAdapter();
        fragment_files_lv = (ListView) rootView.findViewById(R.id.fragment_files_lv);
        fragment_files_lv.setAdapter(filesAdapter);

        fragment_files_wipe_all_data_cb = (CheckBox) rootView.findViewById(R.id.fragment_files_wipe_all_data_cb);
        // Starts from the app manager's current state rather than a stored setting.
        fragment_files_wipe_all_data_cb.setChecked(appManager.isWipeDataActive());

        initActions();
    }

    private void initActions(){
        refreshDb();

        fragment_files_wipe_all_data_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                // Ticking does not enable wiping directly: the box is unticked again and admin
                // rights are requested. It only becomes ticked when receivedAdminRights arrives.
                // Ticking while wiping is already active leaves it ticked with no call.
                if (checkBox.isChecked()){
                    // AdminPolicy is disabled
                    if (!appManager.isWipeDataActive()){
                        checkBox.setChecked(false);
                        appManager.enableWipeData(getCurrentActivity());
                    }
                }else{
                    if (appManager.isWipeDataActive()){
                        appManager.disableWipeData();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Core.writeLog(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshDb() {
        Core.writeLog(TAG, "refreshDb");
        // Skips the fetch once onDestroy has run, so late callers do not touch a dead fragment.
        if (!alive) return;
        dbManager.fetchFilesList(null, new DataCallBack<List<FilesBean>>() {
            @Override
            public void success(List<FilesBean> beanList) {
                // A TreeSet drops entries that compare as equal and orders the rest by FilesBean's
                // natural ordering, for example three beans with two equal become two sorted ones.
                final Set<FilesBean> filesBeanSet = new TreeSet<FilesBean>(beanList);
                // The list is cleared and refilled inside the posted runnable, so the adapter only
                // ever sees it change on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        beanArrayList.clear();
                        beanArrayList.addAll(filesBeanSet);
                        filesAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void receivedAdminRights() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted because the admin result may arrive off the thread the views belong to.
                fragment_files_wipe_all_data_cb.setChecked(true);
            }
        });
    }

    /**
     * Reads beanArrayList directly, so it reflects whatever refreshDb last posted; item ids are
     * just positions.
     */
    private class FilesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return beanArrayList.size();
        }

        @Override
        public FilesBean getItem(int position) {
            return beanArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FilesBean filesBean = getItem(position);

            FilesAdapterHolder filesAdapterHolder;
            // A view is reused only when its tag's class matches the bean's class; otherwise a new
            // row is inflated and gets a new holder and new listeners.
            if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass() == filesBean.getClass()){
                filesAdapterHolder = (FilesAdapterHolder) convertView.getTag();
            }else{
                convertView = ((LayoutInflater) getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.files_fragment_item, parent, false);
                filesAdapterHolder = new FilesAdapterHolder();
                filesAdapterHolder.files_fragment_item_name = (TextView) convertView.findViewById(R.id.files_fragment_item_name);
                filesAdapterHolder.files_fragment_item_ic = (ImageView) convertView.findViewById(R.id.files_fragment_item_ic);

                setListeners(filesAdapterHolder, filesBean);
                convertView.setTag(filesAdapterHolder);
            }



            filesAdapterHolder.files_fragment_item_name.setText(filesBean.getFileName());

            return convertView;
        }

        class FilesAdapterHolder{
            ImageView files_fragment_item_ic;
            TextView files_fragment_item_name;
        }

        /**
         * The click removes just this bean through a one-element list, then reloads the whole list
         * once the database reports success.
         */
        private void setListeners(final FilesAdapterHolder filesAdapterHolder, final FilesBean filesBean){
            filesAdapterHolder.files_fragment_item_ic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<FilesBean> array = new ArrayList<FilesBean>();
                    array.add(filesBean);
                    dbManager.removeFilesList(array, new DataCallBack<Void>() {
                        @Override
                        public void success(Void result) {
                            refreshDb();
                        }
                    });
                }
            });
        }
    }

}
