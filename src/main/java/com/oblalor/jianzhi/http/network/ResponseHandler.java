/*
 * Bridges network callbacks to the main thread. onHttpProgress and onHttpComplete may be called
 * from any thread; each one packs its arguments into a MessageObj and posts it to a Handler bound
 * to the main looper. handleMessage then unpacks the message and calls onProgress or onComplete on
 * the main thread, where subclasses override those empty hooks. Messages run in the order they
 * were sent, so progress posted before completion is delivered before it.
 */
package com.oblalor.jianzhi.http.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 响应监听辅助 用以回调到主线程
 * 
 */
public class ResponseHandler extends Handler implements ResponseListener {
    /**
     * A single carrier is used for both message kinds; a progress message leaves the request and
     * response null, and a completion message leaves the byte counts at zero.
     */
    private static class MessageObj {
        private boolean mIsUpload;
        private long mTotalByte;
        private long mCurrentByte;
        private Request mRequest;
        private Response mResponse;
    }

    private final static int MSG_HTTP_PROGRESS = 1;
    private final static int MSG_HTTP_COMPLETE = 2;

    public ResponseHandler() {
        // Binding to the main looper lets this handler be constructed on any thread and still
        // deliver callbacks on the main thread.
        super(Looper.getMainLooper());
    }

    @Override
	public final void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_HTTP_PROGRESS:
            MessageObj msgObj = (MessageObj) msg.obj;
            onProgress(msgObj.mIsUpload, msgObj.mTotalByte, msgObj.mCurrentByte);
            break;
        case MSG_HTTP_COMPLETE:
            msgObj = (MessageObj) msg.obj;
            onComplete(msgObj.mRequest, msgObj.mResponse);
            break;
        }
    }

    /**
     * 该方法被设计为由子类重写，在静默处理的情况下仍可获得响应 重写方法不应当是耗时或辗转到异步的操作
     * 
     * @param isUpload
     * @param totalByte
     * @param currentByte
     */
    public void onProgress(boolean isUpload, long totalByte, long currentByte) {
    }

    /**
     * 该方法被设计为由子类重写，在静默处理的情况下仍可获得响应 重写方法不应当是耗时或辗转到异步的操作
     * 
     * @param request
     * @param response
     */
    public void onComplete(Request request, Response response) {
    }

    @Override
	public void onHttpProgress(boolean isUpload, long totalByte,
            long currentByte) {
        MessageObj msgObj = new MessageObj();
        msgObj.mIsUpload = isUpload;
        msgObj.mTotalByte = totalByte;
        msgObj.mCurrentByte = currentByte;
        Message msg = obtainMessage(MSG_HTTP_PROGRESS, msgObj);
        sendMessage(msg);
    }

    @Override
	public void onHttpComplete(Request request, Response response) {
        MessageObj msgObj = new MessageObj();
        msgObj.mRequest = request;
        msgObj.mResponse = response;
        Message msg = obtainMessage(MSG_HTTP_COMPLETE, msgObj);
        sendMessage(msg);
    }
}
