/*
 * Result holder for asynchronous work: success must be implemented, and error is ignored unless
 * overridden.
 */
package com.elratra.datawipe.controller;

public abstract class DataCallBack<T> {
  public abstract void success(T list);

  public void error(Exception e) {
  }
}
