/*
 * Callbacks through which Action's doUndo and doRedo apply a history entry to the note, with one
 * undo and one redo method per action code; each receives the entry just moved between the lists.
 */
package com.jalvetra.note.edit;

//一个接口,申明undo/redo 各个操作方法
public interface ActionInterface {
	public void undoFontSize(ActionData data);
	public void redoFontSize(ActionData data);
	
	public void undoAlarm(ActionData data);
	public void redoAlarm(ActionData data);
	
	public void undoListModeSeleted(ActionData data);
	public void redoListModeSeleted(ActionData data);
	
	public void undoChangeMode(ActionData data);
	public void redoChangeMode(ActionData data);
	
	public void undoTextContent(ActionData data);
	public void redoTextContent(ActionData data);
	
	public void undoRecord(ActionData data);
	public void redoRecord(ActionData data);
	
}
