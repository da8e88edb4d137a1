/*
 * Demonstrates drawing on a live-room PPT view: initView binds the views, attaches the PPTView to
 * liveRoom, and wires buttons that switch between normal, shape, eraser and select modes, pick a
 * shape type, turn pages, toggle zoom and open file pickers. subscribe adds the tap handlers and
 * reads pptView and textEditContainerFl, so it relies on initView having assigned them. Text
 * editing shares textEditContainerFl: a tap in Text shape type puts the editor view into it, and
 * both the end-of-edit callback and hideKeyBoard redraw the page and empty it. Every click handler
 * in initView, and the menu handler, calls hideKeyBoard first. Picked files come back in
 * onActivityResult and are uploaded into the room's document list, and a chosen colour comes back
 * through setSelectedColor.
 */
package com.brarinor.bjy_live.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.brarinor.bjy_live.R;
import com.brarinor.bjy_live.fragment.SelectColorFragment;
import com.brarinor.bjy_live.utils.FileUtil;
import com.brarinor.bjy_live.widgets.TextEditFrameLayout;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

public class PPTActivity extends BaseActivity implements SelectColorFragment.SelectColorListener {

    /**
     * Shows the current edit mode; refreshed by the shape, eraser and normal mode buttons.
     */
    private TextView tvEditMode;
    /**
     * Shape-type label; made visible by shape mode and hidden by the eraser and normal modes.
     */
    private TextView tvShapeMode;
    private PPTView pptView;
    /**
     * Enabled only by the select-mode button and disabled again by normal mode.
     */
    private Button eraseSelectedShapeBt;
    /**
     * Its background mirrors the paint colour last chosen in setSelectedColor.
     */
    private Button currentColor;
    /**
     * Created once in initView; only its view is moved in and out of textEditContainerFl.
     */
    private TextEditFrameLayout textEditFrameLayout;
    /**
     * A non-zero child count here means a text edit is open, which is how hideKeyBoard decides
     * whether to close it.
     */
    private FrameLayout textEditContainerFl;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_menu_ppt;
    }

    @Override
    protected void subscribe() {

        // Only in Text shape type does a tap open the editor; clearing the container before adding
        // keeps it to a single child.
        pptView.setOnViewTapListener((view, x, y) -> {
            showToast("单击PPT,点击的坐标为x:" + x + ",y:" + y);
            if (pptView.getPptShapeType() == LPConstants.ShapeType.Text) {
                textEditContainerFl.removeAllViews();
                textEditContainerFl.addView(textEditFrameLayout.getView());
            }
        });

        // A double tap on a shape toasts that shape's id; a double tap anywhere else gives a
        // generic toast.
        pptView.setOnDoubleTapListener(new OnDoubleTapListener() {
            @Override
            public void onDoubleTapConfirmed() {
                showToast("双击PPT");
            }

            @Override
            public void onDoubleTapOnShape(Shape shape) {
                showToast(shape.id);
            }
        });

    }

    @Override
    protected void initView() {
        pptView = findViewById(R.id.main_menu_ppt_view);
        tvEditMode = findViewById(R.id.tv_edit_mode);
        tvShapeMode = findViewById(R.id.tv_shape_mode);
        currentColor = findViewById(R.id.current_color);
        eraseSelectedShapeBt = findViewById(R.id.erase_selected_shape);
        textEditContainerFl = findViewById(R.id.textEditContainer);
        textEditFrameLayout = new TextEditFrameLayout(mContext, new TextEditFrameLayout.IOnTextChangeListener() {
            @Override
            public void OnTextChange(HashMap<String, String> hashMap) {
                // Objects.equals tolerates a missing "end" key, so any value other than "true",
                // including none, is treated as a text change and forwards beforeText and
                // afterText to the PPT view.
                if (!Objects.equals(hashMap.get("end"), "true")) {
                    pptView.sendDrawTextConfirmed(hashMap.get("beforeText"), hashMap.get("afterText"));
                } else {// 编辑结束后 清除控件
                    pptView.invalidateCurrentPage();
                    textEditContainerFl.removeAllViews();
                }
            }
        });
        // The view is bound to the room before its edit mode is first read for the label below.
        pptView.attachLiveRoom(liveRoom);
        pptView.setFlingEnable(true);

        tvEditMode.setText("当前PPTEditMode为: " + pptView.getPPTEditMode());

        // Entering shape mode always resets the shape type to Doodle and enables the colour,
        // marker, point and text buttons.
        setOnClickListener(R.id.ppt_shape_mode, v -> {
            hideKeyBoard();
            pptView.setPPTEditMode(LPConstants.PPTEditMode.ShapeMode);
            pptView.setShapeType(LPConstants.ShapeType.Doodle);
            setEnable(R.id.select_color, true);
            setEnable(R.id.marked_doodle, true);
            setEnable(R.id.point, true);
            setEnable(R.id.edit_text, true);
            tvShapeMode.setVisibility(View.VISIBLE);
            tvEditMode.setText("当前PPTEditMode为: " + pptView.getPPTEditMode());
            tvShapeMode.setText("当前PPTShapeMode为: " + pptView.getPptShapeType());
        });
        // Eraser mode disables the shape controls but leaves the previous shape type set on the
        // view.
        setOnClickListener(R.id.ppt_erase_mode, v -> {
            hideKeyBoard();
            pptView.setPPTEditMode(LPConstants.PPTEditMode.EraserMode);
            setEnable(R.id.select_color, false);
            setEnable(R.id.marked_doodle, false);
            setEnable(R.id.point, false);
            setEnable(R.id.edit_text, false);
            tvEditMode.setText("当前PPTEditMode为: " + pptView.getPPTEditMode());
            tvShapeMode.setVisibility(View.GONE);
        });
        setOnClickListener(R.id.select_color, v -> {
            hideKeyBoard();
            showSelectColorFragment();
        });
        // Normal mode also disables the erase-selected button, which only select mode enables.
        setOnClickListener(R.id.ppt_normal_mode, v -> {
            hideKeyBoard();
            pptView.setPPTEditMode(LPConstants.PPTEditMode.Normal);
            setEnable(R.id.select_color, false);
            setEnable(R.id.marked_doodle, false);
            setEnable(R.id.point, false);
            setEnable(R.id.edit_text, false);
            setEnable(R.id.erase_selected_shape, false);
            tvEditMode.setText("当前PPTEditMode为: " + pptView.getPPTEditMode());
            tvShapeMode.setVisibility(View.GONE);
        });
        // Paging goes through helpers that toast at the first or last page.
        setOnClickListener(R.id.next_page, v -> {
            hideKeyBoard();
            goToNextPPTPage(pptView);
        });
        setOnClickListener(R.id.pre_page, v -> {
            hideKeyBoard();
            goToPrePPTPage(pptView);
        });

        setOnClickListener(R.id.marked_doodle, v -> {
            hideKeyBoard();
            pptView.setShapeType(LPConstants.ShapeType.MarkerDoodle);
            tvShapeMode.setText("当前PPTShapeMode为: " + pptView.getPptShapeType());
        });

        setOnClickListener(R.id.point, v -> {
            hideKeyBoard();
            pptView.setShapeType(LPConstants.ShapeType.Point);
            tvShapeMode.setText("当前PPTShapeMode为: " + pptView.getPptShapeType());
        });

        setOnClickListener(R.id.edit_text, v -> {
            hideKeyBoard();
            pptView.setShapeType(LPConstants.ShapeType.Text);
            tvShapeMode.setText("当前PPTShapeMode为: " + pptView.getPptShapeType());
        });

        setOnClickListener(R.id.erase_all, v -> {
            hideKeyBoard();
            pptView.eraseAllShapes();
        });

        // Request code 0 marks an image pick; onActivityResult switches on it.
        setOnClickListener(R.id.upload_image_button, v -> {
            hideKeyBoard();
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            PPTActivity.this.startActivityForResult(intent, 0);
        });

        // Request code 1 accepts any MIME type and is uploaded as a document.
        setOnClickListener(R.id.upload_document_button, v -> {
            hideKeyBoard();
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            PPTActivity.this.startActivityForResult(intent, 1);
        });

        setOnClickListener(R.id.disable_zoom_button, v -> {
            hideKeyBoard();
            pptView.setZoomable(false);
        });

        setOnClickListener(R.id.enable_zoom_button, v -> {
            hideKeyBoard();
            pptView.setZoomable(true);
        });

        // Select mode enables erase-selected but does not refresh the tvEditMode label.
        setOnClickListener(R.id.select_mode, v -> {
            hideKeyBoard();
            pptView.setPPTEditMode(LPConstants.PPTEditMode.SelectMode);
            eraseSelectedShapeBt.setEnabled(true);
        });

        eraseSelectedShapeBt.setOnClickListener(v -> {
            hideKeyBoard();
            pptView.eraseShapes();
        });

    }

    /**
     * Closes an open text edit by redrawing the current page and removing the editor view; it does
     * nothing when the container is empty.
     */
    private void hideKeyBoard() {
        if (textEditContainerFl.getChildCount() != 0) {
            pptView.invalidateCurrentPage();
            textEditContainerFl.removeAllViews();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return here, so data is read only for RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0: {
                Uri selectedImageUri = data.getData();
                // The picked content Uri is turned into a file path, which the upload call takes.
                String selectedImagePath = FileUtil.getPath(this, selectedImageUri);
                // Progress is ignored; on response the JSON is parsed to LPShortResult, its data
                // cast to JsonObject and mapped to LPUploadDocModel, then rebuilt as an
                // LPDocumentModel carrying the current user's name, number and type.
                liveRoom.getDocListVM().uploadImageWithProgress(selectedImagePath, "image", new BJProgressCallback() {
                    @Override
                    public void onFailure(HttpException e) {
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onProgress(long bytes, long totalBytes) {
                    }

                    @Override
                    public void onResponse(BJResponse response) {
                        try {
                            LPShortResult obj = LPJsonUtils.parseString(response.getResponseString(), LPShortResult.class);
                            LPUploadDocModel uploadDocModel = LPJsonUtils.parseJsonObject((JsonObject) obj.data, LPUploadDocModel.class);
                            LPDocumentModel infoModel = LPDocumentModel.getImgModelWithUserInfo(String.valueOf(uploadDocModel.fileId), uploadDocModel.fext, uploadDocModel.name, uploadDocModel.width, uploadDocModel.height,
                                    uploadDocModel.url, liveRoom.getCurrentUser().getName(), liveRoom.getCurrentUser().getNumber(), liveRoom.getCurrentUser().getType());
                            // size is copied separately because the factory call does not take it.
                            infoModel.size = uploadDocModel.size;
                            liveRoom.getDocListVM().addPictureDocument(infoModel);
                        } catch (IOException e) {
                            e.printStackTrace();
                            showToast(e.getMessage());
                        }
                    }
                });
            }
            break;
            case 1: {
                Uri uri = data.getData();
                String path = FileUtil.getPath(mContext, uri);
                showToast(path);
                // Document upload passes false and "PPT"; the response is handled like the image
                // branch.
                liveRoom.getDocListVM().uploadPPTWithProgress(path, false, "PPT", new BJProgressCallback() {
                    @Override
                    public void onFailure(HttpException e) {
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onProgress(long bytes, long totalBytes) {
                    }

                    @Override
                    public void onResponse(BJResponse response) {
                        // obj stays null when parsing throws, so the check below stops before the
                        // model is built.
                        LPShortResult obj = null;
                        try {
                            obj = LPJsonUtils.parseString(response.getResponseString(), LPShortResult.class);
                        } catch (IOException e) {
                            e.printStackTrace();
                            showToast(e.getMessage());
                        }
                        if (obj == null) {
                            return;
                        }
                        LPUploadDocModel uploadDocModel = LPJsonUtils.parseJsonObject((JsonObject) obj.data, LPUploadDocModel.class);
                        LPDocumentModel infoModel = LPDocumentModel.getImgModelWithUserInfo(String.valueOf(uploadDocModel.fileId), uploadDocModel.fext, uploadDocModel.name, uploadDocModel.width, uploadDocModel.height,
                                uploadDocModel.url, liveRoom.getCurrentUser().getName(), liveRoom.getCurrentUser().getNumber(), liveRoom.getCurrentUser().getType());
                        infoModel.size = uploadDocModel.size;
                        liveRoom.getDocListVM().addPictureDocument(infoModel);
                    }
                });
            }
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items from this menu are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.select_shape_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        hideKeyBoard();
        // Outside shape mode a menu item only warns; true is returned either way so the event
        // counts as handled.
        if (pptView.getPPTEditMode() != LPConstants.PPTEditMode.ShapeMode) {
            showToast("当前不是画笔模式,请设置成画笔模式后再选择");
        } else {
            int id = item.getItemId();
            // Maps the item id to a shape type, e.g. shape_point gives Point and any unmatched id
            // falls back to Doodle.
            pptView.setShapeType(id == R.id.shape_marker_doodle ? LPConstants.ShapeType.MarkerDoodle
                    : id == R.id.shape_point ? LPConstants.ShapeType.Point
                    : id == R.id.shape_text ? LPConstants.ShapeType.Text : LPConstants.ShapeType.Doodle);
            tvShapeMode.setText("当前PPTShapeMode为: " + pptView.getPptShapeType());
        }
        return true;
    }

    @Override
    public void setSelectedColor(DialogFragment dialog, int color) {
        pptView.setPaintColor(color);
        currentColor.setBackgroundColor(color);
        dialog.getDialog().cancel();
    }

    /**
     * Page indexes are zero-based, so with 10 pages the last is index 9; the toast is only a
     * warning and gotoNextPage is called in both cases.
     */
    public void goToNextPPTPage(PPTView pptView) {
        int totalPageNumber = pptView.getTotalPageNumber();
        if (pptView.getCurrentPageIndex() == totalPageNumber - 1) {
            showToast("当前已经是最后一页");
        }
        pptView.gotoNextPage();
    }

    public void goToPrePPTPage(PPTView pptView) {
        // Index 0 is the first page; as above, gotoPrevPage runs after the toast either way.
        if (pptView.getCurrentPageIndex() == 0) {
            showToast("当前是第一页");
        }
        pptView.gotoPrevPage();
    }

    private void showSelectColorFragment() {
        // A new fragment is shown on every click under the tag "selectColor".
        SelectColorFragment selectColorFragment = new SelectColorFragment();
        selectColorFragment.show(getSupportFragmentManager(), "selectColor");
    }
}
