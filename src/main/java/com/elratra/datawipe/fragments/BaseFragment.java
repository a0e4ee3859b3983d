/*
 * Supplies the shared plumbing for the app's fragments. onCreate gets the Core application object,
 * registers the fragment with it, creates a Handler and takes the child fragment manager, and
 * every later helper relies on those being set. Header and accept/decline buttons turn clicks into
 * calls to Core's registered BaseFragmentListener objects or into removal from the parent
 * fragment. Adding, replacing and removing child fragments is posted to the handler and committed
 * allowing state loss. The data, settings and app managers are injected through setters rather
 * than created here, so they stay null until someone calls those setters.
 */
package com.elratra.datawipe.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elratra.datawipe.R;
import com.elratra.datawipe.activities.BaseActivity;
import com.elratra.datawipe.controller.AppManagerI;
import com.elratra.datawipe.controller.BaseFragmentListener;
import com.elratra.datawipe.controller.Core;
import com.elratra.datawipe.controller.DbManagerI;
import com.elratra.datawipe.controller.ListenersCallBack;
import com.elratra.datawipe.controller.SettingsManagerI;

import java.util.List;

/** Parent for the app's fragments, providing header, button and child fragment transaction helpers. */

public abstract class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Set in onCreate, so getCurrentActivity and getListeners must not be called before the
     * fragment has been created.
     */
    private Core core;

    /**
     * True from onCreate until onDestroy; subclasses check it before touching views from
     * asynchronous callbacks.
     */
    protected boolean alive;
    /**
     * Created in onCreate, so it posts to the thread that ran onCreate; all transaction helpers
     * below go through it.
     */
    protected Handler handler;

    /**
     * The child fragment manager, so these helpers place fragments inside this fragment's own
     * layout, not the activity's.
     */
    private FragmentManager fragmentManager;

    protected ImageView header_left_iv;
    protected ImageView header_right_iv;
    private TextView header_name_tv;

    protected Button decline_bt;
    protected Button accept_bt;

    protected DbManagerI dbManager;
    protected SettingsManagerI settingsManager;
    protected AppManagerI appManager;

    public void setDbManager(DbManagerI dbManager){
        this.dbManager = dbManager;
    }

    public void setSettingsManager(SettingsManagerI settingsManager){
        this.settingsManager = settingsManager;
    }

    public void setAppManager(AppManagerI appManager){
        this.appManager = appManager;
    }

    public BaseActivity getCurrentActivity() {
        return core.getCurrentActivity();
    }

    /**
     * The three int parameters are passed straight to setVisibility, so they take View.VISIBLE,
     * INVISIBLE or GONE; the header text is set even when the title is hidden.
     */
    protected void initHeader(View view,
                              int leftIcon,
                              int headerName,
                              int rightIcon,
                              String text){

        header_left_iv = (ImageView) view.findViewById(R.id.header_left_iv);
        header_left_iv.setVisibility(leftIcon);
        header_right_iv = (ImageView) view.findViewById(R.id.header_right_iv);
        header_right_iv.setVisibility(rightIcon);
        header_name_tv = (TextView) view.findViewById(R.id.header_name_tv);
        header_name_tv.setVisibility(headerName);
        header_name_tv.setText(text);

        header_left_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeftButtonPressed(view);
            }
        });
        header_right_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightButtonPressed(view);
            }
        });
    }

    /**
     * Core returns every registered BaseFragmentListener, and each one is told which fragment's
     * left header button was pressed.
     */
    private void onLeftButtonPressed(View view) {

        getListeners(new ListenersCallBack<BaseFragmentListener>(BaseFragmentListener.class) {
            @Override
            public void success(List<BaseFragmentListener> listeners) {
                for (BaseFragmentListener listener : listeners){
                    listener.baseFragmentOnLeftButtonPressed(BaseFragment.this);
                }
            }
        });
    }

    private void onRightButtonPressed(View view) {}


    /** Registers this fragment with Core; subclasses should call <code>super.onCreate(Bundle saveBundle)</code>. */
    @Override
    public void onCreate(Bundle saveBundle) {
        // The cast requires the application class to be Core; it must come first because the
        // registration and listener lookups use it.
        core = (Core) getActivity().getApplicationContext();
        handler = new Handler();
        core.addToBaseFragmentsMap(this);
        alive = true;
        // Taken here because the transaction helpers use it.
        fragmentManager =  getChildFragmentManager();
        super.onCreate(null);
    }

    protected void initDeclineAcceptButton(View view){
        decline_bt = (Button) view.findViewById(R.id.decline_bt);
        accept_bt = (Button) view.findViewById(R.id.accept_bt);

        decline_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeclineButtonClicked();
            }
        });

        accept_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAcceptButtonClicked();
            }
        });
    }

    /**
     * Asks the parent fragment to remove this one with the slide-out animation; if there is no
     * parent, or it is not a BaseFragment, the resulting exception is only logged.
     */
    protected void onDeclineButtonClicked(){
        try {
            BaseFragment parent = (BaseFragment) getParentFragment();
            parent.fragmentRemove(this, true);
        }catch (Exception e){
            Core.writeLogError(TAG, e);
        }
    }

    protected void onAcceptButtonClicked(){
    }

    /** Marks the fragment as no longer alive; subclasses should call <code>super.onDestroy()</code>. */
    @Override
    public void onDestroy() {
        alive = false;
        super.onDestroy();
    }


    /** Asks Core for the registered listeners of the type given by the callback. */
    public void getListeners(ListenersCallBack<?> listenerCallBacks){
        core.getListeners(listenerCallBacks);
    }

    /**
     * Posted rather than run at once; commitAllowingStateLoss keeps a commit made after the state
     * is saved from throwing.
     */
    protected void fragmentsReplacer(final int id, final BaseFragment fragment) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(id, fragment);
                ft.commitAllowingStateLoss();
            }
        });
    }

    protected void hideKeyboard() {
        try {
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocusedView =
                    getActivity().getCurrentFocus();
            if (currentFocusedView == null) {
                return;
            }
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        } catch (Exception e) {
            Core.writeLogError(TAG, e);
        }
    }

    /**
     * The tag is the fragment's simple class name, so at most one fragment per class is kept:
     * adding a second X removes the earlier X and pops the back stack first. With addToBackStack
     * the fragment is added on top under that tag; otherwise it replaces whatever is in the
     * container.
     */
    protected void fragmentAdd(final int id, final Fragment fragment, final boolean addToBackStack, final boolean animation) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    if (animation)
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_enter, R.anim.slide_in_exit);
                    String tag = fragment.getClass().getSimpleName();
                    Fragment mFragment = fragmentManager.findFragmentByTag(tag);
                    if (mFragment != null) {
                        fragmentTransaction.remove(mFragment);
                        fragmentManager.popBackStack();
                    }
                    if (addToBackStack) {
                        fragmentTransaction.add(id, fragment, tag);
                        fragmentTransaction.addToBackStack(tag);
                    }else
                        fragmentTransaction.replace(id, fragment, tag);
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    Core.writeLogError(TAG, e);
                }
            }
        });
    }

    /**
     * The fragment is removed and the back stack is popped as well, so a fragment added through
     * fragmentAdd with addToBackStack also loses its back-stack entry.
     */
    protected void fragmentRemove(final Fragment fragment, final boolean animation){

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    if (animation)
                        fragmentTransaction.setCustomAnimations(R.anim.slide_out_enter, R.anim.slide_out_exit);
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                    fragmentManager.popBackStack();
                }catch (Exception e){
                    Core.writeLogError(TAG, e);
                }
            }
        });
    }

    /**
     * Does nothing when Core has no current activity; errors from the activity's toast are logged,
     * not thrown.
     */
    public void showToast(String text){
        if (getCurrentActivity() != null) {
            try {
                getCurrentActivity().showToast(text);
            }catch (Exception e){
                Core.writeLogError(TAG, e);
            }
        }
    }

}
