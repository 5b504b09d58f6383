/*
 * Checks that the editor's ad container follows the network: banner installs the given active
 * network on the shadow connectivity manager, starts a fresh NoteActivity and returns its
 * adViewParent.
 */
package com.jalvetra.note;

import static com.jalvetra.note.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.adroi.sdk.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    private static ViewGroup banner(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
        return (ViewGroup) start(NoteActivity.class, new Intent()).findViewById(R.id.adViewParent);
    }

    @Test
    public void editorBannerShowsWithANetworkOnly() {
        // A connected mobile network must give a visible container whose first child is an AdView.
        ViewGroup ad = banner(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof AdView);

        // Null stands for no active network; the new activity then leaves the container gone and
        // with no children.
        ad = banner(null);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, ad.getChildCount());
    }
}
