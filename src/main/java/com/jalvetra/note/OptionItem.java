package com.jalvetra.note;

/**
 * declare a option item object
 *
 */
public class OptionItem {

	private int mImageId; // image resource id for this option
	private int mTextId;  // text res id for this option
	private boolean mShow;
	
	/**
	 * Items start visible; show(false) keeps them out of OptionAdapter.
	 */
	public OptionItem (int imgResId, int strResId) {
		mImageId = imgResId;
		mTextId = strResId;
		mShow = true;
	}
	
	public void show (boolean show) {
		mShow = show;
	}
	
	public boolean isShow () {
		return mShow;
	}
	
	public int getImageId () {
		return mImageId;
	}
	
	public int getTextId () {
		return mTextId;
	}
	
}
