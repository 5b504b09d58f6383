/*
 * Shows the about box: onCreate inflates about_dialog and then fills its version text with the
 * string from Util.getCurrVersion, so the layout must be set before that view is looked up.
 */
package com.jalvetra.note;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.jalvetra.note.common.Util;

/**
 * Shows the app's name and its version.
 */
public class AboutDialog extends Dialog {

    public AboutDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_dialog);
        ((TextView) findViewById(R.id.about_version)).setText(Util.getCurrVersion(getContext()));
    }
}
