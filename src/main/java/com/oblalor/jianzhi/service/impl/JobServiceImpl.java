/*
 * Wraps the job endpoints of the server: listing jobs, reading one job's detail, fetching a job's
 * phone number, and applying to or cancelling an application. Each request method builds its URL
 * from JZUrlConfig plus a job id or query parameters, then sends an asynchronous request through
 * the base class's requestByGet, requestByPost or requestByPut. The callbacks it passes relay the
 * outcome to the caller's Listener and ErrorListener, and either of those may be null. Most
 * failure paths also show a short Toast with the text from getErrorMessage. One shared instance
 * comes from getInstance, and its getHeadersForRequest override adds the session cookie while the
 * user is logged in.
 */
package com.oblalor.jianzhi.service.impl;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.oblalor.framework.net.volley.ParseError;
import com.oblalor.framework.net.volley.Response.ErrorListener;
import com.oblalor.framework.net.volley.Response.Listener;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.JZApplication;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.domain.Job;
import com.oblalor.jianzhi.domain.Page;
import com.oblalor.jianzhi.service.JobService;
import com.oblalor.jianzhi.service.UCenterService;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JobServiceImpl extends BaseServiceImpl implements JobService {

    private static final String TAG = JobServiceImpl.class.getSimpleName();
    /**
     * Created lazily by getInstance and then reused; the private constructor leaves getInstance as
     * the only way to create an instance.
     */
    private static JobServiceImpl mJobServiceImpl;

    /**
     * The null check and the creation both happen under a lock on the class object, so two threads
     * calling at once cannot both see null and build two instances.
     */
    public static JobServiceImpl getInstance() {
        synchronized (JobServiceImpl.class) {
            if (mJobServiceImpl == null) {
                mJobServiceImpl = new JobServiceImpl();
            }
        }
        return mJobServiceImpl;
    }

    private JobServiceImpl() {

    }

    @Override
    protected Map<String, String> getHeadersForRequest() {
        // Starts from the base class's headers, which may be null. A new map is made only when a
        // cookie must be added to a null result, so a logged-out user gets the base headers back
        // unchanged, null included.
        Map<String, String> headers = super.getHeadersForRequest();
        // The login state and cookie are read fresh each time this method runs, so a login or
        // logout shows up the next time headers are built.
        final UCenterService uCenterService = (UCenterService) ServiceFactory.getService(ServiceFactory.UCENTER_SERVICE);
        if (uCenterService.isLogin()) {
            String cookie = uCenterService.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                if (null == headers) {
                    headers = new HashMap<String, String>();
                }
                // Map.put overwrites, so a Cookie entry already present in the base headers is
                // replaced by the session cookie.
                headers.put("Cookie", cookie);
            }
        }
        return headers;
    }

    @Override
    public void getJobs(final Map<String, String> params, final Listener<Page<Job>> listener,
                        final ErrorListener errorListener) {
        String url = JZUrlConfig.getJobList();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // params must not be null, because its entry set is read directly. Each entry becomes one
        // encoded query parameter, in the map's iteration order; for example, {"page":"2"} adds
        // page=2 to the list URL. An empty map adds nothing.
        Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            builder.appendQueryParameter(key, value);
        }
        // The raw string is parsed here into Page<Job>. A body that is not valid JSON gives the
        // error listener a ParseError.
        requestByGet(builder.toString(), (Map<String, String>) null, new Listener<String>() {
            @Override
            public void onResponse(String url, String response) {
                // With no listener the body is neither parsed nor checked, so a malformed body
                // then reaches no callback at all.
                if (listener != null) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic argument Job at runtime,
                    // so Gson builds a Page<Job> rather than a raw Page.
                    Type type = new TypeToken<Page<Job>>() {
                    }.getType();
                    Page<Job> page;
                    try {
                        page = gson.fromJson(response, type);
                    } catch (JsonSyntaxException e) {
                        if (errorListener != null) {
                            errorListener.onErrorResponse(url, new ParseError());
                        }
                        // Returning here keeps listener from being called after a parse failure.
                        // This path shows no Toast, unlike the network error path below.
                        return;
                    }
                    listener.onResponse(url, page);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(String url, VolleyError error) {
                // The Toast appears even when errorListener is null, while the debug log line is
                // written only when a listener exists.
                Toast.makeText(JZApplication.instance.getApplicationContext(), getErrorMessage(error), Toast.LENGTH_SHORT).show();
                if (errorListener != null) {
                    errorListener.onErrorResponse(url, error);
                    DLog.d(TAG, error.toString());
                }
            }
        });
    }

    @Override
    public void getJobDetail(String job_id, final Listener<JSONObject> listener,
                             final ErrorListener errorListener) {
        // A null or empty id returns before any request is made, and neither callback is called,
        // so the caller gets no signal for this case.
        if (TextUtils.isEmpty(job_id)) {
            return;
        }
        // The id is appended straight to the detail base, so id 42 simply ends the URL with 42 and
        // no separator is added here.
        String url = JZUrlConfig.getJianzhiDetail() + job_id;
        // The cast on null chooses the requestByGet overload that takes a JSONObject, matching the
        // Listener<JSONObject> passed with it.
        requestByGet(url, (JSONObject) null, new Listener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject response) {
                if (listener != null) {
                    listener.onResponse(url, response);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(String url, VolleyError error) {
                DLog.e(TAG, "[getJobDetail] onErrorResponse" + error.toString());
                Toast.makeText(JZApplication.instance.getApplicationContext(), getErrorMessage(error), Toast.LENGTH_SHORT).show();
                if (errorListener != null) {
                    errorListener.onErrorResponse(url, error);
                }
            }
        });
    }

    @Override
    public void getPhoneNumber(String job_id, final Listener<JSONObject> listener,
                               final ErrorListener errorListener) {
        StringBuilder url = new StringBuilder();
        url.append(JZUrlConfig.getPhoneNumber());
        url.append(job_id);
        // POSTs to the phone-number base plus job_id with a null JSON body.
        requestByPost(url.toString(), (JSONObject) null, new Listener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject response) {
                // The response is logged before the null check on listener, so the log line is
                // written even when no listener was given.
                Log.d(TAG, response.toString());
                if (listener != null) {
                    listener.onResponse(url, response);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(String url, VolleyError error) {
                DLog.e(TAG, "[getPhoneNumber] onErrorResponse" + error.toString());
                // In Volley, networkResponse is null when no HTTP response came back. Only then is
                // a Toast shown; errors that carry a server response are left for the caller to
                // present.
                if (null == error.networkResponse) {
                    Toast.makeText(JZApplication.instance.getApplicationContext(), getErrorMessage(error), Toast.LENGTH_SHORT).show();
                }
                if (errorListener != null) {
                    errorListener.onErrorResponse(url, error);
                }
            }
        });
    }

    @Override
    public void applyJob(final String job_id, String addr_id, String invitation_code, String ca_source, final Listener<JSONObject> listener,
                         final ErrorListener errorListener) {
        // Both job_id and addr_id are required. If either is null or empty, the method returns
        // without a request or a callback.
        if (TextUtils.isEmpty(job_id) || TextUtils.isEmpty(addr_id)) {
            return;
        }
        StringBuilder url = new StringBuilder();
        url.append(JZUrlConfig.getApplyJob());
        url.append(job_id);
        JSONObject params = new JSONObject();
        try {
            params.put("addr_id", addr_id);
            // The body always holds addr_id and ca_platform 6. invite_code and ca_source are added
            // only when non-empty, so null and "" are both left out.
            params.put("ca_platform", 6);
            if (!TextUtils.isEmpty(invitation_code)) {
                params.put("invite_code", invitation_code);
            }
            if (!TextUtils.isEmpty(ca_source)) {
                params.put("ca_source", ca_source);
            }
        } catch (JSONException e) {
            // If building the body fails, the method logs the stack trace and returns with no
            // request sent and no callback called.
            e.printStackTrace();
            return;
        }
        requestByPost(url.toString(), params, new Listener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject response) {
                Log.d(TAG, response.toString());
                if (listener != null) {
                    listener.onResponse(url, response);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(String url, VolleyError error) {
                DLog.e(TAG, "[applyJob] onErrorResponse" + error.toString());
                Toast.makeText(JZApplication.instance.getApplicationContext(), getErrorMessage(error), Toast.LENGTH_SHORT).show();
                if (errorListener != null) {
                    errorListener.onErrorResponse(url, error);
                }
            }
        });
    }

    @Override
    public void cancelJob(final String job_id, final Listener<JSONObject> listener,
                          final ErrorListener errorListener) {
        if (TextUtils.isEmpty(job_id)) {
            return;
        }

        StringBuilder url = new StringBuilder();
        // Uses the same URL as applyJob; only the HTTP method (PUT here, POST there) and the body,
        // an empty JSON object here, differ.
        url.append(JZUrlConfig.getApplyJob());
        url.append(job_id);

        JSONObject params = new JSONObject();

        requestByPut(url.toString(), params, new Listener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject response) {
                if (listener != null) {
                    listener.onResponse(url, response);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(String url, VolleyError error) {
                DLog.e(TAG, "[cancelJob] onErrorResponse" + error.toString());
                Toast.makeText(JZApplication.instance.getApplicationContext(), getErrorMessage(error), Toast.LENGTH_SHORT).show();
                if (errorListener != null) {
                    errorListener.onErrorResponse(url, error);
                }
            }
        });
    }

    @Override
    public void reportJob(String jobId, String cause, String description, final Listener<JSONObject> listener,
                          final ErrorListener errorListener) {
        if (TextUtils.isEmpty(jobId)) {
            return;
        }
    }

}
