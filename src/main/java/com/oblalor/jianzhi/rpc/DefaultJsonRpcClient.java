/*
 * Sends JSON-RPC messages from the native side to the web page through the router inherited from
 * the base class. back issues a call with an id and a response listener through sendCall, and
 * finishes the activity according to the page's reply. search, share, headerRightBtnClick and
 * voice build requests with no id and no listener and hand them to the router's
 * sendRequestToHtml5.
 */
package com.oblalor.jianzhi.rpc;

import android.text.TextUtils;

import com.oblalor.jianzhi.rpc.base.BaseJsonRpcClient;

import org.json.JSONObject;

public class DefaultJsonRpcClient extends BaseJsonRpcClient {

    /*
     * 通知页面执行后退操作
     */
    public void back() {
        mRpcRouter.getJsonRpcServer();

        JsonRpcRequest req = new JsonRpcRequest();
        req.method = "back";
        // Unlike the other methods here, this request carries an id and a listener, so the page's
        // reply can decide whether the activity finishes.
        req.id = createUniqueId();

        req.responseListener = new JsonRpcResponseListener() {

            @Override
            public void onResponse(JsonRpcResponse rsp) {
                if (rsp.result != null) {
                    // A missing preventDefault reads as 0, so the activity finishes unless the
                    // page answers with a nonzero value; for example {"preventDefault":1} keeps it
                    // open.
                    int preventDefault = rsp.result.optInt("preventDefault");
                    if (preventDefault == 0) {
                        mActivity.finish();
                    }
                } else {
                    // With no result, for example on an error reply, the activity still finishes,
                    // so back keeps working when the page gives no answer.
                    mActivity.finish();
                }
            }
        };
        sendCall(req);
    }

    /**
     * 搜索
     */
    public void search(String keyword) {
        JSONObject params = new JSONObject();
        // A failed put is ignored and the request is still sent with whatever params were set.
        try {
            params.put("keyword", keyword);
        } catch (Exception e) {
        }

        // No id is set, so getRpcString leaves the id field out.
        JsonRpcRequest req = new JsonRpcRequest();
        req.method = "search";
        req.params = params;

        mRpcRouter.sendRequestToHtml5(req);
    }

    /**
     * 分享
     */
    public void share() {
        JsonRpcRequest req = new JsonRpcRequest();
        req.method = "share";
        mRpcRouter.sendRequestToHtml5(req);
    }

    /**
     * 右上角按钮点击事件
     */
    public void headerRightBtnClick(JSONObject params) {
        JsonRpcRequest req = new JsonRpcRequest();
        req.method = "headerRightBtnClick";
        req.params = params;
        mRpcRouter.sendRequestToHtml5(req);
    }

    /**
     * 语音消息
     */
    public void voice(String action, String level, double current, long total,
            String playId, String recordId, long length) {
        JSONObject params = new JSONObject();
        try {
            params.put("action", action);

            // Only the fields for the given action are added, and an unknown action sends just the
            // action. For updateMeters, play_id wins over record_id when both are given, and level
            // is always included.
            if (TextUtils.equals(action, "updateMeters")) {
                if (playId != null) {
                    params.put("play_id", playId);
                } else if (recordId != null) {
                    params.put("record_id", recordId);
                }
                params.put("level", level);
            } else if (TextUtils.equals(action, "playProgress")) {
                params.put("current", current);
                params.put("total", total);
                params.put("play_id", playId);
            } else if (TextUtils.equals(action, "uploadProgress")) {
                params.put("current", current);
                params.put("record_id", recordId);
            } else if (TextUtils.equals(action, "playEnd")) {
                params.put("play_id", playId);
            } else if (TextUtils.equals(action, "recordEnd")) {
                params.put("record_id", recordId);
                params.put("length", length);
            }
        } catch (Exception e) {
        }

        JsonRpcRequest req = new JsonRpcRequest();
        req.method = "voice";
        req.params = params;

        mRpcRouter.sendRequestToHtml5(req);
    }
}
