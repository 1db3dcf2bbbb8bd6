/*
 * A view pager whose swiping can be switched on and off; paging is off until
 * setPagingEnabled(true), and while it is off the pager neither intercepts nor handles touches, so
 * child views receive them.
 */
package pl.norletra.kimwidget.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = false;

    public CustomViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        if (pagingEnabled) {
            try {
                // An IllegalArgumentException from the base pager is swallowed and the touch is
                // treated as not handled.
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ignored) {}
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (pagingEnabled) {
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException ignored) {}
        }
        return false;
    }

    public void setPagingEnabled(final boolean enabled) {
        pagingEnabled = enabled;
    }
}
