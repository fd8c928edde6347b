/*
 * Holds login results: a token, a user id, a mobile number and a long isReg value.
 */
package com.oblalor.jianzhi.domain.ucenter;

public class LogInData {
    private String _token;
    private String userId;
    private String mobile;
    private long isReg;

    public LogInData() {
    }

    /**
     * Leaves _token null, since neither constructor nor any setter here assigns it, and only
     * userId can change after construction.
     */
    public LogInData(String userId, String mobile, long isReg) {
        this.userId = userId;
        this.mobile = mobile;
        this.isReg = isReg;
    }

    public String get_token() {
        return _token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public long getIsReg() {
        return isReg;
    }
}
