/*
 * Switches an EditText between its raw and masked text as focus changes, leaving the format to the
 * mask and unmask of each subclass.
 */
package com.zaldarex.dimmi.system.mask;

import android.view.View;
import android.widget.EditText;

public abstract class MaskFocusListener implements View.OnFocusChangeListener {

    @Override
    public void onFocusChange(final View v,
                              final boolean focus) {

        if (!(v instanceof EditText)) {
            throw new IllegalStateException("The view must be an instance from the EditText class");
        }

        EditText view = (EditText) v;
        if (focus) {
            int position = view.getSelectionStart();
            view.setText(unmask(view.getText()));
            // Unmasking shortens the text, so the old caret offset is clamped: caret 14 in (11)
            // 3456-7890 becomes min(14, 10) = 10.
            view.setSelection(Math.min(position, view.getText().length()));
        } else {
            view.setText(mask(view.getText()));
        }

    }

    protected abstract CharSequence mask(final CharSequence text);

    protected abstract CharSequence unmask(final CharSequence text);
}
