package com.cyviro.kcp;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2_ws.common.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientListener;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientState;
import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientType;
import com.baijiahulian.common.networkv2_ws.common.IBJNetworkClient;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 封装 KCPClient
 */
public class BJKCPClient implements IBJNetworkClient {

    private final static String TAG = "kcp-client";

    /**
     * Changed only through setAndNotifyStateChanged, so listeners hear each real transition once.
     */
    private BJNetworkClientState currentState = BJNetworkClientState.Offline;
    private BJNetworkClientListener listener;
    private SendMessageThread mSendMessageThread;
    /**
     * Native handle passed to every instance-level native call; disconnect releases it and
     * replaces it.
     */
    private long clientId;
    private String url;

    private String mClientName;
    /**
     * Default retry budget, also used when sendMessage gets a negative count.
     */
    public static int MESSAGE_SEND_RETRY_COUNT = 5;
    static {
        // Loading here makes the native methods below resolvable before any instance exists; a
        // missing library fails at class initialisation.
        System.loadLibrary("_kcp_client_sdk");
    }

    /**
     * The queue's only consumer; as a daemon thread it does not keep the process alive.
     */
    private class SendMessageThread extends Thread implements Cloneable{
        private LinkedBlockingQueue<BJMessageBody> mMessageQueue;

        private SendMessageThread() {
            super("SendMessageThread");
            mMessageQueue = new LinkedBlockingQueue<>();
            setDaemon(true);
        }

        /**
         * The queue is unbounded, so add never blocks the caller.
         */
        public void add(String message, int retryCount) {
            BJMessageBody body = new BJMessageBody(message, retryCount);
            body.retryCount = retryCount;
            mMessageQueue.add(body);
        }

