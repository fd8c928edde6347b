package com.oblalor.framework.net.volley.toolbox;

import com.oblalor.framework.net.volley.AuthFailureError;

/**
 * 代表一个系统认证服务，用于检索认证大体特征
 */
public interface Authenticator {
    /**
     * 同步检索认证大体特征
     *
     * @return 返回请求检索的认证大体特征
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * 无效的指定的认证大体特征
     */
    public void invalidateAuthToken(String authToken);
}
