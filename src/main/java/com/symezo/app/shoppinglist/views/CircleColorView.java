/*
 * Custom view that draws a filled circle in mColor, centered and sized to its shorter side, with a
 * check-mark drawable on top while it is checked. A press darkens the circle. Release restores the
 * saved color, marks the view checked and notifies the listener with true. A tap never unchecks
 * the view; only a setChecked(false) call from outside does. Each setter that changes what is
 * drawn calls invalidate so onDraw repaints.
 */
package com.symezo.app.shoppinglist.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.symezo.app.shoppinglist.R;

public class CircleColorView extends View {
    private Paint mPaint;

    private OnCheckedListener mOnCheckedListener;

    private Context mContext;

    //默认是绿色的点
    private int mColor;
    /**
     * Color saved at ACTION_DOWN so that release or any other action can undo the darkened press
     * shade.
     */
    private int mOriginColor;
    private int mCheckRes;
    /**
     * Resolved in setCheckRes and drawn at its intrinsic size, without scaling to the view.
     */
    private Drawable mCheckDrawable;
    //被使用过就是选中状态
    private boolean mChecked;

    //定义颜色view点击时要执行的方法
    public interface OnCheckedListener {
        void onChecked(CircleColorView circleColorView, boolean whetherChecked);
    }

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        //默认是绿色的点
        mColor = Color.GREEN;

        //默认是checked包的小勾勾资源
        setCheckRes(R.mipmap.ic_check_white_24dp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The radius is half the shorter side. For example, a 100×60 view gets a circle of radius
        // 30 centered at (50, 30).
        int min = width < height ? width : height;
        mPaint.setColor(mColor);
        canvas.drawCircle(width / 2, height / 2, min / 2, mPaint);
        if (mChecked) {
            // Centers the icon at its intrinsic size. For example, a 48-px icon in a 100×100 view
            // gets bounds from 26 to 74 on both axes.
            mCheckDrawable.setBounds(width / 2 - mCheckDrawable.getIntrinsicHeight() / 2,
                    height / 2 - mCheckDrawable.getIntrinsicWidth() / 2,
                    width / 2 + mCheckDrawable.getIntrinsicHeight() / 2,
                    height / 2 + mCheckDrawable.getIntrinsicWidth() / 2);
            mCheckDrawable.draw(canvas);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // HSV form of the current color, so that only its brightness can be scaled.
        float[] hsv = new float[3];
        Color.colorToHSV(mColor, hsv);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mOriginColor = mColor;
                // Scales brightness V by 0.8. For example, V 0.5 becomes 0.4, while hue and
                // saturation stay the same.
                hsv[2] *= 0.8f;//变暗20%
                setColor(Color.HSVToColor(hsv));
                break;
            case MotionEvent.ACTION_UP:
                setColor(mOriginColor);
                // The view is checked before the listener runs, so the listener already sees
                // isChecked() as true.
                setChecked(true);
                if (mOnCheckedListener != null) {
                    mOnCheckedListener.onChecked(this, true);
                }
                break;
            // Every other action, including each ACTION_MOVE and ACTION_CANCEL, restores the saved
            // color. A finger that moves loses the dark shade before it is lifted.
            default:
                setColor(mOriginColor);
                break;
        }

        // Consuming every event keeps the rest of the gesture, including ACTION_UP, coming to this
        // view.
        return true;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public int getCheckRes() {
        return mCheckRes;
    }

    public void setCheckRes(int checkRes) {
        mCheckRes = checkRes;
        // The drawable is loaded right away with the stored context, so onDraw can use it without
        // a lookup.
        mCheckDrawable = mContext.getResources().getDrawable(mCheckRes);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public OnCheckedListener getOnCheckedListener() {
        return mOnCheckedListener;
    }

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        mOnCheckedListener = onCheckedListener;
    }


}
