/*
 * Binds three checkboxes and a spinner to settingsManager values: each control is first set from
 * its stored value, then given a listener that writes changes back. The spinner lists a no-wipe
 * entry at position 0 and "wipe after n" entries for n from 1 to 5, so a position equals the
 * number of wrong attempts, and that number is stored and restored directly as the position.
 * WrongAttemptsAdapter draws both the closed spinner and its drop-down as plain padded TextViews
 * built from the item names.
 */
package com.elratra.datawipe.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elratra.datawipe.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    private CheckBox fragment_settings_wallpaper_cb;
    private CheckBox fragment_settings_show_time_cb;
    private CheckBox fragment_settings_blur_cb;
    private Spinner fragment_settings_wrong_attempts_sp;
    private List<WrongAttemptsSpinnerItem> wrongAttemptsSpinnerItems;
    private WrongAttemptsAdapter wrongAttemptsAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, null, false);
        initFields(rootView);
        return rootView;
    }

    private void initFields(View rootView) {
        initHeader(rootView, 0, 0, View.INVISIBLE, getCurrentActivity().getString(R.string.settings));
        fragment_settings_wallpaper_cb = (CheckBox) rootView.findViewById(R.id.fragment_settings_wallpaper_cb);
        fragment_settings_show_time_cb = (CheckBox) rootView.findViewById(R.id.fragment_settings_show_time_cb);
        fragment_settings_blur_cb = (CheckBox) rootView.findViewById(R.id.fragment_settings_blur_cb);
        fragment_settings_wrong_attempts_sp = (Spinner) rootView.findViewById(R.id.fragment_settings_wrong_attempts_sp);
        wrongAttemptsSpinnerItems = new ArrayList<>();
        wrongAttemptsAdapter = new WrongAttemptsAdapter();
        initActions();
    }

    private void initActions() {
        // The stored value is applied before the listener is attached, so this first setChecked
        // writes nothing back.
        fragment_settings_wallpaper_cb.setChecked(settingsManager.isWallpaperBackground());
        fragment_settings_wallpaper_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsManager.setWallpaperBackground(isChecked);
            }
        });

        fragment_settings_show_time_cb.setChecked(settingsManager.isShowTime());
        fragment_settings_show_time_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton groupButton, boolean isChecked) {
                settingsManager.setShowTime(isChecked);
            }
        });

        fragment_settings_blur_cb.setChecked(settingsManager.isBlurBackground());
        fragment_settings_blur_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton groupButton, boolean isChecked) {
                settingsManager.setBlurBackground(isChecked);
            }
        });

        // Item i sits at index i: 0 first, then 1 through 5, since the loop stops before 6. That
        // makes six entries, and it lets the position stand for the attempt count.
        wrongAttemptsSpinnerItems.add(new WrongAttemptsSpinnerItem(0, getCurrentActivity().getString(R.string.not_wipe)));
        for (int item = 1; item < 6; item++) {
            wrongAttemptsSpinnerItems.add(new WrongAttemptsSpinnerItem(item,
                    getCurrentActivity().getResources().
                            getString(R.string.wipe_after, item)));
        }
        fragment_settings_wrong_attempts_sp.setAdapter(wrongAttemptsAdapter);
        // The stored count is used directly as a position, so 3 selects "wipe after 3". The items
        // above must already be added.
        fragment_settings_wrong_attempts_sp.setSelection(settingsManager.getAttemptsForWipe());
        fragment_settings_wrong_attempts_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes only on a real change, so a selection equal to the stored value, such as
                // the spinner reporting its initial position, stores nothing.
                if (settingsManager.getAttemptsForWipe() != position) {
                    settingsManager.setAttemptsForWipe(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Backed by wrongAttemptsSpinnerItems, which initActions fills before setting this adapter on
     * the spinner.
     */
    private class WrongAttemptsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wrongAttemptsSpinnerItems.size();
        }

        @Override
        public WrongAttemptsSpinnerItem getItem(int position) {
            return wrongAttemptsSpinnerItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call builds a new view.
            return createView(getItem(position));
        }

        private View createView(WrongAttemptsSpinnerItem item) {
            TextView recordTV = new TextView(getCurrentActivity());
            // The padding values are in pixels.
            recordTV.setPadding(10, 10, 10, 10);
            recordTV.setText(item.name);
            return recordTV;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createView(getItem(position));
        }
    }

    /**
     * Pairs an attempt count with the label the adapter shows.
     */
    private class WrongAttemptsSpinnerItem {
        int attempts;
        String name;

        WrongAttemptsSpinnerItem(int attempts, String name) {
            this.attempts = attempts;
            this.name = name;
        }
    }
}
