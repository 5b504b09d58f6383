/*
 * Exercises the main screen and the screens it opens under Robolectric: each test seeds rows
 * through Host.save or saveAt, starts activities with Host.start, acts through option-menu
 * entries, list clicks, raw touches and dialog buttons, and then checks views, toasts and rows
 * read back through the content resolver. A note's parentfile is -1 at the root or the folder's id
 * inside a folder, and folders are saved with "no" as their parent. The row, tap and longPress
 * helpers drain the main looper first so the list has laid out its children.
 */
package com.jalvetra.note;

import static com.jalvetra.note.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.adroi.sdk.AdView;
import com.jalvetra.note.provider.ConstantsUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Tests that count rows or expect an empty list rely on the table holding only the rows the
     * test itself saved.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** A row with its own date and time, saved as a restore saves it. */
    private void saveAt(int id, String content, String cdate, String ctime, long alarm, String isFolder, String parent) {
        // Unlike Host.save, the caller fixes the id, the date and time strings and the alarm time,
        // which the list's order, its date or time label and its alarm mark depend on.
        resolver.insert(ConstantsUtil.CONTENT_URIS, ConstantsUtil.getValuesRestore(id, content, cdate, ctime, alarm,
                "3", "2", "no", "0", "0", isFolder, parent));
    }

    private String parentOf(int id) {
        // Looks the row up by id and returns null when no row has it.
        Cursor c = resolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all, "_id=?", new String[] { "" + id }, null);
        String parent = c.moveToFirst() ? c.getString(c.getColumnIndex("parentfile")) : null;
        c.close();
        return parent;
    }

    /**
     * getChildAt indexes the laid-out children, so a position matches the adapter position only
     * while the list shows its first row at the top.
     */
    private static View row(MainActivity main, int position) {
        idle();
        return ((ListView) main.findViewById(R.id.listview)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startGoesFromSplashPastItsFailedAdToTheEmptyList() {
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The splash holds an AdView yet is already finishing once started, so it handed over to
        // MainActivity instead of waiting on the ad.
        assertTrue(((ViewGroup) splash.findViewById(R.id.splashcontainer)).getChildAt(0) instanceof AdView);
        assertTrue(splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.note_nolist_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.note_list_layout).getVisibility());
    }

    @Test
    public void listShowsFoldersFirstThenRootNotesNewestFirst() {
        // Today's date lets row 4 show its time, 10:30 without seconds, while row 1, dated
        // 20-03-05, shows Mar 5.
        String today = ConstantsUtil.getDate();
        saveAt(1, "old", "20-03-05", "08:00:00", 0, "no", "-1");
        saveAt(2, "Work", "20-01-01", "08:00:00", 0, "yes", "no");
        // Row 3 sits in folder 2, so the root list holds three rows: the folder, then rows 4 and
        // 1.
        saveAt(3, "in work", today, "09:00:00", 0, "no", "2");
        // An alarm one minute ahead makes the alarm mark visible; rows with alarm 0 keep it
        // INVISIBLE, not GONE.
        saveAt(4, "new [record_4_1]", today, "10:30:00", System.currentTimeMillis() + 60000, "no", "-1");
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.note_list_layout).getVisibility());
        assertEquals(3, ((ListView) main.findViewById(R.id.listview)).getCount());

        // The folder comes first although its date, 20-01-01, is the oldest, so folders are not
        // ordered with the notes.
        View folder = row(main, 0);
        assertEquals("Work", text(folder, R.id.tv_left_1));
        assertEquals("(1)", text(folder, R.id.tv_left_2));

        View newest = row(main, 1);
        Spanned shown = (Spanned) ((TextView) newest.findViewById(R.id.tv_left_1)).getText();
        // The bracketed token in row 4's content is displayed as exactly one ImageSpan.
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
        assertEquals("10:30", text(newest, R.id.tv_right));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.tv_alarm).getVisibility());

        View old = row(main, 2);
        assertEquals("old", text(old, R.id.tv_left_1));
        assertEquals("Mar 5", text(old, R.id.tv_right));
        assertEquals(View.INVISIBLE, old.findViewById(R.id.tv_alarm).getVisibility());
    }

    @Test
    public void newFolderRefusesEmptyAndDuplicateNamesAndStaysOpen() {
        save("Work", "yes", "no");
        MainActivity main = start(MainActivity.class, new Intent());
        menu(main, R.string.new_floder);
        Dialog d = dialog();
        EditText name = (EditText) d.findViewById(R.id.et_dialog_new_folder);
        // An empty name is refused with its own toast, and the dialog's decor view stays attached,
        // so the dialog is still open for another try.
        ok(d);
        assertEquals(main.getString(R.string.fail_change_folder_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(d.getWindow().getDecorView().isAttachedToWindow());
        // A name equal to an existing folder is refused with a different toast.
        name.setText("Work");
        ok(d);
        assertEquals(main.getString(R.string.fail_change_folder_name), ShadowToast.getTextOfLatestToast());
        assertTrue(d.getWindow().getDecorView().isAttachedToWindow());
        name.setText("Home");
        ok(d);
        assertFalse(d.getWindow().getDecorView().isAttachedToWindow());
        // Two rows now: Work and the new Home folder.
        assertEquals(2, ((ListView) main.findViewById(R.id.listview)).getCount());
    }

    private static void tap(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.listview);
        list.performItemClick(row(main, position), position, position);
        idle();
    }

    private static void longPress(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.listview);
        list.getOnItemLongClickListener().onItemLongClick(list, row(main, position), position, position);
        idle();
    }

    /** Long-presses the folder row and picks an entry of its SelectDialog. */
    private static void folderAction(MainActivity main, int entry) {
        longPress(main, 0);
        // The entry list is read through the static SelectDialog.list field once the long press
        // has shown that dialog; entry 1 deletes and entry 2 renames, as the tests below use them.
        ListView entries = SelectDialog.list;
        entries.performItemClick(entries.getChildAt(entry), entry, entry);
        idle();
    }

    @Test
    public void openFolderShowsItsNotesAndNewNotesGoIntoIt() {
        int folder = save("Work", "yes", "no");
        save("in work", "no", "" + folder);
        save("at root", "no", "-1");
        MainActivity main = start(MainActivity.class, new Intent());
        // Tapping the folder row opens it in place: the title bar takes its name, the folder
        // header shows, and only its one note is listed.
        tap(main, 0);
        assertEquals("Work", ((TextView) main.findViewById(R.id.tv_title_bar)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fold_title).getVisibility());
        assertEquals("in work", text(row(main, 0), R.id.tv_left_1));
        assertEquals(1, ((ListView) main.findViewById(R.id.listview)).getCount());

        main.findViewById(R.id.new_note_circle).performClick();
        NoteActivity note = next(main, NoteActivity.class);
        ((EditText) note.findViewById(R.id.et_content)).setText("made inside");
        // Back from the editor saves the note, and because the folder was open the row gets the
        // folder's id as parent.
        note.onBackPressed();
        Cursor c = resolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all, "content=?",
                new String[] { "made inside" }, null);
        assertTrue(c.moveToFirst());
        assertEquals("" + folder, c.getString(c.getColumnIndex("parentfile")));
        c.close();

        // Back inside a folder returns to the root instead of finishing, where the folder and the
        // root note make two rows.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.root_header).getVisibility());
        assertEquals(2, ((ListView) main.findViewById(R.id.listview)).getCount());
    }

    @Test
    public void renameFolderRefusesTheSameOrAnEmptyName() {
        save("Work", "yes", "no");
        MainActivity main = start(MainActivity.class, new Intent());
        // Entry 2 opens the rename dialog with the current name filled in.
        folderAction(main, 2);
        Dialog d = dialog();
        EditText name = (EditText) d.findViewById(R.id.et_dialog_new_folder);
        assertEquals("Work", name.getText().toString());
        // Keeping the same name gives the same toast as a duplicate name in the new-folder test.
        ok(d);
        assertEquals(main.getString(R.string.fail_change_folder_name), ShadowToast.getTextOfLatestToast());
        name.setText("");
        ok(d);
        assertEquals(main.getString(R.string.fail_change_folder_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(d.getWindow().getDecorView().isAttachedToWindow());
        name.setText("Office");
        ok(d);
        assertFalse(d.getWindow().getDecorView().isAttachedToWindow());
        assertEquals("Office", text(row(main, 0), R.id.tv_left_1));
    }

    @Test
    public void deleteFolderFromItsLongPressOrFromInside() {
        int work = save("Work", "yes", "no");
        save("in work", "no", "" + work);
        save("Home", "yes", "no");
        MainActivity main = start(MainActivity.class, new Intent());
        // Which folder is listed first is not fixed by this test, so it records the first name and
        // checks that the other one remains.
        String first = text(row(main, 0), R.id.tv_left_1);
        folderAction(main, 1);
        ok(dialog());
        assertEquals(1, ((ListView) main.findViewById(R.id.listview)).getCount());
        assertNotEquals(first, text(row(main, 0), R.id.tv_left_1));

        tap(main, 0);
        menu(main, R.string.menu_delete);
        // Three saved rows become zero after two folder deletions, so deleting Work also removed
        // the note inside it, whichever order the folders went in.
        ok(dialog());
        Cursor c = resolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
        assertEquals(View.VISIBLE, main.findViewById(R.id.note_nolist_layout).getVisibility());
    }

    private static void touch(ListView list, int action, View over) {
        // Aims at the vertical middle of the row, in the list's own coordinates, with x fixed at
        // 20.
        float y = over.getTop() + over.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20, y, 0));
        idle();
    }

    private static View topWindow(MainActivity main) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The last view added to the window manager; while a drag runs it is the floating
        // MyFloatView.
        return windows.get(windows.size() - 1);
    }

    @Test
    public void dragNoteIntoAFolder() {
        int folder = save("Work", "yes", "no");
        int note = save("drag me", "no", "-1");
        MainActivity main = start(MainActivity.class, new Intent());
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Row 1 is the note, since the folder is row 0.
        touch(list, MotionEvent.ACTION_DOWN, row(main, 1));
        longPress(main, 1);
        // A cancel ends the drag without a drop: the parent stays -1 and the floating copy is
        // removed.
        touch(list, MotionEvent.ACTION_CANCEL, row(main, 0));
        assertEquals("-1", parentOf(note));
        assertFalse(topWindow(main) instanceof MyFloatView);
        touch(list, MotionEvent.ACTION_DOWN, row(main, 1));
        longPress(main, 1);
        // The second long press starts a drag, the floating copy appears, and the dragged note
        // leaves the list, which keeps one row.
        assertTrue(topWindow(main) instanceof MyFloatView);
        assertEquals(1, list.getCount());

        touch(list, MotionEvent.ACTION_MOVE, row(main, 0));
        // Releasing over the folder row files the note there, removes the floating copy and raises
        // the folder count to (1).
        touch(list, MotionEvent.ACTION_UP, row(main, 0));
        assertEquals("" + folder, parentOf(note));
        assertFalse(topWindow(main) instanceof MyFloatView);
        assertEquals("(1)", text(row(main, 0), R.id.tv_left_2));
    }

    private static void check(RootEditActivity edit, int position) {
        ListView list = (ListView) edit.findViewById(R.id.listview);
        idle();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static void pick(int entry) {
        SelectDialog.list.performItemClick(SelectDialog.list.getChildAt(entry), entry, entry);
        idle();
    }

    @Test
    public void editScreenMovesCheckedNotesIntoAndOutOfAFolder() {
        int folder = save("Work", "yes", "no");
        int note = save("move me", "no", "-1");
        MainActivity main = start(MainActivity.class, new Intent());
        menu(main, R.string.Menu_edit);
        RootEditActivity edit = next(main, RootEditActivity.class);
        // Move stays disabled until at least one row is checked.
        assertFalse(edit.findViewById(R.id.btnmove).isEnabled());
        check(edit, 0);
        assertTrue(edit.findViewById(R.id.btnmove).isEnabled());
        edit.findViewById(R.id.btnmove).performClick();
        idle();
        // The move dialog lists folders, starting with Work; picking it moves the note and
        // finishes the edit screen.
        assertEquals("Work", ((TextView) SelectDialog.list.getChildAt(0)).getText().toString());
        pick(0);
        assertTrue(edit.isFinishing());
        assertEquals("" + folder, parentOf(note));

        // A new MainActivity is started so the list shows the moved note's folder alone at row 0.
        main = start(MainActivity.class, new Intent());
        tap(main, 0);
        menu(main, R.string.Menu_edit);
        edit = next(main, RootEditActivity.class);
        check(edit, 0);
        edit.findViewById(R.id.btnmove).performClick();
        idle();
        // Inside a folder the first move entry is out_folder, which puts the note back at the
        // root, -1.
        assertEquals(edit.getString(R.string.out_folder), ((TextView) SelectDialog.list.getChildAt(0)).getText().toString());
        pick(0);
        assertEquals("-1", parentOf(note));
    }

    @Test
    public void editScreenSelectsAllAndDeletesWithAToastWhenThereIsNoFolder() {
        save("one", "no", "-1");
        save("two", "no", "-1");
        MainActivity main = start(MainActivity.class, new Intent());
        menu(main, R.string.Menu_edit);
        RootEditActivity edit = next(main, RootEditActivity.class);
        TextView all = (TextView) edit.findViewById(R.id.btnallselect);
        // The select-all label toggles: the first click shows select_all_not, the second restores
        // select_all and leaves delete disabled, and the third selects every row again.
        all.performClick();
        assertEquals(edit.getString(R.string.select_all_not), all.getText().toString());
        all.performClick();
        assertEquals(edit.getString(R.string.select_all), all.getText().toString());
        assertFalse(edit.findViewById(R.id.btndelete).isEnabled());
        all.performClick();

        // With no folder saved, move shows the folder_not_exist toast.
        edit.findViewById(R.id.btnmove).performClick();
        idle();
        assertEquals(edit.getString(R.string.folder_not_exist), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.btndelete).performClick();
        // Confirming the delete removes both notes and finishes the edit screen.
        ok(dialog());
        assertTrue(edit.isFinishing());
        Cursor c = resolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void searchFindsNotesCaseInsensitivelyAndOpensThem() {
        MainActivity main = start(MainActivity.class, new Intent());
        menu(main, R.string.Menu_serach);
        // With no notes, search only shows no_search_cell and starts no activity.
        assertEquals(main.getString(R.string.no_search_cell), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        save("Buy Milk", "no", "-1");
        int bread = save("Bread", "no", "-1");
        menu(main, R.string.Menu_serach);
        SearchActivity search = next(main, SearchActivity.class);
        ListView results = (ListView) search.findViewById(R.id.notes_search_listView);
        EditText query = (EditText) search.findViewById(R.id.notes_search_edittext);
        // Lower-case milk matches Buy Milk, so matching ignores case.
        query.setText("milk");
        idle();
        assertEquals(1, results.getCount());
        assertEquals("Buy Milk", ((TextView) results.getChildAt(0).findViewById(R.id.search_list_text)).getText().toString());
        // A query of one space lists both notes.
        query.setText(" ");
        assertEquals(2, results.getCount());
        query.setText("BREAD");
        idle();
        // Opening a result starts NoteActivity with the note's row id in the _id extra and
        // finishes the search screen.
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bread, open.getIntExtra("_id", -1));
        assertTrue(search.isFinishing());
    }

    @Test
    public void aboutShowsTheNameAndVersion() {
        MainActivity main = start(MainActivity.class, new Intent());
        menu(main, R.string.menu_about);
        assertTrue(dialog() instanceof AboutDialog);
        // texts joins the visible texts with '|', so the box shows the app name and then the
        // version string.
        assertEquals("Notes|V1.0-1|", texts(dialog().getWindow().getDecorView()));
    }

    @Test
    public void cloudNoteButtonIsHiddenWithoutAHandlerAndSendsItsAction() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        View cloud = main.findViewById(R.id.cloud_note_btn);
        // No receiver handles ACTION_CLOUD_NOTE yet, so the button is INVISIBLE, yet a click still
        // broadcasts that action.
        assertEquals(View.INVISIBLE, cloud.getVisibility());
        cloud.performClick();
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        assertEquals(main.ACTION_CLOUD_NOTE, sent.get(sent.size() - 1).getAction());
        ComponentName receiver = new ComponentName("com.example.cloud", "com.example.cloud.NoteReceiver");
        shadowOf(main.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(main.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(main.ACTION_CLOUD_NOTE));
        // After a matching receiver is registered, a newly started MainActivity shows the button,
        // so the check runs when the activity starts.
        main = start(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cloud_note_btn).getVisibility());
    }
}
