/*
 * One history entry: an action code plus before and after strings.
 */
package com.jalvetra.note.edit;

public class ActionData {
	public int mAction = 0;// 当前进行的行为动作
	
	public String mPrevData = "";
	public String mNowData = "";
	
}
