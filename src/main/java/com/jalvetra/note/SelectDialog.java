/*
 * Shows a list of strings, one row per entry, under a title text view. The list and title views
 * are published through static fields that onCreate sets and onStop nulls. Callers therefore
 * attach their click listener and set the title only after show() has created the dialog.
 */
package com.jalvetra.note;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SelectDialog extends Dialog {

	private List<String> str;// 存放数据源
	/**
	 * Static fields are reassigned by each dialog's onCreate, so they always refer to the most
	 * recently created dialog, and cleared when it is dismissed.
	 */
	public static ListView list;
	public static TextView dialogTv;
	private Context context;
    
	/**
	 * 创建有数据显示的dialog
	 * @param context
	 * @param theme
	 * @param str  数据源
	 */
    public SelectDialog(Context context,int theme,List<String> str) {
        super(context,theme);
        this.context = context;
        // The list reference is held, not copied, so later changes to it appear in the adapter's
        // rows.
        this.str = str;
    }
    /**
     * Sets no data list; rows come only from the three-argument constructor.
     */
    public SelectDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.slt_cnt_type);
        list = (ListView) findViewById(R.id.dialog_list);
        // The adapter is built after setContentView, so the dialog_list view exists to receive it.
        list.setAdapter(new ListAdapter());
        dialogTv = (TextView)findViewById(R.id.dialog_textview);
    }

    @Override
    protected void onStop() {
        super.onStop();
        list = null;
        dialogTv = null;
    }

    private class ListAdapter extends BaseAdapter {
    	
    	@Override
    	public int getCount() {
    		// One row per string in the data list.
    		return str.size();
    	}
    	@Override
    	public Object getItem(int position) {
    		return str.get(position);
    	}
    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	@Override
    	public View getView(int position, View cv, ViewGroup p) {
    		// Inflates a new row view on every call instead of reusing cv.
    		View root = LayoutInflater.from(context).inflate(R.layout.dialog_list_item, null);
    		TextView tv = (TextView)root.findViewById(R.id.dialog_text);
    		// Concatenating with "" turns a null entry into the text "null" rather than passing
    		// null to setText.
    		tv.setText("" + str.get(position));
    		
    		return root;
    	}
    }
}
