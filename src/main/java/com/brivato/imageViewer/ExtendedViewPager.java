package com.brivato.imageViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ExtendedViewPager extends ViewPager {

    /**
     * Instantiates a new Extended view pager.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        // A TouchImageView answers for itself, with dx negated. All other views use the pager's
        // default child scroll check.
        if (view instanceof TouchImageView) {

            return ((TouchImageView) view).scrollHorizontally(-dx);

        } else {
            return super.canScroll(view, checkV, dx, x, y);
        }
    }
}
