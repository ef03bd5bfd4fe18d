package com.altano.foodheroasia.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The menu's pager. Pages change only through setCurrentItem (the menu's buttons), never by a
 * swipe.
 */
public class MenuViewPager extends ViewPager {

    public MenuViewPager(Context ctx) {
        super(ctx);
    }

    /**
     * Layout XML inflation calls this constructor with the view's attributes.
     */
    public MenuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
