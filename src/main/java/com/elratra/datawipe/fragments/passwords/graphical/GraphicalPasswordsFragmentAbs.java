/*
 * Shared base for the pattern-entry screens. It inflates the layout, wires the decline and accept
 * buttons, the header, the lock view and a stealth-mode checkbox. When a pattern is drawn, the
 * listener stores its string form in selectedPassword and then calls the onGraphPatternDetected
 * hook. Subclasses fill the header in setHeader and read selectedPassword when accept is pressed.
 */
package com.elratra.datawipe.fragments.passwords.graphical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amnix.materiallockview.MaterialLockView;
import com.elratra.datawipe.R;
import com.elratra.datawipe.fragments.BaseFragment;

import java.util.List;

public abstract class GraphicalPasswordsFragmentAbs extends BaseFragment {
    private static final String TAG = GraphicalPasswordsFragmentAbs.class.getSimpleName();

    protected TextView fragment_set_graphical_password_header_tv;

    protected MaterialLockView materialLockView;

    /**
     * Null until the first pattern is drawn. Each newly drawn pattern overwrites the previous one.
     */
    protected String selectedPassword;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned view is what the fragment
        // displays.
        View v = inflater.inflate(R.layout.fragment_set_graphical_password, null, false);
        initFields(v);
        return v;
    }

    private void initFields(View v) {
        initDeclineAcceptButton(v);

        fragment_set_graphical_password_header_tv = (TextView) v.findViewById(R.id.fragment_set_graphical_password_header_tv);
        // Must come after the header view is looked up, because subclasses write to that field;
        // calling it earlier would hit a null reference.
        setHeader();
        materialLockView = (MaterialLockView) v.findViewById(R.id.fragment_set_graphical_password_pattern);
        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                // Stored before the hook runs, so overrides of onGraphPatternDetected already see
                // the new pattern.
                selectedPassword = SimplePattern;
                GraphicalPasswordsFragmentAbs.this.onGraphPatternDetected();
                super.onPatternDetected(pattern, SimplePattern);
            }
        });

        CheckBox fragment_set_graphical_password_stealthmode_cb = (CheckBox) v.findViewById(R.id.fragment_set_graphical_password_stealthmode_cb);
        fragment_set_graphical_password_stealthmode_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes how the lock view draws the pattern; the stored selectedPassword is
                // unaffected.
                materialLockView.setInStealthMode(isChecked);
            }
        });
    }

    protected abstract void setHeader();

    protected void onGraphPatternDetected() {
    }

    @Override
    protected void onAcceptButtonClicked() {
        super.onAcceptButtonClicked();
    }
}
