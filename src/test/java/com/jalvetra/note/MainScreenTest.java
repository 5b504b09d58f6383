package com.jalvetra.note;

import static com.jalvetra.note.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startGoesFromSplashToTheEmptyList() {
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(splash.isFinishing());
        MainActivity main = next(splash, MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.note_nolist_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.note_list_layout).getVisibility());
    }

    @Test
    public void newFolderRefusesEmptyAndDuplicateNamesAndStaysOpen() {
        save("Work", "yes", "no");
        MainActivity main = start(MainActivity.class, new Intent());
        menu(main, R.string.new_floder);
        Dialog d = dialog();
        EditText name = (EditText) d.findViewById(R.id.et_dialog_new_folder);
        ok(d);
        assertEquals(main.getString(R.string.fail_change_folder_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(d.getWindow().getDecorView().isAttachedToWindow());
        name.setText("Work");
        ok(d);
        assertEquals(main.getString(R.string.fail_change_folder_name), ShadowToast.getTextOfLatestToast());
        assertTrue(d.getWindow().getDecorView().isAttachedToWindow());
        name.setText("Home");
        ok(d);
        assertFalse(d.getWindow().getDecorView().isAttachedToWindow());
        ListView list = (ListView) main.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
    }
}
