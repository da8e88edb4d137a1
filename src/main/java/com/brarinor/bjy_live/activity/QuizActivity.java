/*
 * Shows a web-based quiz to students in a WebView and relays quiz signals between the live room
 * and the page. The quiz VM's observables for quiz start, end, result and solution feed
 * onQuizArrived or onEndArrived. These either push the message's JSON into the page through
 * callJs, or load the quiz URL and queue the message in signalList until onPageFinished flushes
 * it. The page calls back through the bjlapp interface: sendMessage submits answers and close
 * shows a toast. isUrlLoaded, toggled by the WebViewClient, decides whether messages are sent now
 * or queued.
 */
package com.brarinor.bjy_live.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.brarinor.bjy_live.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class QuizActivity extends BaseActivity {
    private static final String TAG = "QuizActivity";

    WebView webView;

    private IUserModel currentUserInfo;
    private String quizId;
    private String roomId;
    private String roomToken;
    private Context context;
    /**
     * True between onPageFinished and the next onPageStarted; while false, incoming messages are
     * queued in signalList instead of being sent to the page.
     */
    private boolean isUrlLoaded = false;
    private boolean isDestroyed = false;
    private static final String ARGS_TYPE = "1";
    /**
     * Name under which this activity is exposed to page script, and also the object that callJs
     * invokes receivedMessage on.
     */
    private static final String WINDOW_NAME = "bjlapp";
    /**
     * Messages held until the quiz page finishes loading; callJsInQueue sends them in arrival
     * order and then empties the list.
     */
    private List<LPJsonModel> signalList = new ArrayList<>();
    private boolean isQuizSolution = false;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_quiz;
    }

    @Override
    protected void subscribe() {
        // Quiz start is not filtered by user type, so teachers also load the quiz page.
        compositeDisposable.add(liveRoom.getQuizVM().getObservableOfQuizStart()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpJsonModel -> onQuizArrived(lpJsonModel)));

        compositeDisposable.add(liveRoom.getQuizVM().getObservableOfQuizEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpJsonModel -> {
                    // Teachers ignore quiz end; for everyone else the end message is forwarded or
                    // queued, then sendQuizReq is called on the quiz VM.
                    if (liveRoom.getCurrentUser().getType() != LPConstants.LPUserType.Teacher) {
                        onEndArrived(lpJsonModel);
                        liveRoom.getQuizVM().sendQuizReq();
                    }
                }));

        compositeDisposable.add(liveRoom.getQuizVM().getObservableOfQuizRes()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpJsonModel -> {
                    if (liveRoom.getCurrentUser().getType() != LPConstants.LPUserType.Teacher) {
                        if (lpJsonModel != null && lpJsonModel.data != null) {
                            // A missing quiz_id becomes an empty string, which stops the quiz from
                            // being shown below.
                            String quizId = lpJsonModel.data.has("quiz_id") ? lpJsonModel.data.get("quiz_id").getAsString() : "";
                            // Counts a quiz as unfinished when the solution is absent, JSON null or
                            // empty.
                            boolean isQuizNotFinish = !lpJsonModel.data.has("solution") || lpJsonModel.data.get("solution").isJsonNull() || lpJsonModel.data.getAsJsonObject("solution").entrySet().isEmpty();
                            boolean isEnd = lpJsonModel.data.get("end_flag").getAsInt() == 1;

                            // For quiz_id "12", solution {} and end_flag 0 the quiz is shown;
                            // end_flag 1 or any entry in solution suppresses it.
                            if (!TextUtils.isEmpty(quizId) && isQuizNotFinish && !isEnd) {
                                onQuizArrived(lpJsonModel);
                            }
                        }
                    }
                }));
        compositeDisposable.add(liveRoom.getQuizVM().getObservableOfQuizSolution()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpJsonModel -> {
                    if (liveRoom.getCurrentUser().getType() != LPConstants.LPUserType.Teacher) {
                        onQuizArrived(lpJsonModel);
                    }
                }));
    }

    /**
     * Stores the class and quiz ids and a fresh room token from the quiz VM, and snapshots the
     * current user. It then hands off to onArrived, which either loads the page or pushes the
     * message.
     */
    private void onQuizArrived(LPJsonModel lpJsonModel) {
        roomId = lpJsonModel.data.get("class_id").getAsString();
        quizId = lpJsonModel.data.get("quiz_id").getAsString();
        roomToken = liveRoom.getQuizVM().getRoomToken();
        onGetCurrentUser();
        onArrived(lpJsonModel);
    }

    public void onGetCurrentUser() {
        currentUserInfo = liveRoom.getCurrentUser();
    }

    @Override
    protected void initView() {
        webView = mRootView.findViewById(R.id.answer_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // Exposes close and sendMessage, the @JavascriptInterface methods, to page script as
        // window.bjlapp.
        webView.addJavascriptInterface(this, WINDOW_NAME);

        webView.setVerticalScrollBarEnabled(false); // 隐藏滚动条
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Flushing here means messages queued before the page existed reach it once its
                // script has loaded.
                isUrlLoaded = true;
                callJsInQueue();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Any reload, including loadUrl for a new quiz, pauses delivery so that new
                // messages queue until the page finishes.
                isUrlLoaded = false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on every SSL error rather than proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // failed SSL handshakes are not logged
                if (error.getErrorCode() == ERROR_FAILED_SSL_HANDSHAKE) {
                    return;
                }
                Log.e(QuizActivity.TAG, "onReceivedError: " + error.getErrorCode() + "--" + error.getDescription());
            }
        });
    }

    @JavascriptInterface
    public void close() {
        Toast.makeText(getApplicationContext(), "关闭答题界面", Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void sendMessage(String json) {
        liveRoom.getQuizVM().sendSubmit(json);
    }

    /**
     * Sends each queued message's data in order, then clears the list so that none is sent twice.
     */
    private void callJsInQueue() {
        if (!signalList.isEmpty()) {
            for (LPJsonModel model : signalList) {
                callJs(model.data.toString());
            }
            signalList.clear();
        }
    }

    /**
     * Inlines the JSON as a script object literal: data {"quiz_id":"5"} becomes
     * javascript:bjlapp.receivedMessage({"quiz_id":"5"}).
     */
    private void callJs(String json) {
        webView.loadUrl("javascript:bjlapp.receivedMessage(" + json + ")");
    }

    private void loadUrl() {
        // Replaces the roomToken field with its URL-encoded form. onQuizArrived fetches a new
        // token before each call, so on that path the value is not encoded twice.
        try {
            roomToken = URLEncoder.encode(roomToken, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The user name goes through CommonUtils.encodeUTF8; quizId, roomId, number and group are
        // appended as they are.
        String params = "?userNumber=" + currentUserInfo.getNumber() +
                "&userName=" + CommonUtils.encodeUTF8(currentUserInfo.getName()) +
                "&quizId=" + quizId +
                "&roomId=" + roomId +
                "&token=" + roomToken +
                "&argType=" + ARGS_TYPE +
                "&userGroup=" + currentUserInfo.getGroup() +
                "&skin=dark";

        // The web host is picked from HOSTS_WEB by the SDK's deploy type index, then the student
        // quiz path and the query are appended.
        String url = LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()].concat("m/quiz/student").concat(params);
        LPLogger.i(getClass().getSimpleName() + " : " + url);
        webView.loadUrl(url);
    }

    public void onArrived(LPJsonModel jsonModel) {
        jsonModel.data.get("message_type").getAsString();
        // Missing ids become empty strings, overwriting what onQuizArrived set.
        if (!jsonModel.data.has("quiz_id")) {
            quizId = "";
        } else {
            quizId = jsonModel.data.get("quiz_id").getAsString();
        }
        if (!jsonModel.data.has("class_id")) {
            roomId = "";
        } else {
            roomId = jsonModel.data.get("class_id").getAsString();
        }

        // When the page is ready the message goes straight to script; otherwise the page is loaded
        // again and the message waits in signalList for onPageFinished.
        if (isUrlLoaded) {
            callJs(jsonModel.data.toString());
        } else {
            loadUrl();
            signalList.add(jsonModel);
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and the queue is dropped before super.onDestroy, so pending
        // messages are never delivered.
        webView.destroy();
        isDestroyed = true;
        signalList.clear();
        super.onDestroy();
    }

    public void onEndArrived(LPJsonModel jsonModel) {
        // Only quiz_end messages are delivered. Unlike onArrived this never starts a page load, so
        // a queued end message waits for a load started elsewhere.
        String messageType = jsonModel.data.get("message_type").getAsString();
        if (!"quiz_end".equals(messageType)) {
            return;
        }
        if (isUrlLoaded) {
            callJs(jsonModel.data.toString());
        } else {
            signalList.add(jsonModel);
        }

    }
}
