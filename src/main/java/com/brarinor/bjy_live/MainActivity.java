/*
 * Joins a live classroom through the live SDK and hosts its slide view plus a two-tab pager (video
 * and chat fragments). onCreate reads intent extras and calls enterRoom, which enters either by
 * join code or by signed room id and shows a step progress dialog. On launch success,
 * onInitSuccess checks the user's role and attaches the slide view, then subscribe wires both
 * fragments and this activity's toasts and dialogs to room observables. liveRoom and
 * progressDialog are shared across the launch, class-start and class-end paths. Full screen is a
 * requested orientation change, and onConfigurationChanged resizes the slide area. onDestroy
 * releases subscriptions, the slide view and the room.
 */
package com.brarinor.bjy_live;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.utils.ToastCompat;
import com.brarinor.bjy_live.activity.OnlineUserActivity;
import com.brarinor.bjy_live.activity.PPTActivity;
import com.brarinor.bjy_live.activity.PlayerActivity;
import com.brarinor.bjy_live.activity.QuizActivity;
import com.brarinor.bjy_live.activity.RecorderActivity;
import com.brarinor.bjy_live.fragment.LiveMessageFragment;
import com.brarinor.bjy_live.fragment.LivePlayerVideoFragment;
import com.brarinor.bjy_live.fragment.OperateMessageFragment;
import com.brarinor.bjy_live.utils.FinalParamsInterface;
import com.brarinor.bjy_live.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Also receives chat message actions from OperateMessageFragment and forwards them to the room's
 * chat view model or to the chat fragment.
 */
public class MainActivity extends AppCompatActivity implements FinalParamsInterface, OperateMessageFragment.MessageOperationListener {

    /**
     * First holds what LiveSDK.enterRoom returns, then the room passed to onLaunchSuccess;
     * onDestroy quits it and sets it to null.
     */
    private LiveRoom liveRoom;
    /**
     * Portrait height of the slide area, read from its layout params in initView before any resize
     * so leaving full screen can restore it.
     */
    private int ppt_layout_height;
    /**
     * Toggled only by item 0 of the overlay dialog; it decides the requested orientation and, in
     * onConfigurationChanged, the slide area's height.
     */
    private boolean isFull = false;
    /**
     * Builder kept across calls and created only once, for the start-class prompt shown to
     * teachers and assistants.
     */
    private AlertDialog.Builder alertDialog;

    private Toolbar toolbar;

    //视频流fragment
    private LivePlayerVideoFragment livePlayerVideoFragment;
    //聊天界面fragment
    private LiveMessageFragment liveMessageFragment;


