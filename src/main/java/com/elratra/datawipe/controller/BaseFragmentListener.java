/*
 * Callback through which a fragment reports its left button press, passing itself.
 */
package com.elratra.datawipe.controller;

import com.elratra.datawipe.fragments.BaseFragment;

public interface BaseFragmentListener {
  void baseFragmentOnLeftButtonPressed(BaseFragment baseFragment);
}
