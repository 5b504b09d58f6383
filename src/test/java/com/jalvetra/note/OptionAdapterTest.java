/*
 * Checks how OptionAdapter lays out menu options as a grid. Hidden items are dropped, and the
 * count is rounded up to a multiple of the number passed to `notify`, with two-space blank cells
 * filling the last row.
 */
package com.jalvetra.note;

import static org.junit.Assert.*;

import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionAdapterTest {

    @Test
    public void hiddenItemsLeaveAndRowsArePaddedToFullWidth() {
        List<OptionItem> items = Arrays.asList(new OptionItem(R.drawable.ic_menu_undo, R.string.undo),
                new OptionItem(R.drawable.ic_menu_redo, R.string.redo),
                new OptionItem(R.drawable.ic_menu_share, R.string.menu_share),
                new OptionItem(R.drawable.menu_about, R.string.menu_about),
                new OptionItem(R.drawable.ic_menu_edit, R.string.Menu_edit));
        OptionAdapter adapter = new OptionAdapter(RuntimeEnvironment.getApplication(), items);
        // Five items give eight cells as the adapter is constructed.
        assertEquals(8, adapter.getCount());
        items.get(1).show(false);
        adapter.notify(items, 2);
        // Hiding redo leaves four items, a multiple of 2, so no blanks are added. Share moves up
        // to position 1.
        assertEquals(4, adapter.getCount());
        assertEquals(R.string.menu_share, adapter.getCurrItems().get(1).getTextId());
        adapter.notify(items, 3);
        // Four items rounded up to a multiple of 3 gives 6 cells, so positions 4 and 5 are blanks.
        assertEquals(6, adapter.getCount());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals("Share", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.op_menu_text)).getText());
        assertEquals("  ", ((TextView) adapter.getView(4, null, parent).findViewById(R.id.op_menu_text)).getText());
    }
}
