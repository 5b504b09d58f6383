/*
 * Drives the notes ContentProvider through the application's ContentResolver. It covers the MIME
 * types of the collection URI and of a row URI, and the IllegalArgumentException raised for an
 * unknown path. It also checks that insert returns a URI whose second path segment is the new row
 * id. A row URI limits query, update and delete to that one row and still applies any extra
 * selection.
 */
package com.jalvetra.note.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Uri insert(String content) {
        // Every inserted row shares these fixed column values; only the content text varies.
        return resolver.insert(ConstantsUtil.CONTENT_URI,
                ConstantsUtil.getValues(content, "", "", 0L, "1", "2", "no", "0", "no", "-1"));
    }

    private int count(Uri uri, String selection, String[] args) {
        // Cursor is closed right after counting, so a helper call leaves no open cursors behind.
        Cursor c = resolver.query(uri, ConstantsUtil.all, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void typesOfTheTwoUrisAndUnknownUris() {
        assertEquals(ConstantsUtil.CONTENT_ALL_TYPE, resolver.getType(ConstantsUtil.CONTENT_URIS));
        assertEquals(ConstantsUtil.CONTENT_SPECIFIC_TYPE,
                resolver.getType(Uri.parse("content://com.jalvetra.note.notes/provider/3")));
        // A path the provider's matcher does not know is rejected with IllegalArgumentException
        // instead of returning an empty result.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(Uri.parse("content://com.jalvetra.note.notes/other"), null, null, null, null));
    }

    @Test
    public void insertGivesTheRowIdAndRowUrisReachOneRow() {
        Uri first = insert("one");
        Uri second = insert("two");
        // The id is path segment 1 of the returned URI, and two inserts in a row get consecutive
        // ids: for example, 1 then 2.
        int id = Integer.parseInt(second.getPathSegments().get(1));
        assertEquals(Integer.parseInt(first.getPathSegments().get(1)) + 1, id);

        Uri row = Uri.parse("content://com.jalvetra.note.notes/provider/" + id);
        Cursor c = resolver.query(row, ConstantsUtil.all, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("two", c.getString(c.getColumnIndex("content")));
        assertEquals(1, c.getCount());
        c.close();
        // Row URI and selection combine, so row "two" checked for content "one" matches nothing
        // and gives 0.
        assertEquals(0, count(row, "content=?", new String[] { "one" }));
        // Update through the row URI touches exactly one row; the next count shows
        // getValues_noTime sets parentfile to the given value.
        assertEquals(1, resolver.update(row, ConstantsUtil.getValues_noTime("5"), null, null));
        assertEquals(1, count(ConstantsUtil.CONTENT_URIS, "parentfile=?", new String[] { "5" }));

        // Delete with a selection that does not match the row removes nothing.
        assertEquals(0, resolver.delete(row, "content=?", new String[] { "one" }));
        assertEquals(1, resolver.delete(row, null, null));
        // Only the "one" row is left, which relies on the table holding no rows from other tests.
        assertEquals(1, count(ConstantsUtil.CONTENT_URIS, null, null));
        // Update through CONTENT_URI with no selection reaches every row, which here is the single
        // remaining row.
        assertEquals(1, resolver.update(ConstantsUtil.CONTENT_URI, ConstantsUtil.getValues_noTime("7"), null, null));
        assertEquals(1, count(ConstantsUtil.CONTENT_URIS, "parentfile=?", new String[] { "7" }));
    }
}
