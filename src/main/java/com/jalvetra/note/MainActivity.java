/*
 * Shows the note list's root level or one folder's contents from the notes content provider, and
 * handles creating, renaming and deleting folders, export, backup, restore and search. The in_root
 * flag and the static folder_id pick the level, and every requery replaces both mCursor and the
 * list adapter, because the click, long-press and touch handlers read rows from mCursor by list
 * position. A slide-up option grid, built once in onCreate, takes the place of the system menu:
 * the menu key calls onPrepareOptionsMenu, which sets the visible items for the level, and then
 * onMenuOpened toggles the grid. A long press on a note starts a drag. The note is parked with
 * parentfile "-2", a floating window copy follows the finger, and on release the note is moved
 * into the folder under the finger or back to the root.
 */
package com.jalvetra.note;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adroi.sdk.AdView;
import com.droi.sdk.selfupdate.DroiUpdate;
import com.jalvetra.note.adapter.MoveAndDelNotesAdapter;
import com.jalvetra.note.alarm.Alarms;
import com.jalvetra.note.alarm.BootUpAlarmReciver;
import com.jalvetra.note.common.Util;
import com.jalvetra.note.edit.Utils;
import com.jalvetra.note.provider.ConstantsUtil;
import com.jalvetra.note.systembartint.SystemBarTintManager;
import com.jalvetra.note.txtandxml.OutTxt;
import com.jalvetra.note.txtandxml.OutXml;
import com.jalvetra.note.txtandxml.RestoreDataFromXml;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Broadcast action sent by the cloud button; checkCloud asks the package manager for receivers
	 * of the same action to decide whether the button is shown.
	 */
	public final String ACTION_CLOUD_NOTE = "com.zhuoyi.intent.ACTION_CLOUD_NOTE";
	private ImageView cloud_note_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AdView.preLoad(this);
		super.onCreate(savedInstanceState);
		// The "myTime" preferences are read and written only by isOneDayPassed, under the
		// "firstTime" key.
		mSharedPres = getApplicationContext().getSharedPreferences("myTime",
				MODE_PRIVATE);
		setContentView(R.layout.main);

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(getResources().getColor(R.color.note_title));

		cloud_note_btn = (ImageView) findViewById(R.id.cloud_note_btn);
		cloud_note_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ACTION_CLOUD_NOTE);
				// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach receivers in
				// packages that are in the stopped state.
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(intent);
			}
		});
		
		// screenWidth and screenHeight are filled here; the folder dialog width and the drag
		// auto-scroll zones read them later.
		initScreenWH();
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentResolver = getContentResolver();

		note_list_layout = (LinearLayout) findViewById(R.id.note_list_layout);
		note_nolist_layout = (LinearLayout) findViewById(R.id.note_nolist_layout);

		new_note = (LinearLayout) findViewById(R.id.new_note_circle);
		new_note.setOnClickListener(this);
		tv_title_bar = (TextView) findViewById(R.id.tv_title_bar);
		tv_parent = (LinearLayout) findViewById(R.id.fold_title);
		mRootHeader = findViewById(R.id.root_header);
		mRootHeader.setVisibility(View.VISIBLE);
		list = (ListView) findViewById(R.id.listview);
		// Needs contentResolver and list from the lines above; this first query creates the
		// mCursor and adapter that the list listeners below index into.
		updateDisplay();

		list.setOnItemClickListener(new ListOnItemClick());
		list.setOnItemLongClickListener(new ListOnItemLongClick());
		list.setOnTouchListener(new ListOnTouchClick());

		// mItems must be filled before the first menu key press, because reCheckOptionMenu reads
		// indexes 0 to 7 directly.
		initOptionMenu();

		Log.i("alexgray", "onCreate,isWifiConnected(this) = "
				+ isWifiConnected(this));

		DroiUpdate.update(this);
		DroiUpdate.setDefault();
	}


	/**
	 * 
	 * 大于24小时
	 * 
	 * @param currentTime
	 * @return
	 */
	private boolean isOneDayPassed(long currentTime) {
		// "firstTime" marks the start of a 24-hour window, and its default of currentTime makes
		// the first call see a difference of zero. Example: a first call at t stores t and returns
		// true, a call at t+1h returns false, and a call at t+25h returns true and restarts the
		// window at t+25h.
		SharedPreferences.Editor edit = mSharedPres.edit();
		long firstTime = mSharedPres.getLong("firstTime", currentTime);
		Log.v("alexgray", "currentTime - firstTime=====" + (currentTime - firstTime));
		if (currentTime - firstTime == 0) {
			Log.v("alexgray", "isOneDayPassed=0");
			edit.putLong("firstTime", currentTime);
			edit.commit();
			return true;
		} else {
			// 1000*60*60*24 is 86,400,000 ms, which fits in an int before it is widened for the
			// long comparison.
			if (currentTime - firstTime < 1000 * 60 * 60 * 24) {
				Log.v("alexgray", "isOneDayPassed=false");
				return false;
				
			} else {
				Log.v("alexgray", "isOneDayPassed=true");
				edit.putLong("firstTime", currentTime);
				edit.commit();
				return true;
			}
		}
	}


	
	
	private void checkCloud() {
		final PackageManager packageManager = getPackageManager();
		final Intent intent = new Intent(ACTION_CLOUD_NOTE);
		// GET_INTENT_FILTERS only adds filter details; what matters here is whether the list of
		// matching receivers is empty.
		final List<ResolveInfo> resolveInfo = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
		// Uses INVISIBLE rather than GONE, so the header keeps its space when no receiver takes
		// the ACTION_CLOUD_NOTE broadcast. Checked on every resume.
		if (null != cloud_note_btn && resolveInfo.size() == 0) {
			cloud_note_btn.setVisibility(View.INVISIBLE);
		} else if (null != cloud_note_btn) {
			cloud_note_btn.setVisibility(View.VISIBLE);
		}
	}
	
	private void isListVisable() {
		// This uses the same selection as updateDisplay: all folders plus notes whose parentfile
		// is "-1". A note being dragged has parentfile "-2", so it is not counted.
		Cursor mCursor = contentResolver.query(ConstantsUtil.CONTENT_URIS,
				ConstantsUtil.all, "isfolder = 'yes' or parentfile = '-1'",
				null, "isfolder  desc , cdate desc , ctime desc");
		// With no rows the empty-state layout replaces the list layout; otherwise the list layout
		// is shown.
		if (mCursor.getCount() == 0) {
			note_nolist_layout.setVisibility(View.VISIBLE);
			note_list_layout.setVisibility(View.GONE);
		} else {
			note_list_layout.setVisibility(View.VISIBLE);
			note_nolist_layout.setVisibility(View.GONE);
		}
		mCursor.close();
	}


	private void initOptionMenu() {
		// The panel is inflated into option_parent and starts GONE; ToggleOptionMenu and the
		// Close/Open helpers change only its visibility and animation.
		mOptionParent = ((LinearLayout) findViewById(R.id.option_parent));
		mOptionParent.setVisibility(View.GONE);
		mOptionView = View.inflate(this, R.layout.option_menu, mOptionParent);
		mOptionOther = mOptionView.findViewById(R.id.option_menu_other);
		// A tap on the area around the grid closes the panel with the slide-out animation.
		mOptionOther.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CloseOptionMenu();
			}
		});
		// The order of these adds fixes the indexes that reCheckOptionMenu uses: 0 new folder, 1
		// edit, 2 export, 3 search, 4 backup, 5 restore, 6 about, 7 delete.
		OptionItem mItem;
		mItem = new OptionItem(R.drawable.menu_add_new_note, R.string.new_floder);
		mItems.add(mItem);
		mItem = new OptionItem(R.drawable.ic_menu_edit, R.string.Menu_edit);
		mItems.add(mItem);
		mItem = new OptionItem(R.drawable.menu_export_text, R.string.out_text);
		mItems.add(mItem);
		mItem = new OptionItem(R.drawable.ic_menu_search, R.string.Menu_serach);
		mItems.add(mItem);
		mItem = new OptionItem(R.drawable.ic_menu_backup, R.string.Menu_backup_data);
		mItems.add(mItem);
		mItem = new OptionItem(R.drawable.ic_menu_restore, R.string.Menu_restore_data_from_SDCard);
		mItems.add(mItem);
		mItem = new OptionItem(R.drawable.menu_about, R.string.menu_about);
		mItems.add(mItem);
		mItem = new OptionItem(R.drawable.ic_menu_delete, R.string.menu_delete);
		mItems.add(mItem);
		mOptionAdapter = new OptionAdapter(this, mItems);
		
		mOptionGv = (GridView) mOptionView.findViewById(R.id.option_menu_list);
		mOptionGv.setAdapter(mOptionAdapter);
		mOptionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's current item list, not mItems, so the action
				// is chosen by text id, and a position past that list's end does nothing.
				List<OptionItem> currItems = mOptionAdapter.getCurrItems();
				if(position<currItems.size()){
					if (currItems.get(position).getTextId() == R.string.new_floder) {
						newFolder();
					} else if (currItems.get(position).getTextId() == R.string.Menu_edit) {
						edit();
					} else if (currItems.get(position).getTextId() == R.string.out_text) {
						exportToTXT();
					} else if (currItems.get(position).getTextId() == R.string.Menu_serach) {
						serach();
					} else if (currItems.get(position).getTextId() == R.string.Menu_backup_data) {
						backupData();
					} else if (currItems.get(position).getTextId() == R.string.Menu_restore_data_from_SDCard) {
						restoreDataFromSDCard();
					} else if (currItems.get(position).getTextId() == R.string.menu_about) {
						about();
					} else if (currItems.get(position).getTextId() == R.string.menu_delete) {
						deleteFolder();
					}
					// After any action the panel is hidden at once, with no animation.
					CloseOptionMenu(false);
				}	
			}
		});
	}

	private void ToggleOptionMenu() {
		// On the first open the grid's height is still 0. The panel is made visible and a pre-draw
		// listener reads the laid-out height, then plays the slide-in from that distance. Later
		// opens only set the panel visible.
		if (mOptionParent.getVisibility() == View.GONE) {
			if (mOptionListHeight == 0) {
				ViewTreeObserver vto = mOptionParent.getViewTreeObserver();
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						// Once the height is non-zero this block is skipped, so the measurement
						// and the slide-in run only on the first pass that sees a laid-out grid.
						if (mOptionListHeight == 0) {
							mOptionListHeight = mOptionGv.getHeight();
							if (mOptionListHeight != 0) {
								OptionMenuShowAni();
							}
						}
						return true;
					}
				});
				mOptionParent.setVisibility(View.VISIBLE);
			} else {
				OpenOptionMenu(false);
			}
		} else {
			CloseOptionMenu(false);
		}
	}

	private void CloseOptionMenu() {
		// The slide-out runs only while the panel is visible; OptionMenuHideAni hides the panel
		// when the slide ends.
		if (mOptionParent.getVisibility() == View.VISIBLE) {
			OptionMenuHideAni();
		}
	}
	
	private void CloseOptionMenu(boolean ani) {
		// true animates through CloseOptionMenu(); false sets the panel GONE at once.
		if(ani){
			CloseOptionMenu();
		}else{
			mOptionParent.setVisibility(View.GONE);
		}
	}
	 
	private void OpenOptionMenu(boolean ani) {
		if (ani) {
			OptionMenuShowAni();
		} else {
			mOptionParent.setVisibility(View.VISIBLE);
		}
	}
	
	private void OptionMenuShowAni() {
		// The menu view slides up from mOptionListHeight pixels below its place over 100 ms while
		// decelerating. With a height of 0 the animation moves nothing.
		TranslateAnimation ta = new TranslateAnimation(0, 0,mOptionListHeight, 0);
		ta.setInterpolator(new DecelerateInterpolator());
		ta.setDuration(100);
		ta.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				mOptionParent.setVisibility(View.VISIBLE);
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				mOptionView.clearAnimation();
			}
		});
		mOptionView.startAnimation(ta);
	}
	
	private void OptionMenuHideAni() {
		// This is the reverse slide, accelerating downwards. The panel stays VISIBLE until
		// onAnimationEnd, so the slide can be seen.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, mOptionListHeight);
		ta.setInterpolator(new AccelerateInterpolator());
		ta.setDuration(100);
		ta.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				mOptionView.clearAnimation();
				mOptionParent.setVisibility(View.GONE);
			}
		});
		mOptionView.startAnimation(ta);
	}

	private List<String> folderItems;

	private void showDialogOfFolder(int id) {
		// The item positions 0, 1 and 2 are the cases handled in the item click switch further
		// down.
		folderItems = new ArrayList<String>();
		folderItems.add(0, getString(R.string.see_folder));
		folderItems.add(1, getString(R.string.delete_folders));
		folderItems.add(2, getString(R.string.menu_modification_foldername));
		// folder_id is kept in the static field because deleteFolder and changeFolderName read it
		// after this dialog closes.
		folder_id = id;
		Cursor folderCursor = contentResolver.query(ConstantsUtil.CONTENT_URI,
				ConstantsUtil.all, "_id=?", new String[] { "" + folder_id },
				null);
		folderCursor.moveToFirst();
		folderName = folderCursor.getString(mCursor.getColumnIndex("content"));
		folderCursor.close();

		final SelectDialog selectDialog = new SelectDialog(this, R.style.dialog,
				folderItems);
		Window dialogWindow = selectDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		selectDialog.setCanceledOnTouchOutside(true);
		selectDialog.show();
		// The dialog spans the screen width read in initScreenWH.
		lp.width = screenWidth;
		dialogWindow.setAttributes(lp);
		// Long names are cut to 10 characters plus "...". A 12-character name shows its first 10
		// characters followed by "...".
		if (folderName.length() > 10) {
			SelectDialog.dialogTv.setText(folderName.substring(0, 10) + "...");
		} else {
			SelectDialog.dialogTv.setText(folderName);
		}
		SelectDialog.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Case 0 enters the folder: with in_root false, showView queries that folder's
				// children. Case 1 asks for confirmation and deletes the folder. Case 2 opens the
				// rename dialog with the current name filled in.
				switch (position) {
				case 0:
					in_root = false;
					tv_title_bar.setText(folderName);
					showView();
					break;
				case 1:
					deleteFolder();
					break;
				case 2:
					changeFolderName(folder_id, folderName);
					break;
				default:
					break;
				}
				selectDialog.dismiss();
			}
		});

	}

	private void changeFolderName(int id, final String oldName) {

		// The static field is refreshed so that the update below targets the folder passed in.
		folder_id = id;

		final CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// A back press whose repeat count is 0 is consumed, so the dialog can be closed
				// only through its buttons.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
		builder.setTitle(R.string.menu_modification_foldername);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		final View layout = inflater.inflate(R.layout.dialog_layout_new_folder,
				(ViewGroup) findViewById(R.id.dialog_layout_new_folder_root));
		EditText et_dialog_new_folder = (EditText) layout
				.findViewById(R.id.et_dialog_new_folder);
		et_dialog_new_folder.setText(oldName);

		builder.setContentView(layout);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText et_dialog_new_folder = (EditText) layout
						.findViewById(R.id.et_dialog_new_folder);
				String newFolderName = et_dialog_new_folder.getText()
						.toString();
				// A name is accepted only if it is non-empty and differs from oldName. Unlike
				// newFolder, it is not checked against the names of other folders.
				if (newFolderName.length() > 0 && newFolderName != null
						&& !newFolderName.equals(oldName)) {

					contentResolver.update(ConstantsUtil.CONTENT_URI, ConstantsUtil
							.getValues_noTime(newFolderName, 0L, null, null,
									null, null, "yes", "no"), "_id=?",
							new String[] { "" + folder_id });

					// After a rename the screen returns to the root level, where the renamed
					// folder row is shown.
					in_root = true;
					showView();
					missDialog(dialog, 0);
				} else {
					// 更改文件夹时，输入的名称和原来的一样
					if (newFolderName.equals(oldName)) {
						Toast.makeText(MainActivity.this,
								getString(R.string.fail_change_folder_name),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								MainActivity.this,
								getString(R.string.fail_change_folder_name_empty),
								Toast.LENGTH_SHORT).show();
					}
					// On a validation failure, missDialog is called with 1; on success and on
					// cancel it is called with 0.
					missDialog(dialog, 1);

				}
			}
		});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						missDialog(dialog, 0);
					}
				});

		builder.create().show();
	}

	private void reCheckOptionMenu() {
		// At the root, items 0 to 6 are shown in four columns and delete is hidden. Inside a
		// folder only edit and delete are shown, in two columns. The index numbers follow the add
		// order in initOptionMenu.
		if (in_root) {
			mOptionGv.setNumColumns(4);
			mItems.get(0).show(true);
			mItems.get(1).show(true);
			mItems.get(2).show(true);
			mItems.get(3).show(true);
			mItems.get(4).show(true);
			mItems.get(5).show(true);
			mItems.get(6).show(true);
			mItems.get(7).show(false);
			mOptionAdapter.notify(mItems, 4);
		} else {
			mOptionGv.setNumColumns(2);
			mItems.get(0).show(false);
			mItems.get(1).show(true);
			mItems.get(2).show(false);
			mItems.get(3).show(false);
			mItems.get(4).show(false);
			mItems.get(5).show(false);
			mItems.get(6).show(false);
			mItems.get(7).show(true);
			mOptionAdapter.notify(mItems, 2);
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false keeps the system menu panel closed; the custom option grid is toggled
		// instead.
		ToggleOptionMenu();
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single item is added so that an options menu exists, which lets the menu key reach
		// onPrepareOptionsMenu and onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Runs each time the menu is prepared, so the grid matches the level showing when the menu
		// key is pressed.
		reCheckOptionMenu();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private void about() {
		AboutDialog ad = new AboutDialog(this, R.style.CommonDialg);
		ad.setCanceledOnTouchOutside(true);
		ad.show();
	}

	private void deleteFolder() {

		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(R.string.delete_folders);
		builder.setMessage(R.string.delete_folders_tips).setPositiveButton(
				R.string.ok, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The children of folder_id are listed first. Each child's alarm is
						// disabled before its row is deleted, and the folder row is deleted after
						// the loop.
						Cursor queryFromFolder = contentResolver.query(
									ConstantsUtil.CONTENT_URIS, ConstantsUtil.all,
									"parentfile  = ? ",
									new String[] { String.valueOf(folder_id) },
									"isfolder  desc , cdate desc , ctime desc");
						int count = queryFromFolder.getCount();
						queryFromFolder.moveToFirst();
						for (int i = 0; i < count; i++) {
							String id = queryFromFolder.getString(queryFromFolder
									.getColumnIndex("_id"));
							// _id is read as a string and parsed, because disableAlert takes an
							// int note id.
							int noteId = Integer.parseInt(id);
							Alarms.disableAlert(MainActivity.this, noteId);
							contentResolver.delete(ConstantsUtil.CONTENT_URI,
									"_id=?", new String[] { id });
							queryFromFolder.moveToNext();
						}

						queryFromFolder.close();

						contentResolver.delete(ConstantsUtil.CONTENT_URI, "_id=?",
								new String[] { "" + folder_id });
						// The view returns to the root header and list, since the folder that was
						// open no longer exists.
						in_root = true;
						tv_parent.setVisibility(View.GONE);
						mRootHeader.setVisibility(View.VISIBLE);
						updateDisplay();
						dialog.dismiss();
					}

				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	public void newFolder() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// As in changeFolderName, the first back press is consumed so that only the
				// buttons close this dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
		builder.setTitle(R.string.new_floder);
		final View layout = mLayoutInflater.inflate(R.layout.dialog_layout_new_folder, null);
		builder.setContentView(layout);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				EditText dialog_layout_new_folder = (EditText) layout
						.findViewById(R.id.et_dialog_new_folder);
				String newFolderName = dialog_layout_new_folder.getText()
						.toString();
				if (newFolderName.length() > 0 && newFolderName != null) {

					// The duplicate check walks every folder row and compares its content with the
					// new name exactly, so case matters: "Work" and "work" are both allowed.
					Cursor c = contentResolver.query(ConstantsUtil.CONTENT_URIS,
							ConstantsUtil.all, "isfolder  = ? ",
							new String[] { "yes" }, null);
					c.moveToFirst();
					boolean is_duplication = false;
					for (int k = 0; k < c.getCount(); k++) {
						String old = c.getString(c.getColumnIndex("content"));
						if (newFolderName.equals(old)) {
							is_duplication = true;
							break;
						}
						c.moveToNext();
					}
					c.close();

					if (!is_duplication) {
						// The new row gets "yes" in the folder flag argument, the same value as
						// the isfolder = 'yes' test in the list queries.
						contentResolver.insert(ConstantsUtil.CONTENT_URI,
								ConstantsUtil.getValues(newFolderName, "date",
										"time", 0L, null, null, null, null, "yes",
										"no"));

						missDialog(dialog, 0);
						// Refresh after the dialog is dismissed so the new folder appears in the
						// root list.
						updateDisplay();
					} else {
						Toast.makeText(MainActivity.this,
								getString(R.string.fail_change_folder_name),
								Toast.LENGTH_SHORT).show();
						missDialog(dialog, 1);
					}
				} else {
					Toast.makeText(MainActivity.this, R.string.fail_change_folder_name_empty,
							Toast.LENGTH_LONG).show();
					missDialog(dialog, 1);
				}
			}
		});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						missDialog(dialog, 0);
					}
				});

		builder.create().show();
	}

	public void edit() {
		Intent intent = new Intent();
		// The in_root extra is sent as the string "true" or "false", not as a boolean. folder_id
		// is added only when a folder is open.
		if (!in_root) {
			intent.putExtra("in_root", "false");
			intent.putExtra("folder_id", folder_id);
		} else {
			intent.putExtra("in_root", "true");
		}
		intent.setClass(MainActivity.this, RootEditActivity.class);
		startActivity(intent);
	}

	public void exportToTXT() {
		OutTxt outTxt = new OutTxt(this);
		try {
			// A false result or an IOException shows the failure toast; a
			// Resources.NotFoundException is only printed and shows no toast.
			if (!outTxt.writeTxt()) {
				Toast.makeText(MainActivity.this, R.string.out_txt_fail,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MainActivity.this, R.string.out_txt_succeed,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			Toast.makeText(MainActivity.this, R.string.out_txt_fail,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	public void backupData() {
		OutXml ox = new OutXml(this);
		try {
			// Same pattern as exportToTXT, but the catch covers any Exception.
			if (!ox.writeXml()) {
				Toast.makeText(MainActivity.this, R.string.out_xml_fail,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MainActivity.this, R.string.out_xml_succeed,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, R.string.out_xml_fail,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private void restoreDataFromSDCard() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(R.string.restoreDataFromSDCard);
		builder.setMessage(R.string.restoreDataFromSDCard_tip).setPositiveButton(
				R.string.ok, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						RestoreDataFromXml rd = new RestoreDataFromXml(
								MainActivity.this);
						try {

							// Alarms for every existing row are cancelled before the restore, and
							// those of the rows then in the table are scheduled again after it. Any
							// exception, including a non-numeric _id, shows the failure toast, and
							// the dialog is dismissed in every case. A false result from
							// restoreData shows no toast.
							Cursor allNotes = contentResolver.query(
										ConstantsUtil.CONTENT_URI, ConstantsUtil.all,
										null, null, null);
							if (null != allNotes && allNotes.moveToFirst()) {
								do {
									String id = allNotes.getString(allNotes
											.getColumnIndex("_id"));
									int noteId = Integer.parseInt(id);
									Alarms.disableAlert(MainActivity.this, noteId);
								} while (allNotes.moveToNext());
							}
							allNotes.close();

							if (rd.restoreData()) {
								updateDisplay();
								Toast.makeText(MainActivity.this,
										R.string.restoreDataFromSDCard_succeed,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(MainActivity.this,
									R.string.restoreDataFromSDCard_fail,
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} finally {
							// The boot receiver is called directly with a null intent. Because
							// this is in finally, it also runs after a failed restore.
							new BootUpAlarmReciver().onReceive(MainActivity.this, null);
							dialog.dismiss();
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void serach() {
		Cursor mCursors = null;
		try {
			// SearchActivity opens only when at least one non-folder row exists; otherwise a toast
			// is shown. The cursor is closed in finally on both paths.
			mCursors = contentResolver.query(ConstantsUtil.CONTENT_URIS,
					ConstantsUtil.all, "isfolder  = ? ",
					new String[] { "no" }, null);
			if (mCursors.getCount() > 0) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, SearchActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(MainActivity.this,
						getString(R.string.no_search_cell), Toast.LENGTH_SHORT)
						.show();
			}

		} finally {
			mCursors.close();
		}
	}

	/**
	 * The old cursor is closed and the root level is queried again: folders first, then notes,
	 * newest first by cdate and ctime. The adapter is rebuilt on the new cursor, because the list
	 * handlers read rows from mCursor by position.
	 */
	public synchronized void updateDisplay() {
		ConstantsUtil.doCloseCursor(mCursor);
		mCursor = contentResolver.query(ConstantsUtil.CONTENT_URIS,
				ConstantsUtil.all, "isfolder = 'yes' or parentfile = '-1'", null,
				"isfolder  desc , cdate desc , ctime desc");
		if (mCursor.getCount() == 0) {
			// An empty root result also calls Utils.deleteAllNotes.
			Utils.deleteAllNotes();

		}
		adapter = new MoveAndDelNotesAdapter(MainActivity.this, mCursor, in_root);
		list.setAdapter(adapter);
		
		// isListVisable runs its own count query to switch between the list layout and the
		// empty-state layout.
		isListVisable();
	}

	public void missDialog(DialogInterface dialog, int i) {
		// Through reflection, the superclass's private mShowing field is set to true for 0 or
		// false for 1 before dismiss is called. Any other value leaves the field unchanged. A
		// reflection failure is only printed, and dismiss still runs.
		if (i == 0) {
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialog, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (i == 1) {
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				// 将mShowing变量设为false，表示对话框已关闭
				field.set(dialog, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {

		// Only new_note registers this activity as its click listener, so every click that arrives
		// here creates a note.
		newNote();
	}

	private void newNote() {
		Intent mintent = new Intent();
		// FolderId is added only inside a folder, so a note created at the root has no parent
		// extra.
		if (!in_root) {
			mintent.putExtra("FolderId", folder_id);

		}
		mintent.setClass(MainActivity.this, NoteActivity.class);
		startActivity(mintent);
	}

	@Override
	protected void onResume() {
		 // Called each time the screen returns, so edits made in NoteActivity or RootEditActivity
		 // show up. The receiver check also re-evaluates the cloud button.
		 isListVisable();
		 checkCloud();
		showView();
		super.onResume();
	}

	private void showView() {
		// At the root this goes through updateDisplay. Inside a folder it queries the children of
		// folder_id, shows the folder title bar and hides the root header, and does not change the
		// empty-state layouts.
		if (in_root) {
			updateDisplay();
		} else {
			ConstantsUtil.doCloseCursor(mCursor);
			mCursor = contentResolver.query(ConstantsUtil.CONTENT_URIS,
					ConstantsUtil.all, "parentfile  = ? ",
					new String[] { String.valueOf(folder_id) },
					"isfolder  desc , cdate desc , ctime desc");
			adapter = new MoveAndDelNotesAdapter(MainActivity.this, mCursor,
					in_root);

			Log.i("gchk", "showView");
			tv_parent.setVisibility(View.VISIBLE);
			mRootHeader.setVisibility(View.GONE);
			list.setAdapter(adapter);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			// The search key opens the search, and the event is still passed to super.
			serach();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Log.i("gchk", "onDestroy");
		// mCursor is closed if still open, and then the adapter is asked to close its cursor.
		// Every assignment to adapter in this class creates a MoveAndDelNotesAdapter, so the cast
		// holds.
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		((MoveAndDelNotesAdapter) adapter).closeCursor();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes the option panel first, then leaves an open folder for the root, and only at
		// the root exits the activity.
		if (mOptionParent.getVisibility() == View.VISIBLE) {
			CloseOptionMenu();
		} else if (in_root) {
			super.onBackPressed();
			finish();
		} else {
			tv_parent.setVisibility(View.GONE);
			mRootHeader.setVisibility(View.VISIBLE);
			in_root = true;
			updateDisplay();
		}
	}

	private int screenHeight;// 屏幕高度
	private int screenWidth;// 屏幕宽度

	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;

	private MyFloatView myFV = null;

	private android.util.DisplayMetrics dm;

	/**
	 * Builds the floating copy of a dragged note inside myFV, with its text (newlines removed),
	 * icon and time, and adds it as a window at vertical offset y. myFV must be created before
	 * this call.
	 */
	private void createView(String text, int id, float y, String _time) {

		View root = View.inflate(this, R.layout.float_view, myFV);
		ImageView icon = (ImageView) root.findViewById(R.id.item_icon_l);
		TextView tv = (TextView) root.findViewById(R.id.tv_left_1);
		TextView time = (TextView) root.findViewById(R.id.tv_left_2);

		time.setText(_time);
		String newString = text.replace("\n", "");
		tv.setText(Utils.setformatString(MainActivity.this, newString, tv.getTextSize()));
		icon.setImageResource(id);

		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);

		// The layout params object comes from MyApplication, and these settings are written into
		// that object.
		wmParams = ((MyApplication) getApplication()).getMywmParams();

		wmParams.alpha = 0.8f;

		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;

		wmParams.format = PixelFormat.TRANSLUCENT;

		// FLAG_NOT_TOUCH_MODAL passes touches outside the floating window to the windows behind
		// it, and FLAG_NOT_FOCUSABLE keeps key focus away from it. This way the list still
		// receives the drag's touch events.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		wmParams.x = 0;

		wmParams.y = (int) (y);

		wmParams.width = WindowManager.LayoutParams.FILL_PARENT;
		

		dm = new DisplayMetrics();
		
		/*
		 * 以分辨率决定浮动view的高度
		 */
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Pixel counts are compared rather than width and height, so both orientations match. A
		// 480x800 screen gets 100 in portrait and in landscape, and any size not listed gets 70.
		if (dm.widthPixels * dm.heightPixels == 320 * 480) {
			wmParams.height = 70;

		} else if (dm.widthPixels * dm.heightPixels == 480 * 800) {
			wmParams.height = 100;

		} else if (dm.widthPixels * dm.heightPixels == 320 * 240) {
			wmParams.height = 50;

		} else if (dm.widthPixels * dm.heightPixels == 400 * 240) {
			wmParams.height =50;

		} else if (dm.widthPixels * dm.heightPixels == 540 * 960) {
			wmParams.height =92;

		} else if (dm.widthPixels * dm.heightPixels == 1080 * 1920) {
			wmParams.height = 200;

		} else {
			wmParams.height = 70;
		}


		wm.addView(myFV, wmParams);

	}

	private SharedPreferences mSharedPres;
	private BaseAdapter adapter;
	private ListView list;
	private LinearLayout note_list_layout, note_nolist_layout, tv_parent;
	private GridView mOptionGv;
	private OptionAdapter mOptionAdapter;

	private Cursor mCursor;
	private TextView tv_title_bar;
	private LinearLayout new_note;

	private LayoutInflater mLayoutInflater;
	private ContentResolver contentResolver;

	private String folderName;

	/**
	 * Static, so it is shared by every instance of this activity. -1 until a folder is opened or
	 * long-pressed.
	 */
	private static int folder_id = -1;
	private LinearLayout mOptionParent;
	private View mOptionView;
	private View mOptionOther;

	int folder_number = 0;

	public float indexY;
	public boolean isMove = false;
	/**
	 * true while the root level is listed; false while one folder's contents are listed.
	 */
	private boolean in_root = true;
	// 控制滚动显示
	boolean isScroll_first, isScroll_last;
	/**
	 * Set by the long press to the _id of the dragged note; the drop update uses it.
	 */
	String dragNoteId;
	private List<OptionItem> mItems = new ArrayList<OptionItem>();

	/**
	 * Stays 0 until the first open measures the grid; a non-zero value turns later opens into
	 * plain visibility changes.
	 */
	private int mOptionListHeight = 0;

	private View mRootHeader = null;
	
	@Override
	protected void onPause() {

		super.onPause();

	}

	private void initScreenWH() {
		// Read once in onCreate, so a later rotation leaves these values unchanged.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	private String dropIsFolder;

	private class ListOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The adapter was built on this same cursor, so the list position is the row position.
			mCursor.moveToPosition(position);

			intent.putExtra("_id",
					mCursor.getInt(mCursor.getColumnIndex("_id")));
			intent.putExtra("content",
					mCursor.getString(mCursor.getColumnIndex("content")));

			String is_Folder = mCursor.getString(mCursor
					.getColumnIndex("isfolder"));
			String content = mCursor.getString(mCursor
					.getColumnIndex("content"));
			String parentId = mCursor.getString(mCursor
					.getColumnIndex("parentfile"));

			if (is_Folder.equals("no")) {
				// Root-level rows have parentfile "-1", which also differs from "no", so they take
				// this branch with FolderId -1.
				if (!parentId.equals("no")) {
					intent.putExtra("Open_Type", "editFolderNote");
					intent.putExtra("FolderId", Integer.parseInt(parentId));
				} else {
					intent.putExtra("Open_Type", "editNote");
				}

				intent.setClass(MainActivity.this, NoteActivity.class);

				startActivity(intent);
			} else if (is_Folder.equals("yes")) {
				// A folder opens inside this screen, as in showView's folder branch, instead of
				// starting an activity.
				in_root = false;
				folder_id = mCursor.getInt(mCursor.getColumnIndex("_id"));
				tv_parent.setVisibility(View.VISIBLE);
				mRootHeader.setVisibility(View.GONE);
				tv_title_bar.setText(content);

				ConstantsUtil.doCloseCursor(mCursor);
				mCursor = contentResolver.query(ConstantsUtil.CONTENT_URIS,
						ConstantsUtil.all, "parentfile  = ? ",
						new String[] { String.valueOf(folder_id) },
						"isfolder  desc , cdate desc , ctime desc");

				adapter = new MoveAndDelNotesAdapter(MainActivity.this, mCursor,
						in_root);

				list.setAdapter(adapter);
			}
		}
	}

	private class ListOnTouchClick implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// getRawY minus getY is the list's top on screen, so indexY ends up as the local y
			// minus 20. Example: with the list top at 150 and a raw y of 400, local y is 250,
			// delta is 170 and indexY is 230.
			float delta = event.getRawY() - event.getY() + 20;
			indexY = event.getRawY() - delta;

			// Drag handling runs only after a long press has set isMove. Since onTouch returns
			// false, the list still receives every event for scrolling and long-press detection.
			if (isMove) {
				myFV.x = event.getRawX();
				myFV.y = event.getRawY() - delta;
				// A cancelled drag has no drop point, so it ends as a drop outside every folder.
				int i = event.getAction() == MotionEvent.ACTION_CANCEL ? -1 : list.pointToPosition((int) event.getX(),
						(int) event.getY());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					myFV.mTouchStartX = event.getX();
					myFV.mTouchStartY = event.getY();
					// The drop refreshes through updateDisplay, which lists the root level, so the
					// flag is set to match.
					in_root = true;
					break;
				// With no break, a cancel falls through to the same drop handling as ACTION_UP.
				case MotionEvent.ACTION_CANCEL:
					Log.i("gchk", "ACTION_CANCEL");
				case MotionEvent.ACTION_UP:
					isMove = false;

					if (i != -1) {
						// The dragged note has parentfile "-2" during the drag, so it is not among
						// mCursor's rows, and i refers to another row.
						mCursor.moveToPosition(i);
						Log.e("point", i + "");
						dropIsFolder = mCursor.getString(mCursor.getColumnIndex("isfolder"));
					}

					// When no row is under the finger, dropIsFolder still holds its value from an
					// earlier drop, so i != -1 is tested again here. A drop on a folder moves the
					// note into it. Any other drop returns it to the root level ("-1").
					if (i != -1 && dropIsFolder.equals("yes")) {
						ContentValues values = new ContentValues();
						values.put("parentfile", mCursor.getString(mCursor.getColumnIndex("_id")));
						// dragNoteId is the _id of the note picked up by the long press.
						contentResolver.update(ConstantsUtil.CONTENT_URI,
								values, "_id = ? ", new String[] { dragNoteId });

					} else {
						ContentValues values = new ContentValues();
						values.put("parentfile", "-1");
						contentResolver.update(ConstantsUtil.CONTENT_URI,
								values, "_id = ? ", new String[] { dragNoteId });
						myFV.updateViewPosition();
					}
					myFV.mTouchStartX = myFV.mTouchStartY = 0;

					// The refresh runs before the floating window is removed, and the window is
					// removed only if it is still shown.
					updateDisplay();

					if (null != myFV) {
						if (myFV.isShown()) {
							wm.removeView(myFV);
						}
					}
					Log.i("touch", "ACTION_----->");
					break;
				case MotionEvent.ACTION_MOVE:

					myFV.updateViewPosition();

					// The listener is set again on every move. isScroll_last is true while rows
					// remain below the visible ones, and isScroll_first is true when the first row
					// is scrolled off. Example: 20 rows, first visible 5, 8 visible gives 13 ≠ 20,
					// so both flags are true.
					list.setOnScrollListener(new AbsListView.OnScrollListener() {

						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
						}

						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

							if (visibleItemCount + firstVisibleItem != totalItemCount) {
								isScroll_last = true;
							} else
								isScroll_last = false;
							if (firstVisibleItem == 0)
								isScroll_first = false;
							else
								isScroll_first = true;
						}
					});

					// Auto-scroll zones exist only for screen pixel counts of 480*800 and 320*480.
					// Other screens never auto-scroll during a drag. Upward zones also need a row
					// under the finger and isScroll_first; downward zones need isScroll_last.
					Configuration config = getResources().getConfiguration();
					if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

						if (screenHeight * screenWidth == 480 * 800) {
							Log.i("gchk", "480*800");
							if (i != -1
									&& event.getRawY() > 0
									&& event.getRawY() < 50
									&& isScroll_first) {
								list.smoothScrollBy(-100, 1000);

							}
							if (i != -1
									&& event.getRawY() > 50
									&& event.getRawY() < 100
									&& isScroll_first) {
								list.smoothScrollBy(-100, 1500);

							}
							if (event.getRawY() > 800 - 520
									&& event.getRawY() < 800 - 470
									&& isScroll_last) {
								list.smoothScrollBy(100, 1500);

							}
							if (event.getRawY() > 800 - 470
									&& event.getRawY() < 480 && isScroll_last) {
								list.smoothScrollBy(100, 1000);

							}

						} else if (screenHeight * screenWidth == 320 * 480) {
							if (i != -1
									&& event.getRawY() > 0
									&& event.getRawY() < 50
									&& isScroll_first) {
								list.smoothScrollBy(-100, 1000);

							}
							if (i != -1
									&& event.getRawY() > 50
									&& event.getRawY() < 100
									&& isScroll_first) {
								list.smoothScrollBy(-100, 1500);

							}
							if (event.getRawY() > 480 - 250
									&& event.getRawY() < 480 - 200
									&& isScroll_last) {
								list.smoothScrollBy(100, 1500);

							}
							if (event.getRawY() > 480 - 200
									&& event.getRawY() < 480 - 160
									&& isScroll_last) {
								list.smoothScrollBy(100, 1000);

							}

						}

					} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
						if (screenHeight * screenWidth == 480 * 800) {

							if (i != -1
									&& event.getRawY() > 0
									&& event.getRawY() < 100
									&& isScroll_first) {
								// Portrait 480x800: a finger at raw y 80 over a row, with rows
								// above, scrolls the list up by 100 px over 100 ms.
								list.smoothScrollBy(-100, 100);

							}
							if (i != -1
									&& event.getRawY() > 100
									&& event.getRawY() < 300
									&& isScroll_first) {
								list.smoothScrollBy(-100, 100);

							}
							if (event.getRawY() > 500
									&& event.getRawY() < 700
									&& isScroll_last) {
								list.smoothScrollBy(100, 100);

							}
							if (event.getRawY() > 600
									&& event.getRawY() < 800
									&& isScroll_last) {
								list.smoothScrollBy(100, 100);

							}

						} else if (screenHeight * screenWidth == 320 * 480) {
							if (i != -1
									&& event.getRawY() > 0
									&& event.getRawY() < 50
									&& isScroll_first) {
								list.smoothScrollBy(-100, 1000);

							}
							if (i != -1
									&& event.getRawY() > 50
									&& event.getRawY() < 100
									&& isScroll_first) {
								list.smoothScrollBy(-100, 1500);

							}
							if (event.getRawY() > 280
									&& event.getRawY() < 330
									&& isScroll_last) {
								list.smoothScrollBy(100, 1500);

							}
							if (event.getRawY() > 330
									&& event.getRawY() < 480
									&& isScroll_last) {
								list.smoothScrollBy(100, 1000);

							}

						}
					}

					break;
				}
			}
			return false;
		}

	}

	private class ListOnItemLongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			in_root = true;

			Cursor windowCursor = contentResolver.query(ConstantsUtil.CONTENT_URI,
					ConstantsUtil.all, "isfolder = ?", new String[] { "yes" },
					"isfolder  desc , cdate desc , ctime desc");
			// Only the folder count is used: a note can be dragged only when at least one folder
			// exists to drop it into.
			folder_number = windowCursor.getCount();
			windowCursor.close();
			mCursor.moveToPosition(position);
			String is_Folder = mCursor.getString(mCursor
					.getColumnIndex("isfolder"));
			String bg_id = mCursor.getString(mCursor.getColumnIndex("gbcolor"));
			String content = mCursor.getString(mCursor
					.getColumnIndex("content"));
			dragNoteId = mCursor.getString(mCursor.getColumnIndex("_id"));
			if (is_Folder.equals("no") && folder_number > 0) {
				Calendar c = Calendar.getInstance();

				// The substring keeps the last two digits of a four-digit year, the form compared
				// with the start of cdate below.
				String theYear = ("" + c.get(Calendar.YEAR)).substring(2);
				String theDay = "" + c.get(Calendar.DAY_OF_MONTH);
				String theMonth = "" + (c.get(Calendar.MONTH) + 1);

				if (Integer.parseInt(theDay) < 10) {
					theDay = "0" + theDay;
				}
				if (Integer.parseInt(theMonth) < 10) {
					theMonth = "0" + theMonth;
				}

				String time;

				String language = Locale.getDefault().getLanguage();

				// Characters 0–1 of cdate are compared with the year's last two digits, 3–4 with
				// the month and characters from 6 on with the day, so both are padded to two
				// digits above (May 3 gives "05" and "03"). A note from today shows the first five
				// characters of ctime; any other note shows month and day.
				if (theYear.equals(mCursor.getString(mCursor
						.getColumnIndex("cdate")).substring(0, 2))
						&& theMonth.equals(mCursor.getString(mCursor
						.getColumnIndex("cdate")).substring(3, 5))
						&& theDay.equals(mCursor.getString(
								mCursor.getColumnIndex("cdate")).substring(6))) {
					time = mCursor.getString(mCursor.getColumnIndex("ctime"))
							.substring(0, 5);
				} else {
					// In English the month comes from Util.getMonth and is followed by the day.
					// Other languages show the month digits and the day, each followed by its
					// localized suffix string.
					if (language.equals("en")) {
						time = Util.getMonth(Integer.parseInt(mCursor.getString(
								mCursor.getColumnIndex("cdate")).substring(3, 5)))

								+ Util.getDay(mCursor.getString(
										mCursor.getColumnIndex("cdate")).substring(6,
										8));
					} else {
						time = mCursor.getString(mCursor.getColumnIndex("cdate"))
								.substring(3, 5)
								+ getString(R.string.month)
								+ Util.getDay(mCursor.getString(
										mCursor.getColumnIndex("cdate"))
										.substring(6, 8))
								+ getString(R.string.day);
					}

				}

				// isMove is set before the window is created, so the touch listener starts
				// tracking this gesture's later events.
				isMove = true;
				tv_parent.setVisibility(View.GONE);
				mRootHeader.setVisibility(View.VISIBLE);
				myFV = new MyFloatView(getApplicationContext());
				createView(content, Util.getListItemLeftId(Integer.parseInt(bg_id)), indexY, time);
				Log.i("gchk", "ListOnItemLongClick");
				ContentValues values = new ContentValues();
				// parentfile "-2" hides the note from the root list and its count during the drag;
				// the drop then writes either a folder id or "-1".
				values.put("parentfile", "-2");
				contentResolver.update(ConstantsUtil.CONTENT_URI, values,
						"_id = ? ", new String[] { dragNoteId });
				updateDisplay();

			}

			if (is_Folder.equals("yes")) {
				// A long press on a folder opens the folder dialog instead of starting a drag.
				showDialogOfFolder(Integer.parseInt(dragNoteId));

			}

			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}

	/**
	 * 判断是否联网
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		// The result is true only for a non-null context whose Wi-Fi network info is non-null,
		// available and CONNECTED. In this class it is used only in the onCreate log line.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWiFiNetworkInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isAvailable()) {
				NetworkInfo.State state = mWiFiNetworkInfo.getState();
				if (state == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	public static String td, imsi;

	public static Handler mHandler;
}
