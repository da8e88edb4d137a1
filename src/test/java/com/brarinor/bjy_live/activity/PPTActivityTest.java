/*
 * Checks PPTActivity, opened from the menu for student 小明 in room 10005, through the PPTView it
 * shows. The shape menu, the colour dialog, typed text and image upload must each change that
 * view's state, and the tests read the state back from the view.
 */
package com.brarinor.bjy_live.activity;

import static com.brarinor.bjy_live.TestRooms.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoomServer;
import com.baijiayun.livecore.ppt.PPTView;
import com.brarinor.bjy_live.R;
import com.brarinor.bjy_live.TestRooms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PPTActivityTest {
    private PPTActivity ppt;
    private PPTView pptView;

    @Before
    public void setUp() throws Exception {
        LiveRoomServer.reset();
        ppt = TestRooms.openScreen(TestRooms.openRoom(10005, "小明", "20001").get(), R.id.menu_ppt);
        pptView = ppt.findViewById(R.id.main_menu_ppt_view);
    }

    @Test
    public void shapeMenuChangesTheShapeOnlyInShapeMode() {
        // Before shape mode is chosen, a shape pick is refused with a toast and the shape type
        // stays Doodle.
        shadowOf(ppt).clickMenuItem(R.id.shape_point);
        assertEquals("当前不是画笔模式,请设置成画笔模式后再选择", ShadowToast.getTextOfLatestToast());
        assertEquals(LPConstants.ShapeType.Doodle, pptView.getPptShapeType());

        // After the shape-mode button, the same menu item is accepted and its name appears in
        // tv_shape_mode.
        ppt.findViewById(R.id.ppt_shape_mode).performClick();
        shadowOf(ppt).clickMenuItem(R.id.shape_point);
        assertEquals("当前PPTShapeMode为: Point", ((TextView) ppt.findViewById(R.id.tv_shape_mode)).getText().toString());
        shadowOf(ppt).clickMenuItem(R.id.shape_marker_doodle);
        assertEquals(LPConstants.ShapeType.MarkerDoodle, pptView.getPptShapeType());

        ppt.findViewById(R.id.ppt_erase_mode).performClick();
        assertFalse(ppt.findViewById(R.id.edit_text).isEnabled());
    }

    @Test
    public void pickedColourPaintsAndShowsOnTheButton() {
        ppt.findViewById(R.id.select_color).performClick();
        // The dialog is shown through a fragment transaction, so the looper must run before the
        // fragment can be found by its tag.
        idle();
        DialogFragment picker = (DialogFragment) ppt.getSupportFragmentManager().findFragmentByTag("selectColor");
        picker.getDialog().findViewById(R.id.color3).performClick();
        int color3 = ppt.getResources().getColor(R.color.color3);
        assertEquals(color3, pptView.getPaintColor());
        // The same resource colour must reach both the paint and the swatch next to the button.
        assertEquals(color3, ((ColorDrawable) ppt.findViewById(R.id.current_color).getBackground()).getColor());
    }

    @Test
    public void typedTextOnTheSlideReachesThePptView() {
        // Text mode is reached from shape mode: the text button is clicked after the shape-mode
        // one.
        ppt.findViewById(R.id.ppt_shape_mode).performClick();
        ppt.findViewById(R.id.edit_text).performClick();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap at (100, 120) that opens
        // exactly one text editor in the container.
        pptView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        pptView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 120, 0));
        idle();
        FrameLayout container = ppt.findViewById(R.id.textEditContainer);
        assertEquals(1, container.getChildCount());

        ((EditText) container.findViewById(R.id.text_edit_et)).setText("板书");
        // No idle() runs after setText, so typing must update the first shape's text at once.
        assertEquals("板书", pptView.currentShapes().get(0).text);
        container.findViewById(R.id.text_edit_done).performClick();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void uploadedImageBecomesAPageAndAMissingFileFails() throws Exception {
        File image = new File(ppt.getCacheDir(), "slide.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40x30 PNG is written to the cache directory, so the picked file exists and
            // can be decoded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ppt.findViewById(R.id.upload_image_button).performClick();
        pick(Uri.fromFile(image));
        // The slide starts with one page and the image adds a second; next_page then moves to
        // zero-based index 1.
        assertEquals(2, pptView.getTotalPageNumber());
        ppt.findViewById(R.id.next_page).performClick();
        assertEquals(1, pptView.getCurrentPageIndex());

        ppt.findViewById(R.id.upload_image_button).performClick();
        // A path with no file behind it keeps the page count at 2 and shows the missing path in a
        // toast.
        pick(Uri.fromFile(new File(ppt.getCacheDir(), "missing.png")));
        assertEquals(2, pptView.getTotalPageNumber());
        assertEquals("文件不存在：" + new File(ppt.getCacheDir(), "missing.png").getPath(), ShadowToast.getTextOfLatestToast());
    }

    private void pick(Uri uri) {
        // The upload click starts a picker activity, and its intent is answered with RESULT_OK and
        // the given uri, so pick must come right after that click.
        Intent request = shadowOf(ppt).getNextStartedActivity();
        shadowOf(ppt).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }
}
