/*
 * Drives NoteActivity through Robolectric the way a user would. Notes are either inserted through
 * the content provider and opened by tapping the first list row, or created with MainActivity's
 * new-note button. They are then edited through views, menu items, dialogs and key events. Results
 * are read back as provider columns joined by `saved`, plus the shadow alarm manager, toasts, and
 * files under external storage. The `editor` field is replaced by every `follow`, so
 * `editor.recreate()` and `editor.pause()` always act on the editor opened last. The notes
 * directory is deleted after each test.
 */
package com.jalvetra.note;

import static com.jalvetra.note.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalvetra.note.provider.ConstantsUtil;
import com.jalvetra.note.widget.MyWidget_4x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

    /**
     * One application per test. `alarms` is the manager whose shadow the tests inspect for the
     * next scheduled alarm.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    /**
     * Set only by `follow`. Tests that call `recreate` or `pause` on it must first open an editor
     * with `newNote` or `open`.
     */
    private ActivityController<NoteActivity> editor;

    @Before
    public void storage() {
        mountStorage();
    }

    @After
    public void removeFiles() {
        // Removes the whole notes tree after each test, so memo files left in record or
        // record_recycle cannot satisfy the exists checks of a later test.
        delete(new File(Environment.getExternalStorageDirectory(), "notes"));
    }

    @Test
    public void newNoteIsSavedOnBackAndPauseButNotWhenEmpty() {
        // Backing out of an untouched new note must store nothing, which is why only two rows are
        // expected at the end.
        newNote().onBackPressed();
        NoteActivity n = newNote();
        et(n).setText("Buy milk");
        // `recreate` destroys the old instance, so the returned activity replaces `n`. The typed
        // text must survive the rebuild and be saved by the back press.
        n = editor.recreate().get();
        n.onBackPressed();
        n = newNote();
        et(n).setText("Call Bob");
        // The pause saves the note. The later append and back press must update that same row
        // rather than add a third one.
        editor.pause().resume();
        et(n).append(" now");
        n.onBackPressed();
        assertEquals("Buy milk|Call Bob now|", saved("content"));
        assertEquals("-1|-1|", saved("parentfile"));
    }

    @Test
    public void editNoteShowsItsTextColourSizeAndModeAndSavesChanges() {
        // Colour 3, size 3 and list mode "yes" open straight into check rows with red drawables
        // and text size 30.
        NoteActivity n = open("√Milk\n□Eggs", 3, 3, "yes", 0);
        assertEquals("√Milk|□Eggs|", list(n));
        assertEquals(30f, row(n, 1).getTextSize(), 0);
        assertEquals(R.drawable.edit_title_red, bg(n, R.id.title_bg));
        assertEquals(R.drawable.edit_red, bg(n, R.id.scroll_bg));
        row(n, 1).setText("Bread");
        // Pausing writes each row back as a tick or box mark, its text and a newline, which gives
        // the stored content checked below.
        editor.pause().resume();
        assertEquals("√Milk|□Bread|", list(n));
        assertEquals("√Milk\n□Bread\n|", saved("content"));
        setAlarm(n, 3);
        // Emptying every row and leaving deletes the note's row. It also cancels the alarm set
        // just before.
        row(n, 0).setText("");
        row(n, 1).setText("");
        n.onBackPressed();
        assertEquals("", saved("content"));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void colourButtonPicksOneOfFiveColoursForTitleAndBackground() {
        NoteActivity n = open("Note");
        View selector = n.findViewById(R.id.note_bg_color_selector);
        // The colour button only shows the selector. Picking green hides it again and moves the
        // selection mark.
        n.findViewById(R.id.bg_btn_set_color).performClick();
        assertEquals(View.VISIBLE, selector.getVisibility());
        n.findViewById(R.id.iv_bg_green).performClick();
        assertEquals(View.INVISIBLE, selector.getVisibility());
        assertEquals(View.VISIBLE, n.findViewById(R.id.iv_bg_green_select).getVisibility());
        assertEquals(View.INVISIBLE, n.findViewById(R.id.iv_bg_blue_select).getVisibility());
        assertEquals(R.drawable.edit_title_green, bg(n, R.id.title_bg));
        assertEquals(R.drawable.edit_green, bg(n, R.id.scroll_bg));
        n.onBackPressed();
        // Green is stored as colour 2; `open` uses colour 1 by default.
        assertEquals("2|", saved("gbcolor"));
    }

    @Test
    public void fontSizeOffersFourSizesAndSavesTheChosenOne() {
        NoteActivity n = open("Note");
        menu(n, R.string.menu_font_size);
        Dialog d = dialog();
        ListView choices = (ListView) d.findViewById(R.id.common_dialog_choices);
        assertEquals("Small|Medium|Large|Extra large|", texts(choices));
        // Medium, position 1, starts checked because `open` stores size 2. A position is saved as
        // the size one above it.
        assertEquals(1, choices.getCheckedItemPosition());
        // Position 3 (Extra large) is saved as size 4 and shown at 40. In the same way, size 3
        // showed 30 in the edit test.
        choices.performItemClick(choices.getChildAt(3), 3, 3);
        ok(d);
        assertEquals(40f, et(n).getTextSize(), 0);
        n.onBackPressed();
        assertEquals("4|", saved("size"));
        editor.pause().stop().destroy();
        // An editor built for an id that has no saved row is created and destroyed. The next new
        // note must still use the last chosen size, 40.
        Robolectric.buildActivity(NoteActivity.class, new Intent().putExtra("_id", 999)).create().destroy();
        assertEquals(40f, et(newNote()).getTextSize(), 0);
    }

    @Test
    public void checkListModeTurnsLinesIntoCheckRowsAndBack() {
        // The blank middle line does not become a row, so only two rows are expected.
        NoteActivity n = open("Milk\n\nEggs");
        menu(n, R.string.menu_list_mode);
        assertEquals("□Milk|□Eggs|", list(n));
        box(n, 1).performClick();
        menu(n, R.string.menu_normal_mode);
        // Normal mode keeps the marks at line starts and adds no trailing newline. The saved
        // content, by contrast, ends every line with one.
        assertEquals("□Milk\n√Eggs", et(n).getText().toString());
        menu(n, R.string.menu_list_mode);
        assertEquals("□Milk|√Eggs|", list(n));
        n.onBackPressed();
        assertEquals("□Milk\n√Eggs\n|", saved("content"));
        assertEquals("yes|", saved("listMode"));
    }

    @Test
    public void undoAndRedoTextSizeModeRowCheckAndAlarm() {
        NoteActivity n = newNote();
        et(n).setText("Milk\nEggs");
        menu(n, R.string.menu_font_size);
        ListView choices = (ListView) dialog().findViewById(R.id.common_dialog_choices);
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        ok(dialog());
        // Each undo takes back one action. The first restores size 20 from the dialog's 30, the
        // second removes the typed text, and two redos bring back both.
        menu(n, R.string.undo);
        assertEquals(20f, et(n).getTextSize(), 0);
        menu(n, R.string.undo);
        assertEquals("", et(n).getText().toString());
        menu(n, R.string.redo);
        menu(n, R.string.redo);
        assertEquals("Milk\nEggs", et(n).getText().toString());
        assertEquals(30f, et(n).getTextSize(), 0);
        menu(n, R.string.menu_list_mode);
        box(n, 0).performClick();
        setAlarm(n, 3);
        // The first undo after setting the alarm cancels it. The next undoes the tick, and the
        // third leaves list mode so the plain editor shows again.
        menu(n, R.string.undo);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        menu(n, R.string.undo);
        assertEquals("□Milk|□Eggs|", list(n));
        menu(n, R.string.undo);
        assertTrue(et(n).isShown());
        menu(n, R.string.redo);
        assertEquals("□Milk|□Eggs|", list(n));
        // Enter in row 0 inserts an empty row at index 1, pushing "Eggs!" to index 2, and "Bread"
        // fills it. One undo followed by one redo must restore exactly that three-row state.
        row(n, 1).append("!");
        row(n, 0).requestFocus();
        key(row(n, 0), KeyEvent.KEYCODE_ENTER);
        row(n, 1).setText("Bread");
        menu(n, R.string.undo);
        menu(n, R.string.redo);
        assertEquals("□Milk|□Bread|□Eggs!|", list(n));
    }

    @Test
    public void undoStepsBackOneEditAfterPauseAndResume() {
        NoteActivity n = open("Milk");
        editor.pause().resume();
        et(n).append(" and");
        et(n).append(" eggs");
        // Each undo removes one append, so two undos return to the opened text. The pause and
        // resume before the edits must not add steps to the history or drop any.
        menu(n, R.string.undo);
        menu(n, R.string.undo);
        assertEquals("Milk", et(n).getText().toString());
    }

    @Test
    public void clipboardTextStaysOutOfTheLogAndAClosedEditorLeavesTheClipboardAlone() {
        ClipboardManager clip = app.getSystemService(ClipboardManager.class);
        // The clipboard already holds a secret when the editor opens. No log line written while
        // the editor runs may contain it.
        clip.setPrimaryClip(ClipData.newPlainText("", "PIN 4711"));
        NoteActivity n = open("Memo");
        et(n).append("!");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("4711"));
        }
        editor.pause().stop().destroy();
        // This clip has the same shape as a memo marker, record_<digits>_<digits>. After destroy,
        // the editor must leave the clipboard exactly as set.
        clip.setPrimaryClip(ClipData.newPlainText("", "a[record_1_2]b"));
        assertEquals("a[record_1_2]b", clip.getText().toString());
    }

    @Test
    public void shareSendsTheNoteTextThroughAChooser() {
        NoteActivity n = open("Share me");
        menu(n, R.string.menu_share);
        // Share starts a chooser wrapping a plain-text send of the whole note text.
        Intent chooser = shadowOf(n).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Share me", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setAlarmSchedulesItForTheNoteAndShowsTheTimeLeft() {
        NoteActivity n = open("Dentist");
        long at = setAlarm(n, 3);
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(at, alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The PendingIntent carries the alarm action and the note's id under "_id"; AlarmTest
        // sends that same action to make the alarm ring.
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.freeme.alarm", fire.getAction());
        assertEquals(n._id, fire.getIntExtra("_id", 0));
        assertEquals(at + "|", saved("atime"));
        // Whole days by integer division. If the test runs at 10:00, 9:30 three days on is 2 days
        // 23.5 hours ahead, so the label reads "2 days later".
        long days = (at - System.currentTimeMillis()) / 86400000;
        assertEquals(days + " days later", ((TextView) n.findViewById(R.id.tv_note_alarm_time)).getText().toString());
    }

    @Test
    public void clearAlarmCancelsItAfterConfirming() {
        NoteActivity n = open("Dentist");
        setAlarm(n, 3);
        menu(n, R.string.menu_clean_alert);
        // The clear needs confirming. Afterwards the alarm is cancelled, the stored time is 0 and
        // the label is hidden.
        ok(dialog());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals("0|", saved("atime"));
        assertEquals(View.INVISIBLE, n.findViewById(R.id.tv_note_alarm_time).getVisibility());
    }

    @Test
    public void alarmIsRefusedForAPastTimeAndForAnEmptyNote() {
        // Minus one day gives yesterday at 9:30, which is refused as past. A new empty note is
        // refused even for a future time and is never stored, so one "0" row remains.
        setAlarm(open("Dentist"), -1);
        assertEquals(app.getString(R.string.str_alert_set_error_time_pass), ShadowToast.getTextOfLatestToast());
        setAlarm(newNote(), 3);
        assertEquals(app.getString(R.string.str_alert_set_error_content_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals("0|", saved("atime"));
    }

    @Test
    public void voiceMemoIsInsertedAsAnIconPlaysAndGoesToTheRecycleAndBack() throws IOException {
        // 100 passes the free-space check that refuses 20 in the next test.
        freeSpace(100);
        mediaInfo();
        NoteActivity n = open("Memo");
        menu(n, R.string.record);
        ok(dialog());
        Editable text = et(n).getText();
        ImageSpan icon = text.getSpans(0, text.length(), ImageSpan.class)[0];
        // The icon span covers the name plus one character on each side, so trimming one at each
        // end leaves the name. That name must read record_<note id>_<digits>.
        String name = text.subSequence(text.getSpanStart(icon) + 1, text.getSpanEnd(icon) - 1).toString();
        assertTrue(name, name.matches("record_" + n._id + "_\\d+"));
        File file = new File(Environment.getExternalStorageDirectory(), "notes/record/" + name + ".amr");
        File recycled = new File(Environment.getExternalStorageDirectory(), "notes/record_recycle/" + name + ".amr");
        // The test creates the memo file itself, so the undo and redo below have a file to move.
        new FileOutputStream(file).close();
        // Undoing the insertion moves the file into record_recycle, and redo moves it back.
        menu(n, R.string.undo);
        assertTrue(recycled.exists() && !file.exists());
        menu(n, R.string.redo);
        assertTrue(file.exists() && !recycled.exists());
        text = et(n).getText();
        // Tapping the clickable span opens a player dialog titled with the memo name. The test
        // expects the dialog to close within two seconds of looper time.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(et(n));
        Dialog player = dialog();
        assertTrue(player.isShowing());
        assertEquals(name + "|", texts(player.findViewById(R.id.common_dialog_title)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(player.isShowing());
        // Two backspaces leave only "Memo" and send the file to the recycle folder. Undo restores
        // both text and file.
        backspace(n);
        backspace(n);
        assertEquals("Memo", text.toString());
        assertTrue(recycled.exists() && !file.exists());
        menu(n, R.string.undo);
        assertTrue(file.exists() && !recycled.exists());
        menu(n, R.string.record);
        // A second recording holds a wake lock while its dialog is open.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ok(dialog());

        // A stored note with one character before the bracketed marker and text after it, opened
        // directly by id.
        int id = save("S[" + name + "] then milk", "no", "-1");
        n = Robolectric.buildActivity(NoteActivity.class, new Intent().putExtra("_id", id)).setup().get();
        text = et(n).getText();
        // Deleting the character before the marker must leave the file in place.
        text.delete(0, 1);
        assertTrue(file.exists());
        // Deleting exactly the marker, its name plus the two brackets, recycles the file. Undo and
        // redo move it back and forth.
        text.delete(0, name.length() + 2);
        assertTrue(recycled.exists() && !file.exists());
        menu(n, R.string.undo);
        assertTrue(file.exists() && !recycled.exists());
        menu(n, R.string.redo);
        assertTrue(recycled.exists() && !file.exists());
    }

    /** A recorder that cannot prepare, as on a device whose storage went away. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        /**
         * `prepare` throws on every call, so each recording attempt under this shadow fails after
         * the space check has passed.
         */
        @Implementation
        protected void prepare() {
            throw new IllegalStateException("no storage");
        }
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void recordingIsRefusedWithTwentyMegabytesFreeOrWhenTheRecorderFails() {
        freeSpace(20);
        NoteActivity n = open("Memo");
        menu(n, R.string.record);
        // With 20 free, recording is refused by a toast naming the 20MB limit, and no dialog
        // opens.
        assertEquals(n.getString(R.string.record_limit) + "20MB", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
        freeSpace(100);
        // With 100 free, `prepare` throws. The failure toast shows, the dialog is closed and the
        // wake lock is released.
        menu(n, R.string.record);
        assertEquals(n.getString(R.string.record_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The failed recording must not change the note text that is saved.
        n.onBackPressed();
        assertEquals("Memo|", saved("content"));
    }

    @Test
    public void deleteNoteRemovesRowAlarmRecordingsAndResetsItsWidget() throws IOException {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(MyWidget_4x.class, R.layout.widget_4x);
        NoteActivity n = open("Old", 3, 2, "no", widget);
        // The widget provider's update is run by hand so the widget first shows this note's text.
        shadowOf(widgets).getAppWidgetProviderFor(widget).onUpdate(app, widgets, new int[] { widget });
        View view = shadowOf(widgets).getViewFor(widget);
        assertEquals("Old", ((TextView) view.findViewById(R.id.widget_text)).getText().toString());
        setAlarm(n, 3);
        File rec = new File(Environment.getExternalStorageDirectory(), "notes/record/record_" + n._id + "_1.amr");
        rec.getParentFile().mkdirs();
        new FileOutputStream(rec).close();
        // The note id followed by a 2 only shares a prefix. For id 1 the files are record_1_1.amr,
        // which is deleted, and record_12_1.amr, which belongs to another note and must stay.
        File other = new File(rec.getParentFile(), "record_" + n._id + "2_1.amr");
        new FileOutputStream(other).close();
        menu(n, R.string.menu_delete);
        ok(dialog());
        assertTrue(n.isFinishing());
        // Pausing the finishing editor must not write the deleted note back.
        editor.pause();
        assertEquals("", saved("content"));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertFalse(rec.exists());
        assertTrue(other.exists());
        view = shadowOf(widgets).getViewFor(widget);
        // With the note gone, the widget falls back to "No notes" on a blue title.
        assertEquals("No notes", ((TextView) view.findViewById(R.id.widget_text)).getText().toString());
        assertEquals(R.drawable.widget_blue, shadowOf(((ImageView) view.findViewById(R.id.widget_title_bg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void checkListTextRoundTripDropsBlankLinesAndEmptyRowsAndKeepsTicks() {
        NoteActivity n = newNote();
        menu(n, R.string.menu_list_mode);
        // An empty check list shows one empty unticked row, and switching back gives empty text.
        assertEquals("□|", list(n));
        menu(n, R.string.menu_normal_mode);
        assertEquals("", et(n).getText().toString());
        n = open("√Done\n\n□Todo\n");
        menu(n, R.string.menu_list_mode);
        assertEquals("√Done|□Todo|", list(n));
        // An emptied row is dropped when converting, and no trailing newline is added.
        row(n, 1).setText("");
        menu(n, R.string.menu_normal_mode);
        assertEquals("√Done", et(n).getText().toString());
    }

    // ---- helpers ----

    private NoteActivity follow(Activity from) {
        // Builds the editor from the intent that `from` started last and runs it through setup,
        // then idles before tests read its views.
        editor = Robolectric.buildActivity(NoteActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        idle();
        return editor.get();
    }

    /** The new-note button of the main screen. */
    private NoteActivity newNote() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.new_note_circle).performClick();
        return follow(main);
    }

    private NoteActivity open(String content) {
        return open(content, 1, 2, "no", 0);
    }

    /** A root note saved as NoteActivity saves it, opened by tapping it in the list. */
    private NoteActivity open(String content, int color, int size, String mode, int widget) {
        // The values are positional: content, colour, size, list mode and widget id as strings.
        // Tapping row 0 relies on this note being first in the list.
        app.getContentResolver().insert(ConstantsUtil.CONTENT_URI, ConstantsUtil.getValues(content, "", "", 0L, "" + color,
                "" + size, mode, "" + widget, "no", "-1"));
        MainActivity main = start(MainActivity.class, new Intent());
        ListView list = (ListView) main.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return follow(main);
    }

    /** The alarm dialog: 9:30 on the day so many days from today; returns that time. */
    private long setAlarm(NoteActivity n, int days) {
        // Seconds and milliseconds are zeroed so the returned value compares exactly with the
        // scheduled trigger time. A negative `days` gives a time in the past.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        menu(n, R.string.menu_alert);
        Dialog d = dialog();
        // The date is set in a second dialog opened by the alarm dialog's date button. Its
        // DatePicker is the first child of that dialog's content frame.
        d.findViewById(R.id.go_DatePicker).performClick();
        Dialog date = dialog();
        ((DatePicker) ((FrameLayout) date.findViewById(R.id.common_dialog_content)).getChildAt(0))
                .updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ok(date);
        TimePicker time = (TimePicker) d.findViewById(R.id.timePicker);
        // The time picker is set to the same 9:30 as the calendar before the alarm dialog is
        // confirmed.
        time.setHour(9);
        time.setMinute(30);
        ok(d);
        return c.getTimeInMillis();
    }

    private void backspace(NoteActivity n) {
        key(et(n), KeyEvent.KEYCODE_DEL);
    }

    private static void key(View view, int code) {
        // Down then up, as a real key press, then idles so posted work has run before the caller
        // checks.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** The column of every saved note, oldest first, each followed by "|". */
    private String saved(String column) {
        StringBuilder sb = new StringBuilder();
        // Reads CONTENT_URIS for non-folder rows in _id order. No rows gives "", and a null value
        // appears as "null".
        try (Cursor c = app.getContentResolver().query(ConstantsUtil.CONTENT_URIS, new String[] { column }, "isfolder='no'", null,
                "_id")) {
            while (c.moveToNext()) {
                sb.append(c.getString(0)).append('|');
            }
        }
        return sb.toString();
    }

    private static EditText et(NoteActivity n) {
        return n.et_content;
    }

    private static LinearLayout rows(NoteActivity n) {
        return (LinearLayout) n.findViewById(R.id.linearlayout_et);
    }

    /** The check-list rows as "√text|" or "□text|". */
    private static String list(NoteActivity n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows(n).getChildCount(); i++) {
            // Joins each row's checkbox mark and text in child order.
            sb.append(box(n, i).isChecked() ? "√" : "□").append(row(n, i).getText()).append('|');
        }
        return sb.toString();
    }

    private static EditText row(NoteActivity n, int i) {
        // Row `i` is child `i` of the rows layout. Its EditText and CheckBox are found inside it.
        return (EditText) rows(n).getChildAt(i).findViewById(R.id.et_edit_text);
    }

    private static CheckBox box(NoteActivity n, int i) {
        return (CheckBox) rows(n).getChildAt(i).findViewById(R.id.cb_edit_item);
    }

    private static int bg(Activity a, int id) {
        // Reports the drawable resource the view's background was created from, as recorded by its
        // shadow.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void delete(File f) {
        // `listFiles` is null for a plain file or a missing path, which ends the recursion.
        // Children are deleted before their directory, since a non-empty directory cannot be
        // deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
