/*
 * Runs the main screen's text export, XML backup and XML restore end to end through MainActivity
 * menu options, against files in /sdcard/notes. The shared seed data is a folder, a note inside
 * it, and a loose note with an alarm a day ahead. Each test then checks the toast text, the
 * written file, a dump of the whole table, the list size and the next scheduled alarm. Matching
 * files and the folder are removed before and after every test, so no run sees files left by
 * another.
 */
package com.jalvetra.note.txtandxml;

import static com.jalvetra.note.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.widget.ListView;

import com.jalvetra.note.MainActivity;
import com.jalvetra.note.R;
import com.jalvetra.note.provider.ConstantsUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private static final File DIR = new File("/sdcard/notes");
    private static final File XML = new File(DIR, "notes.xml");
    /**
     * One day ahead of test start, so the alarm is still in the future when restore has to
     * schedule it again.
     */
    private static final long ALARM = System.currentTimeMillis() + 86400000L;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private MainActivity main;

    private static File[] files(String pattern) {
        // listFiles returns null when the folder does not exist, which the next line turns into an
        // empty array.
        File[] files = DIR.listFiles((d, n) -> n.matches(pattern));
        return files == null ? new File[0] : files;
    }

    /**
     * Running both before and after also clears files left by an interrupted earlier run.
     */
    @Before
    @After
    public void removeOwnFiles() {
        for (File f : files("notes\\.xml|note_\\d+_\\d+\\.txt")) {
            f.delete();
        }
        // File.delete fails on a non-empty folder, so these two calls only remove folders that are
        // empty.
        DIR.delete();
        DIR.getParentFile().delete();
    }

    private void option(int textId) {
        menu(main, textId);
    }

    /** The alarm of "Call Bob", which restore has to schedule again. */
    private long alarm() {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        return shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String rows() {
        // Ordering by _id makes two dumps comparable line by line.
        try (Cursor c = resolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all, null, null, "_id")) {
            String dump = DatabaseUtils.dumpCursorToString(c);
            // The first dump line names the cursor object itself and differs between cursors, so
            // it is cut off before comparing.
            return dump.substring(dump.indexOf('\n'));
        }
    }

    private void notes() {
        // The id returned for the folder row becomes the parent of the note saved next.
        int folder = save("Work", "yes", "no");
        save("Buy milk", "no", "" + folder);
        // The note with an alarm is inserted straight through the provider with the ALARM time.
        resolver.insert(ConstantsUtil.CONTENT_URI,
                ConstantsUtil.getValues("Call Bob", "", "", ALARM, "1", "2", "no", "0", "no", "-1"));
        // The activity starts after the rows exist, so its list is built from them.
        main = start(MainActivity.class, new Intent());
    }

    @Test
    public void exportTxtWritesFoldersAndNotesOrFails() throws Exception {
        mountStorage();
        main = start(MainActivity.class, new Intent());
        // Export with an empty table fails even with storage mounted.
        option(R.string.out_text);
        assertEquals(main.getString(R.string.out_txt_fail), toast());
        notes();
        // With storage unmounted, export fails and writes no txt file at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        option(R.string.out_text);
        assertEquals(main.getString(R.string.out_txt_fail), toast());
        assertEquals(0, files(".*\\.txt").length);

        mountStorage();
        option(R.string.out_text);
        assertEquals(main.getString(R.string.out_txt_succeed), toast());
        // A successful export leaves exactly one file named note_, six digits, an underscore and
        // six more digits.
        File[] txt = files("note_\\d{6}_\\d{6}\\.txt");
        assertEquals(1, txt.length);
        String text = new String(Files.readAllBytes(txt[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Folders: 1, notes: 2"));
        // Folders come first, each followed by its notes, and then a heading for the notes outside
        // folders.
        assertTrue(text, text.matches("(?s).* Work\n.*Buy milk\n.* Notes outside folders\n.*Call Bob\n.*"));
    }

    @Test
    public void backupXmlWritesEveryRow() throws Exception {
        mountStorage();
        notes();
        option(R.string.Menu_backup_data);
        assertEquals(main.getString(R.string.out_xml_succeed), toast());
        String xml = new String(Files.readAllBytes(XML.toPath()), StandardCharsets.UTF_8);
        // Splitting on "<record>" gives one piece more than the number of matches, so 4 pieces
        // mean 3 records.
        assertEquals(3, xml.split("<record>").length - 1);
        for (String s : new String[] { "<content>Work</content>", "<content>Buy milk</content>",
                "<content>Call Bob</content>", "<isfolder>yes</isfolder>", "<parentfolder>-1</parentfolder>" }) {
            assertTrue(s, xml.contains(s));
        }
    }

    @Test
    public void restoreXmlRebuildsTheTableFromTheBackup() {
        mountStorage();
        // The "&" and "<" in this content check that the backup escapes them and restore reads
        // them back unchanged.
        save("Tom & Jerry <3", "no", "-1");
        notes();
        String before = rows();
        option(R.string.Menu_backup_data);
        // Table is emptied and a different row is added before restarting, so the list shows that
        // one row only.
        resolver.delete(ConstantsUtil.CONTENT_URIS, null, null);
        save("Extra", "no", "-1");
        main = start(MainActivity.class, new Intent());
        ListView list = (ListView) main.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());

        option(R.string.Menu_restore_data_from_SDCard);
        ok(dialog());
        assertEquals(main.getString(R.string.restoreDataFromSDCard_succeed), toast());
        // Restore replaces the extra row with exactly the backed-up rows, ids included.
        assertEquals(before, rows());
        assertEquals(3, list.getAdapter().getCount());
        // Restore schedules the saved alarm time again.
        assertEquals(ALARM, alarm());
    }

    @Test
    public void restoreFailsForAMissingOrBrokenFile() throws Exception {
        mountStorage();
        notes();
        String before = rows();
        // No backup file exists yet, so restore fails and the existing alarm stays in place.
        option(R.string.Menu_restore_data_from_SDCard);
        ok(dialog());
        assertEquals(main.getString(R.string.restoreDataFromSDCard_fail), toast());
        assertEquals(ALARM, alarm());

        DIR.mkdirs();
        // Truncated XML that cannot be parsed.
        Files.write(XML.toPath(), "<records><record><id>1</id>".getBytes(StandardCharsets.UTF_8));
        // Clearing toasts keeps the earlier failure toast from satisfying the next assertion.
        ShadowToast.reset();
        option(R.string.Menu_restore_data_from_SDCard);
        ok(dialog());
        assertEquals(main.getString(R.string.restoreDataFromSDCard_fail), toast());
        // A broken file leaves the table exactly as it was.
        assertEquals(before, rows());
    }
}
