/*
 * Builds a tab strip over a NonSwipeableViewPager holding three pages, files, passwords and locked
 * items, each a PagerFragment paired with a title string. initFields fills pagerAdapterItems in
 * that order, so list index equals page position, and CustomFragmentPagerAdapter reads fragments,
 * count and titles from that one list. The pager opens on the passwords page.
 */
package com.elratra.datawipe.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elratra.datawipe.R;
import com.elratra.datawipe.fragments.passwords.PasswordsFragment;
import com.elratra.datawipe.view.NonSwipeableViewPager;

import java.util.LinkedList;

public class PagerFragment extends BaseFragment {
    private NonSwipeableViewPager activity_main_vp;
    /**
     * Pages in display order: adapter position i reads index i of this list.
     */
    private LinkedList<PagerAdapterItem> pagerAdapterItems;
    private CustomFragmentPagerAdapter customFragmentPagerAdapter;
    private TabLayout activity_main_tabs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager, null, false);
        initFields(rootView);
        return rootView;
    }

    private void initFields(View rootView) {
        activity_main_vp = (NonSwipeableViewPager) rootView.findViewById(R.id.activity_main_vp);
        pagerAdapterItems = new LinkedList<>();

        pagerAdapterItems.add(new PagerAdapterItem()
                .setName(getResources().getString(R.string.files_fragment))
                .setPagerFragment(new FilesFragment()));

        pagerAdapterItems.add(new PagerAdapterItem()
                .setName(getResources().getString(R.string.passwords_fragment))
                .setPagerFragment(new PasswordsFragment()));

        pagerAdapterItems.add(new PagerAdapterItem()
                .setName(getResources().getString(R.string.locked_items))
                .setPagerFragment(new LockedItemsFragment()));

        activity_main_tabs = (TabLayout) rootView.findViewById(R.id.activity_main_tabs);
        // Tabs are bound to the pager before the adapter is set, and their titles come from
        // getPageTitle.
        activity_main_tabs.setupWithViewPager(activity_main_vp);

        // Uses the child fragment manager, so the page fragments belong to this fragment.
        customFragmentPagerAdapter = new CustomFragmentPagerAdapter(getChildFragmentManager());
        activity_main_vp.setAdapter(customFragmentPagerAdapter);
        // Position 1 is the second item added, the passwords page.
        activity_main_vp.setCurrentItem(1);
    }

    /**
     * Pairs a page fragment with its tab title, and both setters return this so calls can be
     * chained.
     */
    private class PagerAdapterItem {
        PagerFragment pagerFragment;
        String name;

        public PagerFragment getPagerFragment() {
            return pagerFragment;
        }

        public PagerAdapterItem setPagerFragment(PagerFragment pagerFragment) {
            this.pagerFragment = pagerFragment;
            return this;
        }

        public String getName() {
            return name;
        }

        public PagerAdapterItem setName(String name) {
            this.name = name;
            return this;
        }
    }

    private class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

        public CustomFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pagerAdapterItems.get(position).getPagerFragment();
        }

        @Override
        public int getCount() {
            return pagerAdapterItems.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pagerAdapterItems.get(position).getName();
        }
    }

}
