/*
 * A ViewPager with no added behaviour; both constructors forward to the parent, so it can be
 * created in code or inflated from layout XML.
 */
package com.altano.foodheroasia.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SignupFormViewPager extends ViewPager {

    public SignupFormViewPager(Context ctx) {
        super(ctx);
    }

    public SignupFormViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
