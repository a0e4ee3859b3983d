/*
 * Lists the public Downloads directory and lets the user browse folders and tick files, keeping a
 * stored list of chosen files in step with the ticks. Each listing first fetches the stored files
 * through dbManager, then reads the directory on disk, builds sorted row items (a ".." row, then
 * folders, then files) and swaps them into the list behind the adapter. Row items handle their own
 * clicks: folders and ".." reload the listing, and files insert or remove their entry. Each
 * successful database change is passed on to every DbManipulationListener.
 */
package com.elratra.datawipe.fragments.filechooser;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elratra.datawipe.R;
import com.elratra.datawipe.controller.Core;
import com.elratra.datawipe.controller.DataCallBack;
import com.elratra.datawipe.controller.ListenersCallBack;
import com.elratra.datawipe.fragments.BaseFragment;
import com.elratra.datawipe.model.FilesBean;
import com.elratra.datawipe.utils.Const;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FileChooserFragment extends BaseFragment {

	private static final String TAG = FileChooserFragment.class.getSimpleName();
	private ListView fragment_file_chooser_lv;
	private ImageView fragment_file_chooser_back_iv;
	/**
	 * Backing list for the adapter. It is only replaced as a whole inside a task posted to
	 * handler, and LevelUp also reads it to find the files to tick.
	 */
	private ArrayList<FileChooserItem> fileChooserItems;
	private FilesAdapter adapter;
	private TextView fragment_file_chooser_name_tv;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
		final View view = inflater.inflate(R.layout.fragment_file_chooser,
				null,
				false);
		Core.writeLog(TAG, "onCreateView");
		initFields(view);
		return view;
	}

	private void initFields(final View view){
		fileChooserItems = new ArrayList<>();
		adapter = new FilesAdapter();
		fragment_file_chooser_lv = (ListView) view.findViewById
				(R.id.fragment_file_chooser_lv);
		fragment_file_chooser_lv.setAdapter(adapter);

		fragment_file_chooser_name_tv = (TextView) view.findViewById(R.id.fragment_file_chooser_name_tv);
		fragment_file_chooser_back_iv = (ImageView) view.findViewById(R.id.fragment_file_chooser_back_iv);

		initActions();
	}

	/**
	 * On Android 6.0 and later the storage permission is checked at runtime. When it is denied,
	 * the listing waits for onRequestPermissionsResult; otherwise Downloads is listed at once.
	 */
	private void initActions(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			final int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if(permissionCheck == PackageManager.PERMISSION_DENIED){
				requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Const.PERMISSIONS_WRITE_EXTERNAL_STORAGE);
			}else{
				createList(Environment.getExternalStoragePublicDirectory
						(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
			}
		}else{
			createList(Environment.getExternalStoragePublicDirectory
					(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
		}
		fragment_file_chooser_back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity is null once the fragment is detached, so the activity from
				// getCurrentActivity is used instead.
				if(getActivity() != null){
					getActivity().onBackPressed();
				}else{
					getCurrentActivity().onBackPressed();
				}
			}
		});
	}

	/**
	 * Only the first result is checked and requestCode is not compared, so a granted first
	 * permission triggers the Downloads listing. A denial leaves the list empty.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			createList(Environment.getExternalStoragePublicDirectory
					(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Every listing starts here. The stored files are fetched first so the listing can mark them,
	 * and they are copied into a HashSet so each per-file lookup is a hash lookup rather than a
	 * list scan.
	 */
	private void createList(final String path){
		Core.writeLog(TAG, "path = " + path);
		dbManager.fetchFilesList(path, new DataCallBack<List<FilesBean>>() {
			@Override
			public void success(List<FilesBean> returnValue) {
				final Set<FilesBean> filesBeanSet = new HashSet<>(returnValue);
				createList(path, filesBeanSet);
			}
		});
	}

	/**
	 * Asks every registered DbManipulationListener to refresh. It runs only from the success
	 * callbacks of an insert or a removal.
	 */
	private void notifyListenersDbChanged(){
		getListeners(new ListenersCallBack<DbManipulationListener>(DbManipulationListener.class) {
			@Override
			public void success(List<DbManipulationListener> listeners) {
				for(DbManipulationListener dbManipulationListener : listeners){
					dbManipulationListener.refreshDb();
				}
			}
		});
	}

	/**
	 * Builds the rows for path, ordered by the TreeSet through FileChooserItem.compareTo. Example:
	 * /x/Downloads holding folder b and files A.txt and c.txt gives "..", b, A.txt, c.txt.
	 */
	private void createList(final String path, final Set<FilesBean> filesBeanSet){
		final Set<FileChooserItem> tempFileChooserItems = new TreeSet<>();
		try{
			final File f = new File(path);
			final File[] files = f.listFiles();

			// The ".." row carries the parent of path, which LevelUp lists when its name is
			// tapped.
			final LevelUp levelUp = new LevelUp(f.getParent(), "..");

			tempFileChooserItems.add(levelUp);

			// listFiles returns null when path is not a readable directory. The loop then throws,
			// and the catch logs it, shows the message and leaves the current rows unchanged.
			for(final File file : files){
				FileChooserItem fileChooserItem = null;
				if(file.isFile()){
					fileChooserItem = new FileItem(file.getParent(), file.getName());
					// A file starts checked when a bean with the same name and folder path is in
					// the stored set, so ticks are shown again after navigating away and back.
					if(filesBeanSet.contains(new FilesBean()
							.setFileName(file.getName())
							.setFolderPath(file.getParent()))){
						fileChooserItem.setChecked(true);
					}
				}else if(file.isDirectory()){
					fileChooserItem = new FolderItem(file.getParent(), file.getName());
				}
				// Entries that are neither plain files nor directories get no row.
				if(fileChooserItem != null){
					tempFileChooserItems.add(fileChooserItem);
				}
			}
		}catch(final Exception e){
			Core.writeLogError(TAG, e);
			showToast(e.getMessage());
			return;
		}
		// The shared list is cleared and refilled in one posted task, followed by
		// notifyDataSetChanged, so the adapter only sees complete lists.
		handler.post(new Runnable() {
			@Override
			public void run() {
				fileChooserItems.clear();
				fileChooserItems.addAll(tempFileChooserItems);
				adapter.notifyDataSetChanged();
			}
		});
	}

	class FilesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fileChooserItems.size();
		}

		@Override
		public FileChooserItem getItem(int position) {
			return fileChooserItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final FileChooserItem fileChooserItem = getItem(position);
			final FilesAdapterHolder filesAdapterHolder;
			if(v == null || v.getTag() == null || v.getTag().getClass() != fileChooserItem.getClass()){
				v = ((LayoutInflater) getCurrentActivity()
						.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.file_chooser_item, parent, false);
				filesAdapterHolder = new FilesAdapterHolder();
				filesAdapterHolder.file_chooser_item_cb = (CheckBox) v.findViewById(R.id.file_chooser_item_cb);
				filesAdapterHolder.file_chooser_item_name = (TextView) v.findViewById(R.id.file_chooser_item_name);
				filesAdapterHolder.file_chooser_item_ic = (ImageView) v.findViewById(R.id.file_chooser_item_ic);
				filesAdapterHolder.file_chooser_item_ll = (LinearLayout) v.findViewById(R.id.file_chooser_item_ll);
				setListeners(filesAdapterHolder, fileChooserItem);
			}else{
				filesAdapterHolder = (FilesAdapterHolder) v.getTag();
			}

			// INVISIBLE keeps the checkbox's space in the layout, so names line up on rows without
			// one.
			filesAdapterHolder.file_chooser_item_cb.setVisibility(fileChooserItem.isCheckable() ? View.VISIBLE : View.INVISIBLE);
			filesAdapterHolder.file_chooser_item_cb.setChecked(fileChooserItem.isChecked());
			filesAdapterHolder.file_chooser_item_name.setText(fileChooserItem.getName());
			filesAdapterHolder.file_chooser_item_ic.setImageResource(fileChooserItem.getIconId());
			return v;
		}

		/**
		 * Tapping the row body calls onNameClicked. Tapping the checkbox passes its already
		 * toggled state to onCheckboxClicked.
		 */
		private void setListeners(final FilesAdapterHolder filesAdapterHolder, final FileChooserItem fileChooserItem){
			filesAdapterHolder.file_chooser_item_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fileChooserItem.onNameClicked();
				}
			});
			filesAdapterHolder.file_chooser_item_cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final CheckBox checkBox = (CheckBox) v;
					fileChooserItem.onCheckboxClicked(checkBox.isChecked());
				}
			});
		}

		class FilesAdapterHolder{
			LinearLayout file_chooser_item_ll;
			CheckBox file_chooser_item_cb;
			TextView file_chooser_item_name;
			ImageView file_chooser_item_ic;
		}
	}

	/**
	 * Base for one row. level is the sort rank (LevelUp 1, FolderItem 2, FileItem 3), and each
	 * subclass sets level, iconId and checkable in its constructor.
	 */
	private abstract class FileChooserItem implements Comparable<FileChooserItem>{

		String name;
		String parent;
		int level;
		int iconId;
		boolean checkable;
		private boolean checked;

		public FileChooserItem(String parent, String name) {
			this.parent = parent;
			this.name = name;
		}

		abstract void onNameClicked();

		abstract void onCheckboxClicked(boolean isChecked);

        public String getName(){
            return name;
        }

		public String getParent() {
			return parent;
		}

		public int getLevel() {
			return level;
		}

		public int getIconId() {
			return iconId;
		}

		public boolean isCheckable() {
			return checkable;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		/**
		 * Orders by level first, then by name ignoring case. Within the same level, "b.txt"
		 * therefore sorts after "A.txt".
		 */
		public int compareTo(FileChooserItem o) {
			if(this.level < o.getLevel()) {
				return -1;
			} else if(this.level > o.getLevel()) {
				return 1;
			} else {
				return this.name.compareToIgnoreCase(o.getName());
			}
		}

        /**
         * Rows change their checked flag directly, so the list is redrawn through a task posted to
         * handler.
         */
        void notifyAdapter(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }

	}

	/**
	 * A file row. Its checked flag mirrors whether the file is in the stored list.
	 */
	private class FileItem extends FileChooserItem{

		public FileItem(String parent, String name) {
			super(parent, name);
			level = 3;
			iconId = R.drawable.ic_file_outline_grey600_36dp;
			checkable = true;
		}

		/**
		 * Tapping the name flips the tick as the checkbox would. It then redraws, since the
		 * checkbox view itself was not touched.
		 */
		@Override
		void onNameClicked() {
			onCheckboxClicked(!isChecked());
			notifyAdapter();
		}

		@Override
		void onCheckboxClicked(boolean isChecked) {
			setChecked(isChecked);
			final List<FilesBean> filesBeenList = new ArrayList<>();
			filesBeenList.add(new FilesBean()
					.setFileName(name)
					.setFolderPath(parent));
			final DataCallBack<Void> callBack = new DataCallBack<Void>() {
				@Override
				public void success(Void returnValue) {
					notifyListenersDbChanged();
				}
			};
			if(isChecked){
				dbManager.insertFilesList(filesBeenList, callBack);
			}else{
				dbManager.removeFilesList(filesBeenList, callBack);
			}
		}
	}

	/**
	 * A directory row. Its checkbox is hidden, and tapping its name lists that directory.
	 */
	private class FolderItem extends FileChooserItem{

		public FolderItem(String parent, String name) {
			super(parent, name);
			level = 2;
			iconId = R.drawable.ic_folder_outline_grey600_36dp;
			checkable = false;
		}

		@Override
		void onNameClicked() {
			// The child path joins parent and name; for example, parent /x/Downloads and name b
			// give /x/Downloads/b.
			createList(new File(parent, name).getAbsolutePath());
		}

		@Override
		void onCheckboxClicked(boolean isChecked) {

		}

	}

	/**
	 * The ".." row. Tapping its name lists the parent directory, and its checkbox ticks or unticks
	 * every file shown.
	 */
	private class LevelUp extends FileChooserItem{

		public LevelUp(String parent, String name) {
			super(parent, name);
			level = 1;
			iconId = R.drawable.ic_reply_grey600_36dp;
			checkable = true;
		}

		@Override
		void onNameClicked() {
			createList(parent);
		}

		@Override
		void onCheckboxClicked(boolean isChecked) {
			setChecked(isChecked);
			final List<FilesBean> filesBeenList = new ArrayList<>();
			for(FileChooserItem fileChooserItem : fileChooserItems){
				if(fileChooserItem instanceof FileItem){
					fileChooserItem.setChecked(isChecked);
					filesBeenList.add(new FilesBean()
							.setFileName(fileChooserItem.getName())
							.setFolderPath(fileChooserItem.getParent()));
				}
			}
			final DataCallBack<Void> callBack = new DataCallBack<Void>() {
				@Override
				public void success(Void returnValue) {
					notifyListenersDbChanged();
				}
			};
			if(isChecked){
				dbManager.insertFilesList(filesBeenList, callBack);
			}else{
				dbManager.removeFilesList(filesBeenList, callBack);
			}
            // The redraw is posted right away and does not wait for the database call.
            notifyAdapter();
		}
	}
}
