/*
 * Slides a FloatingActionButton down out of view while the content scrolls down, and back when it
 * scrolls up. The CoordinatorLayout calls onStartNestedScroll first, and only a vertical scroll
 * with the behaviour enabled is followed. Each later onNestedScroll picks a direction from the
 * consumed vertical distance and animates only when that direction changes.
 */
package com.symezo.app.shoppinglist.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FloatingButtonBehavior extends FloatingActionButton.Behavior {
    private static final String TAG = "FloatingButtonBehavior";
    private boolean mEnable = true;

    enum Direction {NONE,TOP,BOTTOM}

    /**
     * Last direction seen; null at start, so the first scroll with a direction always animates.
     */
    private Direction mDirection;

    public FloatingButtonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL && mEnable;
    }


    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        Direction direction;
        if (dyConsumed > 0) {
            // scrolling down: hide the button
            direction = Direction.BOTTOM;
        } else if (dyConsumed < 0) {
            // scrolling up: show the button
            direction = Direction.TOP;
        } else {
            direction = Direction.NONE;
        }
        // Stops each repeated event in the same direction from restarting the animation; a NONE
        // event resets this, so the next movement animates again.
        if (direction == mDirection) return;
        mDirection = direction;
        if (mDirection == Direction.BOTTOM) {
            animateOut(child);
        } else if (mDirection == Direction.TOP) {
            animateIn(child);
        }
    }

    public void animateOut(FloatingActionButton button) {

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) button.getLayoutParams();
        int bottomMargin = layoutParams.bottomMargin;
        // Moves down by the button's own height plus its bottom margin, e.g. 56 + 16 = 72 px; the
        // cast requires the button to sit directly in a CoordinatorLayout.
        button.animate().translationY(button.getHeight() + bottomMargin).setInterpolator(new FastOutSlowInInterpolator()).start();

    }


    public void animateIn(FloatingActionButton button) {
        button.animate().translationY(0).setInterpolator(new FastOutSlowInInterpolator()).start();
    }

    public void setEnable(boolean enable) {
        // Turning this off only stops new nested scrolls from being followed; a hidden button
        // stays where it is.
        mEnable = enable;
    }
}
