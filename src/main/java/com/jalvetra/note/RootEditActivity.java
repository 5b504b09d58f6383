/*
 * Lets the user pick several notes, from the root list or from one folder, and then delete them or
 * move them to another folder. onCreate loads the notes into a multiple-choice list. Each tap, or
 * the select-all button, updates three maps keyed by list position (note id, background color,
 * widget id) together with the adapter's static isSelected map. The delete and move buttons are
 * enabled only while the id map has entries. deleteNotes and moveToFolder walk positions 0 to
 * count-1 of the main cursor, act on each position found in the id map, then finish the activity.
 */
package com.jalvetra.note;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvetra.note.adapter.EditorNotesAdapter;
import com.jalvetra.note.alarm.Alarms;
import com.jalvetra.note.common.Util;
import com.jalvetra.note.edit.Utils;
import com.jalvetra.note.provider.ConstantsUtil;
import com.jalvetra.note.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RootEditActivity extends Activity implements View.OnClickListener{
	private ContentResolver contentResolver;
	private TextView btndelete,btnmove,btnallselect;
	private LinearLayout back_main_note_layout;
	private ListView listView;
	private Cursor mCursor,folderCursor,oneNote,queryAllRootNotes;
	private EditorNotesAdapter adapter;
	private int screenWidth;
	/**
	 * All three maps share position keys, and a position is present in them while its row is
	 * selected.
	 */
	private Map<Integer,Integer> ids, arrayBg_color, arrayWidgetId;
	/**
	 * Folder whose contents are listed, or -1 for notes that are not folders and have parentfile
	 * '-1'.
	 */
	int folder_id;
	static int count;
	static ArrayList folders;
	/**
	 * Taken from the "in_root" extra; the string "false" adds the leave-folder choice when moving
	 * and switches allSelect to the folder query.
	 */
	static String in_root = "";
	public static boolean flag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or Android rejects the window feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.listview_layout_del_or_move_records);
        
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(R.color.note_title));
		
		initScreenWH();
		back_main_note_layout		= (LinearLayout)findViewById(R.id.back_main_note_layout);
		contentResolver 			= this.getContentResolver();
		btndelete					= (TextView)findViewById(R.id.btndelete);
		btnmove 					= (TextView)findViewById(R.id.btnmove);
		btnallselect				= (TextView)findViewById(R.id.btnallselect);
		listView					= (ListView)findViewById(R.id.listview);

		ids 						= new HashMap<Integer,Integer>();
		arrayBg_color				= new HashMap<Integer,Integer>();
		arrayWidgetId 	    		= new HashMap<Integer,Integer>();
		Intent mIntent 				= getIntent();
		in_root 					= mIntent.getStringExtra("in_root");
		folder_id 					= mIntent.getIntExtra("folder_id", -1);
		// Both queries sort folders first, then by newest date and time, so cursor positions match
		// the list rows.
		if(folder_id == -1){
			mCursor					= contentResolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all, "isfolder = 'no' and parentfile = '-1'",null,"isfolder  desc , cdate desc , ctime desc");
		} else {
			mCursor					= contentResolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all, "parentfile  = ? ",new String[]{""+folder_id},"isfolder  desc , cdate desc , ctime desc");
		}
		// Lets the activity deactivate and requery this cursor along with its own lifecycle.
		startManagingCursor(mCursor);
		adapter						= new EditorNotesAdapter(getApplicationContext(), mCursor);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);  
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's tag is the adapter's holder; the toggled checkbox state is copied into
				// isSelected so the adapter redraws the row with the same state.
				EditorNotesAdapter.ListHoder listItems = (EditorNotesAdapter.ListHoder) view.getTag();  
				listItems.mCb.toggle();
				EditorNotesAdapter.isSelected.put(position,listItems.mCb.isChecked());
				// Positions the cursor on the tapped row to read that note's id, widget id and
				// background color.
				mCursor.moveToPosition(position);
				flag = false;
				int itemId = mCursor.getInt(mCursor.getColumnIndex("_id"));
				int widgetIds = mCursor.getInt(mCursor.getColumnIndex("mAppWidgetId"));
				int bg_colors = mCursor.getInt(mCursor.getColumnIndex("gbcolor"));
				// Tapping row 2 twice first adds key 2 to all three maps and then removes it.
				if (EditorNotesAdapter.isSelected.get(position)) {  
					ids.put(position,itemId);
					arrayBg_color.put(position, bg_colors);
					arrayWidgetId.put(position, widgetIds);
				} else {  
					ids.remove(position);
					arrayBg_color.remove(position);
					arrayWidgetId.remove(position);
				}
				// Delete and move act only on the id map, so they are enabled only while at least
				// one row is selected.
				if (!ids.isEmpty()) {
					btndelete.setEnabled(true);
					btnmove.setEnabled(true);
				} else {
					btnmove.setEnabled(false);
					btndelete.setEnabled(false);
				}
				ConstantsUtil.doCloseCursor(queryAllRootNotes);
				queryAllRootNotes = contentResolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all, "isfolder = 'no' and parentfile = '-1'",null,"isfolder  desc , cdate desc , ctime desc");
				// When every row is selected the button offers to clear instead; with 3 of 3
				// selected it shows select_all_not, with 2 of 3 it shows select_all.
				int count = mCursor.getCount();
				if (ids.size()!= count) {  
					btnallselect.setText(R.string.select_all);
				} else {
					btnallselect.setText(R.string.select_all_not);
				} 
			}
		});
		
		btndelete.setOnClickListener(this);
		btndelete.setEnabled(false);
		btnmove.setOnClickListener(this);
		btnmove.setEnabled(false);
		btnallselect.setOnClickListener(this);
		back_main_note_layout.setOnClickListener(this);
	}
	public void deleteNotes(){
		// Confirms in a dialog; only the positive button changes data.
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		builder.setTitle(R.string.delete_choosedNotes);
		builder.setMessage(R.string.delete_choosedNotes_tips);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Walks every list position and skips those not in ids, so the work follows the
				// list size rather than the number selected.
				int count 		= mCursor.getCount();
				if(count > 0){
					for (int i = 0; i < count; i++) {
						if(ids.get(i) != null){
							// For each selected note this turns off its alarm, deletes its row,
							// refreshes its home-screen widget with the saved background color
							// when a widget id is bound (non-zero), and then passes the id to
							// Utils.deleteAllNotes.
							Alarms.disableAlert(RootEditActivity.this, ids.get(i));
							contentResolver.delete(ConstantsUtil.CONTENT_URIS,"_id=?",new String[]{""+ids.get(i)});
				    		if(arrayWidgetId.get(i) != 0){
				    			Util.updateWidget(getString(R.string.widget_no_notes), arrayWidgetId.get(i), arrayBg_color.get(i), ids.get(i),RootEditActivity.this);
				    		}
				    		Utils.deleteAllNotes(ids.get(i));
						}
					}
				}
				// The activity closes after the confirmed delete even when nothing matched.
				finish();
			}
			
		});
		builder.setNegativeButton(
				R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
		
	}
	public void moveToFolder(){
		int noteCount      	= ids.size();
		if(noteCount>0){
			// Lists every folder except the current one, in the same order as the main list.
			folderCursor       	= contentResolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all, "isfolder = 'yes' and _id <> " +folder_id,null,"isfolder  desc , cdate desc , ctime desc");
			count				= folderCursor.getCount();
			folders 			= new ArrayList();
			for (int i = 0; i < count; i++) {
				folderCursor.moveToPosition(i);
				String folderName = folderCursor.getString(folderCursor.getColumnIndex("content"));
				// A 14-character name shows its first 10 characters followed by "...".
				if(folderName.length() > 10){
					folderName = folderName.substring(0, 10)+ "...";
				}
				// Index i in folders matches position i in folderCursor, which the click handler
				// relies on to find the folder id.
				folders.add(i,folderName);
			}
			if(in_root.equals("false")){
				// Inside a folder, a final entry lets notes leave it; it sits at index count, past
				// the cursor's last row.
				folders.add(count, getString(R.string.out_folder));
			}
			if (folders.size() >0) {  
				startManagingCursor(folderCursor);
				// The dialog's static list and title views are assigned in its onCreate, which
				// show() triggers, so they are touched only after show().
				final SelectDialog  selectDialog = new SelectDialog(this, R.style.dialog, folders);
		    	Window dialogWindow = selectDialog.getWindow();
		    	WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
		        dialogWindow.setGravity(Gravity.BOTTOM);  
		        selectDialog.setCanceledOnTouchOutside(true);//点击屏幕时候消失  
		        selectDialog.show();
		        // The width is applied after show, so the bottom-anchored dialog spans the width
		        // measured in initScreenWH.
		        lp.width = screenWidth ;
		        dialogWindow.setAttributes(lp); 
		        SelectDialog.dialogTv.setText(getString(R.string.choice_folder));
		        SelectDialog.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
		 			@Override  
		 			public void onItemClick(AdapterView<?> parent, View view,  
		                             int position, long id) {  
		        		count           = mCursor.getCount();
		        		// The leave-folder entry is matched by its text; each selected note gets
		        		// parent "-1" through ConstantsUtil.getValues_noTime.
		        		if(folders.get(position).equals(getString(R.string.out_folder)) ){
		        			for (int i = 0; i < count; i++) {
			        			if(ids.get(i) != null){
									int noteId = ids.get(i);
									contentResolver.update(ConstantsUtil.CONTENT_URI, ConstantsUtil.getValues_noTime("-1"), "_id=?",new String[]{""+noteId});
				        		}
			        		}
		        		} else {
		        			// Any other position is a folder row, so the same position in
		        			// folderCursor gives the target folder's _id.
		        			folderCursor.moveToPosition(position);
		        			int folderId = folderCursor.getInt(folderCursor.getColumnIndex("_id"));
		        			for (int i = 0; i < count; i++) {
			        			if(ids.get(i) != null){
									int noteId = ids.get(i);
									contentResolver.update(ConstantsUtil.CONTENT_URI, ConstantsUtil.getValues_noTime(String.valueOf(folderId)), "_id=?",new String[]{""+noteId});
				        		}
			        		}
		        		}
		        		selectDialog.dismiss();
			 			finish(); 
		 			}  
		        });  
			} else {
				Toast.makeText(getApplicationContext(), R.string.folder_not_exist, Toast.LENGTH_SHORT).show();
			}
		}else{
			// With nothing selected, only a toast is shown and no dialog opens.
			Toast.makeText(getApplicationContext(), R.string.no_notes_choosed, Toast.LENGTH_SHORT).show();
		}
		
	}
	public void allSelect(){
		// Toggles between selecting every row and clearing the selection, counting rows with a
		// fresh query.
		ConstantsUtil.doCloseCursor(queryAllRootNotes);
		if(in_root.equals("false")){
			// Inside a folder this matches the onCreate folder query; otherwise it matches the
			// root-notes query.
			queryAllRootNotes = contentResolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all, "parentfile  = ? ",new String[]{""+folder_id},"isfolder  desc , cdate desc , ctime desc");
		} else {
			queryAllRootNotes = contentResolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all, "isfolder = 'no' and parentfile = '-1'",null,"isfolder  desc , cdate desc , ctime desc");
		}
		int count 	= queryAllRootNotes.getCount();
		// If not everything is selected yet, positions 0 to count-1 are all marked and filled in
		// row order; otherwise everything is cleared.
		if (ids.size()!= count ) { 
			for (int i = 0; i < count; i++) {
				EditorNotesAdapter.isSelected.put(i,true); 
			}
			queryAllRootNotes.moveToFirst();
			for (int i = 0; i < count; i++) {
				ids.put(i, queryAllRootNotes.getInt(mCursor.getColumnIndex("_id")));
				arrayBg_color.put(i, queryAllRootNotes.getInt(mCursor.getColumnIndex("gbcolor")));
				arrayWidgetId.put(i, queryAllRootNotes.getInt(mCursor.getColumnIndex("mAppWidgetId")));
				queryAllRootNotes.moveToNext();
			}
		    btnallselect.setText(R.string.select_all_not);
		} else {
		    ids.clear();
		    arrayBg_color.clear();
		    arrayWidgetId.clear();
			for (int i = 0; i < count; i++) {
				EditorNotesAdapter.isSelected.put(i,false); 
			}
			btnallselect.setText(R.string.select_all);
		} 
		// Keeps the buttons in line with the id map, as the row click handler does.
		if (!ids.isEmpty()) {
			btndelete.setEnabled(true);
			btnmove.setEnabled(true);
		} else {
			btndelete.setEnabled(false);
			btnmove.setEnabled(false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_main_note_layout:
			finish();	
			break;
		case R.id.btndelete:
			deleteNotes();
			break;
		case R.id.btnmove:
			moveToFolder();
			break;
		case R.id.btnallselect:
			allSelect();
			// Setting the adapter again rebuilds the rows, so the checkboxes show the changed
			// isSelected map.
			listView.setAdapter(adapter);
			break;
		}
		
	}
	private void closeCursor(){
		// Each field cursor may never have been queried, hence the null checks.
		if (mCursor != null) {
			mCursor.close();
		}
		if (folderCursor != null) {
			folderCursor.close();
		}
		if (oneNote != null) {
			oneNote.close();
		}
		if (queryAllRootNotes != null) {
			queryAllRootNotes.close();
		}
	}
	@Override
	protected void onDestroy() {
		closeCursor();
		// The adapter's own cursor is closed separately from the activity's fields.
		adapter.closeCursor();
		super.onDestroy();
	}
	/**
    获取屏幕的宽度
	 */
	private void initScreenWH() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width in pixels sizes the folder dialog in moveToFolder.
		screenWidth = dm.widthPixels ;
	}
}
