/*
 * A FrameLayout that follows the finger when dragged and is kept inside a rectangle that starts at
 * the display size. onTouchEvent moves the view by raw-screen deltas and calls layout() to place
 * it at once. It also writes the new left and top into a layout params object as margins, so the
 * next layout pass by the parent keeps that position. The flag from setInterceptTouchEvent decides
 * whether touches meant for children come here instead. configurationChanged reads the display
 * size again and replaces any range given to setDragRange.
 */
package com.brarinor.bjy_live;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brarinor.bjy_live.utils.Utils;

public class DragFrameLayout extends FrameLayout {

    /**
     * Raw screen coordinates of the previous touch point; each move measures its delta from here
     * and then stores the new point.
     */
    private int lastX = 0;
    private int lastY = 0;

    private int dx;
    private int dy;

    /**
     * Right and bottom limits for the view's edges; the constructor replaces these defaults with
     * the display size.
     */
    private int screenWidth = 10;
    private int screenHeight = 10;
    /**
     * Receives the dragged position as left and top margins; its default is 224dp wide and
     * wrap-content high, and setInitialParams replaces it.
     */
    private ViewGroup.LayoutParams lpFeedback = new RelativeLayout.LayoutParams(Utils.dip2px(getContext(), 224), ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Pixel distance dragged in the current gesture; ACTION_UP reads it to tell a drag from a tap.
     */
    private int threshold = 0;
    /**
     * When true, onInterceptTouchEvent takes every touch sequence away from the children and sends
     * it to onTouchEvent.
     */
    private boolean interceptTouchEvent;

    private Context context;

    public DragFrameLayout(Context context) {
        this(context, null);

    }

    /**
     * Only RelativeLayout or FrameLayout params get the drag position as margins; params of any
     * other kind are set back unchanged on each move.
     */
    public void setInitialParams(ViewGroup.LayoutParams layoutParams) {
        lpFeedback = layoutParams;
    }

    /**
     * The range holds until configurationChanged runs, which resets it to the display size.
     */
    public void setDragRange(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    public void configurationChanged() {
        initScreenParam(context);
    }

    public DragFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initScreenParam(context);
        this.context = context;
    }

    private void initScreenParam(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return interceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ACTION_DOWN starts a gesture: it stores the start point and clears the distance.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                threshold = 0;
                break;
            case MotionEvent.ACTION_MOVE:

                //计算偏移
                dx = (int) event.getRawX() - lastX;
                dy = (int) event.getRawY() - lastY;

                //手指移动的时候更新View的坐标
                int left = getLeft() + dx;
                int top = getTop() + dy;
                int right = getRight() + dx;
                int bottom = getBottom() + dy;

                //考虑边界值的情况
                //手指移动的时候view一部分在手机屏幕内，一部分在手机屏幕外
                if (left < 0) {
                    left = 0;
                    right = left + getWidth();
                }

                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - getWidth();
                }

                if (top < 0) {
                    top = 0;
                    bottom = top + getHeight();
                }

                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - getHeight();
                }

                //告知系统我们决定让View显示在新的位置
                layout(left, top, right, bottom);
                if (lpFeedback instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lpFeedback;
                    params.setMargins(left, top, 0, 0);
                } else if (lpFeedback instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lpFeedback;
                    params.setMargins(left, top, 0, 0);
                }
                // Applying the params requests a new layout with the updated margins.
                setLayoutParams(lpFeedback);

                //将当前位置的坐标赋值给lastX,lastY
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                // Adds up the distance moved in this gesture, in pixels (|dx| + |dy| per step).
                threshold += Math.abs(dx) + Math.abs(dy);
                break;
            case MotionEvent.ACTION_UP:
                // A drag of more than 10px consumes the up event so no click fires; the counter
                // resets at the next down.
                if (threshold > 10) {
                    threshold = 0;
                    return true;
                }
                break;

        }
        // On ACTION_DOWN, a short ACTION_UP and every other action, FrameLayout's own handling
        // runs, which lets a click fire.
        return super.onTouchEvent(event);
    }
}
