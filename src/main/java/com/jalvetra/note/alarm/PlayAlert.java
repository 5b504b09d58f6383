/*
 * Full-screen activity that sounds an alarm for one note and shows its text. onCreate starts a
 * bundled tone and sends the ALARM_IS_PLAY broadcast. It then loads the note named by the "_id"
 * extra and shows its content through Utils.setformatString. Snooze only closes the screen;
 * dismiss reads the note's folder and opens NoteActivity on the note before closing. The tone
 * plays until onDestroy stops and releases the player.
 */
package com.jalvetra.note.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalvetra.note.NoteActivity;
import com.jalvetra.note.R;
import com.jalvetra.note.edit.Utils;
import com.jalvetra.note.provider.ConstantsUtil;

/**
 * brief Show that alarm
 */
public class PlayAlert extends Activity implements View.OnClickListener {

    AlertDialog.Builder builder;
    ContentResolver contentResolver;
    MediaPlayer media;
    Context context;
    Cursor cursor;
    int _id;
    String content;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// fullscreen
        setContentView(R.layout.play);
        TextView tv = (TextView) this.findViewById(R.id.alertMessage);
        Button snooze = (Button) this.findViewById(R.id.snooze);
        Button dismiss = (Button) this.findViewById(R.id.dismiss);
        snooze.setOnClickListener(this);
        dismiss.setOnClickListener(this);
        contentResolver = getContentResolver();
        media = MediaPlayer.create(this, R.raw.in_call_alarm);
        media.start();
        // An open editor saves its note and closes when the alarm sounds.
        sendBroadcast(new Intent("ALARM_IS_PLAY"));
        _id = getIntent().getIntExtra("_id", -1);
        cursor = contentResolver.query(ConstantsUtil.CONTENT_URI, ConstantsUtil.all, "_id=?",
                new String[] { "" + _id }, null);
        // The activity manages this cursor, so it is not closed here.
        startManagingCursor(cursor);
        // Kept for onClick, which builds and starts the editor intent with it.
        context = this;
        // When no row has this id, content stays null.
        if (cursor.moveToFirst()) {
            content = cursor.getString(cursor.getColumnIndex("content"));
        }
        tv.setText(Utils.setformatString(context, content, tv.getTextSize()));

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        media.stop();
        media.release();
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snooze:
                // Closing the activity stops the tone in onDestroy; no new alarm is set here, so
                // snooze does not make this note ring again.
                finish();
                break;
            case R.id.dismiss:
            	// brief dismiss
                Intent intent = new Intent(context, NoteActivity.class);
                intent.putExtra("_id", _id);
                // NoteActivity receives the note id, the editNote open type and, for a note inside
                // a folder, that folder's id.
                intent.putExtra("Open_Type", "editNote");
                Cursor mCursor = getContentResolver().query(ConstantsUtil.CONTENT_URI,
                        ConstantsUtil.all, "_id=?", new String[] { "" + _id }, null);
                int parentIndex = mCursor.getColumnIndex("parentfile");
                mCursor.moveToFirst();
                try {
                    String parentId = mCursor.getString(parentIndex);
                    // parentfile is "no" for a note outside any folder; otherwise it holds the
                    // folder id as a number string.
                    if (!parentId.equals("no")) {
                        intent.putExtra("FolderId", Integer.parseInt(parentId));
                    }
                } finally {
                    if (mCursor != null && !mCursor.isClosed()) {
                        mCursor.close();
                    }
                }
                // The editor starts before finish, so it replaces this screen.
                context.startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
