/*
 * Mutable holder for a user's funds view: token, user id, balance and accumulated wages as text,
 * flags for real-name verification and a bound payment account, a mobile number and the list of
 * PaymentAccount entries. Every field has a plain getter and setter with no validation or
 * conversion.
 */
package com.oblalor.jianzhi.domain.ucenter;

import java.util.ArrayList;

public class ApplyCash {

    private String _token;                 // 唯一标示
    /**
     * Stored as a double, while CashRecordListItem and LogInData keep user ids as int and String.
     */
    private double user_id;               // 用户id
    private String balance;               // 余额
    private String accumulated_wages;     // 累计工资
    private boolean is_auth;              // 是否进行过实名认证
    private boolean has_account;          // 是否有绑定的支付账户
    private String mobile;                // 手机号
    /**
     * The getter returns this list object itself and the setter stores the caller's list, so
     * changes made through either reference are shared; the field is null until set.
     */
    private ArrayList<PaymentAccount> payment_account;

    public String get_token() {
        return _token;
    }

    public void set_token(String _token) {
        this._token = _token;
    }

    public double getUser_id() {
        return user_id;
    }

    public void setUser_id(double user_id) {
        this.user_id = user_id;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAccumulated_wages() {
        return accumulated_wages;
    }

    public void setAccumulated_wages(String accumulated_wages) {
        this.accumulated_wages = accumulated_wages;
    }

    public boolean getIs_auth() {
        return is_auth;
    }

    public void setIs_auth(boolean is_auth) {
        this.is_auth = is_auth;
    }

    public boolean getHas_account() {
        return has_account;
    }

    public void setHas_account(boolean has_account) {
        this.has_account = has_account;
    }

    public ArrayList<PaymentAccount> getPayment_account() {
        return payment_account;
    }

    public void setPayment_account(ArrayList<PaymentAccount> payment_account) {
        this.payment_account = payment_account;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
