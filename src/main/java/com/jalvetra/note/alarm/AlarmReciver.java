/*
 * Turns an alarm broadcast that carries a note id in its "_id" extra into a launch of PlayAlert
 * for that note.
 */
package com.jalvetra.note.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * brief systerm alarm care
 */
public class AlarmReciver extends BroadcastReceiver {

    int _id;

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	// brief start activity to show alarm 
        if (intent != null) {
            _id = intent.getIntExtra("_id", -1);
            // -1 is the default for a missing extra, so a broadcast without an id starts nothing.
            if (_id != -1) {
                Intent playIntent = new Intent(context, PlayAlert.class);
                playIntent.putExtra("_id", _id);
                // A receiver's context is not an activity, so launching one needs
                // FLAG_ACTIVITY_NEW_TASK.
                playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                playIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(playIntent);
            }
        }
    }
}
