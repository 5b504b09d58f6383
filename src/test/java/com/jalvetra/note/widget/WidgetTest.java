/*
 * Follows a widget of each size from placement to removal. Placing the widget records its size
 * under the widget id in the "widgetXml" preferences. The configure activity named in the provider
 * XML then sets the note text and a red background, and the widget shows the text, the red title
 * and the note's time. Tapping the widget opens the note, and edits saved on pause reach the
 * widget. Emptying the note leaves no alarm scheduled, and the delete broadcast clears the size
 * record.
 */
package com.jalvetra.note.widget;

import static com.jalvetra.note.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvetra.note.NoteActivity;
import com.jalvetra.note.R;
import com.jalvetra.note.alarm.Alarms;
import com.jalvetra.note.provider.ConstantsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the widget manager, which creates widgets and renders their current views for the
     * checks.
     */
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static EditText content(Activity note) {
        return (EditText) note.findViewById(R.id.et_content);
    }

    private int sizeRecord(int id) {
        // Default 0 means no size is recorded for this widget id.
        return app.getSharedPreferences("widgetXml", 0).getInt("" + id, 0);
    }

    private void placeShowTapAndRemove(Class<? extends AppWidgetProvider> provider, int layout, int info, int size)
            throws Exception {
        int id = host.createWidget(provider, layout);
        // Placing the widget alone records its size, 2 or 4 depending on the provider.
        assertEquals(size, sizeRecord(id));

        XmlResourceParser xml = app.getResources().getXml(info);
        // Skips to the root element, which carries the configure attribute.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        assertEquals(NoteActivity.class.getName(), configure);
        // The configure intent carries the widget id, so the saved note is tied to this widget.
        NoteActivity note = start(NoteActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        content(note).setText("Milk");
        note.findViewById(R.id.iv_bg_red).performClick();
        // Leaving the configure screen saves the note and must report RESULT_OK, or the host would
        // drop the widget.
        note.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());

        View widget = host.getViewFor(id);
        assertEquals("Milk", text(widget, R.id.widget_text));
        ImageView title = (ImageView) widget.findViewById(R.id.widget_title_bg);
        assertEquals(R.drawable.widget_red, shadowOf(title.getDrawable()).getCreatedFromResId());
        try (Cursor c = app.getContentResolver().query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all,
                "mAppWidgetId=" + id, null, null)) {
            assertTrue(c.moveToFirst());
            // Widget date shows the first five characters of the note row's ctime, found through
            // its mAppWidgetId column.
            assertEquals(c.getString(c.getColumnIndex("ctime")).substring(0, 5), text(widget, R.id.widget_date_time));
        }

        widget.findViewById(R.id.widget_bg).performClick();
        // Tapping the widget background starts NoteActivity with an isWidget extra of 8 and the
        // note's _id.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(8, tap.getIntExtra("isWidget", 0));
        ActivityController<NoteActivity> opened = Robolectric.buildActivity(NoteActivity.class, tap).setup();
        assertEquals("Milk", content(opened.get()).getText().toString());
        content(opened.get()).setText("Milk and eggs");
        // Pausing saves the edit and pushes the new text to the widget.
        opened.pause();
        assertEquals("Milk and eggs", text(host.getViewFor(id), R.id.widget_text));
        // An alarm is set on this note so the next steps can check what emptying it does.
        Alarms.enableAlert(app, tap.getIntExtra("_id", 0), System.currentTimeMillis() + 86400000L);
        opened.resume();
        content(opened.get()).setText("");
        opened.pause();
        // After the text is emptied and saved on pause, no alarm remains scheduled.
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, provider)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        idle();
        // The delete broadcast clears the size record back to the default 0.
        assertEquals(0, sizeRecord(id));
    }

    @Test
    public void widgetsShowTheConfiguredNoteOpenItAndDropTheirSizeWhenRemoved() throws Exception {
        // Same flow for both providers; each expects its own layout, provider XML and recorded
        // size.
        placeShowTapAndRemove(MyWidget_2x.class, R.layout.widget_2x, R.xml.widget_2x_provider, 2);
        placeShowTapAndRemove(MyWidget_4x.class, R.layout.widget_4x, R.xml.widget_4x_provider, 4);
    }
}
