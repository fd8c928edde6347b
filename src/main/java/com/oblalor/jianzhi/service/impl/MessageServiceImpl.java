/*
 * Reads and updates the user's notification messages. getMessages fetches one page of messages as
 * a Page<NotificationMsg>. The two mark-as-read methods POST to the same isread endpoint and
 * differ only in the setAll value they send. Their replies are parsed into ResponseResult and
 * given an HTTP status and an error type before the caller sees them. Callbacks here are called
 * without null checks, so callers must pass a non-null listener and errorListener. One shared
 * instance comes from getInstance.
 */
package com.oblalor.jianzhi.service.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.oblalor.framework.net.volley.Response.ErrorListener;
import com.oblalor.framework.net.volley.Response.Listener;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.domain.NotificationMsg;
import com.oblalor.jianzhi.domain.Page;
import com.oblalor.jianzhi.domain.ResponseResult;
import com.oblalor.jianzhi.service.MessageService;
import com.oblalor.jianzhi.utils.DLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageServiceImpl extends BaseServiceImpl implements MessageService {

    private static MessageServiceImpl messageServiceImpl;
    private static final String TAG = MessageServiceImpl.class.getSimpleName();

    private MessageServiceImpl() {
    }

    /**
     * The null check and the creation run under a lock on the class object, so concurrent first
     * calls still produce a single instance.
     */
    public static MessageServiceImpl getInstance() {
        synchronized (MessageServiceImpl.class) {
            if (messageServiceImpl == null) {
                messageServiceImpl = new MessageServiceImpl();
            }
        }
        return messageServiceImpl;
    }

    @Override
    public void getMessages(String userId, final Listener<Page<NotificationMsg>> listener,
                            final ErrorListener errorListener) {
        String url = JZUrlConfig.httpUrl + "/api/v1/client/message?";
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.appendQueryParameter("userId", userId);
        // The page size is fixed at 20, and no page number or offset parameter is sent.
        uriBuilder.appendQueryParameter("pageSize", "20");

        requestByGet(uriBuilder.toString(), (Map<String, String>) null, new Listener<String>() {
            @Override
            public void onResponse(String url, String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<Page<NotificationMsg>>() {
                }.getType();
                // No try block surrounds this parse, so a body that is not valid JSON throws
                // JsonSyntaxException out of onResponse and never reaches errorListener.
                Page<NotificationMsg> msgList = gson.fromJson(response, type);
                listener.onResponse(url, msgList);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(String url, VolleyError error) {
                errorListener.onErrorResponse(url, error);
                DLog.d(TAG, error.toString());
            }
        });
    }

    @Override
    public void setMessagesReaded(String userId, List<String> msgIds, final Listener<ResponseResult> listener,
                                  final ErrorListener errorListener) {
        // An empty userId, or a null or empty id list, returns before any request is made, and
        // neither callback runs.
        if (TextUtils.isEmpty(userId) || msgIds == null || msgIds.isEmpty()) {
            return;
        }
        try {
            String url = JZUrlConfig.httpUrl + "/api/v1/client/message/isread";
            // The builder adds no parameters, so its toString gives back the same endpoint URL.
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            JSONArray jsonArray = new JSONArray(msgIds);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            // setAll carries the id list as the text of a JSON array, not as a nested array: ids a
            // and b become the string ["a","b"].
            jsonObject.put("setAll", jsonArray.toString());

            requestByPost(uriBuilder.toString(), jsonObject, new Listener<JSONObject>() {
                @Override
                public void onResponse(String url, JSONObject response) {
                    // A null response calls no callback.
                    if (response != null) {
                        Gson gson = new Gson();
                        ResponseResult result = gson.fromJson(response.toString(), ResponseResult.class);
                        // The HTTP status is recorded as 200 because this callback runs only on
                        // success. The server's code field maps to error_type: SUCCESS stays
                        // SUCCESS, and anything else becomes LOGIC_ERROR.
                        result.status_code = 200;
                        if (result.code == ResponseResult.SUCCESS) {
                            result.error_type = ResponseResult.SUCCESS;
                        } else {
                            result.error_type = ResponseResult.LOGIC_ERROR;
                        }
                        listener.onResponse(url, result);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(String url, VolleyError error) {
                    errorListener.onErrorResponse(url, error);
                    DLog.d(TAG, error.toString());
                }
            });

        } catch (JSONException e) {
            // If building the body throws, the stack trace is printed and no request is sent or
            // callback called.
            e.printStackTrace();
        }
    }

    @Override
    public void setAllMessagesReaded(String userId, final Listener<ResponseResult> listener, final ErrorListener errorListener) {
        // Unlike setMessagesReaded, userId is not checked before the request is built.
        try {
            String url = JZUrlConfig.httpUrl + "/api/v1/client/message/isread";
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            // The literal "1" goes under the same setAll key where setMessagesReaded puts the id
            // list.
            jsonObject.put("setAll", "1");
            requestByPost(uriBuilder.toString(), jsonObject, new Listener<JSONObject>() {
                @Override
                public void onResponse(String url, JSONObject response) {
                    if (response != null) {
                        Gson gson = new Gson();
                        ResponseResult result = gson.fromJson(response.toString(), ResponseResult.class);
                        // Uses the same status and error_type mapping as setMessagesReaded: status
                        // 200, and SUCCESS only when code is SUCCESS, otherwise LOGIC_ERROR.
                        result.status_code = 200;
                        if (result.code == ResponseResult.SUCCESS) {
                            result.error_type = ResponseResult.SUCCESS;
                        } else {
                            result.error_type = ResponseResult.LOGIC_ERROR;
                        }
                        listener.onResponse(url, result);
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(String url, VolleyError error) {
                    errorListener.onErrorResponse(url, error);
                    DLog.d(TAG, error.toString());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
