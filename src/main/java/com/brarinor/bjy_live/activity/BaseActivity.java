/*
 * Base screen for the live-room activities: onCreate inflates the subclass layout, takes the
 * shared room from Live_AppProxy and calls initView, then calls subscribe only when a room exists.
 * Subscriptions go into one CompositeDisposable that onDestroy clears. All view lookups search the
 * inflated root.
 */
package com.brarinor.bjy_live.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.utils.ToastCompat;
import com.brarinor.bjy_live.Live_AppProxy;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseActivity extends AppCompatActivity {

    protected CompositeDisposable compositeDisposable;
    public Context mContext;
    protected LiveRoom liveRoom;

    View mRootView;

    protected abstract int getContentViewId();

    protected abstract void initView();

    protected abstract void subscribe();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The root must be set before initView, because findViewById and the helpers below search
        // it; a lookup made before this line would hit a null root.
        mRootView = View.inflate(this, getContentViewId(), null);
        setContentView(mRootView);

        liveRoom = Live_AppProxy.liveRoom;
        initView();

        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        // Created after initView and before subscribe, so subclasses can add subscriptions only
        // from subscribe onward.
        compositeDisposable = new CompositeDisposable();
        if (mContext != null && liveRoom != null) {
            subscribe();
        }
    }

    protected void setOnClickListener(int id, View.OnClickListener clickListener) {
        View view = mRootView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    protected void setEnable(int id, boolean enable) {
        View view = mRootView.findViewById(id);
        if (view != null) {
            view.setEnabled(enable);
        }
    }


    /**
     * Overrides the activity lookup so it searches only the inflated root view.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    protected void showToast(String t) {
        ToastCompat.showToast(this, t, Toast.LENGTH_SHORT);
    }

    @Override
    public void onDestroy() {
        compositeDisposable.clear();
        super.onDestroy();
    }
}
