/*
 * Implements the native handlers the web page can call over JSON-RPC, each taking a request and
 * returning a JSONObject. Handlers such as getCityInfo and storage return their result directly,
 * while dialog handlers return null and answer later through handleConfirm or handleAlert, which
 * write to the router's server. Handlers that start activities pair request codes with
 * onActivityResult: 3 for a child web page whose returned URL reloads this WebView, and 2 for a
 * phone call whose reply goes to the stored pending request. Code 4 forwards a keyword to the page
 * as a search request.
 */
package com.oblalor.jianzhi.rpc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.activity.common.NotificationMsgListActivity;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.db.city.CityManager;
import com.oblalor.jianzhi.domain.City;
import com.oblalor.jianzhi.domain.ShareContent;
import com.oblalor.jianzhi.domain.UpdateInfo;
import com.oblalor.jianzhi.html5.H5Activity;
import com.oblalor.jianzhi.html5.db.LocalStorage;
import com.oblalor.jianzhi.push.MiPushCollectController;
import com.oblalor.jianzhi.push.XiaoMiPushReceiver;
import com.oblalor.jianzhi.rpc.base.BaseJsonRpcServer;
import com.oblalor.jianzhi.rpc.dialog.SimpleDialog;
import com.oblalor.jianzhi.utils.Constants;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.DeviceUtil;
import com.oblalor.jianzhi.utils.SharedPrefManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultJsonRpcServer extends BaseJsonRpcServer {
    /**
     * Set by makePhoneCall and read when request code 2 returns. Only the latest call request is
     * kept, so if a newer call replaces it, the earlier one gets no reply.
     */
    private JsonRpcRequest mPendingMakePhoneCallRequest;

    public JSONObject confirm(final JsonRpcRequest req) throws JSONException {
        String title = req.params.optString("title");
        String message = req.params.optString("message");
        final String okBtnText = req.params.optString("yes_btn_text");
        final String noBtnText = req.params.optString("no_btn_text");

        // 结果: 1 确定, 0 取消, 2 关闭
        Dialog dlg = new SimpleDialog.Builder(mActivity).setType(
                SimpleDialog.CONFIRM).setTitle(title).setMessage(message)
                .setPositiveButtonListener(okBtnText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each path reports its code through handleConfirm, which answers with
                        // this request's id.
                        handleConfirm(req, 1);
                    }
                }).setNegativeButtonListener(noBtnText,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleConfirm(req,
                                        0);
                            }
                        }).create();

        // Cancelling the dialog reports 2, so the page gets an answer even when no button is
        // pressed.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                handleConfirm(req, 2);
            }
        });

        dlg.show();
        // The answer is sent later from the button or cancel listener, not through this return
        // value.
        return null;
    }

    public JSONObject alert(final JsonRpcRequest req) {
        String title = req.params.optString("title");
        String message = req.params.optString("message");
        String btnText = req.params.optString("btn_text", "确定");

        // 结果: 0 确定, 1 关闭
        Dialog dlg = new SimpleDialog.Builder(mActivity).setType(
                SimpleDialog.ALERT).setTitle(title).setMessage(message)
                .setPositiveButtonListener(btnText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAlert(req,
                                0);
                    }
                }).create();
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                handleAlert(req, 1);
            }
        });

        dlg.show();
        return null;
    }

    public JSONObject createWebView(final JsonRpcRequest req) {
        Intent intent = new Intent(mActivity, H5Activity.class);

        try {
            String url = req.params.optString("url");
            // A non-http url is resolved against the current WebView URL. If that fails, the extra
            // holds null.
            if (isRelativePath(url)) {
                url = getAbsolutePath(url);
            }
            intent.putExtra("extra_url", url);

            // Accepts either a controls array or a single control object, which is wrapped into a
            // one-element array. Only title controls are used, and a later title overwrites an
            // earlier one.
            JSONArray controls = req.params.optJSONArray("controls");
            if (controls == null && req.params.has("control")) {
                controls = new JSONArray();
                controls.put(req.params.optJSONObject("control"));
            }
            if (controls != null) {
                for (int i = 0; i < controls.length(); i++) {
                    // An element that is not an object throws here, and the catch below then skips
                    // starting the activity.
                    JSONObject control = controls.getJSONObject(i);
                    // 标题
                    if ("title".equals(control.opt("type"))) {
                        intent.putExtra("extra_title",
                                control.optString("text", ""));
                    }
                }
            }

            // Request code 3 makes onActivityResult reload this WebView with the URL the child
            // page passes to webViewCallback.
            mActivity.startActivityForResult(intent, 3);

        } catch (Exception e) {
            DLog.e("html5", e);
        }

        return null;
    }

    public JSONObject back(JsonRpcRequest req) {
        JsonRpcClient client = mRpcRouter.getJsonRpcClient();
        // Forwards to the client's back. That method asks the page through a back call and
        // finishes the activity unless the page answers with a nonzero preventDefault. Nothing
        // happens if the router's client is of another type.
        if (client instanceof DefaultJsonRpcClient) {
            ((DefaultJsonRpcClient) client).back();
        }
        return null;
    }

    public JSONObject webViewCallback(final JsonRpcRequest req) {
        String url = req.params.optString("url");
        if (url != null && isRelativePath(url)) {// 相对路径
            url = getAbsolutePath(url);
        }
        Intent data = new Intent();
        // This key matches the one onActivityResult reads for request code 3, so an opener using
        // this handler reloads its WebView with this URL.
        data.putExtra("webview_update_url", url);
        mActivity.setResult(Activity.RESULT_OK, data);
        mActivity.finish();

        return null;
    }

    public JSONObject getCityInfo(final JsonRpcRequest req) {
        JSONObject result = new JSONObject();
        try {
            // Returned directly as {city_id, city_name}; a failed put leaves a partial object.
            City city = CityManager.getInstance().getCity();

            result.put("city_id", city.id);
            result.put("city_name", city.name);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public JSONObject login(final JsonRpcRequest req) {
        return null;
    }

    public JSONObject makePhoneCall(final JsonRpcRequest req) {
        // Stored before the dialog opens so the reply for request code 2 can be addressed to this
        // call.
        mPendingMakePhoneCallRequest = req;
        final String phoneNum = req.params.optString("number");

        new SimpleDialog.Builder(mActivity)
                .setType(SimpleDialog.CONFIRM).setTitle("是否拨打电话")
                .setMessage(phoneNum)
                .setPositiveButtonListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("tel:" + phoneNum);
                        // ACTION_CALL places the call directly. When that activity returns,
                        // onActivityResult answers the stored request with value 0. Only the
                        // positive button has a listener, so dismissing the dialog sends no reply.
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                uri);
                        mActivity.startActivityForResult(intent,
                                2);
                    }
                }).create().show();
        return null;
    }

    public JSONObject updateTitle(final JsonRpcRequest req) {
        String title = req.params.optString("text", "");
        // Does nothing when no host activity is attached.
        if (mHostActivity != null) {
            mHostActivity.onUpdateTitleForJs(title);
        }
        return null;
    }

    public JSONObject weixinShare(final JsonRpcRequest req) {
        return null;
    }

    public JSONObject log(JsonRpcRequest req) {
        req.params.optInt("code");
        req.params.optString("value");
        return null;
    }

    public JSONObject createNativeView(JsonRpcRequest req) {
        return null;
    }

    public JSONObject pay(JsonRpcRequest req) {
        return null;
    }

    public JSONObject backToRootView(JsonRpcRequest req) {
        // Opens the main tab screen with the center tab as its target.
        Intent intent = new Intent(mActivity, MainTabActivity.class);
        intent.putExtra("extra_target_tab", "center");
        mActivity.startActivity(intent);

        return null;
    }

    public JSONObject storage(final JsonRpcRequest req) {

        try {
            // A new LocalStorage is created per call, so this server keeps no storage state
            // between requests.
            LocalStorage storage = new LocalStorage();
            // A missing action, key or value defaults to an empty string, and an unknown action
            // falls through and returns null.
            String action = req.params.optString("action", "");
            String key = req.params.optString("key", "");
            String value = req.params.optString("value", "");
            if ("set".equals(action)) {
                storage.set(key, value);
                JSONObject result = new JSONObject();
                // After set, the value is read back from storage, so the page receives what was
                // actually stored.
                value = storage.get(key);
                result.put("value", value);
                return result;
            } else if ("get".equals(action)) {
                JSONObject result = new JSONObject();
                value = storage.get(key);
                result.put("value", value);
                return result;
            } else if ("remove".equals(action)) {
                JSONObject result = new JSONObject();
                // The result is the value returned by storage.remove.
                value = storage.remove(key);
                result.put("value", value);
                return result;
            } else if ("clear".equals(action)) {
                storage.clear();
                return null;
            } else if ("getLength".equals(action)) {
                JSONObject result = new JSONObject();
                // Counts are sent as strings; for example, a length of 3 gives {"value":"3"}.
                result.put("value", String.valueOf(storage.getLength()));
                return result;
            } else if ("getSize".equals(action)) {
                JSONObject result = new JSONObject();
                result.put("value", String.valueOf(storage.getSize()));
                return result;
            } else if ("getKeys".equals(action)) {
                JSONObject result = new JSONObject();
                String[] keys = storage.getKeys();
                JSONArray jsonArray = new JSONArray();
                for (String k : keys) {
                    jsonArray.put(k);
                }
                result.put("value", jsonArray);
                return result;
            }

        } catch (Exception e) {
            DLog.e("html5", e);
        }

        return null;
    }

    public JSONObject updateHeaderRightBtn(final JsonRpcRequest req) {
        String action = req.params.optString("action", "");
        String icon = req.params.optString("icon", "");
        String text = req.params.optString("text", "");
        JSONObject data = req.params.optJSONObject("data");
        if (mHostActivity != null) {
            mHostActivity.onUpdateTitleForJs(action, icon, text, data);
        }
        return null;
    }

    private boolean isRelativePath(String url) {
        return !URLUtil.isHttpUrl(url);
    }

    private String getAbsolutePath(String relativePath) {
        String absolutePath = mRpcRouter.getWebView().getUrl();
        if (!TextUtils.isEmpty(absolutePath)) {
            try {
                URL absoluteUrl = new URL(absolutePath);
                URL parseUrl = new URL(absoluteUrl, relativePath);
                return parseUrl.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 comes from createWebView. An empty or missing URL leaves the page as it
        // is.
        if (requestCode == 3) {
            // 刷新webview
            if (data != null) {
                String updateUrl = data
                        .getStringExtra("webview_update_url");
                if (!TextUtils.isEmpty(updateUrl)) {
                    mRpcRouter.getWebView().loadUrl(updateUrl);
                }
            }
        } else if (requestCode == 2) {
            // Answers the call stored by makePhoneCall with value 0, whatever resultCode the
            // dialer returned.
            JSONObject result = new JSONObject();
            try {
                result.put("value", 0);
            } catch (JSONException e) {
            }
            JsonRpcResponse rsp = new JsonRpcResponse(
                    mPendingMakePhoneCallRequest);
            rsp.result = result;
            mRpcRouter.sendResponseToHtml5(rsp);

        } else if (requestCode == 4 && data != null) {
            String keyword = data.getStringExtra("keyword");
            JSONObject params = new JSONObject();
            try {
                params.put("keyword", keyword);
            } catch (JSONException e) {
            }
            JsonRpcRequest req = new JsonRpcRequest();
            req.method = "search";
            req.params = params;
            mRpcRouter.sendRequestToHtml5(req);
        }

        return false;
    }

    /**
     * Sends the chosen code along with the YES, NO and CLOSE constants so the page can compare
     * value against them. The response copies the request's jsonrpc and id.
     */
    private void handleConfirm(final JsonRpcRequest req, int handleResult) {
        JSONObject result = new JSONObject();
        try {
            result.put("value", handleResult);
            result.put("YES", 1);
            result.put("NO", 0);
            result.put("CLOSE", 2);
        } catch (JSONException e) {
            DLog.e("html5", e);
        }
        JsonRpcResponse rsp = new JsonRpcResponse(req);
        rsp.result = result;
        mRpcRouter.getJsonRpcServer().writeResponse(rsp);

    }

    /**
     * Alert uses its own codes, YES 0 and CLOSE 1, which differ from confirm where YES is 1.
     */
    private void handleAlert(final JsonRpcRequest req, int handleResult) {
        JSONObject result = new JSONObject();
        try {
            result.put("value", handleResult);
            result.put("YES", 0);
            result.put("CLOSE", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonRpcResponse rsp = new JsonRpcResponse(req);
        rsp.result = result;
        mRpcRouter.getJsonRpcServer().writeResponse(rsp);
    }

    /**
     * 触发客户端的某个事件
     */
    public JSONObject triggerEvent(JsonRpcRequest req) {
        JSONObject paramJsnObj = req.params;
        // Null params, or an empty or unrecognised name, do nothing.
        if (null != paramJsnObj) {
            String name = paramJsnObj.optString("name");
            JSONObject dataJsnObj = paramJsnObj.optJSONObject("data");
            if (!TextUtils.isEmpty(name)) {
                if ("login".equals(name)) {
                    if (null != dataJsnObj) {
                        String userId = dataJsnObj.optString("userId");
                        dataJsnObj.optString("phone");
                        // On login the user id is saved, and the push registration id is reported
                        // with the device id, user id and app version code. A login event without
                        // data does nothing.
                        String deviceToken = XiaoMiPushReceiver.getRegId();
                        String deviceId = DeviceUtil
                                .getDeviceId(mActivity);

                        SharedPrefManager.getInstance().saveUserId(userId);
                        MiPushCollectController.getInstance()
                                .requestCollectPushRegId(deviceToken, deviceId,
                                        userId, JZAppConfig.versionCode);
                    }
                } else if ("logout".equals(name)) {
                    // Logout clears the saved user id, unbinds the push user and broadcasts the
                    // login action with logout set to true.
                    SharedPrefManager.getInstance().removeUserId();
                    // 小米退出登录处理
                    MiPushCollectController.getInstance().unBindUser();

                    // 广播退出登录
                    Intent intent = new Intent(Constants.Action.JIANZHI_INTENT_ACTION_LOGIN);
                    intent.putExtra("logout", true);
                    mActivity.sendBroadcast(intent);
                } else if ("information".equals(name)) {
                    // 跳转消息通知列表
                    Intent intent = new Intent(mActivity,
                            NotificationMsgListActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        }
        return null;
    }

    private String getMac() {
        WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    public JSONObject checkUpdate(JsonRpcRequest req) {
        JSONObject result = new JSONObject();
        String gjupdateInfoStr = SharedPrefManager.getInstance().getSharedPreferences().getString(
                Constants.PrefKey.GJ_Update_Info, "");

        // The status stays 0 when no update info is stored or it fails to parse; otherwise it is
        // the stored update type.
        int newVersionStatus = 0;
        if (TextUtils.isEmpty(gjupdateInfoStr)) {
            newVersionStatus = 0;
        } else {
            UpdateInfo gJUpdateInfo = UpdateInfo.parseGJUpdateInfo(gjupdateInfoStr);
            if (gJUpdateInfo != null) {
                newVersionStatus = gJUpdateInfo.getUpdateType();
            }
        }
        try {
            // Uses the key result, not value, alongside the YES 1 and NO 0 constants.
            result.put("result", newVersionStatus);
            result.put("YES", 1);
            result.put("NO", 0);
        } catch (JSONException e) {
            DLog.e("html5", e);
        }

        // The response is written here with the request's id and the default jsonrpc version, and
        // the method then returns null.
        JsonRpcResponse rsp = new JsonRpcResponse();
        rsp.result = result;
        rsp.id = req.id;
        mRpcRouter.getJsonRpcServer().writeResponse(rsp);

        return null;
    }

    public JSONObject update(JsonRpcRequest req) {
        String gjupdateInfoStr = SharedPrefManager.getInstance().getSharedPreferences().getString(
                Constants.PrefKey.GJ_Update_Info, "");

        UpdateInfo gJUpdateInfo = UpdateInfo.parseGJUpdateInfo(gjupdateInfoStr);
        // The update dialog is shown only for update type 1 with a non-empty update URL; anything
        // else does nothing.
        if (gJUpdateInfo != null && gJUpdateInfo.getUpdateType() == 1
                && !TextUtils.isEmpty(gJUpdateInfo.getUpdateUrl())) {
            MainTabActivity.showApplicationUpdateDialog(gJUpdateInfo, mActivity);
        }

        return null;
    }

    public JSONObject showShareDialog(JsonRpcRequest req) {
        JSONObject paramJsnObj = req.params;
        if (null != paramJsnObj) {
            // Maps the page fields onto ShareContent, with the page's text field becoming content.
            ShareContent shareContent = new ShareContent();
            shareContent.title = paramJsnObj.optString("title");
            shareContent.img = paramJsnObj.optString("img");
            shareContent.content = paramJsnObj.optString("text");
            shareContent.url = paramJsnObj.optString("url");
            // The board's next share answers this request.
            final UMSocialService controller = UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR);
            // The listener unregisters itself on its first completion, and only code 200 reports
            // back through onShareClick. Any other code leaves the page without a reply.
            controller.registerListener(new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    controller.unregisterListener(this);
                    if (eCode == 200) {
                        onShareClick(req, platform.toString());
                    }
                }
            });
            Intent intent = new Intent();
            intent.setAction(Constants.Action.JIANZHI_INTENT_ACTION_SHARE);
            intent.putExtra("share_content", shareContent);
            // Broadcast through the application context with the share action, carrying the share
            // content.
            JZAppConfig.appContext.sendBroadcast(intent);
        }
        return null;
    }

    @Override
    protected void onShareClick(JsonRpcRequest req, String channelName) {

        JSONObject json = new JSONObject();
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("isSuccess", true);
            resultJson.put("channelName", channelName);
            json.put("result", resultJson);
            json.put("id", req.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page receives resultJson, holding isSuccess true and the channel name, as the result
        // under the request's id. It is sent as a raw string through sendRpcStringToHtml5.
        JsonRpcResponse rsp = new JsonRpcResponse(req);
        rsp.result = resultJson;

        mRpcRouter.sendRpcStringToHtml5(rsp.getRpcString());
    }

}
