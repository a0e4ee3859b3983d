/*
 * Carries a Class token with the callback, so Core.getListeners can filter registered objects by a
 * type that erasure would otherwise hide.
 */
package com.elratra.datawipe.controller;

import java.util.List;

public abstract class ListenersCallBack<T> {

  private Class<T> type;

  public ListenersCallBack(Class<T> type) {
    this.type = type;
  }

  public Class<T> getGenericType()
  {
    return type;
  }

  public abstract void success(List<T> listeners);
}
