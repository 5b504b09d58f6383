/*
 * Same widget flow as the 2x provider, but it stores 4 per widget id and passes 4 to
 * Util.createWidgetView. Each update records the id in "widgetXml" and queries the note whose
 * mAppWidgetId matches. It then pushes either that note's view or a widget_no_notes view.
 * onDeleted drops the keys again.
 */
package com.jalvetra.note.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalvetra.note.R;
import com.jalvetra.note.common.Util;
import com.jalvetra.note.provider.ConstantsUtil;

public class MyWidget_4x extends AppWidgetProvider {
	/** widget配置文件 */
	 public static String widgetXml = "widgetXml";
	 SharedPreferences mShared;
	 final String mPerfName = "com.example.MyColorNoteConf";
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		
		mShared = context.getSharedPreferences(widgetXml, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = mShared.edit();
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			// Key "17" for widget id 17 maps to 4, so this entry is distinguishable from one
			// written by the 2x provider.
			editor.putInt(appWidgetId + "", 4);
			editor.commit();
			
			Cursor c = context.getContentResolver().query(
					ConstantsUtil.CONTENT_URI, ConstantsUtil.all,
					"mAppWidgetId=" + appWidgetId, null, null);
			// A widget with no linked note still gets a view, with note id 0 and the placeholder
			// text.
			if(c.getCount() > 0) {
				c.moveToFirst();
				int id = c.getInt(0);
				String content = c.getString(1);
				// Looked up by name, unlike the id and text, which rely on column position.
				int color = c.getInt(c.getColumnIndex("gbcolor"));
				Log.i("myLog", "content = " + content);
				RemoteViews widget = Util.createWidgetView(context, 4, color, appWidgetId, id, content);
				appWidgetManager.updateAppWidget(appWidgetId, widget);
			} else {
				RemoteViews widget = Util.createWidgetView(context, 4, 1, appWidgetId, 0, context.getString(R.string.widget_no_notes));
				appWidgetManager.updateAppWidget(appWidgetId, widget);
			}
			// Closed on both branches before the next id is queried.
			c.close();
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			final int appWidgetId = appWidgetIds[i];
			mShared = context.getSharedPreferences(widgetXml, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mShared.edit();
			// Uses the same decimal-string key written in onUpdate.
			editor.remove(appWidgetId + "");
			editor.commit();
			Log.i("myLog", "this is ["+appWidgetId+"] onDelete!");
		}

	}
}
