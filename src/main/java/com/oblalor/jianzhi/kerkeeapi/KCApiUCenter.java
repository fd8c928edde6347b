/*
 * Static handlers that the web page calls through the bridge for the user centre: verification
 * code, login, logout, login status, profile, wallet, cash records, applications and invite code.
 * Each one reads its arguments from a KCArgList and calls UCenterService. It then returns the JSON
 * result to the page through KCJSBridge.callbackJS, shows a toast, or loads the login or account
 * page in the same web view. The pair returned by getDefaultListener and getDefaultErrorListener
 * handles most calls: the success side parses the response into JSON for the callback, and any
 * failure becomes a toast built by getErrorMessage. The static isLogIning flag is shared across
 * calls so that only one login request is in flight at a time.
 */
package com.oblalor.jianzhi.kerkeeapi;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.oblalor.framework.net.volley.ParseError;
import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.framework.uridispatcher.UriDispatcher;
import com.oblalor.jianzhi.JZAppConfig;
import com.oblalor.jianzhi.JZApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.activity.tab.Tab4Fragment;
import com.oblalor.jianzhi.config.H5Config;
import com.oblalor.jianzhi.domain.ucenter.LogInData;
import com.oblalor.jianzhi.domain.ucenter.UserResume;
import com.oblalor.jianzhi.http.ResultState;
import com.oblalor.jianzhi.push.MiPushCollectController;
import com.oblalor.jianzhi.push.XiaoMiPushReceiver;
import com.oblalor.jianzhi.service.UCenterService;
import com.oblalor.jianzhi.utils.DeviceUtil;
import com.oblalor.jianzhi.utils.JianzhiUrdUtil;
import com.oblalor.jianzhi.utils.NetworkUtil;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.jianzhi.utils.SharedPrefManager;
import com.kercer.kerkee.bridge.KCArg;
import com.kercer.kerkee.bridge.KCArgList;
import com.kercer.kerkee.browser.KCJSBridge;
import com.kercer.kerkee.webview.KCWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KCApiUCenter {

    /**
     * Fetched once at class load and shared by every handler; checkResume fetches its own instance
     * from ServiceFactory instead.
     */
    public static UCenterService service = (UCenterService) ServiceFactory
            .getService(ServiceFactory.UCENTER_SERVICE);

    /**
     * Set when a login request is sent and cleared by both login callbacks and by logOut; while it
     * is set, further logIn calls do nothing.
     */
    private static boolean isLogIning = false;

    public static void mobileCode(final KCWebView aWebView,
            final KCArgList aArgList) {
        // 获取手机号码
        String phoneNumber = aArgList.getArgValueString("phoneNumber");

        // Only a null number skips the request; an empty string is still sent to the service.
        if (phoneNumber != null) {
            // A.如果有手机号码，调用service获取验证码；
            service.getMobileCode(phoneNumber, null,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(String tag,
                                VolleyError error) {
                            // 发送失败，提示服务器连接失败
                            Toast.makeText(
                                    aWebView.getContext(),
                                    service.getNetErrorMessage(error).message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * 在登录页面点击登录按钮的回调
     * 
     * @param aWebView
     *            WebView
     * @param aArgList
     *            存放参数的ArgList
     */
    public static void logIn(final KCWebView aWebView, final KCArgList aArgList) {
        // A second tap while a login is pending returns without sending another request or giving
        // any feedback.
        if (!isLogIning) {
            isLogIning = true;

            // 1.从参数中获取phoneNumber 和 verifyCode
            String phoneNumber = aArgList.getArgValueString("phoneNumber");
            String verifyCode = aArgList.getArgValueString("verifyCode");

            // 2.调用登录服务
            service.logIn(verifyCode, phoneNumber,
                    new Response.Listener<LogInData>() {

                        @Override
                        public void onResponse(String tag, LogInData data) {
                            // The flag is cleared before any other step so that a later login
                            // attempt is allowed.
                            isLogIning = false;
                            BaseActivity baseActivity = (BaseActivity) aWebView
                                    .getContext();
                            if (baseActivity != null) {
                                baseActivity.setTitleText(aWebView
                                        .getResources().getString(
                                                R.string.ucenter));
                            }
                            // 上报推送RegId
                            String regId = XiaoMiPushReceiver.getRegId();
                            String deviceId = DeviceUtil.getDeviceId(aWebView
                                    .getContext());
                            String userId = SharedPrefManager.getInstance()
                                    .getUserId();
                            MiPushCollectController.getInstance()
                                    .requestCollectPushRegId(regId, deviceId,
                                            userId, JZAppConfig.versionCode);
                            KCArgList argList = new KCArgList();
                            argList.addArg(new KCArg("info", "登录成功"));
                            KCApiWidget.toast(aWebView, argList);
                            if (aWebView != null) {
                                aWebView.loadUrl(H5Config.isH5NativeTest ? H5Config.APP_H5_TEST + H5Config.H5ACCOUNT
                                        : "file://"
                                                + aWebView.getWebPath()
                                                        .getResRootPath()
                                                + H5Config.H5ACCOUNT);
                                Activity activity = (Activity) aWebView
                                        .getContext();
                                // When the activity was opened with action "applyJob", the login
                                // is part of a job application, so checkResume continues that
                                // flow.
                                if (activity.getIntent() != null) {
                                    String action = activity.getIntent()
                                            .getStringExtra("action");
                                    if ("applyJob".equals(action)) {
                                        checkResume();
                                    }
                                }

                            }
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(String tag,
                                VolleyError error) {
                            // The flag is also cleared on failure, so the user can try again after
                            // the toast.
                            isLogIning = false;
                            // 登录失败，提示错误信息
                            Toast.makeText(
                                    aWebView.getContext(),
                                    service.getNetErrorMessage(error).message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * 判断简历是否完整并跳转到对应页面
     */
    private static void checkResume() {
        // Routes an applicant after login: to the job detail page when the resume has the required
        // fields, otherwise to the resume page. Both destinations carry action=applyJob.
        UCenterService uCenterService = (UCenterService) ServiceFactory
                .getService(ServiceFactory.UCENTER_SERVICE);
        uCenterService.getUCenterResume(new Response.Listener<UserResume>() {

            @Override
            public void onResponse(String tag, UserResume response) {

                String real_name = response.getReal_name();
                String gender = response.getGender_str();
                String atSchool = response.getAt_school_str();
                String birthDate = response.getBirth_date();

                String schemeUrl = null;

                // The resume counts as complete only if name, gender, school status and birth date
                // are all non-empty, gender is not "不限", and birth date is not "0". For example,
                // gender "不限" sends the user to the resume page.
                boolean isResume = !TextUtils.isEmpty(real_name)
                        && !TextUtils.isEmpty(gender)
                        && !TextUtils.isEmpty(atSchool)
                        && !TextUtils.isEmpty(birthDate)
                        && !"不限".equals(gender) && !"0".equals(birthDate);

                if (isResume) {

                    // Produces "<DispJianzhiDetail>?action=applyJob".
                    schemeUrl = String.format("%s?%s=%s",
                            JianzhiUrdUtil.DispJianzhiDetail,
                            "action",
                            "applyJob");

                } else {

                    schemeUrl = String.format("%s?%s=%s",
                            JianzhiUrdUtil.DispJianZhiUserResume,
                            "action",
                            "applyJob");

                }
                UriDispatcher.dispatcher(schemeUrl);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(String tag, VolleyError error) {

                // On failure the detail page is opened without the action parameter.
                String schemeUrl = JianzhiUrdUtil.DispJianzhiDetail;

                UriDispatcher.dispatcher(schemeUrl);
            }
        });

    }

    /**
     * 查看用户当前的登录状态
     * 
     * @param aWebView
     *            WebView
     * @param aArgList
     *            存放参数的ArgList
     */
    public static void userStatus(final KCWebView aWebView,
            final KCArgList aArgList) {
        // 从aArgList中提取回调函数名.
        final String callbackId = (String) aArgList.getArgValue("callbackId");

        // The page always receives both keys; when logged out, cookie is "" and status is false.
        Map<String, Object> json = new HashMap<String, Object>();
        boolean isLogin = service.isLogin();
        if (isLogin) {
            json.put("status", true);
            json.put("cookie", service.getCookie());
        } else {
            json.put("status", false);
            json.put("cookie", "");
        }

        KCJSBridge.callbackJS(aWebView, callbackId, new JSONObject(json));
    }

    /**
     * 退出登录
     * 
     * @param aWebView
     *            WebView
     * @param aArgList
     *            存放参数的ArgList
     */
    public static void logOut(KCWebView aWebView, KCArgList aArgList) {
        // Clearing the flag here lets a new login proceed after logging out.
        isLogIning = false;
        service.logOut();

        // Uses the same test-mode versus local-file choice as the login success path, but loads
        // the login page.
        aWebView.loadUrl(H5Config.isH5NativeTest ? H5Config.APP_H5_TEST + H5Config.H5LOGIN
                : "file://" + aWebView.getWebPath().getResRootPath()
                        + H5Config.H5LOGIN);
        BaseActivity baseActivity = (BaseActivity) aWebView.getContext();
        if (baseActivity != null) {
            baseActivity
                    .setTitleText(aWebView.getResources().getString(
                            R.string.titlebar_login_title));
        }
    }

    // ----------------用户中心-----------------//

    public static void userInfo(final KCWebView aWebView,
            final KCArgList aArgList) {
        final BaseActivity mainTabActivity = (BaseActivity) aWebView
                .getContext();

        // The title is changed only when the web view sits in MainTabActivity and that activity is
        // showing Tab4Fragment.
        if (mainTabActivity instanceof MainTabActivity) {
            if (((MainTabActivity) mainTabActivity).getCurrentFragment() instanceof Tab4Fragment) {
                mainTabActivity.setTitleText(aWebView.getResources()
                        .getString(R.string.titlebar_ucenter_title));
            }
        }

        service.getUCenterIndex(getDefaultListener(aWebView, aArgList),
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(String tag, VolleyError error) {
                        boolean isNetWorkConnected = NetworkUtil
                                .isNetworkAvailable(JZApplication.instance);
                        // With no network, the page is marked as failed to load and a connection
                        // toast is shown; the user stays logged in.
                        if (!isNetWorkConnected) {
                            if (mainTabActivity != null) {
                                mainTabActivity.updateLoadState(new ResultState(
                                        ResultState.LOAD_FAILED));
                            }
                            Toast.makeText(
                                    aWebView.getContext(),
                                    aWebView.getResources().getString(
                                            R.string.connect_net_error),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 跳转至登录界面
                        service.logOut();
                        aWebView.loadUrl(H5Config.isH5NativeTest ? H5Config.APP_H5_TEST + H5Config.H5LOGIN
                                : "file://"
                                        + aWebView.getWebPath().getResRootPath()
                                        + H5Config.H5LOGIN);
                        KCApiWidget.toast(aWebView,
                                KCApiUCenter.getErrorMessage(error));
                    }
                });
    }

    public static void userBalance(final KCWebView aWebView,
            final KCArgList aArgList) {
        service.getUserWallet(getDefaultListener(aWebView, aArgList),
                getDefaultErrorListener(aWebView, aArgList));
    }

    public static void cashList(final KCWebView aWebView,
            final KCArgList aArgList) {
        // "page" arrives as a string; a missing or non-numeric value makes Integer.valueOf throw
        // NumberFormatException before any request is sent.
        int page = Integer.valueOf(aArgList.getArgValueString("page"));
        service.getCashRecord(page, getDefaultListener(aWebView, aArgList),
                getDefaultErrorListener(aWebView, aArgList));
    }

    public static void applyList(final KCWebView aWebView,
            final KCArgList aArgList) {
        int page = Integer.valueOf(aArgList.getArgValueString("page"));
        service.getApplyList(page, getDefaultListener(aWebView, aArgList),
                getDefaultErrorListener(aWebView, aArgList));
    }

    public static void inviteCode(final KCWebView aWebView,
            final KCArgList aArgList) {
        service.getInviteCode(getDefaultListener(aWebView, aArgList),
                getDefaultErrorListener(aWebView, aArgList));
    }

    public static void applyCash(final KCWebView aWebView,
            KCArgList aArgList) {
        // Ignores the page's arguments and only dispatches the apply-cash URI.
        UriDispatcher.dispatcher(JianzhiUrdUtil.DispJianZhiApplyCash);
    }

    /**
     * The activity and callback id are captured when the listener is created, not when the
     * response arrives.
     */
    public static Response.Listener<String> getDefaultListener(
            final KCWebView aWebView, final KCArgList aArgList) {
        final BaseActivity baseActivity = (BaseActivity) aWebView.getContext();
        final String callbackId = (String) aArgList.getArgValue("callbackId");
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String tag, String response) {
                if (baseActivity != null) {
                    // The load state is set to success before parsing, so it stays at success even
                    // if the body turns out not to be JSON.
                    baseActivity.updateLoadState(new ResultState(
                            ResultState.LOAD_SUCCESS));
                }
                try {
                    KCJSBridge.callbackJS(aWebView, callbackId,
                            new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON is handled as a ParseError through a fresh default
                    // error listener, so the page gets a toast and its callback is never called.
                    getDefaultErrorListener(aWebView, aArgList).onErrorResponse(tag, new ParseError());
                }
            }
        };
    }

    public static Response.ErrorListener getDefaultErrorListener(
            final KCWebView aWebView, final KCArgList aArgList) {
        // This listener only shows a toast; it never calls the page's callback.
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(String tag, VolleyError error) {
                KCApiWidget.toast(aWebView, getErrorMessage(error));
            }
        };
    }

    /**
     * Builds the single "info" argument for a toast. Without a network response, the text depends
     * on whether the device is online. With a response, the body is decoded as UTF-8 JSON and its
     * "message" field is used. Example: a body of {"message":"expired"} gives "expired", while an
     * HTML body fails to parse and falls back to "请求失败".
     */
    public static KCArgList getErrorMessage(VolleyError error) {
        KCArgList argList = new KCArgList();
        KCArg arg = null;
        if (error.networkResponse == null) {
            boolean isNetWorkConnected = NetworkUtil
                    .isNetworkAvailable(JZApplication.instance);
            if (!isNetWorkConnected) {
                arg = new KCArg("info", JZApplication.instance.getResources()
                        .getString(R.string.connect_net_error));
            } else {
                arg = new KCArg("info", "请求失败");
            }
        } else {
            String str;
            try {
                str = new String(error.networkResponse.data, "utf-8");
                JSONObject jsonObj = new JSONObject(str);
                str = jsonObj.getString("message");
                // An empty message string also falls back to the generic text.
                if (TextUtils.isEmpty(str)) {
                    str = "请求失败";
                }
                arg = new KCArg("info", str);

            } catch (Exception e) {
                e.printStackTrace();
                arg = new KCArg("info", "请求失败");
            }
        }
        argList.addArg(arg);
        return argList;
    }
}
