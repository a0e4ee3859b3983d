/*
 * Shows two choices, a string or a graphical password, and highlights the one stored as current. A
 * tap selects a type only when a fake password of that type is already stored. Otherwise, and on
 * any long press, it checks the overlay permission and asks every PasswordsFragmentManager to open
 * the editor for that type. The underlined settings link asks every SettingsFragmentListener to
 * open settings.
 */
package com.elratra.datawipe.fragments.passwords;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratra.datawipe.R;
import com.elratra.datawipe.controller.Core;
import com.elratra.datawipe.controller.ListenersCallBack;
import com.elratra.datawipe.controller.SettingsManager;
import com.elratra.datawipe.fragments.BaseFragment;
import com.elratra.datawipe.fragments.SettingsFragmentListener;
import com.elratra.datawipe.fragments.passwords.graphical.GraphicalPasswordFragment;
import com.elratra.datawipe.fragments.passwords.string.StringPasswordFragment;
import com.elratra.datawipe.utils.Const;
import com.elratra.datawipe.utils.MIUIUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PasswordsSelectorFragment extends BaseFragment{

	private static final String TAG = PasswordsSelectorFragment.class.getSimpleName();
	private TextView fragment_passwords_selector_settings_tv;
	private RelativeLayout fragment_passwords_selector_graphical_password_rl;
	private RelativeLayout fragment_passwords_selector_string_password_rl;
	/**
	 * IDs of the "current settings" text views. Only these have their visibility switched, so they
	 * show inside the selected layout and are hidden in the other.
	 */
	private Set<Integer> invisibleTextViews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_passwords_selector,
				null,
				false);

		initFields(view);
		return view;
	}

	private void initFields(final View view){

		fragment_passwords_selector_settings_tv =(TextView) view.findViewById(R.id.fragment_passwords_selector_settings_tv);

		invisibleTextViews = new HashSet<>();
		invisibleTextViews.add(R.id.fragment_passwords_selector_graphical_password_current_settings_tv);
		invisibleTextViews.add(R.id.fragment_passwords_selector_string_password_current_settings_tv);

		fragment_passwords_selector_graphical_password_rl = (RelativeLayout) view.findViewById(R.id.fragment_passwords_selector_graphical_password_rl);
		fragment_passwords_selector_string_password_rl = (RelativeLayout) view.findViewById(R.id.fragment_passwords_selector_string_password_rl);

		final String currentPasswordType = settingsManager.loadPasswordType();
		Core.writeLog(TAG, "currentPasswordType " + currentPasswordType);

		// An empty stored type leaves both layouts as inflated, and so does any value other than
		// the two known constants.
		if(!currentPasswordType.isEmpty()){
			if(currentPasswordType.equals(SettingsManager.STRING_PASSWORD_CHECKED)){
				switchLayouts(fragment_passwords_selector_string_password_rl, fragment_passwords_selector_graphical_password_rl);
			}else if(currentPasswordType.equals(SettingsManager.GRAPHICAL_PASSWORD_CHECKED)){
				switchLayouts(fragment_passwords_selector_graphical_password_rl, fragment_passwords_selector_string_password_rl);
			}
		}

		initActions();
	}

	/**
	 * The two colors are swapped between layouts. The others get accent text on a primary_light
	 * background, and the current one gets primary_light text on an accent background.
	 */
	private void switchLayouts(final RelativeLayout currentRL, final RelativeLayout ... otherRLs){
		final int primaryLightColor = getCurrentActivity().getResources().getColor(R.color.primary_light);
		final int accentColor = getCurrentActivity().getResources().getColor(R.color.accent);
		for(int i = 0; i < otherRLs.length; ++i){
			switchColorAndVisibility(otherRLs[i], accentColor, primaryLightColor, View.INVISIBLE);
		}
		switchColorAndVisibility(currentRL, primaryLightColor, accentColor, View.VISIBLE);
	}

	/**
	 * Walks the view tree depth first. TextViews get the text color, nested ViewGroups get the
	 * background and are walked in turn, and other views are left alone.
	 */
	private void switchColorAndVisibility(ViewGroup viewGroup, int textsColor, int backgroundColor, int visibility){
		viewGroup.setBackgroundColor(backgroundColor);
		for(int i = 0; i < viewGroup.getChildCount(); ++i){
			View child = viewGroup.getChildAt(i);
			if(child instanceof TextView){
				TextView tv = (TextView) child;
				tv.setTextColor(textsColor);
				if(invisibleTextViews.contains(tv.getId())){
					tv.setVisibility(visibility);
				}
			}else if(child instanceof ViewGroup){
				switchColorAndVisibility((ViewGroup) child, textsColor, backgroundColor, visibility);
			}
		}
	}

	/**
	 * Opens the editor only when the overlay check passes. When it fails, a settings screen has
	 * been started and the toast asks the user to grant the permission.
	 */
	private void startStringPasswordFragment(){
		if(checkOverlayPermission()){
			getListeners(new ListenersCallBack<PasswordsFragmentManager>(PasswordsFragmentManager.class) {
				@Override
				public void success(List<PasswordsFragmentManager> listeners) {
					for(PasswordsFragmentManager pwrdFragManager : listeners){
						pwrdFragManager.addFragmentByClass(StringPasswordFragment.class);
					}
				}
			});

		}else{
			showToast(getCurrentActivity().getString(R.string.please_switch_on_manage_overlay_permission));
		}
	}

	/**
	 * Used when the overlay check throws. It opens this app's details page in system settings, and
	 * any failure here is only logged.
	 */
	private void openSettingsScreen(){
		try{
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
			intent.setData(uri);
			startActivity(intent);
		}catch(Exception e){
			Core.writeLogError(TAG, e);
		}
	}

	private void startGraphicalPasswordFragment(){
		if(checkOverlayPermission()){
			getListeners(new ListenersCallBack<PasswordsFragmentManager>(PasswordsFragmentManager.class) {
				@Override
				public void success(List<PasswordsFragmentManager> listeners) {
					for(PasswordsFragmentManager pwrdFragManager : listeners){
						pwrdFragManager.addFragmentByClass(GraphicalPasswordFragment.class);
					}
				}
			});

		}else{
			showToast(getCurrentActivity().getString(R.string.please_switch_on_manage_overlay_permission));
		}
	}

	/**
	 * Returns true when drawing over other apps is allowed. MIUI on Android 5.x uses its own
	 * float-window setting, and Android 6.0+ uses canDrawOverlays; when either is missing, the
	 * matching screen is started for result and false is returned. Other systems always pass. Any
	 * exception opens the app details screen and returns false.
	 */
	private boolean checkOverlayPermission(){
		try{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M && MIUIUtils.isMIUI() && !MIUIUtils
					.isFloatWindowOptionAllowed(getCurrentActivity())){
				startActivityForResult(MIUIUtils.toFloatWindowPermission(getCurrentActivity(), getCurrentActivity().getPackageName()), Const.REQUEST_OVERLAY_PERMISSION);
				return false;
			}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if(!Settings.canDrawOverlays(getCurrentActivity())){
					final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + getCurrentActivity().getPackageName()));
					startActivityForResult(intent, Const.REQUEST_OVERLAY_PERMISSION);
					return false;
				}
			}
			return true;
		}catch (Exception e){
			Core.writeLogError(TAG, e);
			openSettingsScreen();
			return false;
		}
	}

	private void initActions(){
		// The span covers the whole string, index 0 to its length, so the whole label is
		// underlined.
		final SpannableString settingsText = new SpannableString(getString(R.string.settings));
		settingsText.setSpan(new UnderlineSpan(), 0, settingsText.length(), 0);
		fragment_passwords_selector_settings_tv.setText(settingsText);
		fragment_passwords_selector_settings_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getListeners(new ListenersCallBack<SettingsFragmentListener>(SettingsFragmentListener.class) {
					@Override
					public void success(List<SettingsFragmentListener> listeners) {
						for(SettingsFragmentListener settListener : listeners){
							settListener.launchSettingsFragment();
						}
					}
				});
			}
		});
		fragment_passwords_selector_string_password_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no fake string password stored, the tap opens the editor instead of
				// selecting. Otherwise the highlight moves here and the type is saved through
				// appManager.
				if(settingsManager.loadFakeStringPassword().isEmpty()){
					startStringPasswordFragment();
				}else{
					switchLayouts(fragment_passwords_selector_string_password_rl, fragment_passwords_selector_graphical_password_rl);
					appManager.changeCurrentPasswordType(SettingsManager.STRING_PASSWORD_CHECKED);
				}
			}
		});
		// A long press opens the editor even when a password is already stored.
		fragment_passwords_selector_string_password_rl.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startStringPasswordFragment();
				return true;
			}
		});
		fragment_passwords_selector_graphical_password_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the string layout, using the stored fake graphical password.
				if(settingsManager.loadFakeGraphicalPassword().isEmpty()){
					startGraphicalPasswordFragment();
				}else{
					switchLayouts(fragment_passwords_selector_graphical_password_rl, fragment_passwords_selector_string_password_rl);
					appManager.changeCurrentPasswordType(SettingsManager.GRAPHICAL_PASSWORD_CHECKED);
				}

			}
		});
		fragment_passwords_selector_graphical_password_rl.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startGraphicalPasswordFragment();
				return true;
			}
		});
	}
}
