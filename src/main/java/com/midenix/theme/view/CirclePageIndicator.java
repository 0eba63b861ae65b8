/*
 * Draws a row of dots for a ViewPager's pages and highlights the selected one. setViewPager makes
 * this view the pager's page-change listener, replacing any listener set the same way, and copies
 * the current item. onPageSelected then stores each new position and invalidates so that onDraw
 * repaints. release clears that registration.
 */
package com.midenix.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of the pager's adapter; the current page is filled in its own colour.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    /** Detaches the indicator from its pager, if it has one. */
    public void release() {
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
            viewPager = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a pager with an adapter is set.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // A height of 40 gives radius 10 and centre spacing 30; six pages in a width of 300 start
        // at (300 - 150) / 2 = 75, so the centres run from 75 to 225.
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPage ? 0xFFE91E63 : 0xFFBDBDBD);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
