/*
 * Wraps a URLSpan's URL in a CustomClickableSpan that is bound to the given activity.
 */
package com.altano.foodheroasia;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;

class URLSpanConverter {
    public ClickableSpan convert(Activity activity, URLSpan span) {
        return new CustomClickableSpan(activity, span.getURL());
    }
}
