// Stand-in for the live-class SDK's PPT view (not served): a plain view whose pages are the room's documents. It
// keeps the edit mode, shape type, paint colour and page index the screens set, puts a mark where a tap lands in
// shape mode, erases or selects the mark under a tap, and reports taps and double taps.
package com.baijiayun.livecore.ppt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPTView extends View {
    private static final float TOUCH_SLOP = 40;

    private LiveRoom liveRoom;
    private LPConstants.PPTEditMode editMode = LPConstants.PPTEditMode.Normal;
    private LPConstants.ShapeType shapeType = LPConstants.ShapeType.Doodle;
    private int paintColor = Color.BLACK;
    private int currentPageIndex;
    private boolean flingEnable;
    private boolean zoomable = true;
    private boolean animPPTEnable;
    /**
     * Marks are kept for each page in this view only, and nothing sends them through the room, so
     * other clients never see them; the live-class SDK's whiteboard shares drawing with the room.
     */
    private final Map<Integer, List<Shape>> shapes = new HashMap<>();
    private Shape selectedShape;
    private Shape editingText;
    private float lastX;
    private float lastY;
    private int nextShapeId = 1;
    private OnViewTapListener onViewTapListener;
    private OnDoubleTapListener onDoubleTapListener;
    private final GestureDetector gestureDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PPTView(Context context) {
        this(context, null);
    }

    public PPTView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        paint.setTextSize(36);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleTapListener != null) {
                    Shape shape = shapeAt(e.getX(), e.getY());
                    if (shape != null) {
                        onDoubleTapListener.onDoubleTapOnShape(shape);
                    } else {
                        onDoubleTapListener.onDoubleTapConfirmed();
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (flingEnable && editMode == LPConstants.PPTEditMode.Normal) {
                    if (velocityX < 0) gotoNextPage();
                    else gotoPrevPage();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        lastX = x;
        lastY = y;
        if (editMode == LPConstants.PPTEditMode.ShapeMode && shapeType != LPConstants.ShapeType.Text) {
            currentShapes().add(new Shape(String.valueOf(nextShapeId++), shapeType, paintColor, x, y));
        } else if (editMode == LPConstants.PPTEditMode.EraserMode) {
            currentShapes().remove(shapeAt(x, y));
        } else if (editMode == LPConstants.PPTEditMode.SelectMode) {
            selectedShape = shapeAt(x, y);
        }
        invalidate();
        if (onViewTapListener != null) {
            onViewTapListener.onViewTap(this, x, y);
        }
    }

    private Shape shapeAt(float x, float y) {
        for (Shape shape : currentShapes()) {
            if (Math.abs(shape.x - x) < TOUCH_SLOP && Math.abs(shape.y - y) < TOUCH_SLOP) return shape;
        }
        return null;
    }

    /**
     * The marks of the page shown now.
     */
    public List<Shape> currentShapes() {
        List<Shape> page = shapes.get(currentPageIndex);
        if (page == null) {
            page = new ArrayList<>();
            shapes.put(currentPageIndex, page);
        }
        return page;
    }

    /**
     * No document content is painted in this stub: a page is a white field with its marks and the
     * page counter, while the SDK's view shows the document's image.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Shape shape : currentShapes()) {
            paint.setColor(shape.color);
            if (shape.type == LPConstants.ShapeType.Text) {
                canvas.drawText(shape.text, shape.x, shape.y, paint);
            } else {
                canvas.drawCircle(shape.x, shape.y, shape.type == LPConstants.ShapeType.Point ? 6 : 12, paint);
            }
        }
        paint.setColor(Color.GRAY);
        canvas.drawText((currentPageIndex + 1) + "/" + getTotalPageNumber(), 16, 48, paint);
    }

    public void attachLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        invalidate();
    }

    public void destroy() {
        liveRoom = null;
        onViewTapListener = null;
        onDoubleTapListener = null;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        onDoubleTapListener = listener;
    }

    public void setFlingEnable(boolean flingEnable) {
        this.flingEnable = flingEnable;
    }

    /**
     * The flag is stored but nothing reads it, so this stub never zooms, whereas the SDK's view
     * can be zoomed.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public boolean isAnimPPTEnable() {
        return animPPTEnable;
    }

    /**
     * The flag is only stored and returned: this stub plays no PPT animation whatever it is set
     * to.
     */
    public void setAnimPPTEnable(boolean animPPTEnable) {
        this.animPPTEnable = animPPTEnable;
    }

    public LPConstants.PPTEditMode getPPTEditMode() {
        return editMode;
    }

    public void setPPTEditMode(LPConstants.PPTEditMode editMode) {
        this.editMode = editMode;
        selectedShape = null;
    }

    public LPConstants.ShapeType getPptShapeType() {
        return shapeType;
    }

    public void setShapeType(LPConstants.ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    /**
     * The text typed at the last tap: the first call puts a text mark there, later ones change its text.
     */
    public void sendDrawTextConfirmed(String beforeText, String afterText) {
        if (editingText == null) {
            editingText = new Shape(String.valueOf(nextShapeId++), LPConstants.ShapeType.Text, paintColor, lastX, lastY);
            currentShapes().add(editingText);
        }
        editingText.text = afterText;
        invalidate();
    }

    /**
     * Ends the text being typed and redraws the page.
     */
    public void invalidateCurrentPage() {
        editingText = null;
        invalidate();
    }

    public void eraseAllShapes() {
        currentShapes().clear();
        invalidate();
    }

    /**
     * Erases the mark chosen in select mode.
     */
    public void eraseShapes() {
        currentShapes().remove(selectedShape);
        selectedShape = null;
        invalidate();
    }

    public int getTotalPageNumber() {
        return liveRoom == null ? 0 : liveRoom.getDocListVM().getDocumentList().size();
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void gotoNextPage() {
        if (currentPageIndex < getTotalPageNumber() - 1) {
            currentPageIndex++;
            invalidate();
        }
    }

    public void gotoPrevPage() {
        if (currentPageIndex > 0) {
            currentPageIndex--;
            invalidate();
        }
    }
}