    /**
     * Collects every room subscription made in subscribe so onDestroy can drop them all with one
     * clear call.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private FrameLayout ppt_layout;
    private PPTView pptView;
    private FrameLayout pptClickLayout;


    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * One field shared by three dialogs: launch progress, waiting before class starts, and waiting
     * after class ends; each path replaces the previous instance.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_palyer);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_player_back);

        toolbar.setNavigationOnClickListener(view -> {
            // Result code 1000 is returned on every user exit: this button, the overlay's exit
            // item and the back key.
            setResult(1000);
            finish();
        });

        String roomId = getIntent().getStringExtra("RoomId");
        String userName = getIntent().getStringExtra("UserName");
        String userAvatar = getIntent().getStringExtra("UserAvatar");
        String userNumber = getIntent().getStringExtra("UserNumber");
        String sign = getIntent().getStringExtra("Sign");
        // The login screen enters by JOIN_CODE; the uni-app entry passes RoomId, which must be a
        // numeric string.
        enterRoom(getIntent().hasExtra("JOIN_CODE") ? 0 : Long.parseLong(roomId), userName, userNumber, userAvatar, sign);
        // Creates the views and fragments that onInitSuccess and subscribe use, so they must exist
        // before a launch success is handled.
        initView();
    }

    private void initView() {
        ppt_layout = findViewById(R.id.ppt_layout);
        pptView = findViewById(R.id.main_menu_ppt_view);
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPager);
        pptClickLayout = findViewById(R.id.textEditContainer);


        // getItem hands back the fragment fields by position, so those fields must be assigned
        // before the pager requests its pages.
        mViewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);
        // Captured once from the XML layout, before any orientation change has stretched the area
        // to MATCH_PARENT.
        ppt_layout_height = ppt_layout.getLayoutParams().height;

        // Tapping the overlay opens a two-item menu; the first label reflects the current isFull
        // value.
        pptClickLayout.setOnClickListener(v -> {
            List<String> items = new ArrayList<>();
            items.add(!isFull ? "全屏" : "退出全屏");
            items.add("退出直播间");
            new AlertDialog.Builder(this)
                    .setItems(items.toArray(new String[items.size()]), (dialog, which) -> {
                        // Indices follow the order items were added: 0 toggles full screen, 1
                        // leaves the room.
                        if (which == 0) {
                            isFull = !isFull;
                            if (isFull) {
                                // Only the orientation is requested here; onConfigurationChanged
                                // performs the resize and reads isFull to pick the height.
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        } else if (which == 1) {
                            setResult(1000);
                            finish();
                        }
                        dialog.dismiss();
                    }).show();
        });

        livePlayerVideoFragment = new LivePlayerVideoFragment();
        liveMessageFragment = new LiveMessageFragment();
    }

    /**
     * Built in a field initializer, so it exists before initView sets it on the pager; position 0
     * is video, 1 is chat, and any other position falls back to video.
     */
    private PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return livePlayerVideoFragment;
                case 1:
                    return liveMessageFragment;
                default:
                    return livePlayerVideoFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles mirror getItem: 1 is chat, 0 and any other position are video.
            switch (position) {
                case 1:
                    return "聊天";
                case 0:
                    return "视频";
            }
            return "视频";
        }
    };


    private void showToast(String msg) {
        ToastCompat.showToast(this, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Builds a signed enter-room model with controlState 0 and a fixed Student role; when the
     * JOIN_CODE extra is present, that model goes unused and roomId arrives as 0.
     */
    private void enterRoom(long roomId, final String userName, final String userNumber, final String userAvatar, final String sign){

        //初始化dialog
        progressDialog = null;

        int controlState = 0;
        LPSignEnterRoomModel roomModel = new LPSignEnterRoomModel(roomId, userName, userNumber, userAvatar,
                controlState, LPConstants.LPUserType.Student, sign);


        LPLaunchListener launchListener = new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalSteps) {
                Log.i("init steps", "step:" + step + "/" + totalSteps);
                // The dialog is created on the first step only; later steps just move the bar. The
                // max is fixed at 4, not totalSteps, so step 2 fills half of it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setTitle("进入直播间中");
                    progressDialog.setCancelable(false);
                    progressDialog.setMax(4);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.show();
                }
                progressDialog.setProgress(step);
            }

            @Override
            public void onLaunchError(LPError lpError) {
                // On failure, logs and toasts the message followed by the code, dismisses the
                // dialog only if a step already created it, and closes the activity.
                Log.e("error", lpError.getCode() + " " + lpError.getMessage());
                Toast.makeText(MainActivity.this, lpError.getMessage() + lpError.getCode(), Toast.LENGTH_SHORT).show();
                if (progressDialog != null) progressDialog.dismiss();
                finish();
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                progressDialog.dismiss();
                // Hands the live room to onInitSuccess once the launch dialog is closed.
                onInitSuccess(liveRoom);
            }
        };
        // Signed route when no JOIN_CODE extra exists; otherwise the join-code route is taken.
        if (!getIntent().hasExtra("JOIN_CODE")) {
            liveRoom = LiveSDK.enterRoom(getApplicationContext(), roomModel, launchListener);
        } else {
            // As in Live_AppProxy, the custom domain is the SDK's environment prefix.
            LiveSDK.customEnvironmentPrefix = getIntent().getStringExtra("CUSTOM_DOMAIN");
            // The join-code route takes the name from the USER_NAME extra, not from the UserName
            // extra read in onCreate.
            liveRoom = LiveSDK.enterRoom(getApplicationContext(), getIntent().getStringExtra("JOIN_CODE"),
                    getIntent().getStringExtra("USER_NAME"), launchListener);
        }

    }

    /**
     * 进入教室成功后 绑定ppt并订阅房间事件
     */
    private void onInitSuccess(LiveRoom liveRoom) {

        // 动态获取摄像头和麦克风权限
        Utils.checkCameraPermission(this);
        // Both checks run before the role check; onRequestPermissionsResult below only delegates
        // to the superclass.
        Utils.checkMicPermission(this);

        this.liveRoom = liveRoom;
        // The room screens opened from the menu read the room from here.
        Live_AppProxy.liveRoom = liveRoom;
        // LPUserType.from maps the USER_TYPE int extra; Bundle.getInt yields 0 when the key is
        // absent. A mismatch toasts and finishes before the slide view is attached or any
        // subscription is made.
        if (liveRoom.getCurrentUser().getType() != LPConstants.LPUserType.from(getIntent().getExtras().getInt("USER_TYPE"))) {
            showToast("账号身份不符");
            finish();
            return;
        }

        pptView.attachLiveRoom(liveRoom);
        pptView.setFlingEnable(true);
        // The animated-slide flag is set only when the view already reports it as enabled.
        if (pptView.isAnimPPTEnable())
            pptView.setAnimPPTEnable(true);

        // Runs last because subscribe reads the liveRoom field that was just assigned.
        subscribe();
    }

    /**
     * Fragments subscribe first, then each room event is observed on the main thread because its
     * handler touches dialogs and toasts. A one-time check for a class that has not started
     * follows.
     */
    private void subscribe() {

        livePlayerVideoFragment.subscribe(liveRoom);
        liveMessageFragment.subscribe(liveRoom);

        //上下课提示
        compositeDisposable.add(liveRoom.getObservableOfClassStart().observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
            showToast("上课啦！！");
            // For students, this closes the waiting dialog shown by the not-started check or by a
            // previous class end.
            if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                progressDialog.dismiss();
            }
        }));

        compositeDisposable.add(liveRoom.getObservableOfClassEnd().observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
            showToast("下课啦！！");
            // Students get a non-cancelable waiting dialog whose button leaves; other roles leave
            // at once. The new dialog replaces the field, so the next class-start event dismisses
            // it.
            if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Student) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("下课啦");
                progressDialog.setMessage("等待老师上课中。。。");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "结束等待。", (dialog, which) -> {
                    progressDialog.dismiss();
                    finish();
                });
                progressDialog.show();
            } else {
                finish();
            }
        }));

        //用户进入提示
        compositeDisposable.add(liveRoom.getObservableOfUserIn().observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInModel -> showToast(userInModel.getUser().getName() + "进入房间")));

        //用户退出提示
        compositeDisposable.add(liveRoom.getOnlineUserVM().getObservableOfUserOut().observeOn(AndroidSchedulers.mainThread())
                .subscribe(userModel -> showToast(userModel.getName() + "退出房间")));

        //观察者，公告
        compositeDisposable.add(liveRoom.getObservableOfAnnouncementChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(announcementModel -> {
                    // The link button only toasts the link text. Empty content shows a placeholder
                    // message and adds no confirm button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle("公告");
                    if (!TextUtils.isEmpty(announcementModel.getLink())) {
                        builder.setNegativeButton("点击跳转到链接", (dialog, which) -> showToast("跳转到" + announcementModel.getLink()));
                    }
                    if (TextUtils.isEmpty(announcementModel.getContent())) {
                        builder.setMessage("公告没有内容");
                    } else {
                        builder.setMessage(announcementModel.getContent());
                        // The empty listener still closes the dialog, because AlertDialog buttons
                        // dismiss it by default.
                        builder.setPositiveButton("确认收到", (dialog, which) -> {

                        });
                    }
                    builder.show();

                }));

        //观察者，登录冲突
        compositeDisposable.add(liveRoom.getObservableOfLoginConflict().observeOn(AndroidSchedulers.mainThread()).subscribe(iLoginConflictModel -> showLoginConflict(iLoginConflictModel.getConflictEndType().getType())));

        // Checked once after subscribing: teachers and assistants are asked to start the class,
        // where "是" requests the start and "否" leaves; every other role waits.
        if (!liveRoom.isClassStarted()) {
            if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher ||
                    liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
                if (alertDialog == null) {
                    alertDialog = new AlertDialog.Builder(this);
                }
                alertDialog.setTitle("未上课");
                alertDialog.setMessage("当前还未上课，是否开始上课？");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("是", (dialog, which) -> liveRoom.requestClassStart());
                alertDialog.setNegativeButton("否", (dialog, which) -> finish());
                alertDialog.show();
            } else {
                // Covers students and any other role that is neither teacher nor assistant; a
                // later class-start event dismisses this dialog for students.
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("还未上课");
                progressDialog.setMessage("等待老师上课中。。。");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "结束等待，返回登录界面", (dialog, which) -> {
                    progressDialog.dismiss();
                    finish();
                });
                progressDialog.show();
            }
        }
    }

    /**
     * Utils.convertTypeToString turns the conflict type into the place shown in the message;
     * confirming closes the activity. The builder is cancelable by default, so back closes only
     * the dialog.
     */
    private void showLoginConflict(int type) {

        String content = Utils.convertTypeToString(type);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您的账号在" + content + "上登陆");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.create().show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only delegates; nothing here reacts to the camera or microphone permission results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns null after onDestroy; before launch success it holds whatever LiveSDK.enterRoom
     * returned.
     */
    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Chained conditions map each menu id to a screen; an unknown id yields null and falls
        // through to the superclass. No extras are passed to the screen.
        Class<?> screen = id == R.id.menu_online_user ? OnlineUserActivity.class
                : id == R.id.menu_ppt ? PPTActivity.class
                : id == R.id.menu_player ? PlayerActivity.class
                : id == R.id.menu_recorder ? RecorderActivity.class
                : id == R.id.menu_quiz ? QuizActivity.class : null;
        if (screen == null) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }

    @Override
    public void revokeMessage(IMessageModel messageModel) {
        // Revoke, stick and translate are requests sent through the room's chat view model, so
        // liveRoom must be set when the chat fragment calls them.
        liveRoom.getChatVM().requestMsgRevoke(messageModel);
    }

    @Override
    public void stickMessage(IMessageModel messageModel) {
        liveRoom.getChatVM().requestStickyMessage(messageModel);
    }

    @Override
    public void translateMessage(IMessageModel messageModel) {
        liveRoom.getChatVM().requestTranslateMessage(messageModel);
    }

    @Override
    public void sendMessageToUser(IMessageModel messageModel) {
        // Sets the sender of the chosen message as the chat fragment's private-message target.
        liveMessageFragment.setToUser(messageModel.getFrom());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // Landscape hides the action bar, tabs and pager. The common block below still runs for
        // both orientations and sets the height from isFull alone: isFull true gives MATCH_PARENT,
        // false restores ppt_layout_height.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
            mTabLayout.setVisibility(View.INVISIBLE);
            mViewPager.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams layoutParams = ppt_layout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ppt_layout.setLayoutParams(layoutParams);
        } else {
            getSupportActionBar().show();
            mTabLayout.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams layoutParams = ppt_layout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (isFull) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.height = ppt_layout_height;
        }
        ppt_layout.setLayoutParams(layoutParams);

    }


    @Override
    public void onBackPressed() {
        // Same result code 1000 as the toolbar and overlay exits.
        setResult(1000);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are dropped first, then the slide view is destroyed, then the room is
        // quit; liveRoom must be non-null at this point.
        compositeDisposable.clear();
        pptView.destroy();
        pptView = null;
        liveRoom.quitRoom();
        liveRoom = null;
        super.onDestroy();

    }

}
