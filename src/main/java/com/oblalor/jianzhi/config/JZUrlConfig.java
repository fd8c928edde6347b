/*
 * Builds the API URLs of the part-time job service from a protocol and a host. httpUrl is computed
 * once, when the class is initialised, as protocol plus host. Changing protocol or host later
 * therefore leaves httpUrl unchanged unless httpUrl is also reassigned. Each getter appends a
 * fixed path to the current httpUrl on every call, so a reassigned httpUrl applies to all later
 * calls. Paths ending in "/" expect the caller to append a segment. Paths ending in "?" expect a
 * query string. The others are used as they are.
 */
package com.oblalor.jianzhi.config;

public class JZUrlConfig {
    public final static String HOST_ONLINE = "www.parttime.example";
    public final static String HOST_WEB6 = "jz-sim.classifieds.example";
    public final static String HOST_TEST = "jz-test.classifieds.example";

    public final static String HTTP = "http://";
    public final static String HTTPS = "https://";

    public static String protocol = HTTPS;
    public static String host = HOST_ONLINE;
    /**
     * By default this is HTTPS followed by HOST_ONLINE, with no trailing slash; the paths below
     * begin with "/".
     */
    public static String httpUrl = protocol + host;
    /**
     * The image upload services: the resume photo's and the ID card photos'.
     */
    public static String resumeImageUploadUrl = "https://image.example/UploadFile.inc.php";
    /**
     * Like resumeImageUploadUrl, this is a full URL and does not depend on httpUrl.
     */
    public static String authImageUploadUrl = "https://images.upload.example/UploadFile.inc.php";

    public static String getJianzhiDetail() {
        // The trailing "/" means the caller appends the next path segment.
        return httpUrl + "/api/v1/client/detail/";
    }

    public static String getPhoneNumber() {
        return httpUrl + "/api/v1/client/callstatus/";
    }

    public static String getApplyJob() {
        return httpUrl + "/api/v1/client/apply/";
    }

    /// 获取兼职的列表
    public static String getJobList() {
        // Has no trailing separator; with the defaults it is protocol plus HOST_ONLINE followed by
        // "/api/v1/client/list".
        return httpUrl + "/api/v1/client/list";
    }

    /// /////////////////////////////////////////////////////////////////////////////////
    //                              login相关
    ///////////////////////////////////////////////////////////////////////////////////
    ///发送验证码
    public static String getMobileUrl() {
        return httpUrl + "/api/v1/client/mobilecode";
    }

    //登录&注册
    public static String getLoginUrl() {
        return httpUrl + "/api/v1/client/login";
    }

    /// /////////////////////////////////////////////////////////////////////////////////
    //                              我的相关                                             //
    ///////////////////////////////////////////////////////////////////////////////////
    //我的首页
    public static String getUCenterIndex() {
        // The trailing "?" means query parameters are appended straight after it.
        return httpUrl + "/api/v1/client/ucenter/index?";
    }

    //获取简历
    public static String getResumeUrl() {
        return httpUrl + "/api/v1/client/ucenter/resume?";
    }

    //报名记录
    public static String getApplyList() {
        return httpUrl + "/api/v1/client/ucenter/applylist?";
    }

    //礼品结算：钱包
    public static String getUserWallet() {
        return httpUrl + "/api/v1/client/ucenter/balance?";
    }

    //提现记录
    public static String getCashRecord() {
        return httpUrl + "/api/v1/client/ucenter/cashrecord?";
    }

    //实名认证
    public static String getUserAuth() {
        // Has no trailing separator, unlike the query-style user-centre URLs above.
        return httpUrl + "/api/v1/client/ucenter/userauth";
    }

    //提现
    public static String getApplyCash() {
        return httpUrl + "/api/v1/client/ucenter/applycash";
    }

    //邀请码
    public static String getInviteCode() {
        return httpUrl + "/api/v1/client/ucenter/invitecode";
    }
}
