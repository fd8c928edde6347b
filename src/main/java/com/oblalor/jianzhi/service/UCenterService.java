package com.oblalor.jianzhi.service;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.domain.ServerError;
import com.oblalor.jianzhi.domain.ucenter.ApplyCash;
import com.oblalor.jianzhi.domain.ucenter.LogInData;
import com.oblalor.jianzhi.domain.ucenter.PutUserResume;
import com.oblalor.jianzhi.domain.ucenter.Tags;
import com.oblalor.jianzhi.domain.ucenter.UserResume;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * UCenter数据服务接口
 *
 */
public interface UCenterService extends BaseService{

    /** 从本地获取用户账号数据 **/
    public LogInData getUserLoginData();

    /** 用户是否已经登录 **/
    public boolean isLogin();

    /** 退出登录 **/
    public void logOut();

    /** 用户登录 **/
    public void logIn(String verifyCode, String mobileNumber, Response.Listener<LogInData> listener,
                      Response.ErrorListener errorListener);

    /** 获取验证码 **/
    public void getMobileCode(String phone,Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener);

    /** 获取邀请码 **/
    public void getInviteCode(Response.Listener<String> listener,
                              Response.ErrorListener errorListener);

    /** 获取UCenter首页数据 **/
    public void getUCenterIndex(Response.Listener<String> listener,
                                Response.ErrorListener errorListener);

    /** 获取用户简历数据 **/
    public void getUCenterResume(Response.Listener<UserResume> listener,
                                 Response.ErrorListener errorListener);

    /** 修改用户简历数据 **/
    public void putUCenterResume(PutUserResume resume, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener);

    /** 获取用户钱包数据 **/
    public void getUserWallet(Response.Listener<String> listener,
                              Response.ErrorListener errorListener);

    /** 获取用户认证信息 **/
    public void getUserAuth(Response.Listener<String> listener, Response.ErrorListener errorListener);

    /** 提交用户认证信息 **/
    public void postUserAuth(String certificate_num,String imageFrontUrl,String imageBackUrl, Response.Listener<String> listener,
                             Response.ErrorListener errorListener);

    /** 进入提现页面 **/
    public void getApplyCash(Response.Listener<ApplyCash> listener,
                             Response.ErrorListener errorListener);

    /** 提交申请提现 **/
    public void postApplyCash(String account, String name,String amount,String code, Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener);

    /** 获取提现记录 **/
    public void getApplyList(int page,Response.Listener<String> listener,
                             Response.ErrorListener errorListener);

    /** 获取收支记录 **/
    public void getCashRecord(int page,Response.Listener<String> listener,
                              Response.ErrorListener errorListener);

    /** 获取月份 **/
    public ArrayList<String> getMonthArray(int beginMonth, int endMonth);

    /** 获取年份 **/
    public ArrayList<String> getYearArray(int start,int end);

    /** 设置热门标签状态 **/
    public String resolveTags(boolean forUI,ArrayList<Tags> tags);

    /** 解析网络请求失败后的数据 **/
    public ServerError getNetErrorMessage(VolleyError error);

    /** 获得cookie**/
    public String getCookie();
}
