/*
 * Robolectric test of DragFrameLayout, sized 120×90 dp inside a RelativeLayout, with touches
 * dispatched through the parent. It checks three things. A drag moves the view by the finger's
 * offset and is held inside the range taken from the parent's size. A slow drag made of small
 * steps is still a drag. Only a press and release at one point fires the click listener.
 */
package com.brarinor.bjy_live;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.brarinor.bjy_live.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragFrameLayoutTest {

    @Test
    public void readmeExampleDragsInsideTheParentWhileATapStillClicks() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        // An array, so the lambda can increment the count.
        int[] clicks = {0};

        // The README example, with a counting click listener.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(activity, 120), Utils.dip2px(activity, 90));
        DragFrameLayout floating = new DragFrameLayout(activity);
        floating.setInitialParams(params);
        floating.setOnClickListener(v -> clicks[0]++);
        parent.addView(floating, params);
        // Posted because the parent's size is known only after layout. TestRooms.idle then runs
        // this post.
        parent.post(() -> floating.setDragRange(parent.getWidth(), parent.getHeight()));
        TestRooms.idle();
        assertEquals(Utils.dip2px(activity, 120), floating.getWidth());
        assertEquals(Utils.dip2px(activity, 90), floating.getHeight());

        touch(parent, MotionEvent.ACTION_DOWN, 50, 50);
        touch(parent, MotionEvent.ACTION_MOVE, 80, 90);
        // The view starts at the parent's top-left corner, so moving the finger by (+30, +40) from
        // (50, 50) puts its left at 30 and its top at 40.
        assertEquals(30, floating.getLeft());
        assertEquals(40, floating.getTop());
        touch(parent, MotionEvent.ACTION_MOVE, 5000, 5000);
        touch(parent, MotionEvent.ACTION_UP, 5000, 5000);
        TestRooms.idle();
        // After a move far past the parent, the view's right and bottom edges sit exactly on the
        // parent's edges.
        assertEquals(parent.getWidth(), floating.getRight());
        assertEquals(parent.getHeight(), floating.getBottom());
        assertEquals(0, clicks[0]);

        // A slow drag, a few pixels a step, is a drag too.
        int left = floating.getLeft(), x = left + 40, y = floating.getTop() + 10;
        touch(parent, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            // Ten moves of 3 px each to the left, 30 px in all.
            touch(parent, MotionEvent.ACTION_MOVE, x - 3 * step, y);
        }
        touch(parent, MotionEvent.ACTION_UP, x - 30, y);
        TestRooms.idle();
        assertEquals(left - 30, floating.getLeft());
        assertEquals(0, clicks[0]);

        // Press and release at one point inside the view, which is the only gesture here that
        // counts as a click.
        touch(parent, floating.getLeft() + 10, floating.getTop() + 10);
        TestRooms.idle();
        assertEquals(1, clicks[0]);
    }

    private static void touch(RelativeLayout parent, int x, int y) {
        touch(parent, MotionEvent.ACTION_DOWN, x, y);
        touch(parent, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(RelativeLayout parent, int action, float x, float y) {
        // Down time, event time and meta state are all 0. The parent routes each event to the
        // child.
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
