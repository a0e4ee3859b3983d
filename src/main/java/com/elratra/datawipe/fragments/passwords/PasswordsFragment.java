/*
 * Hosts the password screens as child fragments in one container, starting with a fresh
 * PasswordsSelectorFragment.
 */
package com.elratra.datawipe.fragments.passwords;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elratra.datawipe.R;
import com.elratra.datawipe.controller.Core;
import com.elratra.datawipe.fragments.BaseFragment;
import com.elratra.datawipe.fragments.PagerFragment;

public class PasswordsFragment extends PagerFragment implements PasswordsFragmentManager{

	private static final String TAG = PasswordsFragment.class.getSimpleName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_passwords,
				null,
				false);

		initFields(view);
		return view;
	}

	private void initFields(View view){
		fragmentsReplacer(R.id.fragment_passwords_fl, new PasswordsSelectorFragment());
	}

	/**
	 * Creates the fragment through its public no-argument constructor and adds it with both flags
	 * true. A class that is not a BaseFragment or lacks that constructor is only logged.
	 */
	@Override
	public void addFragmentByClass(Class fragmentClass) {
		try{
			fragmentAdd(R.id.fragment_passwords_fl, (BaseFragment) fragmentClass.getConstructor().newInstance(), true, true);
		}catch (Exception e){
			Core.writeLogError(TAG, e);
		}
	}

	/**
	 * Pops the whole child back stack (a null name with POP_BACK_STACK_INCLUSIVE) and puts a new
	 * selector in the container, so its highlight is read again from settings.
	 */
	@Override
	public void refreshStack() {
		getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentsReplacer(R.id.fragment_passwords_fl, new PasswordsSelectorFragment());
	}
}
