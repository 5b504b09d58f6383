/*
 * Exercises the alarm path of the notes app under Robolectric. Notes are stored through the
 * provider, then the alarm action is broadcast with a note id, and the test follows the PlayAlert
 * activity that broadcast starts. `fire` returns that activity, and `count` tells how many
 * provider rows hold a given content. The boot broadcast is checked for rescheduling from stored
 * times, and `formatTime` for its wording at unit boundaries.
 */
package com.jalvetra.note.alarm;

import static com.jalvetra.note.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvetra.note.NoteActivity;
import com.jalvetra.note.R;
import com.jalvetra.note.provider.ConstantsUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private PlayAlert fire(int id) {
        // The same action and "_id" extra the editor places in a scheduled alarm, as
        // NoteEditorTest shows.
        app.sendBroadcast(new Intent("com.freeme.alarm").putExtra("_id", id));
        idle();
        Intent play = shadowOf(app).getNextStartedActivity();
        // The broadcast must start PlayAlert. If nothing was started, `play` is null and this line
        // throws.
        assertEquals(PlayAlert.class.getName(), play.getComponent().getClassName());
        return start(PlayAlert.class, play);
    }

    private int count(String content) {
        // Counts rows of the content URI used for queries whose content equals the argument
        // exactly.
        try (Cursor c = app.getContentResolver().query(ConstantsUtil.CONTENT_URIS, null, "content=?",
                new String[] { content }, null)) {
            return c.getCount();
        }
    }

    @Test
    public void alarmShowsTheNotePlaysClosesTheEditorSnoozesAndDismisses() {
        mediaInfo();
        int id = save("Call Bob", "no", "-1");
        // An editor with unsaved text is open when the alarm fires.
        NoteActivity editor = start(NoteActivity.class, new Intent());
        ((EditText) editor.findViewById(R.id.et_content)).setText("Draft");

        PlayAlert alert = fire(id);
        assertEquals("Call Bob", ((TextView) alert.findViewById(R.id.alertMessage)).getText().toString());
        ShadowMediaPlayer player = shadowOf(alert.media);
        assertEquals(R.raw.in_call_alarm, player.getSourceResId());
        assertTrue(alert.media.isPlaying());
        // Firing closes that editor, and its draft is saved exactly once first.
        assertTrue(editor.isFinishing());
        assertEquals(1, count("Draft"));

        // Snooze finishes the alert without starting any activity.
        alert.findViewById(R.id.snooze).performClick();
        assertTrue(alert.isFinishing());
        assertNull(shadowOf(alert).getNextStartedActivity());

        alert = fire(id);
        alert.findViewById(R.id.dismiss).performClick();
        assertTrue(alert.isFinishing());
        // Dismiss finishes the alert and opens the note that rang in the editor.
        NoteActivity note = next(alert, NoteActivity.class);
        assertEquals("Call Bob", ((EditText) note.findViewById(R.id.et_content)).getText().toString());
    }

    @Test
    public void bootSchedulesFutureAlarmsOnly() {
        long now = System.currentTimeMillis();
        int future = save("Later", "no", "-1");
        int past = save("Earlier", "no", "-1");
        for (int id : new int[] { future, past }) {
            ContentValues v = new ContentValues();
            // One alarm an hour ahead and one an hour behind.
            v.put(ConstantsUtil.ALARM_TIME, id == future ? now + 3_600_000 : now - 3_600_000);
            app.getContentResolver().update(ConstantsUtil.CONTENT_URI, v, "_id=?", new String[] { "" + id });
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        // Only the future note is rescheduled, at its stored time, with the same action and id as
        // a newly set alarm.
        assertEquals(1, alarms.size());
        assertEquals(now + 3_600_000, alarms.get(0).getTriggerAtMs());
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals("com.freeme.alarm", fired.getAction());
        assertEquals(future, fired.getIntExtra("_id", -1));
    }

    @Test
    public void formatTimeShowsTheLargestWholeUnit() {
        // `now` is fixed so the outcome does not depend on the clock. For example, `day - 1` is
        // 86,399,999 ms, which is 23.99 hours shown as 23, while anything under a minute shows
        // "Now" and a negative offset "Expired".
        long day = 86_400_000L, hour = 3_600_000L, min = 60_000L, now = 1_000_000_000L;
        long[] offsets = { day, day - 1, hour, hour - 1, min, min - 1, 0, -1 };
        String[] shown = { "1 days later", "23 hours later", "1 hours later", "59 min later", "1 min later", "Now",
                "Now", "Expired" };
        for (int i = 0; i < offsets.length; i++) {
            assertEquals(shown[i], Alarms.formatTime(app, now + offsets[i], now));
        }
    }
}
