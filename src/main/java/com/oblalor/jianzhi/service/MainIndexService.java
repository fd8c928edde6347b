package com.oblalor.jianzhi.service;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.jianzhi.domain.MainIndexData;

/**
 * 首页接口描述
 *
 */
public interface MainIndexService extends BaseService {

    /**
     *首页获取数据
     **/
    public void getMainIndexData(String cityDomain, String lat, String lng,
                                 Response.Listener<MainIndexData> listener, Response.ErrorListener errorListener);

}
