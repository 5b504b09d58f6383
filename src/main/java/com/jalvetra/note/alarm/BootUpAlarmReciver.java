/*
 * Re-registers note alarms when its broadcast arrives. It reads every row of the notes provider
 * and passes each row whose atime lies after now to Alarms.enableAlert, with the row's _id as the
 * alarm id. Alarms whose time has passed are left unscheduled.
 */
package com.jalvetra.note.alarm;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.jalvetra.note.provider.ConstantsUtil;

/**
 * brief When the mobile phone if reboot start alarm servir
 */
public class BootUpAlarmReciver extends BroadcastReceiver {

    ContentResolver contentResolver;
    Cursor cursor;
    static long alertTime;
    static long currentTime;

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	// brief start alarm command
        contentResolver = context.getContentResolver();
        // Read once, so every row is compared against the same instant.
        currentTime = System.currentTimeMillis();
        cursor = contentResolver.query(ConstantsUtil.CONTENT_URI, ConstantsUtil.all, null,
                null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int mAlarmTimeIndex = cursor.getColumnIndex("atime");
                int mIdIndex = cursor.getColumnIndex("_id");
                do {
                    String mAlarmTime = cursor.getString(mAlarmTimeIndex);
                    String alarmId = cursor.getString(mIdIndex);
                    // atime holds epoch milliseconds as text; a null or non-numeric value throws,
                    // and the catch then returns, leaving later rows unscheduled.
                    alertTime = Long.parseLong(mAlarmTime);
                    if (alertTime > currentTime) {
                        Alarms.enableAlert(context, Integer.parseInt(alarmId),
                                alertTime);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            return;
        } finally {
            // Runs on the early return too, so the cursor closes on every path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
