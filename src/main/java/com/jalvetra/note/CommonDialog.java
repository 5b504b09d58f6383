/*
 * Builds CommonDialog instances: the Builder only records settings, and create inflates
 * common_dialog, fills or hides the message, content frame, choice list and each button, then
 * applies cancelability and the key listener. The checked row is read later through
 * getCurrSeleted, which works only because create hands the inflated list to the dialog.
 */
package com.jalvetra.note;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's dialog: a title, then a message, a content view or a single-choice list, and up to
 * two buttons. A button only calls its listener, so the caller decides whether the dialog closes
 * (MainActivity.missDialog keeps it open after bad input). It extends Dialog directly, because
 * missDialog reaches Dialog's fields through the direct superclass.
 */
public class CommonDialog extends Dialog {

    /**
     * Set only by Builder.create when a choice array was given; otherwise it stays null and
     * getCurrSeleted reports -1.
     */
    private ListView mChoiceList;

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The checked position of the single-choice list, or -1 when there is none.
     */
    public int getCurrSeleted() {
        return mChoiceList == null ? -1 : mChoiceList.getCheckedItemPosition();
    }

    public static class Builder {

        private Context context;
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        /**
         * Zero means no choice list, and create hides the list; checkedItem -1 means no row starts
         * checked.
         */
        private int itemsId = 0;
        private int checkedItem = -1;
        /**
         * A text id of zero keeps that button hidden, so a dialog with neither button set shows
         * none.
         */
        private int positiveTextId = 0;
        private int negativeTextId = 0;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnKeyListener onKeyListener;
        /**
         * Defaults to true, so the back key can cancel the dialog unless a caller turns it off.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            return setTitle(context.getText(title));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getText(message));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem) {
            this.itemsId = itemsId;
            this.checkedItem = checkedItem;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveTextId = textId;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeTextId = textId;
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.onKeyListener = onKeyListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonDialog create() {
            // Each dialog gets the CommonDialg style, whatever theme the caller's context uses.
            final CommonDialog dialog = new CommonDialog(context, R.style.CommonDialg);
            View layout = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);

            ((TextView) layout.findViewById(R.id.common_dialog_title)).setText(title);
            TextView messageView = (TextView) layout.findViewById(R.id.common_dialog_message);
            // Without a message the view is GONE, so it takes no space between the title and the
            // rest.
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
            }
            if (contentView != null) {
                ((FrameLayout) layout.findViewById(R.id.common_dialog_content)).addView(contentView);
            }
            ListView choices = (ListView) layout.findViewById(R.id.common_dialog_choices);
            // The array resource supplies the rows, each drawn with the platform single-choice
            // item; for example setSingleChoiceItems(arrayId, 2) shows the array and checks its
            // third row.
            if (itemsId != 0) {
                choices.setAdapter(new ArrayAdapter<CharSequence>(context,
                        android.R.layout.simple_list_item_single_choice,
                        context.getResources().getTextArray(itemsId)));
                choices.setItemChecked(checkedItem, true);
                // Only in this branch does the dialog get the list, which keeps getCurrSeleted at
                // -1 for dialogs without choices.
                dialog.mChoiceList = choices;
            } else {
                choices.setVisibility(View.GONE);
            }
            setButton(dialog, (Button) layout.findViewById(R.id.common_dialog_positive),
                    positiveTextId, positiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.common_dialog_negative),
                    negativeTextId, negativeListener, DialogInterface.BUTTON_NEGATIVE);

            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            // Passes the stored listener even when none was set, which leaves the dialog without a
            // key listener.
            dialog.setOnKeyListener(onKeyListener);
            return dialog;
        }

        private void setButton(final CommonDialog dialog, Button button, int textId,
                final DialogInterface.OnClickListener listener, final int which) {
            if (textId == 0) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(textId);
            // The click forwards the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener
            // and never dismisses; with a null listener a tap does nothing and the dialog stays
            // shown.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
