/*
 * Shows a grid of option cells: it keeps only the items whose show flag is set, and pads the count
 * so the last row of mNum columns is full of blank cells. recalcItems rebuilds the visible list
 * from the full list given to the constructor or to notify. getView picks a real or a blank cell
 * by comparing the position with that list's size.
 */
package com.jalvetra.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends BaseAdapter {

	private Context mCtx;
	private List<OptionItem> mItems = new ArrayList<OptionItem>();
	/**
	 * Cells per row used for padding; it starts at 4 and is replaced by notify.
	 */
	private int mNum = 4;
	/**
	 * This adapter shows the icons and text of the visible option items
	 * 
	 * @param ctx
	 * @param items
	 */
	public OptionAdapter(Context ctx, List<OptionItem> items) {
		mCtx = ctx;
		recalcItems(items);
	}
	
	@Override
	public int getCount() {
		// round up to a multiple of mNum, the extra slots are shown as empty items
	    int size = mItems.size();
	    // With 5 visible items and mNum 4: (5 + 3) / 4 * 4 = 8, so there are three blank cells;
	    // with 0 items the count is 0.
	    return (size + (mNum -1)) / mNum * mNum;
	}
	
	@Override
	public Object getItem(int position) {
		// No item object is exposed for any position; the visible list is reachable through
		// getCurrItems.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View cv, ViewGroup p) {
		// A new view is inflated on each call and cv is not reused.
		View root = LayoutInflater.from(mCtx).inflate(R.layout.option_menu_item, null);
		ImageView iv = (ImageView)root.findViewById(R.id.op_menu_icon);
		TextView tv = (TextView)root.findViewById(R.id.op_menu_text);
		// Positions at or past the visible size are the padding slots from getCount.
		if (position >= mItems.size()) {
			iv.setImageResource(R.drawable.ic_menu_empty);
			tv.setText("  ");
		} else {
			OptionItem optItem = mItems.get(position);
			iv.setImageResource(optItem.getImageId());
			tv.setText(optItem.getTextId());
		}
		return root;
	}
	
	public void notify (List<OptionItem> items, int num) {
	    // mNum is set before the data-change notice so that the next getCount uses the new column
	    // count.
	    mNum = num;
		recalcItems(items);
		super.notifyDataSetChanged();
	}
	
	private void recalcItems (List<OptionItem> items) {
		// The list is cleared first, so repeated calls replace the visible items rather than
		// append to them.
		mItems.clear();
		for (int i=0; i<items.size(); i++) {
			OptionItem item = items.get(i);
			if (item.isShow()) {
				mItems.add(item);
			}
		}
	}
	
	public List<OptionItem> getCurrItems () {
		// Returns the adapter's own list, so it reflects later recalcItems calls.
		return mItems;
	}

}
