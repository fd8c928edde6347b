/*
 * Routes in-app URIs to screens. A static block sets the dispatcher's default scheme and builds
 * one IUriAction per host; initAction stores the application Context and registers them, and it
 * must run before any URI is dispatched. Each action's accept matches the URI host without regard
 * to case, and invokeAction starts an activity with the query pairs as String extras.
 * initNavJobList adds one more action, tied to a live TabHost and MainTabActivity, that switches
 * tabs and passes filter options to Tab2Fragment. removeNavJobList unregisters it. The default and
 * job-list actions first open MainTabActivity and then re-dispatch to that list URI after a short
 * delay.
 */
package com.oblalor.jianzhi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TabHost;

import com.oblalor.framework.net.uri.KCNameValuePair;
import com.oblalor.framework.task.KCTaskExecutor;
import com.oblalor.framework.uridispatcher.IUriAction;
import com.oblalor.framework.uridispatcher.IUriRegister;
import com.oblalor.framework.uridispatcher.UriDispatcher;
import com.oblalor.jianzhi.activity.common.JobDetailActivity;
import com.oblalor.jianzhi.activity.common.LogInActivity;
import com.oblalor.jianzhi.activity.common.UserAgreementActivity;
import com.oblalor.jianzhi.activity.common.UserApplyCashActivity;
import com.oblalor.jianzhi.activity.common.UserApplyListActivity;
import com.oblalor.jianzhi.activity.common.UserAuthActivity;
import com.oblalor.jianzhi.activity.common.UserInviteCode;
import com.oblalor.jianzhi.activity.common.UserResumeActivity;
import com.oblalor.jianzhi.activity.common.UserWalletActivity;
import com.oblalor.jianzhi.activity.tab.MainTabActivity;
import com.oblalor.jianzhi.activity.tab.Tab2Fragment;
import com.oblalor.jianzhi.domain.City;
import com.oblalor.jianzhi.html5.H5Activity;
import com.oblalor.jianzhi.service.CityService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JianzhiUrdUtil {
    /**
     * Handed to UriDispatcher in the static block. The Disp* strings below spell the scheme out
     * literally, so they match this value only while both stay the same.
     */
    public static String defaultScheme = "ganji";
    /**
     * Host names that the actions match with equalsIgnoreCase, so "userauth" and "UserAuth" reach
     * the same action.
     */
    public static String JianzhiList = "jianzhilist";
    public static String JianzhiNormalH5 = "normalh5";
    public static String JianzhiDetail = "jobdetail";
    public static String JianzhiJobAddress = "jobaddress";
    public static String JianzhiUserWallet = "userwallet";
    public static String JianzhiApplyCash = "applycash";
    public static String JianzhiUserAuth = "UserAuth";
    public static String JianzhiResume = "Resume";
    public static String JianzhiInviteCode = "InviteCode";
    public static String JianzhiApplyList = "ApplyList";
    public static String JianzhiUserAgreement = "Agreement";
    public static String JianzhiLogin = "Login";
    public static String JianzhiJobList = "JobList";

    public static String DispJianzhiList = "ganji://" + JianzhiList;
    /**
     * The trailing slash makes an encoded address appended to this string become the URI path,
     * which normalH5Action strips and decodes.
     */
    public static String DispJianzhiNormalH5 = "ganji://" + JianzhiNormalH5 + "/";
    public static String DispJianzhiDetail = "ganji://" + JianzhiDetail;
    public static String DispJianzhiJobAddress = "ganji://" + JianzhiJobAddress;
    public static String DispJianZhiUserWallet = "ganji://" + JianzhiUserWallet;
    public static String DispJianZhiApplyCash = "ganji://" + JianzhiApplyCash;
    public static String DispJianZhiUserAuth = "ganji://" + JianzhiUserAuth;
    public static String DispJianZhiUserResume = "ganji://" + JianzhiResume;
    public static String DispJianZhiInviteCode = "ganji://" + JianzhiInviteCode;
    public static String DispJianZhiApplyList = "ganji://" + JianzhiApplyList;
    public static String DispJianZhiAgreement = "ganji://" + JianzhiUserAgreement;
    public static String DispJianZhiLogin = "ganji://" + JianzhiLogin;
    public static String DispJianZhiJobList = "ganji://" + JianzhiJobList;

    /**
     * Taken once from the dispatcher in the static block. Every register and unregister call in
     * this class goes through it.
     */
    private static IUriRegister uriRegister;
    /**
     * Null until initAction runs. Every action's startActivity call uses it.
     */
    private static Context mApplication;

    private static IUriAction defaultAction;
    private static IUriAction normalH5Action;
    private static IUriAction jobDetailAction;
    private static IUriAction jobAddress;
    private static IUriAction userWallet;
    private static IUriAction applyCash;
    private static IUriAction userAuth;
    private static IUriAction userResume;
    private static IUriAction inviteCode;
    private static IUriAction applyList;
    private static IUriAction agreement;
    private static IUriAction login;
    private static IUriAction jobList;
    /**
     * Holds the instance registered by initNavJobList, so removeNavJobList can unregister that
     * same object.
     */
    private static IUriAction jianzhiListAction;

    static {
        // Runs once, when the class loads. It builds the actions but registers none of them;
        // registration waits for initAction.
        UriDispatcher.setDefaultScheme(defaultScheme);
        uriRegister = UriDispatcher.getDefaultUriRegister();

        // Installed through setDefaultAction, so it handles URIs that no registered action
        // accepts. It accepts every host and path.
        defaultAction = new IUriAction() {
            @Override
            public boolean accept(String host, String path) {
                return true;
            }

            @Override
            public void invokeAction(List<KCNameValuePair> params) {
                Intent intent = new Intent(mApplication, MainTabActivity.class);
                // NEW_TASK is needed because the start comes from the application Context, not
                // from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
                // The 200 ms delay gives the started tab screen time before the list URI is
                // dispatched. jianzhiListAction handles that URI only after initNavJobList has
                // registered it.
                KCTaskExecutor.scheduleTaskOnUiThread(200, new Runnable() {
                    @Override
                    public void run() {
                        // mainIndex=0 makes jianzhiListAction select tab 0. Because the index is
                        // not 1, no filter options are sent.
                        UriDispatcher.dispatcher(DispJianzhiList + "/?mainIndex=0");
                    }
                });
            }
        };

        normalH5Action = new IUriAction() {
            // State shared by the two methods. accept stores the decoded path here and
            // invokeAction reads it later, so the dispatcher must call accept before invokeAction.
            String path;

            @Override
            public boolean accept(String host, String path) {
                if (JianzhiNormalH5.equalsIgnoreCase(host) && !TextUtils.isEmpty(path)) {
                    try {
                        // substring(1) drops the leading slash before decoding. For example, a
                        // path of "/a%2Fb" is stored as "a/b".
                        this.path = URLDecoder.decode(path.substring(1), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    return false;
                }

            }

            @Override
            public void invokeAction(List<KCNameValuePair> params) {
                // Stays null until some accept call has decoded a path. If decoding throws, the
                // field keeps its earlier value.
                if (null != path) {
                    Intent intent = new Intent(mApplication, H5Activity.class);
                    // The decoded address is passed under the key "extra_url". The query params
                    // are not forwarded.
                    intent.putExtra("extra_url", this.path);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mApplication.startActivity(intent);
                }
            }

        };

        jobDetailAction = new IUriAction() {
            @Override
            public boolean accept(String host, String path) {
                // Matches on the host alone; the path is ignored. The query pairs become the
                // activity's extras.
                return JianzhiUrdUtil.JianzhiDetail.equalsIgnoreCase(host);
            }

            @Override
            public void invokeAction(List<KCNameValuePair> params) {
                Intent intent = new Intent(mApplication, JobDetailActivity.class);
                // Each pair becomes a String extra. When a key repeats, the later pair's value
                // replaces the earlier one.
                for (KCNameValuePair pair : params) {
                    intent.putExtra(pair.mKey, pair.mValue);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
            }
        };

        jobAddress = new IUriAction() {
            @Override
            public boolean accept(String host, String path) {
                return JianzhiUrdUtil.JianzhiJobAddress.equalsIgnoreCase(host);
            }

            @Override
            public void invokeAction(List<KCNameValuePair> params) {
                Intent intent = new Intent(mApplication, H5Activity.class);
                for (KCNameValuePair pair : params) {
                    intent.putExtra(pair.mKey, pair.mValue);
                }
                // Added after the loop, so this int 1 replaces any "type" value that came from the
                // query.
                intent.putExtra("type", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
            }
        };

        // Follows the same pattern as jobDetailAction: match the host, copy the params, start with
        // NEW_TASK. Only the target activity differs.
        userWallet = new IUriAction() {
            @Override
            public boolean accept(String host, String path) {
                return JianzhiUrdUtil.JianzhiUserWallet.equalsIgnoreCase(host);
            }

            @Override
            public void invokeAction(List<KCNameValuePair> params) {
                Intent intent = new Intent(mApplication, UserWalletActivity.class);
                for (KCNameValuePair pair : params) {
                    intent.putExtra(pair.mKey, pair.mValue);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
            }
        };

        applyCash = new IUriAction() {
            @Override
            public boolean accept(String host, String path) {
                return JianzhiUrdUtil.JianzhiApplyCash.equalsIgnoreCase(host);
            }

            @Override
            public void invokeAction(List<KCNameValuePair> params) {
                Intent intent = new Intent(mApplication, UserApplyCashActivity.class);
                for (KCNameValuePair pair : params) {
                    intent.putExtra(pair.mKey, pair.mValue);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
            }
        };

        userAuth = new IUriAction() {
            @Override
            public boolean accept(String host, String path) {
                return JianzhiUrdUtil.JianzhiUserAuth.equalsIgnoreCase(host);
            }

            @Override
            public void invokeAction(List<KCNameValuePair> params) {
                Intent intent = new Intent(mApplication, UserAuthActivity.class);
                for (KCNameValuePair pair : params) {
                    intent.putExtra(pair.mKey, pair.mValue);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
            }
        };

        userResume = new IUriAction() {
            @Override
            public boolean accept(String host, String path) {
                return JianzhiUrdUtil.JianzhiResume.equalsIgnoreCase(host);
            }

            @Override
            public void invokeAction(List<KCNameValuePair> params) {
                Intent intent = new Intent(mApplication, UserResumeActivity.class);
                for (KCNameValuePair pair : params) {
                    intent.putExtra(pair.mKey, pair.mValue);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
            }
        };

        inviteCode = new IUriAction() {
            @Override
            public boolean accept(String host, String path) {
                return JianzhiUrdUtil.JianzhiInviteCode.equalsIgnoreCase(host);
            }

            @Override
            public void invokeAction(List<KCNameValuePair> params) {
                Intent intent = new Intent(mApplication, UserInviteCode.class);
                for (KCNameValuePair pair : params) {
                    intent.putExtra(pair.mKey, pair.mValue);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
            }
        };

        applyList = new IUriAction() {
            @Override
            public boolean accept(String host, String path) {
                return JianzhiUrdUtil.JianzhiApplyList.equalsIgnoreCase(host);
            }

            @Override
            public void invokeAction(List<KCNameValuePair> params) {
                Intent intent = new Intent(mApplication, UserApplyListActivity.class);
                for (KCNameValuePair pair : params) {
                    intent.putExtra(pair.mKey, pair.mValue);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
            }
        };

        agreement = new IUriAction() {
            @Override
            public boolean accept(String host, String path) {
                return JianzhiUrdUtil.JianzhiUserAgreement.equalsIgnoreCase(host);
            }

            @Override
            public void invokeAction(List<KCNameValuePair> params) {
                Intent intent = new Intent(mApplication, UserAgreementActivity.class);
                for (KCNameValuePair pair : params) {
                    intent.putExtra(pair.mKey, pair.mValue);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
            }
        };

        login = new IUriAction() {
            @Override
            public boolean accept(String host, String path) {
                return JianzhiUrdUtil.JianzhiLogin.equalsIgnoreCase(host);
            }

            @Override
            public void invokeAction(List<KCNameValuePair> params) {
                Intent intent = new Intent(mApplication, LogInActivity.class);
                for (KCNameValuePair pair : params) {
                    intent.putExtra(pair.mKey, pair.mValue);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
            }
        };

        // Opens MainTabActivity with the params as extras. After 300 ms it re-sends the same
        // params to the list URI, so the list action can pick a tab and filters.
        jobList = new IUriAction() {
            @Override
            public boolean accept(String host, String path) {
                return JianzhiUrdUtil.JianzhiJobList.equalsIgnoreCase(host);
            }

            // The list is final so the delayed Runnable can read it.
            @Override
            public void invokeAction(final List<KCNameValuePair> params) {
                Intent intent = new Intent(mApplication, MainTabActivity.class);
                for (KCNameValuePair pair : params) {
                    intent.putExtra(pair.mKey, pair.mValue);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
                KCTaskExecutor.scheduleTaskOnUiThread(300, new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds a query string from the pairs. For example,
                        // [(mainIndex,1),(kw,a b)] becomes "/?mainIndex=1&kw=a%20b".
                        String paramStr = "";
                        for (int i = 0; i < params.size(); i++) {
                            if (i == 0) {
                                // Uri.encode escapes each key and value, so characters such as "&"
                                // or "=" in a value do not split the rebuilt query.
                                paramStr += String.format("/?%s=%s", Uri.encode(params.get(i).mKey), Uri.encode(params.get(i).mValue));
                            } else {
                                paramStr += String.format("&%s=%s", Uri.encode(params.get(i).mKey), Uri.encode(params.get(i).mValue));
                            }
                        }
                        // With empty params the suffix is "", so the bare list URI is dispatched
                        // and the list action falls back to tab 1.
                        UriDispatcher.dispatcher(DispJianzhiList + paramStr);
                    }
                });
            }
        };
    }

    /**
     * Call once with a Context before any URI is dispatched. It installs the fallback action and
     * registers twelve host actions. Nothing in this class registers jianzhiListAction until
     * initNavJobList runs.
     */
    public static void initAction(Context aApplication) {
        mApplication = aApplication;
        uriRegister.setDefaultAction(defaultAction);
        uriRegister.registerAction(normalH5Action);
        uriRegister.registerAction(jobDetailAction);
        uriRegister.registerAction(jobAddress);
        uriRegister.registerAction(userWallet);
        uriRegister.registerAction(applyCash);
        uriRegister.registerAction(userAuth);
        uriRegister.registerAction(userResume);
        uriRegister.registerAction(inviteCode);
        uriRegister.registerAction(applyList);
        uriRegister.registerAction(agreement);
        uriRegister.registerAction(login);
        uriRegister.registerAction(jobList);
    }

    /**
     * With a null tabHost nothing is registered and jianzhiListAction keeps its previous value.
     * Call removeNavJobList before registering again, because the field keeps only the newest
     * instance.
     */
    public static void initNavJobList(final TabHost tabHost, final MainTabActivity activity) {
        if (tabHost != null) {
            uriRegister.registerAction(jianzhiListAction = new IUriAction() {
                @Override
                public boolean accept(String host, String path) {
                    return JianzhiUrdUtil.JianzhiList.equalsIgnoreCase(host);
                }

                @Override
                public void invokeAction(List<KCNameValuePair> params) {
                    try {
                        // Defaults to tab 1 when no mainIndex pair is present. If mainIndex
                        // repeats, the last one wins.
                        int index = 1;
                        for (KCNameValuePair pair : params) {
                            if (pair.mKey.equalsIgnoreCase("mainIndex")) {
                                // A non-numeric value throws here. The catch below swallows it, so
                                // the tab does not change and nothing refreshes.
                                index = Integer.valueOf(pair.mValue);
                            }
                        }
                        if (tabHost != null) {
                            tabHost.setCurrentTab(index);
                        }
                        // Only tab 1 gets filter options and a refresh.
                        if (index == 1) {
                            // Assumes the current fragment is a Tab2Fragment. If the cast fails,
                            // the exception lands in the catch below.
                            Tab2Fragment tab2Fragment = (Tab2Fragment) activity.getCurrentFragment();
                            if (tab2Fragment != null) {
                                if (params != null && params.size() > 0) {
                                    // Static flag read on the Tab2Fragment side. Here it is true
                                    // when options come with the URI and false otherwise.
                                    Tab2Fragment.isOptionsRefresh = true;
                                    // Every param goes into the map, mainIndex included. A
                                    // repeated key keeps its last value.
                                    Map<String, String> jsonMap = new HashMap<String, String>();
                                    for (KCNameValuePair pair : params) {
                                        jsonMap.put(pair.mKey, pair.mValue);
                                    }
                                    CityService cityService = (CityService) ServiceFactory.getService(ServiceFactory.CITY_SERVICE);
                                    City currentCity = cityService.getCurrentCity();
                                    // citydomain is added only for a known city whose id is not 0.
                                    // It replaces any citydomain that came in the params.
                                    if (currentCity != null && currentCity.id != 0) {
                                        String cityDomain = currentCity.domain;
                                        jsonMap.put("citydomain", cityDomain);
                                    }
                                    if (tab2Fragment != null) {
                                        // For example, params mainIndex=1 and kw=a with city
                                        // domain d give a JSON object with keys mainIndex "1", kw
                                        // "a" and citydomain "d".
                                        tab2Fragment.setOptionsJson(new JSONObject(jsonMap).toString());
                                    }
                                } else {
                                    // With no params the flag is cleared, but the refresh below
                                    // still runs.
                                    Tab2Fragment.isOptionsRefresh = false;
                                }
                                tab2Fragment.setRefreshing();
                            }
                        }
                    } catch (Exception e) {
                        // Every failure in this action is only printed, so a bad URI leaves the UI
                        // as it was.
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Unregisters the instance kept by the last initNavJobList call.
     */
    public static void removeNavJobList() {
        uriRegister.unregisterAction(jianzhiListAction);
    }

}
