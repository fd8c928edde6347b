/*
 * Client for the user-center endpoints: it requests verification codes, logs in, reads and updates
 * the resume, and reads wallet, cash-record, application, invite-code and identity data. It also
 * turns request failures into ServerError values. Each request method builds its URL from
 * JZUrlConfig and sends it through the base class helpers or the shared queue. Most methods add a
 * timestamp parameter, but getMobileCode and logIn do not. Results are logged and relayed to the
 * caller's listeners. logIn's response hook stores the Set-Cookie value and the parsed LogInData
 * in the ShareData preferences. Later requests read that cookie back through getHeadersForRequest,
 * isLogin reports whether one exists, and logOut clears it along with the stored user data.
 */
package com.oblalor.jianzhi.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.oblalor.framework.net.volley.NetworkResponse;
import com.oblalor.framework.net.volley.ParseError;
import com.oblalor.framework.net.volley.Request;
import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.Response.ErrorListener;
import com.oblalor.framework.net.volley.Response.Listener;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.jianzhi.JZApplication;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.config.JZUrlConfig;
import com.oblalor.jianzhi.domain.ServerError;
import com.oblalor.jianzhi.domain.ucenter.ApplyCash;
import com.oblalor.jianzhi.domain.ucenter.LogInData;
import com.oblalor.jianzhi.domain.ucenter.PutUserResume;
import com.oblalor.jianzhi.domain.ucenter.Tags;
import com.oblalor.jianzhi.domain.ucenter.UserResume;
import com.oblalor.jianzhi.http.MyJsonRequest;
import com.oblalor.jianzhi.service.UCenterService;
import com.oblalor.jianzhi.utils.NetworkUtil;
import com.oblalor.jianzhi.utils.SharedPrefManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UCenterServiceImpl extends BaseServiceImpl implements UCenterService {
	private static final String TAG = UCenterServiceImpl.class.getSimpleName();

	private static UCenterServiceImpl instance;
	/**
	 * Creates the single shared instance on first call. It is synchronized so two first callers
	 * cannot each create one, which matters because the cookie cache lives in the instance.
	 */
	public static synchronized UCenterServiceImpl getInstance() {
		if (instance == null) {
			instance = new UCenterServiceImpl();
		}
		return instance;
	}
	private UCenterServiceImpl() {
	}
	/**
	 * In-memory copy of the stored cookie. When it is empty or null it is reread from preferences
	 * on the next isLogin or header lookup, and setCookie keeps both in step.
	 */
	private String cookie;
    /**
     * Set together with the stored user values in setUserLoginData. getUserLoginData builds its
     * result from preferences rather than returning this field.
     */
    private LogInData userLoginData;
	//用来保存SharedPreferences的name
	private static final String SD = "ShareData";
	//下面是用来保存本地数据的key
	private static final String CK = "CK";//cookie
	private static final String USERID = "USERID";//用户Id
	private static final String MOBILE = "MOBILE";//用户手机号码
	private static final String ISREG = "ISREG";//是否注册

	@Override
	public void getMobileCode(String mobileNumber,
			Listener<JSONObject> listener,
			ErrorListener errorListener) {
		// The URL is parsed here so an empty-number error can report it; no timestamp parameter is
		// added to this request.
		Uri url = Uri.parse(JZUrlConfig.getMobileUrl());
		// An empty number sends no request; it is reported to errorListener when there is one.
		if (TextUtils.isEmpty(mobileNumber)) {
			if (errorListener != null) {
				errorListener.onErrorResponse(url.toString(), new VolleyError("mobile number should not be null"));
			}
		} else {
			// Stays null only if building the body throws, in which case nothing is sent and
			// neither listener is called.
			JSONObject requestBody = null;
			try {
				requestBody = new JSONObject();
				requestBody.put("mobile", String.valueOf(mobileNumber));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (requestBody != null) {
				// Sent through the base class POST helper. Both callbacks log before relaying, and
				// a missing listener simply drops the result.
				requestByPost(url.toString(),
						requestBody,
						new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(String url,
							JSONObject response) {
						Log.d(TAG, response.toString());
						if (listener != null) {
							listener.onResponse(url, response);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(String url,
							VolleyError error) {
						Log.e(TAG, error.toString());
						if (errorListener != null) {
							errorListener.onErrorResponse(url, error);
						}
					}
				});
			}
		}
	}
	@Override
	public void logIn(String verifyCode,
			String mobileNumber,
			Listener<LogInData> listener, 
			ErrorListener errorListener) {
		Uri url = Uri.parse(JZUrlConfig.getLoginUrl());
		// Both values are required; when either is empty the URL is reported as an error and
		// nothing is sent.
		if (TextUtils.isEmpty(mobileNumber) || TextUtils.isEmpty(verifyCode)) {
			errorListener.onErrorResponse(url.toString(), new VolleyError("mobile number and verify code should not be null"));
		} else {
			JSONObject requestBody = null;
			try {
				requestBody = new JSONObject();
				requestBody.put("mobile", String.valueOf(mobileNumber));
				requestBody.put("code", String.valueOf(verifyCode));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (requestBody != null) {
				// Built directly instead of through requestByPost so that parseNetworkResponse can
				// be overridden to capture the session cookie.
				MyJsonRequest request = new MyJsonRequest(
						Request.Method.POST,
						url.toString(), 
						requestBody, 
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(String url, 
									JSONObject response) {
								Log.d(TAG, response.toString());
								// Parsing and storing the login data happen only when a listener
								// is supplied. Without one, the response hook still saves the
								// cookie but no user data is stored.
								if (listener != null) {
									Gson gson = new Gson();
									Type type = new TypeToken<LogInData>() {}.getType();
									LogInData userInfo = null;
									try {
										userInfo = gson.fromJson(response.toString(), type);
										// Stores the user id, mobile and registration flag in
										// memory and preferences before the caller is notified, so
										// the listener can already read them through
										// getUserLoginData.
										setUserLoginData(userInfo);
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
										if (errorListener != null) {
											errorListener.onErrorResponse(url, new ParseError());
										}
										return;
									}
									// After a parse failure only the error is reported.
									listener.onResponse(url, userInfo);
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(String url,
									VolleyError error) {
								Log.e(TAG, error.toString());
								if (errorListener != null) {
									errorListener.onErrorResponse(url, error);
								}
							}
						}){
					@Override
					protected Response<JSONObject> parseNetworkResponse(
							NetworkResponse response) {
						//获取cookie
						if(null!=response && response.statusCode == 200){
							setCookie(response.headers.get("Set-Cookie"));
						}
						return super.parseNetworkResponse(response);
					}
				};
				// Queued directly on the mVolleyQueue inherited from the base class.
				mVolleyQueue.add(request);
			}
		}
	}
	@Override
	public void getUCenterIndex(Listener<String> listener,
			ErrorListener errorListener) {
		Uri.Builder builder = Uri.parse(JZUrlConfig.getUCenterIndex()).buildUpon();
		// The current time in milliseconds, sent as ts, gives each call a distinct URL, so no
		// earlier response for the same URL can be reused.
		builder.appendQueryParameter("ts",String.valueOf(new Date().getTime()));
		requestByGet(builder.toString(), 
				null, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String url, String response) {
						Log.d(TAG, response.toString());
						if (listener != null) {
							listener.onResponse(url, response);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(String url,
							VolleyError error) {
						Log.e(TAG, error.toString());
						if (errorListener != null) {
							errorListener.onErrorResponse(url, error);
						}
					}
				});
	}
	@Override
	public void getUCenterResume(Listener<UserResume> listener,
			ErrorListener errorListener) {
		// The same resume URL is used by putUCenterResume; this method reads it with GET and that
		// one writes it with PUT.
		Uri.Builder builder = Uri.parse(JZUrlConfig.getResumeUrl()).buildUpon();
		builder.appendQueryParameter("ts",String.valueOf(new Date().getTime()));
		requestByGet(builder.toString(), 
				null, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String url, String response) {
						Log.d(TAG, response.toString());
						if (listener != null) {
							// The raw text is mapped onto UserResume with Gson. As in logIn,
							// parsing is skipped entirely when no listener is given.
							Gson gson = new Gson();
							Type type = new TypeToken<UserResume>() {}.getType();
							UserResume result = null;
							try {
								result = gson.fromJson(response, type);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								if (errorListener != null) {
									errorListener.onErrorResponse(url, new ParseError());
								}
								return;
							}
							// After a parse failure only the error is reported.
							listener.onResponse(url, result);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(String url,
							VolleyError error) {
						Log.e(TAG, error.toString());
						if (errorListener != null) {
							errorListener.onErrorResponse(url, error);
						}
					}
				});
	}
	@Override
	public void putUCenterResume(PutUserResume userResume,
			Listener<String> listener, ErrorListener errorListener) {
		Uri.Builder builder = Uri.parse(JZUrlConfig.getResumeUrl()).buildUpon();
		builder.appendQueryParameter("ts", String.valueOf(new Date().getTime()));
		Gson gson = new Gson();
		// The resume object is serialized with Gson and reparsed into a JSONObject because
		// requestByPut takes a JSONObject body.
		String putStr = gson.toJson(userResume);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(putStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestByPut(builder.toString(), jsonObject, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(String url, 
							JSONObject response) {
						if (listener != null) {
							// The JSON reply is passed on as text to match the String listener
							// type; unlike the other calls, neither callback here logs.
							listener.onResponse(url, response.toString());
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(String url,
							VolleyError error) {
						if (errorListener != null) {
							errorListener.onErrorResponse(url, error);
						}
					}
				});
	}
	@Override
	public ServerError getNetErrorMessage(VolleyError volleyError) {
		ServerError serverError = new ServerError();
		// Connectivity is checked first, so while offline the connect_net_error resource string is
		// returned even when the error carries a server body.
		if (!NetworkUtil.isNetworkAvailable(JZApplication.instance)) {
			String message = JZApplication.instance.getResources().getString(R.string.connect_net_error);
			serverError.message = message;
			serverError.name = "error";
		} else {
			if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
				String jsonString;
				try {
					// The error body is decoded as UTF-8 and must be a JSON object with message,
					// code and name keys. A missing key or non-JSON body throws, and the catch
					// fills in fallback texts.
					jsonString = new String(volleyError.networkResponse.data,"utf-8");
					JSONObject jsonObject = new JSONObject(jsonString);
					serverError.message = jsonObject.getString("message").trim();
					serverError.code = jsonObject.getInt("code");
					serverError.name = jsonObject.getString("name");
					// A parsed code of 0 is turned into -1, so this branch never returns code 0.
					// For example, a body with code 0 yields code -1.
					if (serverError.code == 0) {
						serverError.code = -1;
					}
					// A blank message or name from the server is replaced by fallback text. The
					// message was trimmed, so a whitespace-only message counts as blank.
					if (TextUtils.isEmpty(serverError.message)) {
						serverError.message = "请求出错";
					}
					if (TextUtils.isEmpty(serverError.name)) {
						serverError.name = "错误";
					}
				} catch (Exception e) {
					e.printStackTrace();
					serverError.name = "错误";
					serverError.message = "请求出错";
				}
			} else {
				// An error with no response body, for example when the request got no reply at
				// all, gets its own pair of fallback texts.
				serverError.name = "请求出错";
				serverError.message = "网络请求出错";
			}
		}
		return serverError;
	}
	@Override
	public String resolveTags(boolean forUI, ArrayList<Tags> tags) {
		String tagsString = "";
		if (tags == null) {
			return "";
		} else {
			// The UI form shows at most two tag names and adds "..." when there are three or more.
			// [A,B,C,D] gives "A,B...", [A,B] gives "A,B", [A] gives "A", and indexes past 2 add
			// nothing.
			if (forUI) {
				for (int i = 0; i < tags.size(); i ++) {
					if (i == 0) {
						if (tags.size() == 1) {
							tagsString += tags.get(i).getName();
						} else {
							tagsString += tags.get(i).getName() + ",";
						}
					} else if (i == 1) {
						tagsString += tags.get(i).getName();
					} else if (i == 2) {
						tagsString += "...";
					}
				}
			} else {
				// The non-UI form joins every tag id with commas and no trailing comma: ids 3, 7,
				// 9 give "3,7,9". An empty list gives an empty string.
				for (int i = 0; i < tags.size(); i ++) {
					if (i == tags.size() - 1) {
						tagsString += tags.get(i).getId();
					} else {
						tagsString += tags.get(i).getId() + ",";
					}
				}
			}
		}
		return tagsString;
	}
	@Override
	public void getInviteCode(Listener<String> listener,
			ErrorListener errorListener) {
		// Same shape as getUCenterIndex: a timestamped GET whose raw response text is relayed
		// unchanged.
		Uri.Builder builder = Uri.parse(JZUrlConfig.getInviteCode()).buildUpon();
		builder.appendQueryParameter("ts",String.valueOf(new Date().getTime()));
		requestByGet(builder.toString(), 
				null, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String url, String response) {
						Log.d(TAG, response.toString());
						if (listener != null) {
							listener.onResponse(url, response);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(String url,
							VolleyError error) {
						Log.e(TAG, error.toString());
						if (errorListener != null) {
							errorListener.onErrorResponse(url, error);
						}
					}
				});
	}
	@Override
	public void getApplyList(int page, Listener<String> listener,
			ErrorListener errorListener) {
		Uri.Builder builder = Uri.parse(JZUrlConfig.getApplyList()).buildUpon();
		// The page value is sent as given, ahead of the timestamp; no range check is made.
		builder.appendQueryParameter("page", String.valueOf(page));
		builder.appendQueryParameter("ts",String.valueOf(new Date().getTime()));
		requestByGet(builder.toString(), 
				null, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String url, String response) {
						Log.d(TAG, response.toString());
						if (listener != null) {
							listener.onResponse(url, response);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(String url,
							VolleyError error) {
						Log.e(TAG, error.toString());
						if (errorListener != null) {
							errorListener.onErrorResponse(url, error);
						}
					}
				});
	}
	@Override
	public void getUserWallet(Listener<String> listener,
			ErrorListener errorListener) {
		Uri.Builder builder = Uri.parse(JZUrlConfig.getUserWallet()).buildUpon();
		builder.appendQueryParameter("ts",String.valueOf(new Date().getTime()));
		requestByGet(builder.toString(), 
				null, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String url, String response) {
						Log.d(TAG, response.toString());
						if (listener != null) {
							listener.onResponse(url, response);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(String url,
							VolleyError error) {
						Log.e(TAG, error.toString());
						if (errorListener != null) {
							errorListener.onErrorResponse(url, error);
						}
					}
				});
	}
	@Override
	public void getCashRecord(int page, Listener<String> listener,
			ErrorListener errorListener) {
		Uri.Builder builder = Uri.parse(JZUrlConfig.getCashRecord()).buildUpon();
		// The page value is sent as given, like in getApplyList, with the timestamp appended after
		// it.
		builder.appendQueryParameter("page", String.valueOf(page));
		builder.appendQueryParameter("ts",String.valueOf(new Date().getTime()));
		requestByGet(builder.toString(), 
				null, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String url, String response) {
						Log.d(TAG, response.toString());
						if (listener != null) {
							listener.onResponse(url, response);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(String url,
							VolleyError error) {
						Log.e(TAG, error.toString());
						if (errorListener != null) {
							errorListener.onErrorResponse(url, error);
						}
					}
				});
	}
	@Override
	public void getApplyCash(Listener<ApplyCash> listener,
			ErrorListener errorListener) {
		Uri.Builder builder = Uri.parse(JZUrlConfig.getApplyCash()).buildUpon();
		builder.appendQueryParameter("ts", String.valueOf(new Date().getTime()));
		requestByGet(builder.toString(), 
				null, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String url, String response) {
						Log.d(TAG, response.toString());
						if (listener != null) {
							Gson gson = new Gson();
							Type type = new TypeToken<ApplyCash>() {}.getType();
							// The response text is mapped onto ApplyCash with Gson, and only when
							// a listener is present.
							ApplyCash result = null;
							try {
								result = gson.fromJson(response, type);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								if (errorListener != null) {
									errorListener.onErrorResponse(url, new ParseError());
								}
							}
							listener.onResponse(url, result);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(String url,
							VolleyError error) {
						Log.e(TAG, error.toString());
						if (errorListener != null) {
							errorListener.onErrorResponse(url, error);
						}
					}
				});
	}
	@Override
	public void postApplyCash(String account, String name,
			String amount, String code, 
			Listener<JSONObject> listener,
			ErrorListener errorListener) {
		// Same URL as getApplyCash, but sent as a POST with a JSON body instead of a GET.
		Uri.Builder builder = Uri.parse(JZUrlConfig.getApplyCash()).buildUpon();
		builder.appendQueryParameter("ts", String.valueOf(new Date().getTime()));
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// Each field goes through String.valueOf, so all four are sent as JSON strings.
			jsonObject.put("account", String.valueOf(account));
			jsonObject.put("name", String.valueOf(name));
			jsonObject.put("amount", String.valueOf(amount));
			jsonObject.put("code", String.valueOf(code));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestByPost(builder.toString(), jsonObject, new Listener<JSONObject>() {
					@Override
					public void onResponse(String url, JSONObject response) {
						Log.d(TAG, response.toString());
						if (listener != null) {
							listener.onResponse(url, response);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(String url,
							VolleyError error) {
						Log.e(TAG, error.toString());
						if (errorListener != null) {
							errorListener.onErrorResponse(url, error);
						}
					}
				});
	}
	@Override
	public void getUserAuth(Listener<String> listener,
			ErrorListener errorListener) {
		Uri.Builder builder;
		builder = Uri.parse(JZUrlConfig.getUserAuth()).buildUpon();
		builder.appendQueryParameter("ts",String.valueOf(new Date().getTime()));
		requestByGet(builder.toString(), 
				null, 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String url, String response) {
						Log.d(TAG, response.toString());
						if (listener != null) {
							listener.onResponse(url, response);
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(String url,
							VolleyError error) {
						Log.e(TAG, error.toString());
						if (errorListener != null) {
							errorListener.onErrorResponse(url, error);
						}
					}
				});
	}
	@Override
	public void postUserAuth(String certificate_num,
			String imageFrontUrl, String imageBackUrl,
			Listener<String> listener, ErrorListener errorListener) {
		Uri.Builder builder = Uri.parse(JZUrlConfig.getUserAuth()).buildUpon();
		builder.appendQueryParameter("ts", String.valueOf(new Date().getTime()));
		// The three values become a JSON object keyed image_back, image_front and certificate_num.
		// JSONObject(Map) declares no JSONException, so no try block is needed.
		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("image_back", imageBackUrl);
		bodyMap.put("image_front", imageFrontUrl);
		bodyMap.put("certificate_num", certificate_num);
		JSONObject jsonObject = new JSONObject(bodyMap);
		requestByPost(builder.toString(), 
				jsonObject, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(String url, 
							JSONObject response) {
						Log.d(TAG, response.toString());
						if (listener != null) {
							listener.onResponse(url, response.toString());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(String url,
							VolleyError error) {
						Log.e(TAG, error.toString());
						if (errorListener != null) {
							errorListener.onErrorResponse(url, error);
						}
					}
				});
	}
	@Override
	public boolean isLogin() {
		// Reloads the cookie from preferences when the in-memory copy is empty, for example in a
		// new process. Being logged in here means only that a non-empty cookie exists; the server
		// is not asked.
		if (TextUtils.isEmpty(cookie)) {
			cookie = getCookie();
		}
		if (TextUtils.isEmpty(cookie)) {
			return false;
		} else {
			return true;
		}
	}
	@Override
	public void logOut() {
		// Clears the cookie and user data from memory and ShareData. It also clears the separate
		// user id that setUserLoginData saved through SharedPrefManager.
		setCookie(null);
		setUserLoginData(null);
		SharedPrefManager.getInstance().removeUserId();
	}
	@Override
	protected Map<String, String> getHeadersForRequest() {
		// A new map is built on every call. The Cookie header is added only when a cookie is
		// known, so after logOut no cookie is sent.
		Map<String, String> map = new HashMap<String, String>();
		if (TextUtils.isEmpty(cookie)) {
			cookie = getCookie();
		}
		if (!TextUtils.isEmpty(cookie)) {
			map.put("Cookie", cookie);
		}
		return map;
	}

	@Override
	public String getCookie() {
		if (JZApplication.instance != null) {
			SharedPreferences sp = JZApplication.instance.getSharedPreferences(SD,Context.MODE_PRIVATE);
			return sp.getString(CK, null);
		} else {
			return null;
		}
	}
	/**
	 * Mirrors the login data into memory and ShareData. Null removes all three keys; a value
	 * writes them and also saves the user id through SharedPrefManager. commit writes
	 * synchronously, so the values are readable as soon as this returns.
	 */
	private void setUserLoginData(LogInData userInfo){
		userLoginData = userInfo;
		if (JZApplication.instance != null) {
			SharedPreferences sp = JZApplication.instance.getSharedPreferences(SD,Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			if (userInfo == null) {
				editor.remove(USERID);
				editor.remove(MOBILE);
				editor.remove(ISREG);
			} else {
				editor.putString(USERID,userInfo.getUserId());
				editor.putString(MOBILE,userInfo.getMobile());
				editor.putLong(ISREG,userInfo.getIsReg());
				SharedPrefManager.getInstance().saveUserId(userLoginData.getUserId());
			}
			editor.commit();
		}
		
	}
	/**
	 * Keeps the field and the CK entry in step. An empty or null cookie removes the entry rather
	 * than storing an empty string.
	 */
	private void setCookie(String cookie) {
		this.cookie = cookie;
		if (JZApplication.instance != null) {
			SharedPreferences sp = JZApplication.instance.getSharedPreferences(SD,Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			if (TextUtils.isEmpty(cookie)) {
				editor.remove(CK);
			} else {
				editor.putString(CK, cookie);
			}
			editor.commit();
		}
	}
	@Override
	public LogInData getUserLoginData() {
		LogInData userInfo = null;
		if (JZApplication.instance != null) {
			SharedPreferences sp = JZApplication.instance.getSharedPreferences(SD,Context.MODE_PRIVATE);
			String userId = sp.getString(USERID,null);
			String mobile = sp.getString(MOBILE, null);
			// -1 marks a missing flag. A LogInData is built if any one of the three values was
			// stored, and null is returned after logOut or before any login.
			long isReg = sp.getLong(ISREG,-1);
			if (userId != null || mobile != null || isReg != -1) {
				userInfo = new LogInData(userId,mobile,isReg);
			}
		}
		return userInfo;
	}
    @Override
    public ArrayList<String> getYearArray(int beginYear, int endYear) {
        ArrayList<String> yearArray = new ArrayList<String>();
        for (int i = beginYear; i <= endYear; i ++) {
            // Each year is inserted at the front, so the list runs from last to first: 1 to 3
            // gives 3年, 2年, 1年. A beginYear after endYear gives an empty list.
            yearArray.add(0, String.valueOf(i) + "年");
        }
        return yearArray;
    }
    @Override
    public ArrayList<String> getMonthArray(int beginMonth, int endMonth) {
        ArrayList<String> monthArray = new ArrayList<String>();
        for (int i = beginMonth; i <= endMonth; i ++) {
            // Months are appended in ascending order with the 月 suffix, so 1 to 3 gives 1月, 2月,
            // 3月. Nothing limits the range to 1 through 12, and beginMonth after endMonth gives an
            // empty list.
            monthArray.add(String.valueOf(i) + "月");
        }
        return monthArray;
    }
}
