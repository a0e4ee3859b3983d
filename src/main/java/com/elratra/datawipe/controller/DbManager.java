/*
 * SQLite store with two tables: tracked files, unique by folder path and file name, and locked
 * items keyed by uid. Each public operation queues a task on the shared pool and runs it while
 * holding this object's monitor, so tasks execute one at a time. Results come back through a
 * DataCallBack on that pool thread. Every task closes the database in finally, so the next task
 * reopens it. The schema is version 1 and onUpgrade does nothing.
 */
package com.elratra.datawipe.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elratra.datawipe.model.FilesBean;
import com.elratra.datawipe.model.LockedItemsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class DbManager extends SQLiteOpenHelper implements DbManagerI {

  private static final String TAG = DbManager.class.getSimpleName();

  public static final String DB_NAME = "Filesdb";
  public static int DB_VERSION = 1;
  public static final String TEXT_TYPE = "text";
  public static final String INTEGER_TYPE = "integer";
  private ThreadPoolExecutor executor;


  public DbManager(Context context, ThreadPoolExecutor executor) {
    super(context, DB_NAME, null, DB_VERSION);
    this.executor = executor;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    createFilesTable(db);
    createLockedItemsTable(db);
  }

  /**
   * The unique pair constraint, together with CONFLICT_IGNORE in insertFilesList, makes
   * reinserting an already tracked file a silent no-op.
   */
  private void createFilesTable(SQLiteDatabase db) {
    StringBuilder sb = new StringBuilder();
    sb.append("create table if not exists ");
    sb.append("_files_table");
    sb.append(" (_id integer primary key autoincrement,");
    sb.append("_folder_path").append(" " + TEXT_TYPE + ",");
    sb.append("_file_name").append(" " + TEXT_TYPE + "");
    sb.append(", unique(_folder_path,_file_name)");
    sb.append(");");
    db.execSQL(sb.toString());
  }

  /**
   * There is no unique constraint on _uid, so duplicate uids can be stored; a remove deletes every
   * row with that uid.
   */
  private void createLockedItemsTable(SQLiteDatabase db) {
    StringBuilder sb = new StringBuilder();
    sb.append("create table if not exists ");
    sb.append("_locked_items_table");
    sb.append(" (_id integer primary key autoincrement,");
    sb.append("_uid").append(" " + TEXT_TYPE + "");
    sb.append(");");
    db.execSQL(sb.toString());
  }

  @Override
  public void insertFilesList(final List<FilesBean> list, final DataCallBack<Void> setDataCallBack) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // Holding the helper's monitor serializes tasks, so one task's close in finally cannot run
        // while another task is still using the connection.
        synchronized (DbManager.this) {
          try {
            for (FilesBean filesBean : list) {
              ContentValues values = new ContentValues();
              values.put("_file_name", filesBean.getFileName());
              values.put("_folder_path", filesBean.getFolderPath());
              // Each call returns the same open database until the close in finally.
              getWritableDatabase().insertWithOnConflict("_files_table", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            // The callback is optional. On an exception neither success nor error is called, so
            // the caller hears nothing.
            if (setDataCallBack != null) {
              setDataCallBack.success(null);
            }
          } catch (Exception e) {
            Core.writeLogError(TAG, e);
          } finally {
            getWritableDatabase().close();
          }
        }
      }
    });
  }

  @Override
  public void removeFilesList(final List<FilesBean> list, final DataCallBack<Void> setDataCallBack) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (DbManager.this) {
          try {
            for (FilesBean filesBean : list) {
              // Placeholders bind the path and name as arguments, so quotes in file names need no
              // escaping.
              String whereClause = new StringBuilder().append("_folder_path").append(" = ?")
                .append(" and ")
                .append("_file_name").append(" = ?").toString();
              String[] whereArgs = new String[]{filesBean.getFolderPath(), filesBean.getFileName()};
              // A pair that is not stored deletes zero rows and raises no error.
              getWritableDatabase().delete("_files_table", whereClause, whereArgs);
            }
            if (setDataCallBack != null) {
              setDataCallBack.success(null);
            }
          } catch (Exception e) {
            Core.writeLogError(TAG, e);
          } finally {
            getWritableDatabase().close();
          }
        }
      }
    });
  }

  @Override
  public void fetchFilesList(final String folderPath, final DataCallBack<List<FilesBean>> setDataCallBack) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (DbManager.this) {
          Cursor c = null;
          try {
            String statement;
            String[] args = null;
            // A null folderPath returns every row. Otherwise only rows whose folder path exactly
            // equals it are returned, without subfolders.
            if (folderPath != null) {
              statement = new StringBuilder().append("select * from ")
                .append("_files_table")
                .append(" where ")
                .append("_folder_path").append(" = ?").toString();

              args = new String[]{folderPath};
              c = getReadableDatabase().rawQuery(statement, args);
            } else {
              statement = new StringBuilder().append("select * from ")
                .append("_files_table").toString();
              c = getReadableDatabase().rawQuery(statement, null);
            }
            List<FilesBean> list = fillFilesList(c);
            // Unlike insert and remove, a callback is required here. It runs while the monitor is
            // still held, so any DbManager call made from it only queues a task that waits for
            // this one to finish.
            setDataCallBack.success(list);
          } catch (Exception e) {
            Core.writeLogError(TAG, e);
            // Fetch failures are both logged and reported to the caller's error method.
            setDataCallBack.error(e);
          } finally {
            if (c != null) {
              c.close();
            }
            getReadableDatabase().close();
          }
        }
      }
    });
  }

  /**
   * Column indexes are looked up by name for each row, and an empty cursor gives an empty list.
   */
  private List<FilesBean> fillFilesList(Cursor c) {
    List<FilesBean> list = new ArrayList<>();
    if (c.moveToFirst()) {
      do {
        FilesBean filesBean = new FilesBean();
        filesBean.setId(c.getLong(c.getColumnIndex("_id")));
        filesBean.setFileName(c.getString(c.getColumnIndex("_file_name")));
        filesBean.setFolderPath(c.getString(c.getColumnIndex("_folder_path")));
        list.add(filesBean);
      } while (c.moveToNext());
    }
    return list;
  }

  @Override
  public void insertLockedItemsList(final List<LockedItemsBean> list, final DataCallBack<Void> setDataCallBack) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (DbManager.this) {
          try {
            for (LockedItemsBean lockedItemsBean : list) {
              ContentValues values = new ContentValues();
              values.put("_uid", lockedItemsBean.getUid());
              getWritableDatabase().insertWithOnConflict("_locked_items_table", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            if (setDataCallBack != null) {
              setDataCallBack.success(null);
            }
          } catch (Exception e) {
            Core.writeLogError(TAG, e);
          } finally {
            getWritableDatabase().close();
          }
        }
      }
    });
  }

  @Override
  public void removeLockedItemsList(final List<LockedItemsBean> list, final DataCallBack<Void> setDataCallBack) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (DbManager.this) {
          try {
            for (LockedItemsBean lockedItemsBean : list) {
              // A uid matches exactly, and every row with that uid is deleted.
              String whereClause = new StringBuilder().append("_uid").append(" = ?").toString();
              String[] whereArgs = new String[]{lockedItemsBean.getUid()};
              getWritableDatabase().delete("_locked_items_table", whereClause, whereArgs);
            }
            if (setDataCallBack != null) {
              setDataCallBack.success(null);
            }
          } catch (Exception e) {
            Core.writeLogError(TAG, e);
          } finally {
            getWritableDatabase().close();
          }
        }
      }
    });
  }

  @Override
  public void fetchLockedItemsList(final DataCallBack<List<LockedItemsBean>> setDataCallBack) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (DbManager.this) {
          Cursor c = null;
          try {
            String statement = new StringBuilder().append("select * from ")
              .append("_locked_items_table").toString();
            c = getReadableDatabase().rawQuery(statement, null);
            List<LockedItemsBean> list = fillLockedItemsList(c);
            // The required callback again runs on the pool thread with the monitor held.
            setDataCallBack.success(list);
          } catch (Exception e) {
            Core.writeLogError(TAG, e);
            setDataCallBack.error(e);
          } finally {
            if (c != null) {
              c.close();
            }
            getReadableDatabase().close();
          }
        }
      }
    });
  }

  private List<LockedItemsBean> fillLockedItemsList(Cursor c) {
    List<LockedItemsBean> list = new ArrayList<>();
    if (c.moveToFirst()) {
      do {
        LockedItemsBean bean = new LockedItemsBean();
        bean.setId(c.getLong(c.getColumnIndex("_id")));
        bean.setUid(c.getString(c.getColumnIndex("_uid")));
        list.add(bean);
      } while (c.moveToNext());
    }
    return list;
  }

  /**
   * Left empty; with DB_VERSION at 1 it is not reached until the version is raised.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
