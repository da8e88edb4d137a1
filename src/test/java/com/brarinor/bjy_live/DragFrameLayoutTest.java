package com.brarinor.bjy_live;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragFrameLayoutTest {

    @Test
    public void dragMovesTheViewAndSwallowsTheClickWhileATapStillClicks() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RelativeLayout parent = new RelativeLayout(activity);
        activity.setContentView(parent);
        DragFrameLayout drag = new DragFrameLayout(activity);
        parent.addView(drag, new RelativeLayout.LayoutParams(100, 100));
        drag.layout(0, 0, 100, 100);
        int[] clicks = {0};
        drag.setOnClickListener(v -> clicks[0]++);

        touch(drag, MotionEvent.ACTION_DOWN, 50, 50);
        touch(drag, MotionEvent.ACTION_MOVE, 80, 90);
        touch(drag, MotionEvent.ACTION_UP, 80, 90);
        assertEquals(30, drag.getLeft());
        assertEquals(40, drag.getTop());
        assertEquals(0, clicks[0]);

        touch(drag, MotionEvent.ACTION_DOWN, 60, 60);
        touch(drag, MotionEvent.ACTION_UP, 60, 60);
        TestRooms.idle();
        assertEquals(1, clicks[0]);
    }

    private static void touch(DragFrameLayout view, int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
