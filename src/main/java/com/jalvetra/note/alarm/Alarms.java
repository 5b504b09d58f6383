/*
 * Schedules and cancels wake-up alarms for notes, and turns the gap between an alarm time and now
 * into display text. Both alarm methods build the same intent: ALARM_ALERT_ACTION, the note id as
 * the "_id" extra and the id as request code. Because of this, the PendingIntent that disableAlert
 * gets matches the one enableAlert registered, and cancel reaches it. formatTime stands apart and
 * only reads string resources.
 */
package com.jalvetra.note.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalvetra.note.R;

public class Alarms {
    private static final String ALARM_ALERT_ACTION = "com.freeme.alarm";

    /**
     * brief start pendingInent
     * 
     * @param context
     * @param id The alam id
     * @param atTimeInMillis start time in millis
     */
    public static void enableAlert(Context context, int id, long atTimeInMillis) {
    	// brief get system Alarm  
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        intent.putExtra("_id", id);
        // The note id as request code gives each note its own PendingIntent, so scheduling the
        // same id again replaces its earlier time.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent,
                0);
        am.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
    }

    /**
     * brief cancel pendingInent
     * 
     * @param context
     * @param id
     */
    public static void disableAlert(Context context, int id) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        intent.putExtra("_id", id);
        // FLAG_UPDATE_CURRENT returns the existing PendingIntent for this id, or makes one, so
        // cancel matches the scheduled alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
    }

    /**
     * brief format alarm time
     * 
     * @param context
     * @param futurn The time that want to display
     * @param now The current time
     * @return
     */
    public static String formatTime(Context context, long futurn, long now) {
        long offset = futurn - now;
        String text = "";
        if (offset > 0) {
            // Integer division keeps the largest whole unit: 90,000,000 ms is 1 day, 5,400,000 ms
            // is 1 hour, and anything under 60,000 ms shows the now text.
            if ((offset / (1000 * 60 * 60 * 24)) != 0) {
                text = offset / (1000 * 60 * 60 * 24)
                        + context.getString(R.string.after_day_tips);
            } else {
                if (offset / (1000 * 60 * 60) != 0) {
                    text = offset / (1000 * 60 * 60)
                            + context.getString(R.string.after_hour_tips);
                } else {
                    if ((offset / (1000 * 60)) != 0) {
                        text = offset / (1000 * 60)
                                + context.getString(R.string.after_min_tips);
                    } else {
                        text = context.getString(R.string.now);
                    }
                }
            }
        } else if (offset < 0) {
            text = context.getString(R.string.out_time);
        } else if (offset == 0) {
            text = context.getString(R.string.now);
        }
        return text;
    }

}
