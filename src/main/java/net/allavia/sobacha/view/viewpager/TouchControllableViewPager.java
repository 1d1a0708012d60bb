/*
 * ViewPager whose swiping can be switched off. Exceptions thrown by the base touch handling are
 * treated as an unhandled event instead of propagating.
 */
package net.allavia.sobacha.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TouchControllableViewPager extends ViewPager {
    private boolean touchEnabled = true;

    public TouchControllableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // When disabled, the pager neither intercepts nor handles touches, so swipes reach its
        // children.
        if (!touchEnabled) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(motionEvent);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            // ignore errors thrown by ViewPager's own touch handling
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!touchEnabled) {
            return false;
        }
        // Only IllegalArgumentException is caught here. Interception also catches
        // ArrayIndexOutOfBoundsException.
        try {
            return super.onTouchEvent(motionEvent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes effect from the next touch event. It starts as true.
     */
    public void setTouchEnable(boolean value) {
        touchEnabled = value;
    }
}
