/*
 * Checks the lookup helpers in Util. Month numbers 1 to 12 become short names with a trailing
 * space, and numbers outside that range give null. Day strings lose a leading zero. Colour indexes
 * pick drawables and folder colours, and indexes outside the known range fall back to a default
 * entry.
 */
package com.jalvetra.note.common;

import static org.junit.Assert.*;

import android.graphics.Color;

import com.jalvetra.note.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void monthAndDayTexts() {
        assertEquals("Jan ", Util.getMonth(1));
        assertEquals("Sept ", Util.getMonth(9));
        assertEquals("Dec ", Util.getMonth(12));
        // Both 0 and 13 fall outside 1..12 and return null rather than a string, so callers must
        // be ready for null.
        assertNull(Util.getMonth(0));
        assertNull(Util.getMonth(13));
        // "05" drops its leading zero, while "10" keeps its zero because it is not leading.
        assertEquals("5", Util.getDay("05"));
        assertEquals("10", Util.getDay("10"));
    }

    @Test
    public void colourTablesFollowTheNoteColourAndFallBack() {
        assertEquals(R.drawable.v3_blue_icon, Util.getListItemLeftId(1));
        assertEquals(R.drawable.v3_brown_icon, Util.getListItemLeftId(5));
        // Index 0 and index 6 both give the green icon, so any colour outside 1..5 falls back to
        // green.
        assertEquals(R.drawable.v3_green_icon, Util.getListItemLeftId(0));
        assertEquals(R.drawable.v3_green_icon, Util.getListItemLeftId(6));
        assertEquals(R.drawable.edit_red, Util.getEditBgId(3));
        assertEquals(R.drawable.edit_blue, Util.getEditBgId(0));
        assertEquals(R.drawable.edit_title_yellow, Util.getEditTitleId(4));
        assertEquals(R.drawable.edit_title_blue, Util.getEditTitleId(6));
        assertEquals(Color.parseColor("#FF51c892"), Util.getFolderItemBgColor(3));
        assertEquals(Color.parseColor("#FF00c3d9"), Util.getFolderItemBgColor(4));
        // A negative index still gets a colour: -1 takes the table's fallback value.
        assertEquals(Color.parseColor("#FF008884"), Util.getFolderItemBgColor(-1));
    }
}
