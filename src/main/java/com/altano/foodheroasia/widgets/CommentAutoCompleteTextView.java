/*
 * An auto-complete text field that, on API 19 and below, catches the back key's release before the
 * input method sees it and broadcasts a named event through the shared EventDispatcher instead.
 * Every other key, and all keys on newer versions, get the default handling.
 */
package com.altano.foodheroasia.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;

public class CommentAutoCompleteTextView extends AutoCompleteTextView {

    public CommentAutoCompleteTextView(Context context) {
        super(context);
    }

    public CommentAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean ret = true;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // Only the release is caught; the back key's press still reaches the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // ret stays true here, marking the key as consumed so the default back handling
                // does not run.
                EventDispatcher.getInstance().dispatchEvent(new Event("com.altano.foodheroasia.events.comment_edit_text_back_pressed"));
            } else {
                ret = super.onKeyPreIme(keyCode, event);
            }
        } else {
            ret = super.onKeyPreIme(keyCode, event);
        }

        return ret;
    }
}
