/*
 * Exercises the undo and redo history kept by Action. A dynamic proxy stands in for
 * ActionInterface and appends each callback's method name and its ActionData's previous and new
 * values to a shared log. The log then shows which callback each action kind reaches and in what
 * order undo and redo replay entries. Further tests check that a new edit clears the redo list and
 * that the undo list is capped at 1000 entries.
 */
package com.jalvetra.note.edit;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {

    private final StringBuilder calls = new StringBuilder();
    /**
     * Every ActionInterface call lands in this handler. It treats its first argument as
     * ActionData, logs "name prev>now|" and returns null.
     */
    private final Action action = new Action((ActionInterface) Proxy.newProxyInstance(
            ActionInterface.class.getClassLoader(), new Class<?>[] { ActionInterface.class },
            (proxy, method, args) -> {
                ActionData d = (ActionData) args[0];
                calls.append(method.getName()).append(' ').append(d.mPrevData).append('>').append(d.mNowData).append('|');
                return null;
            }));

    @Test
    public void undoTakesTheNewestEntryRedoPutsItBackAndEachKindReachesItsCallback() {
        assertFalse(action.canUndo());
        // The expected log below shows these codes run p1 to p6, one entry per kind, each routed
        // to its own undo and redo callback.
        for (int code = Action.ACT_SETTING_FONT_SIZE; code <= Action.ACT_RECORD; code++) {
            action.updateData(code, "p" + code, "n" + code);
        }
        // With updates disabled the next entry is not recorded, which is why "ignored" never shows
        // up in the log.
        action.enableUpdate(false);
        action.updateData(Action.ACT_INPUT_TEXT, "ignored", "ignored");
        while (action.canUndo()) {
            action.doUndo();
        }
        assertFalse(action.canUndo());
        while (action.canRedo()) {
            action.doRedo();
        }
        // Undo walks from newest to oldest (p6 down to p1), and redo replays the same entries
        // oldest first.
        assertEquals("undoRecord p6>n6|undoTextContent p5>n5|undoListModeSeleted p4>n4|undoChangeMode p3>n3|"
                + "undoAlarm p2>n2|undoFontSize p1>n1|redoFontSize p1>n1|redoAlarm p2>n2|redoChangeMode p3>n3|"
                + "redoListModeSeleted p4>n4|redoTextContent p5>n5|redoRecord p6>n6|", calls.toString());
        // Redone entries go back onto the undo list, so undo is possible again.
        assertTrue(action.canUndo());
    }

    @Test
    public void aNewEditAfterAnUndoLeavesNothingToRedo() {
        action.updateData(Action.ACT_INPUT_TEXT, "", "a");
        action.doUndo();
        // A new edit after an undo empties the redo list.
        action.updateData(Action.ACT_INPUT_TEXT, "", "b");
        assertFalse(action.canRedo());
    }

    @Test
    public void undoListKeepsOnlyTheNewestThousandEntries() {
        // Loop writes 1001 entries, 0 through 1000, with an empty previous value. Only 1000 can be
        // undone, so the oldest entry, "0", was dropped, and the first undo gives ">1000".
        for (int i = 0; i <= 1000; i++) {
            action.updateData(Action.ACT_INPUT_TEXT, "", "" + i);
        }
        int undone = 0;
        while (action.canUndo()) {
            action.doUndo();
            undone++;
        }
        assertEquals(1000, undone);
        assertTrue(calls.toString().startsWith("undoTextContent >1000|"));
        assertTrue(calls.toString().endsWith("|undoTextContent >1|"));
    }
}
