/*
 * A FrameLayout whose last child (the surface) can be dragged left with a ViewDragHelper to reveal
 * its first child (the bottom view), which is laid out against the right edge. Touches pass
 * through onInterceptTouchEvent and onTouchEvent into the drag helper, whose callback clamps each
 * drag position and decides on release whether to open or close. open and close either start a
 * smooth slide, which computeScroll keeps running frame by frame, or lay the surface out directly;
 * both update mIsOpen and notify the listener. mMoving separates a tap from a drag: it is cleared
 * on capture, set on any movement and read on ACTION_UP to decide whether to report a click.
 */
package com.symezo.lib.ecswipelayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class ECSwipeLayout extends FrameLayout {

    private static final String TAG = ECSwipeLayout.class.getSimpleName();
    private boolean mIsOpen;
    private boolean mMoving;
    /**
     * X of the ACTION_DOWN in view coordinates; together with mCurrentX it sets how far the
     * surface may overshoot past the fully open position.
     */
    private float mBeganX;
    private float mCurrentX;
    private ViewDragHelper mDragHelper;
    /**
     * Drag rules for the helper; it reads mBeganX and mCurrentX, which onTouchEvent keeps current.
     */
    ViewDragHelper.Callback mDragHelperCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View view, int i) {
            Log.d(TAG, "tryCaptureView");
            // Cleared on each capture so that a gesture with no position change counts as a click
            // on ACTION_UP.
            mMoving = false;
            return view == getSurfaceView();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // With no bottom view there is nothing to reveal, so the surface stays at its closed
            // position.
            if (getBottomView() == null) {
                return getPaddingLeft();
            }
            // Dragging right of zero is pinned back to the closed position.
            if (left > 0) {
                return getPaddingLeft();
            }
            // Past the bottom view's width the surface overshoots at a tenth of the finger's
            // travel: bottom width 200 and a finger 300 px from its down point give -200 - 30 =
            // -230.
            if (Math.abs(left) > getBottomView().getMeasuredWidth()) {
                float moveDelta = Math.abs(mCurrentX - mBeganX);
                return - getBottomView().getMeasuredWidth() - (int)(moveDelta / 10);
            }
            return left;
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            Log.d(TAG, "xvel = " + xvel);
            View surfaceView = getSurfaceView();
            View bottomView = getBottomView();
            // A leftward fling faster than the helper's minimum velocity opens whatever the
            // current position.
            float minVel = mDragHelper.getMinVelocity();
            if ((xvel < 0 && Math.abs(minVel) < Math.abs(xvel))) {
                open(true);
            }
            else {
                // Otherwise the surface opens only if it is past half the bottom width: with width
                // 200 its left edge must be below -100.
                if (surfaceView != null && bottomView != null && surfaceView.getLeft() < -bottomView.getMeasuredWidth() * 0.5) {
                    open(true);
                }
                else {
                    close(true);
                }
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            mMoving = true;
        }
    };
    private ECSwipeLayoutListener mListener;

    public ECSwipeLayout(Context context) {
        this(context, null);
    }

    public ECSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ECSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The scaled touch slop is passed as the helper's sensitivity argument.
        mDragHelper = ViewDragHelper.create(this, ViewConfiguration.get(context).getScaledTouchSlop(),
                mDragHelperCallback
        );
        mIsOpen = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "onLayout");
        // Both children are placed here in place of FrameLayout's own layout, with the surface
        // given the closed frame.
        View surfaceView = getSurfaceView();
        if (surfaceView != null) {
            Rect frame = computeSurfaceViewFrame(surfaceView);
            surfaceView.layout(frame.left, frame.top, frame.right, frame.bottom);
        }
        View bottomView = getBottomView();
        if (bottomView != null) {
            // The bottom view's right edge is at paddingLeft plus this layout's width: width 1080,
            // padding 0 and bottom width 300 place it from 780 to 1080.
            int rightOffset = getPaddingLeft() + getMeasuredWidth();
            int leftOffset = rightOffset - bottomView.getMeasuredWidth();
            int topOffset = getPaddingTop();
            bottomView.layout(leftOffset, topOffset, rightOffset, topOffset + getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because isPointInsideView compares them with the view's
                // position on screen; the listener can refuse gestures that start on the surface.
                if (mListener != null && getSurfaceView() != null && isPointInsideView(event.getRawX(), event.getRawY(), getSurfaceView()) &&
                        !mListener.shouldCaptureTouch(this)) {
                    return false;
                }
                // A tap on the surface of an open row closes it and returns false, so the rest of
                // that gesture is not delivered here.
                if (mIsOpen && getSurfaceView() != null && isPointInsideView(event.getRawX(), event.getRawY(), getSurfaceView())) {
                    close(true);
                    return false;
                }
                mBeganX = event.getX();
                mDragHelper.processTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                // Fed to the helper first so onViewReleased has chosen open or close before the
                // click check runs.
                mDragHelper.processTouchEvent(event);
                if (!mMoving) {
                    if (mListener != null) {
                        mListener.onClick(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentX = event.getX();
                mDragHelper.processTouchEvent(event);
                // Once the surface has left its closed position, the parent is asked not to
                // intercept, so a scrolling container cannot take over the drag.
                if (getSurfaceView() != null && getSurfaceView().getLeft() != getPaddingLeft()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragHelper.processTouchEvent(event);
                break;
            default:
                mDragHelper.processTouchEvent(event);
                break;
        }
        // Returning true keeps the remaining events of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances a slide started by smoothSlideViewTo and asks for another frame until it
        // settles.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Sets the open state and calls onOpen even when the children are missing; when animated,
     * onOpen is called as the slide starts, not when it ends.
     */
    public void open(boolean needAnimator) {
        Log.d(TAG, "open");
        mIsOpen = true;
        View surfaceView = getSurfaceView();
        View bottomView = getBottomView();
        if (surfaceView != null && bottomView != null) {
            if (needAnimator) {
                int cx = -getBottomView().getMeasuredWidth();
                int cy = getPaddingTop();
                if (mDragHelper.smoothSlideViewTo(getSurfaceView(), cx, cy)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
            else {
                // Without animation the surface is laid out directly at minus the bottom width,
                // its width kept equal to this layout's.
                int left =  -bottomView.getMeasuredWidth();
                int top = getPaddingTop();
                int right = left + getMeasuredWidth();
                int bottom = top + getMeasuredHeight();
                surfaceView.layout(left, top, right, bottom);
            }
        }
        if (mListener != null) {
            mListener.onOpen(this);
        }
        invalidate();
    }

    public void close(boolean needAnimator) {
        Log.d(TAG, "close");
        // Mirrors open, moving the surface back to the padding offsets and calling onClose.
        mIsOpen = false;
        View surfaceView = getSurfaceView();
        View bottomView = getBottomView();
        if (surfaceView != null && bottomView != null) {
            if (needAnimator) {
                int cx = getPaddingLeft();
                int cy = getPaddingTop();
                if (mDragHelper.smoothSlideViewTo(getSurfaceView(), cx, cy)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
            else {
                int left = getPaddingLeft();
                int top = getPaddingTop();
                int right = left + getMeasuredWidth();
                int bottom = top + getMeasuredHeight();
                surfaceView.layout(left, top, right, bottom);
            }
        }
        if (mListener != null) {
            mListener.onClose(this);
        }
        invalidate();
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public ECSwipeLayoutListener getListener() {
        return mListener;
    }

    public void setListener(ECSwipeLayoutListener listener) {
        this.mListener = listener;
    }

    private View getSurfaceView() {
        if (getChildCount() == 0) {
            return null;
        }
        return getChildAt(getChildCount() - 1);
    }

    /**
     * The first child; with only one child this is the same view as the surface.
     */
    private View getBottomView() {
        if (getChildCount() < 1) {
            return null;
        }
        return getChildAt(0);
    }

    /**
     * Returns the closed frame: padding offsets with this layout's measured width and height.
     */
    private Rect computeSurfaceViewFrame(View child) {
        Rect ret = new Rect();
        ret.left = getPaddingLeft();
        ret.top = getPaddingTop();
        ret.right = ret.left + getMeasuredWidth();
        ret.bottom = ret.top + getMeasuredHeight();
        return ret;
    }

    /**
     * The view's edges count as outside because both comparisons are strict.
     */
    public static boolean isPointInsideView(float x, float y, View view){

        //point is absolute position of touch event
        //location is absolute position of the view
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        //point is inside view bounds
        return ((x > viewX && x < (viewX + view.getWidth())) &&
                (y > viewY && y < (viewY + view.getHeight())));
    }
}
