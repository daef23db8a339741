package com.rentalio.epubreader.reflowableViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The chapter pager: chapters side by side (HORIZONTAL) or one above the other (VERTICAL), where
 * a vertical swipe moves between them.
 */
public class ReflowablePlayerViewpager extends ViewPager {

    public enum Direction {
        HORIZONTAL, VERTICAL
    }

    private Direction direction = Direction.HORIZONTAL;

    public ReflowablePlayerViewpager(Context context) {
        super(context);
    }

    public ReflowablePlayerViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * In VERTICAL each page is drawn a page height above or below instead of beside.
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
        setPageTransformer(false, direction == Direction.VERTICAL ? new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        } : null);
    }

    public void setCurrentItemForSearch(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapForDirection(ev));
        swapForDirection(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapForDirection(ev));
    }

    /**
     * In VERTICAL a vertical move is handed to the pager as the horizontal move it pages on.
     */
    private MotionEvent swapForDirection(MotionEvent ev) {
        if (direction == Direction.VERTICAL) {
            float x = ev.getY() / getHeight() * getWidth();
            float y = ev.getX() / getWidth() * getHeight();
            ev.setLocation(x, y);
        }
        return ev;
    }
}