        @Override
        public void run() {
            // Each body taken is sent at the top of the next loop turn, so the first turn only
            // blocks on take.
            BJMessageBody body = null;
            while(!interrupted()) {
                if(body != null) {
                    // Each failed send (nonzero result) lowers retryCount by one and queues the
                    // body again for a later turn; once retryCount is already negative, the
                    // listener gets onSentMessageFailure and the loop stops for that body.
                    while(BJKCPClient.this.send(body.getContent(), BJKCPClient.this.clientId) != 0) {
                        // With retryCount 5, a message that keeps failing is tried at 5, 4, 3, 2,
                        // 1 and 0 and requeued each time; the seventh try, at -1, reports failure.
                        if(body.retryCount >= 0) {
                            body.retryCount--;
                            mMessageQueue.add(body);
                            break;
                        } else {
                            if(listener != null) listener.onSentMessageFailure(BJKCPClient.this, body);
                            break;
                        }
                    }
                }
                try {
                    body = mMessageQueue.take();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }

        @Override
        protected SendMessageThread clone() {
            SendMessageThread thread = new SendMessageThread();
            thread.mMessageQueue = new LinkedBlockingQueue<>(this.mMessageQueue);
            return thread;
        }
    }

    /**
     * The native client is created here, so the url must be usable by createClient before connect
     * is ever called.
     */
    public BJKCPClient(String clientName, String url) {
        clientId = createClient(url);
        this.url = url;
        mClientName = clientName;
        mSendMessageThread = new SendMessageThread();
    }

    public BJKCPClient(String url) {
        this(null,url);
    }

    @Override
    public void setClientName(String clientName) {
        mClientName = clientName;
    }

    @Override
    public String getClientName() {
        if (mClientName == null) mClientName = "BJKCPClient";
        return mClientName;
    }

    @Override
    public void setListener(BJNetworkClientListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAddress(String url) {
        this.url = url;
    }

    @Override
    public String getAddress() {
        return this.url;
    }

    @Override
    public BJNetworkClientState getState() {
        return currentState;
    }

    @Override
    public BJNetworkClientType getClientType() {
        return BJNetworkClientType.KCP;
    }

    @Override
    public List<BJMessageBody> getRequestQueue() {
        // A copy of the pending messages; changing the list does not touch the queue.
        return new ArrayList<>(mSendMessageThread.mMessageQueue);
    }

    private void setAndNotifyStateChanged(BJNetworkClientState state) {
        // Repeating the current state sends no callback, so an Offline after onDisconnected is not
        // announced twice.
        if (currentState == state) {
            return;
        }

        currentState = state;
        if (listener != null) {
            listener.onStateChanged(BJKCPClient.this, state);
        }
    }

    @Override
    public synchronized void connect() {
        // Only an Offline client starts connecting; while Connecting or Connected the call returns
        // quietly.
        if (currentState != BJNetworkClientState.Offline) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url is empty!");
        }
        setAndNotifyStateChanged(BJNetworkClientState.Connecting);

        // url 解析： "scheme://ip:port"
        int i0 = url.indexOf(":"), i1 = url.lastIndexOf(":");
        String scheme = url.substring(0,i0),
                ip = url.substring(i0+3, i1),
                portStr = url.substring(i1+1);
        if(!TextUtils.equals("kcp",scheme) && !TextUtils.equals("KCP",scheme)) {
            setAndNotifyStateChanged(BJNetworkClientState.Offline);
            if (listener != null) listener.onFailure(BJKCPClient.this, new IOException("url error"));
            return;
        }
        // Blocks the calling thread until the lookup finishes; a failed lookup gives null, which
        // the empty check turns into a "url error" failure.
        ip = getINetAddress(ip);
        if(TextUtils.isEmpty(ip) || TextUtils.isEmpty(portStr)) {
            setAndNotifyStateChanged(BJNetworkClientState.Offline);
            if (listener != null) listener.onFailure(BJKCPClient.this, new IOException("url error"));
            return;
        }
        // A port that is not a number throws NumberFormatException here.
        int port = Integer.parseInt(portStr);
        // Zero means the native side accepted the attempt; the state stays Connecting until
        // onConnected.
        int code = this.connect(ip,port,clientId);
        if(code != 0) {
            setAndNotifyStateChanged(BJNetworkClientState.Offline);
            if (listener != null) listener.onFailure(BJKCPClient.this, new IOException("connect error code " + code));
            return;
        }
        // The first connect leaves the NEW thread in place for onConnected to start; after a
        // disconnect a new one takes the place of the stopped one.
        if(mSendMessageThread == null) {
            mSendMessageThread = new SendMessageThread();
        } else if(mSendMessageThread.getState() != Thread.State.NEW ) {
            // 首次之后再连接，复制 SendMessageThread
            mSendMessageThread = mSendMessageThread.clone();
        }
    }

    @Override
    public void disconnect() {
        // Interrupting the thread drops the messages still queued in it.
        if(mSendMessageThread != null) {
            mSendMessageThread.interrupt();
            mSendMessageThread = null;
        }
        setAndNotifyStateChanged(BJNetworkClientState.Offline);
        if (listener != null) {
            listener.onClose(BJKCPClient.this);
        }
        // The listener is cleared after onClose, so later callbacks reach no one until setListener
        // is called again.
        listener = null;
        // Frees the native client and creates a fresh one, so a later connect has a client again.
        this.release(clientId);
        // The new handle uses the current url, including any set by setAddress.
        clientId = createClient(url);
    }

    @Override
    public void sendMessage(String message) {
        this.sendMessage(message, MESSAGE_SEND_RETRY_COUNT);
    }

    @Override
    public void sendMessage(String message, int retryCount) {
        // Empty or null messages are dropped; others are queued even while offline and go out once
        // the thread runs.
        if (retryCount < 0) retryCount = MESSAGE_SEND_RETRY_COUNT;
        if (!TextUtils.isEmpty(message)) {
            mSendMessageThread.add(message,retryCount);
        }
    }

    private void onConnected() {
        setAndNotifyStateChanged(BJNetworkClientState.Connected);
        // The thread starts only if it is still unstarted.
        if(mSendMessageThread.getState() == Thread.State.NEW ) mSendMessageThread.start();
    }
    
    private void onConnectFailed(int code) {
        setAndNotifyStateChanged(BJNetworkClientState.Offline);
        if (listener != null) {
            listener.onFailure(BJKCPClient.this, new IOException("connect fail code " + code));
        }
    }

    private void onMessageReceived(String message) {
        if (listener != null) {
            listener.onMessage(BJKCPClient.this, message);
        }
    }

    /**
     * Code 0 is reported as onClose and any other code as onFailure.
     */
    private void onDisconnected(int code) {
        if(mSendMessageThread != null) {
            mSendMessageThread.interrupt();
            mSendMessageThread = null;
        }
        setAndNotifyStateChanged(BJNetworkClientState.Offline);
        if(code != 0 && listener != null) listener.onFailure(BJKCPClient.this,new IOException("kcp client onDisconneted code " + code));
        else if (listener != null) listener.onClose(BJKCPClient.this);
    }

    /**
     * Returns the resolved address text, or null when the host is unknown or the wait is
     * interrupted.
     */
    private static String getINetAddress(String hostName) {
        String ip = null;
        AsyncTask<String,Integer,String> asyncTask = new AddressLookupTask();
        try {
            ip = asyncTask.execute(hostName).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        asyncTask.cancel(true);
        return ip;
    }

    /**
     * The lookup runs in doInBackground; getINetAddress takes the result from get() rather than
     * from the ipAddress field.
     */
    private static class AddressLookupTask extends AsyncTask<String,Integer,String>{
        public String ipAddress;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String address = null;
            try {
                address = InetAddress.getByName(params[0]).getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            return address;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ipAddress = s;
        }
    }

    public void setConnectionTimeout(int ms) {
        this.setConnectionTimeout(ms,clientId);
    }

    /**
     * Creates a "kcpLog" folder under the app's external files directory if it is missing, and
     * hands its path to the native logger.
     */
    public static void setLogPath(Context context) {
        File dir = new File(context.getExternalFilesDir(""), "kcpLog");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        setKCPLogPath(dir.getAbsolutePath());
    }

    public void notifyNetworkSwitch(int type) {
        this.notifyNetworkSwitch(type,clientId);
    }

    public void setClientInfo(Map<String,String> clientInfo) {
        this.setClientInfo(clientInfo,clientId);
    }

    // native
    private native long createClient(String url);

    private native int connect(String ip, int port, long clientId);

    private native int send(String message, long clientId);

    private native void release(long clientId);

    private native void setConnectionTimeout(int ms, long clientId);

    private static native void setKCPLogPath(String filePath);
    public static native void releaseKCPLogPath();

    private native void notifyNetworkSwitch(int type, long clientId);

    private native void setClientInfo(Map<String,String> clientInfo, long clientId);
}
