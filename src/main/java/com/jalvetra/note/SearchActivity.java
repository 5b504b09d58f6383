/*
 * Searches notes as the user types and opens the chosen note. Each edit passes the whole text to
 * the search adapter's query and refreshes the list. A tap reads the note id from the adapter item
 * and looks up its parentfile column. It then starts NoteActivity in edit mode with the id, and
 * the folder id when there is one, and finishes.
 */
package com.jalvetra.note;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvetra.note.adapter.NotesSearchAdapter;
import com.jalvetra.note.adapter.SearchInfo;
import com.jalvetra.note.provider.ConstantsUtil;
import com.jalvetra.note.systembartint.SystemBarTintManager;

public class SearchActivity extends Activity {
	private ListView search_listView;
	private NotesSearchAdapter adapter;
	private EditText editText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setTintColor(getResources().getColor(R.color.note_title));
		
		search_listView = (ListView) findViewById(R.id.notes_search_listView);
		editText = (EditText) findViewById(R.id.notes_search_edittext);
		adapter = new NotesSearchAdapter(this);
		search_listView.setAdapter(adapter);
		search_listView.setTextFilterEnabled(true);

		search_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				SearchInfo s = (SearchInfo) adapter.getItem(position);
				int i = s.get_id();
				intent.putExtra("_id", i);
				intent.putExtra("Open_Type", "editNote");
				// Looks up the one row for this id to find its parent; the finally block closes
				// the cursor even if reading or parsing throws.
				Cursor mCursor = getContentResolver().query(ConstantsUtil.CONTENT_URI, ConstantsUtil.all, "_id=?", new String[]{""+i},null);
				int parentIndex = mCursor.getColumnIndex("parentfile");
				mCursor.moveToFirst();
				try{
					String parentId = mCursor.getString(parentIndex);
					// A parent of "no" adds no FolderId; any other value is parsed as an int, so
					// "-1" gives FolderId -1.
					if(!parentId.equals("no")){
						intent.putExtra("FolderId", Integer.parseInt(parentId));
					}
				}finally{
					if(mCursor!=null&&!mCursor.isClosed()){
						mCursor.close();
					}
				}

				intent.setClass(SearchActivity.this, NoteActivity.class);
				startActivity(intent);
				// Finishing removes the search screen from the back stack, so leaving the note
				// does not return here.
				finish();
			} 
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable editable) {
				// Runs once per edit with the full text, so every keystroke reruns the query.
				adapter.query(editable.toString());
				adapter.notifyDataSetChanged();
			}
		});
		editText.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	String textString = editText.getText().toString();
		    	// Tapping the box clears non-empty text, which fires afterTextChanged and queries
		    	// the empty string.
		    	if(textString != null && !"".equals(textString) ){
		    		editText.setText("");
		    	}
		    }
		});
	}
	@Override
	protected void onDestroy() {
		// Releases the cursor held by the search adapter.
		adapter.closeCursor();
		this.finish();
		super.onDestroy();
	}	
}
