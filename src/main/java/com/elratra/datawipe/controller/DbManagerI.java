/*
 * Asynchronous persistence contract for tracked files and locked items. Each method returns at
 * once and reports through its callback. DbManager accepts a null callback for insert and remove,
 * but fetch always needs one.
 */
package com.elratra.datawipe.controller;

import com.elratra.datawipe.model.FilesBean;
import com.elratra.datawipe.model.LockedItemsBean;

import java.util.List;

public interface DbManagerI {
  void insertFilesList(final List<FilesBean> list, final DataCallBack<Void> setDataCallBack);

  void removeFilesList(final List<FilesBean> list, final DataCallBack<Void> setDataCallBack);

  void fetchFilesList(final String folderPath, final DataCallBack<List<FilesBean>> setDataCallBack);

  void insertLockedItemsList(final List<LockedItemsBean> list, final DataCallBack<Void> setDataCallBack);

  void removeLockedItemsList(final List<LockedItemsBean> list, final DataCallBack<Void> setDataCallBack);

  void fetchLockedItemsList(final DataCallBack<List<LockedItemsBean>> setDataCallBack);
}
