/*
 * Keeps a bounded history of note edits for undo and redo. Callers record each edit through
 * updateData as an action code with its before and after strings. doUndo and doRedo move the
 * newest entry from one list to the other and hand it to the matching ActionInterface callback.
 * Both lists work as stacks with the newest entry at the end. The replaying flag links the two
 * paths: edits recorded from inside a callback leave the redo list intact.
 */
package com.jalvetra.note.edit;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Action {
	/**
	 * Action codes stored in ActionData.mAction; each one selects one undo and one redo callback.
	 */
	public static final int ACT_SETTING_FONT_SIZE  = 1;
	public static final int ACT_SETTING_ALARM 	   = 2;
	public static final int ACT_SETTING_LIST_MODE  = 3;
	public static final int ACT_LIST_MODE_SEL 	   = 4;
	public static final int ACT_INPUT_TEXT 		   = 5;
	public static final int ACT_RECORD			   = 6;
	
	
	/**
	 * Upper bound on undo entries; updateData drops the oldest ones to stay within it.
	 */
	private static final int MAX_ACT_NUM = 1000;
	
	/**
	 * While false, updateData records nothing, so changes made meanwhile cannot be undone.
	 */
	private boolean canUpdate = true;

	/**
	 * True while doUndo or doRedo runs its callback. What the callback changes is still recorded,
	 * but it is no new edit, so it leaves the redo list as it is.
	 */
	private boolean replaying = false;
	
  	private List<ActionData> mUndoList = new ArrayList<ActionData>();
	private List<ActionData> mRedoList = new ArrayList<ActionData>();
	
	private ActionInterface mActionInterface;
	
	public Action(ActionInterface listener){
		mActionInterface = listener;
	}
	
	/**
	 * Sets both lists to null after emptying them, so any later call on this object throws
	 * NullPointerException; call it last.
	 */
	public void clear(){
		mUndoList.clear();
		mUndoList = null;
		
		mRedoList.clear();
		mRedoList = null;
	}
	
	public void enableUpdate(boolean enable){
		canUpdate = enable;
	}
	
	public boolean isEnable(){
		return canUpdate;
	}
	
	/**
	 * Appends one entry holding prev and now. A new edit empties the redo list, whose entries no
	 * longer follow from it. An unknown action code still appends an entry, but with mAction 0
	 * and empty strings, and it matches no undo or redo callback.
	 */
	public void updateData(int action,String prev,String now){
		//如果可以更新
		if(canUpdate){
			int list_size = mUndoList.size();
			
			//保持 mUndoList size在 MAX_ACT_NUM值,和栈有区别,栈有1000个就push不进去,直接出去了
			if( list_size >= MAX_ACT_NUM ){
				// Removes just enough of the oldest entries to leave room for one more. At 1000
				// entries delta is 1, leaving 999, and the append below brings it back to 1000.
				int delta = list_size - MAX_ACT_NUM + 1;
				for(int i = 0 ; i < delta ; i ++){
					mUndoList.remove(0);
					Log.i("gchk","超出了MAX ,挤掉最前面的");
				}	
				list_size = mUndoList.size();
			}
			
			// After the trim above, this test always holds.
			if(list_size >= 0 && list_size < MAX_ACT_NUM){
				String s_action = "";
				ActionData data = new ActionData();
				switch(action){
				case ACT_SETTING_FONT_SIZE:
					data.mAction = action;
					data.mPrevData = prev;
					data.mNowData = now;
					s_action = "设置字体大小";
					
					break;
				case ACT_SETTING_ALARM:
					data.mAction = action;
					data.mPrevData = prev;
					data.mNowData = now;
					
					s_action = "设置闹钟";
					break;
					
				case ACT_LIST_MODE_SEL:
					data.mAction = action;
					data.mPrevData = prev;
					data.mNowData = now;
					s_action = "标记某行";
					break;
				case ACT_SETTING_LIST_MODE:
					data.mAction = action;
					data.mPrevData = prev;
					data.mNowData = now;
					s_action = "切换列表模式";
					break;
				case ACT_INPUT_TEXT:
					data.mAction = action;
					data.mPrevData = prev;
					data.mNowData = now;
					s_action = "编辑文字内容";
					break;
					
				case ACT_RECORD:
					data.mAction = action;
					data.mPrevData = prev;
					data.mNowData = now;
					s_action = "录音";
					break;
				}
				mUndoList.add(data);
				if (!replaying) {
					mRedoList.clear();
				}
				Log.i("gchk","保存当前操作 action ="+s_action+" prev ="+prev + " now =" +now);
			}
		}
	}
	
	/**
	 * True when the undo list holds one to MAX_ACT_NUM entries. Check it before doUndo, which does
	 * not guard against an empty list.
	 */
	public boolean canUndo(){
		boolean ret = false;
		int list_size = mUndoList.size();
		if( list_size > 0 && list_size <= MAX_ACT_NUM){
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Same test on the redo list, to be checked before doRedo.
	 */
	public boolean canRedo(){
		boolean ret = false;
		int list_size = mRedoList.size();
		if( list_size > 0 && list_size <= MAX_ACT_NUM){
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Requires canUndo(), or get(-1) throws IndexOutOfBoundsException. The entry moves to the redo
	 * list before its callback runs, so the callback already sees the updated lists. With no
	 * listener or an unknown code, the entry still moves but nothing is restored, and the log
	 * shows a null action name.
	 */
	public ActionData doUndo(){
		//提取最后一个undo 并删掉,然后将它push 进去 redo list 
		int list_size = mUndoList.size();
		ActionData data = mUndoList.get(list_size - 1);
		mUndoList.remove(list_size - 1);
		mRedoList.add(data);
		//然后执行undo
		String s_action = null;
		replaying = true;
		switch(data.mAction){
		case ACT_SETTING_FONT_SIZE:
			if(mActionInterface != null){
				mActionInterface.undoFontSize(data);
				s_action = "设置字体大小";
			}
			break;
		case ACT_SETTING_ALARM:
			if(mActionInterface != null){
				mActionInterface.undoAlarm(data);
				s_action = "设置闹钟";
			}
			break;
		case ACT_LIST_MODE_SEL:
			if(mActionInterface != null){
				mActionInterface.undoListModeSeleted(data);
				s_action = "标记某行";
			}
			break;
		case ACT_SETTING_LIST_MODE:
			if(mActionInterface != null){
				mActionInterface.undoChangeMode(data);
				s_action = "切换列表模式";
			}
			break;
		case ACT_INPUT_TEXT:
			if(mActionInterface != null){
				mActionInterface.undoTextContent(data);
				s_action = "编辑文字内容";
			}
			break;
		case ACT_RECORD:
			if(mActionInterface != null){
				mActionInterface.undoRecord(data);
				s_action = "录音";
			}
			break;
		}
		replaying = false;
		
		Log.i("gchk","执行撤销操作action = "+s_action+" prev = "+data.mPrevData + " now ="+data.mNowData);
		return data;
	}
	
	/**
	 * Mirror of doUndo. It requires canRedo(), moves the newest redo entry back onto the undo
	 * list, and then calls the matching redo callback with that entry.
	 */
	public ActionData doRedo(){
		//提取最后一个redo,并删掉,然后将它push到undo list中 
		int list_size = mRedoList.size();
		ActionData data = mRedoList.get(list_size - 1);
		mRedoList.remove(list_size - 1);
		mUndoList.add(data);
		
		//执行redo
		String s_action = null;
		replaying = true;
		switch(data.mAction){
		case ACT_SETTING_FONT_SIZE:
			if(mActionInterface != null){
				mActionInterface.redoFontSize(data);
				s_action = "设置字体大小";
			}
			break;
		case ACT_SETTING_ALARM:
			if(mActionInterface != null){
				mActionInterface.redoAlarm(data);
				s_action = "设置闹钟";
			}
			break;
		case ACT_LIST_MODE_SEL:
			if(mActionInterface != null){
				mActionInterface.redoListModeSeleted(data);
				s_action = "标记某行";
			}
			break;
		case ACT_SETTING_LIST_MODE:
			if(mActionInterface != null){
				mActionInterface.redoChangeMode(data);
				s_action = "切换列表模式";
			}
			break;
		case ACT_INPUT_TEXT:
			if(mActionInterface != null){
				mActionInterface.redoTextContent(data);
				s_action = "编辑文字内容";
			}
			break;
		case ACT_RECORD:
			if(mActionInterface != null){
				mActionInterface.redoRecord(data);
				s_action = "录音";
			}
			break;
		}
		replaying = false;
		Log.i("gchk","执行恢复操作action = "+s_action+" prev = "+data.mPrevData + " now ="+data.mNowData);
		
		return data;
	}
	
}
