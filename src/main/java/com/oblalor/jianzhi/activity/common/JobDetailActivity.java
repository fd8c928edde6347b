/*
 * Shows a job's detail page in a web view and wraps it with a native bottom bar holding call,
 * share and apply buttons. When the page reports that its data has downloaded, the activity calls
 * JavaScript functions in the page (applyStatus, postList, share) through the kerkee bridge. It
 * reads their JSON replies to set up the apply button, list work addresses and fill a share board.
 * Apply, cancel and phone-number requests go through JobService, and each server code maps to an
 * ApplyStatus that sets the button's label and enabled state. Before leaving for login or the
 * resume page, it sets mNeedExtraStep so that onResume can press apply again on return.
 */
package com.oblalor.jianzhi.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.framework.uridispatcher.UriDispatcher;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.config.H5Config;
import com.oblalor.jianzhi.rpc.dialog.SimpleDialog;
import com.oblalor.jianzhi.service.JobService;
import com.oblalor.jianzhi.service.UCenterService;
import com.oblalor.jianzhi.share.widget.CustomShareBoard;
import com.oblalor.jianzhi.utils.DLog;
import com.oblalor.jianzhi.utils.JianzhiUrdUtil;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.jianzhi.widget.DefaultWebView;
import com.oblalor.jianzhi.widget.SingleChoicePopWindow;
import com.kercer.kerkee.bridge.KCJSCompileExecutor;
import com.kercer.kerkee.bridge.KCJSError;
import com.kercer.kerkee.bridge.KCReturnCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailActivity extends BaseActivity
{
	private final String TAG = getClass().getSimpleName();

	/**
	 * Keys used both in the URIs built by gotoLogin and gotoResume and as intent extras; an action
	 * extra equal to applyJob marks an apply that onResume should continue.
	 */
	public static final String URD_KEY_JOB_ID = "jobId";
	public static final String URD_KEY_ACTION = "action";
	public static final String URD_VALUE_APPLY_JOB = "applyJob";

	/**
	 * JavaScript expressions evaluated inside the loaded page; each answer comes back as JSON to a
	 * KCReturnCallback.
	 */
	private static final String JS_FUNCTION_SHARE = "share()";
	private static final String JS_FUNCTION_POST_LIST = "postList()";
	private static final String JS_FUNCTION_APPLY_STATUS = "applyStatus()";

	/**
	 * Keys of the JSONObject returned by share().
	 */
	private static final String JS_RESP_KEY_IMG = "img";
	private static final String JS_RESP_KEY_TEXT = "text";
	private static final String JS_RESP_KEY_URL = "url";
	private static final String JS_RESP_KEY_TITLE = "title";

	/**
	 * Keys of each element in the JSONArray returned by postList(); postId is what gets submitted
	 * and name is what the user sees.
	 */
	private static final String JS_RESP_KEY_ADDRESS_ID = "postId";
	private static final String JS_RESP_KEY_NAME = "name";

	/**
	 * Keys read from the first element of the array returned by applyStatus(); can_apply holds a
	 * numeric code that stringToApplyStatus parses.
	 */
	private static final String JS_RESP_KEY_APPLY_STATUS = "can_apply";
	private static final String JS_RESP_KEY_HAS_SUBSIDY = "has_subsidy";

	/**
	 * Button labels written by updateApplyStatus and initApplyButton.
	 */
	private static final String STRING_APPLY_JOB = "报名参加";
	private static final String STRING_CANCEL_APPLY = "取消报名";
	private static final String STRING_TOO_MANY = "今日报名过多";
	private static final String STRING_FULL = "已报满";
	private static final String STRING_JOB_OUTDATED = "招募结束";
	private static final String STRING_WORK_COMPLETED = "已完成";
	private static final String STRING_WORK_IN_PROGRESS = "工作中";
	private static final String STRING_TO_START_WORK = "待上岗";

	private DefaultWebView mWebView;
	private View mCallButton;
	private View mShareButton;
	private Button mApplyButton;
	private View mBottomBar;

	JobService mJobService;

	private SingleChoicePopWindow mAddressListDialog;

	/**
	 * Parallel lists filled in the same order, so the row index picked in the address popup is
	 * also the index of its id.
	 */
	private ArrayList<String> mPostAddressList;
	private ArrayList<String> mPostAddressIdList;

	/**
	 * True only when has_subsidy is the string "1"; it decides whether the address popup shows an
	 * invitation-code box.
	 */
	private boolean mHasSubsidy;
	/**
	 * Set just before leaving for login or the resume page, and cleared by the first onResume that
	 * sees it.
	 */
	private boolean mNeedExtraStep;
	/**
	 * Taken from the "job_id" extra; it is null when the launching intent has no such extra.
	 */
	private String jobId;

	/**
	 * The states that a server or page code maps to through stringToApplyStatus; UNDEFINED covers
	 * empty and unknown codes.
	 */
	private enum ApplyStatus
	{
		NOT_LOGIN,
		INCOMPLETE_RESUME,
		JOB_NOT_FOUND,
		DB_FAILURE,
		ALREADY_APPLIED,
		APPLY_CANCELLED,
		TOO_MANY_APPLY,
		APPLY_FULL,
		REJECTED,
		JOB_OUTDATED,
		WRONG_INVITATION_CODE,
		ACCEPT_APPLY,
		TO_START_WORK,
		WORK_IN_PROGRESS,
		WORK_COMPLETED,
		UNDEFINED
	}

	/**
	 * Null until the first status arrives; the apply click handler compares it with
	 * ALREADY_APPLIED to choose between cancelling and applying.
	 */
	private ApplyStatus mApplyStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_detail);
		initView();
		// initJob must run before initData because initData puts jobId into the page URL.
		initJob();
		// findView must come before setListener and initData, which use the views it looks up.
		findView();
		setListener();
		initData();
	}

	private void initData()
	{
		setTitleText("职位详情");
		// The test flag loads the page from a remote server; otherwise the page loads from the web
		// view's local resource root. In both cases jobId is appended as the job_id query value
		// without encoding.
		if (H5Config.isH5NativeTest)
		{
			mWebView.loadUrl("http://203.0.113.10:3001/modules/detail/detail.html?job_id="+jobId);
		}
		else
		{
			String url = "file://" + mWebView.getWebPath().getResRootPath() + "/modules/detail/detail.html?job_id=" + jobId;
			mWebView.loadUrl(url);
		}

		mPostAddressList = new ArrayList<String>();
		mPostAddressIdList = new ArrayList<String>();
		mJobService = (JobService) ServiceFactory.getService(ServiceFactory.JOB_SERVICE);
		// Starts false so that a freshly created activity never continues an apply on its first
		// onResume.
		mNeedExtraStep = false;
	}

	private void initJob()
	{
		jobId = getIntent().getStringExtra("job_id");
	}

	private void findView()
	{
		mWebView = (DefaultWebView) findViewById(R.id.mWebView);
		mCallButton = findViewById(R.id.button_call);
		mShareButton = findViewById(R.id.button_share);
		mApplyButton = (Button) findViewById(R.id.button_apply_job);
		mBottomBar = findViewById(R.id.job_detail_bottom_bar);
		// Stays hidden until applyStatus() returns an array, so the buttons are not shown before
		// the status query has answered.
		mBottomBar.setVisibility(View.GONE);
	}

	private void setListener()
	{
		mWebView.setOnPageFinished(new DefaultWebView.OnPageFinished()
		{
			@Override
			public void onPageFinished(WebView aWebView, String aUrl)
			{
				DLog.i(TAG, "url loaded:" + aUrl);
			}
		});

		// Asks for the apply status only after the page reports its data is downloaded, since
		// applyStatus() reads that data.
		mWebView.setOnDataDownloadFinished(new DefaultWebView.OnDataDownloadFinished()
		{
			@Override
			public void onDataDownloadFinished(WebView aWebView, String aUrl)
			{
				getApplyStatus();
			}
		});

		mCallButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getPhoneNumber();
			}
		});

		mShareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startShare();
			}
		});

		mApplyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Logged out leads to login; ALREADY_APPLIED leads to a cancel confirmation; any
				// other status, including null, fetches the address list, which opens the apply
				// popup.
				UCenterService uCenterService = (UCenterService) ServiceFactory.getService(ServiceFactory.UCENTER_SERVICE);
				if (uCenterService.isLogin())
				{
					if (mApplyStatus == ApplyStatus.ALREADY_APPLIED)
					{
						// 取消报名:弹出对话框进行二次确认
						new SimpleDialog.Builder(JobDetailActivity.this)
								.setType(SimpleDialog.CONFIRM)
								.setTitle("提示")
								.setMessage("确定取消报名吗？")
								.setPositiveButtonListener("确定", new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										cancelJob(jobId);
									}
								}).create()
								.show();
					}
					else
					{
						getJobAddressList();
					}
				}
				else
				{
					gotoLogin();
				}
			}
		});

	}

	private void startShare()
	{
		// share() must return a JSONObject. optString gives an empty string for a missing key, so
		// missing fields still reach showShareDialog as empty text rather than null.
		KCJSCompileExecutor.compileJS(mWebView, JS_FUNCTION_SHARE, new KCReturnCallback()
		{
			@Override
			public void returnCallback(Object aObject, KCJSError aError)
			{
				if (aObject != null && aObject instanceof JSONObject)
				{
					DLog.i(TAG, "startShare callback: \\n" + aObject.toString());
					JSONObject jsonObj = (JSONObject) aObject;
					String image = jsonObj.optString(JS_RESP_KEY_IMG);
					String text = jsonObj.optString(JS_RESP_KEY_TEXT);
					String url = jsonObj.optString(JS_RESP_KEY_URL);
					String title = jsonObj.optString(JS_RESP_KEY_TITLE);
					DLog.i(TAG, "image:" + image + "\ntext:" + text + "\nurl:" + url + "title:" + title);
					showShareDialog(image, text, url, title);
				}
				else
				{
					DLog.e(TAG, "can't get share information!");
				}
			}
		});
	}

	private void getJobAddressList()
	{
		// postList() must return a JSONArray of {postId, name} objects. An empty array does
		// nothing and keeps the previous lists. A JSONException partway through leaves the lists
		// partly filled and shows no popup.
		KCJSCompileExecutor.compileJS(mWebView, JS_FUNCTION_POST_LIST, new KCReturnCallback()
		{
			@Override
			public void returnCallback(Object aObject, KCJSError aError)
			{
				if (aObject != null && aObject instanceof JSONArray)
				{
					DLog.i(TAG, "postList() returns: " + aObject.toString());
					JSONArray jsonArray = (JSONArray) aObject;
					int size = jsonArray.length();
					if (size != 0)
					{
						mPostAddressIdList.clear();
						mPostAddressList.clear();

						try
						{
							for (int i = 0; i < size; i++)
							{
								JSONObject obj = jsonArray.getJSONObject(i);
								String addressId = obj.getString(JS_RESP_KEY_ADDRESS_ID);
								String addressName = obj.getString(JS_RESP_KEY_NAME);
								mPostAddressIdList.add(addressId);
								mPostAddressList.add(addressName);
							}
							showAddressListPopWindow();
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					DLog.e(TAG, "can't get job address list!");
				}
			}
		});
	}

	private void getApplyStatus()
	{
		// Only the first element of the returned array is read. The bottom bar is shown whenever
		// an array comes back, even an empty or malformed one. In that case the button keeps its
		// layout text and mApplyStatus is unchanged.
		KCJSCompileExecutor.compileJS(mWebView, JS_FUNCTION_APPLY_STATUS, new KCReturnCallback()
		{
			@Override
			public void returnCallback(Object aObject, KCJSError aError)
			{
				if (aObject != null && aObject instanceof JSONArray)
				{
					DLog.i(TAG, "applyStatus()returns: " + aObject.toString());
					JSONArray jsonArray = (JSONArray) aObject;

					try
					{
						if (jsonArray.length() > 0)
						{
							JSONObject obj = jsonArray.getJSONObject(0);
							String hasSubsidy = obj.getString(JS_RESP_KEY_HAS_SUBSIDY);   // 是否有补贴,1表示有,其它无
							// For example, "1" gives true, while "0" or "true" gives false.
							mHasSubsidy = "1".equals(hasSubsidy);
							String statusCode = obj.getString(JS_RESP_KEY_APPLY_STATUS);   // 报名状态的errCode
							initApplyButton(statusCode);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					mBottomBar.setVisibility(View.VISIBLE);
				}
				else
				{
					DLog.e(TAG, "can't get applyStatus! ");
				}
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the cache, detaches child views and then destroys the web view after the base
		// class has run its own teardown.
		if (mWebView != null)
		{
			mWebView.clearCache(true);
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	private void showShareDialog(String image, String text, String url, String title)
	{
		// Only null is rejected here; empty strings from optString pass through to the share
		// board.
		if (image == null || text == null || url == null || title == null)
		{
			DLog.e(TAG, "[showShareDialog] parameter can't be null!");
			return;
		}

		CustomShareBoard shareBoard = new CustomShareBoard(this);
		shareBoard.setShareContent(image, text, url, title);
		shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Intent intent = getIntent();
		String action = intent.getStringExtra(URD_KEY_ACTION);

		// Acts only after gotoLogin or gotoResume set the flag. If onNewIntent copied in the
		// applyJob action, a delayed click restarts the apply and the extra is removed so later
		// resumes do not repeat it. The flag is cleared either way, so an abandoned login does not
		// trigger an apply on some later resume.
		if (mNeedExtraStep)
		{
			if (action != null && URD_VALUE_APPLY_JOB.equals(action))
			{
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// The click runs the full handler again, re-checking login before fetching
						// addresses.
						mApplyButton.performClick();  // 延时后自动点击报名按钮
					}
				}, 200);
				intent.removeExtra(URD_KEY_ACTION);
			}
			else
			{
				DLog.i(TAG, "Do nothing if log in fails or resume is still incomplete!");
			}
			mNeedExtraStep = false;
		}
	}

	// 回到本页时，把新Intent中的报名action写入原Intent，由onResume继续报名
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		Intent originIntent = getIntent();
		if (originIntent != null)
		{
			// The jobId read here is only logged; the activity keeps the jobId field set in
			// onCreate.
			String jobId = originIntent.getStringExtra("job_id");
			DLog.i(TAG, "onNewIntent: jobId=" + jobId);
		}

		String action = intent.getStringExtra(URD_KEY_ACTION);

		// Only an applyJob action is copied; any other action leaves the original intent as it
		// was.
		if (URD_VALUE_APPLY_JOB.equals(action))
		{
			DLog.i(TAG, "back to JobDetailActivity with ExtraStep: action=" + action);
			originIntent.putExtra(URD_KEY_ACTION, URD_VALUE_APPLY_JOB);
		}
	}

	private void getPhoneNumber()
	{
		// 禁用按钮，服务端返回后再启用按钮
		mCallButton.setEnabled(false);
		// The button stays disabled until a callback arrives. A non-null response or any error
		// enables it again.
		mJobService.getPhoneNumber(jobId,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(String url, JSONObject response)
					{
						if (response != null)
						{
							DLog.i(TAG, response.toString());
							try
							{
								// A missing contact_phone key lands in the catch with no dialog,
								// and showDialDialog also ignores an empty number.
								String number = response.getString("contact_phone");
								showDialDialog(number);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							mCallButton.setEnabled(true);
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(String url, VolleyError error)
					{
						try
						{
							// The error body should be JSON with name, message and code, and the
							// dialog appears only when all three parse. A null networkResponse or
							// a body that is not JSON falls into the catch, and the button is
							// still re-enabled.
							String errorBody = new String(error.networkResponse.data, "utf-8");
							JSONObject jsonObject = new JSONObject(errorBody);

							String name = jsonObject.getString("name");
							String message = jsonObject.getString("message");
							String code = jsonObject.getString("code");

							DLog.i(TAG, "Error getPhoneNumber() name:" + name + " message:" + message + " code:" + code);
							new SimpleDialog.Builder(JobDetailActivity.this)
									.setType(SimpleDialog.ALERT)
									.setTitle("提示")
									.setMessage("报名后才能查看企业联系方式")
									.create().show();

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						mCallButton.setEnabled(true);
					}
				}

		);
	}

	private void applyJob(final String jobId, String addressId, String invitationCode, String caSource)
	{
		// 禁用按钮，服务端返回后再启用按钮
		mApplyButton.setEnabled(false);
		// caSource is passed straight to the service; showAddressListPopWindow always passes null.
		mJobService.applyJob(jobId, addressId, invitationCode, caSource,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(String url, JSONObject response)
					{
						DLog.i(TAG, "applyJob Ok: " + response.toString());
						if (response == null)
						{
							return;
						}

						try
						{
							// Only a can_apply that maps to ALREADY_APPLIED, namely "-104", counts
							// as success: it shows a toast and turns the button into a cancel
							// button. Any other code just re-enables the button.
							String canApply = response.getString("can_apply");  // 报名状态的errCode

							if (stringToApplyStatus(canApply) == ApplyStatus.ALREADY_APPLIED)
							{
								Toast.makeText(JobDetailActivity.this, "报名成功", Toast.LENGTH_LONG).show();
								updateApplyStatus(ApplyStatus.ALREADY_APPLIED);
							}
							else
							{
								mApplyButton.setEnabled(true);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							mApplyButton.setEnabled(true);
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(String url, VolleyError error)
					{
						if (error == null)
						{
							return;
						}
						DLog.e(TAG, "applyJob failure: " + error.toString());

						// The code in the error body decides the next step. For example, "-106"
						// maps to TOO_MANY_APPLY and disables the button with that label, while
						// "-101" maps to INCOMPLETE_RESUME and opens the resume page. Without a
						// network response the button is simply re-enabled.
						if (error.networkResponse != null)
						{
							try
							{
								String errorBody = new String(error.networkResponse.data, "utf-8");
								JSONObject jsonObject = new JSONObject(errorBody);

								String name = jsonObject.getString("name");
								String message = jsonObject.getString("message");
								String code = jsonObject.getString("code");

								DLog.i(TAG, "applyJob() name:" + name + " message:" + message + " code:" + code);

								ApplyStatus status = stringToApplyStatus(code);
								updateApplyStatus(status);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								mApplyButton.setEnabled(true);
							}

						}
						else
						{
							mApplyButton.setEnabled(true);
						}
					}
				});
	}

	private void cancelJob(String jobId)
	{
		// 禁用按钮，服务端返回后再启用按钮
		mApplyButton.setEnabled(false);
		// Success is decided by can_apply in the response, and only then does the button switch
		// back to an apply button.
		mJobService.cancelJob(jobId,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(String url, JSONObject response)
					{
						DLog.i(TAG, "cancelJob ok: " + response.toString());

						try
						{
							String canApply = response.getString("can_apply");  // 报名状态的errCode
							// The string is compared directly, not through stringToApplyStatus, so
							// only "1" counts; "-100" would only re-enable the button.
							if ("1".equals(canApply))
							{
								Toast.makeText(JobDetailActivity.this, "取消职位成功!", Toast.LENGTH_LONG).show();
								updateApplyStatus(ApplyStatus.ACCEPT_APPLY);
							}
							else
							{
								mApplyButton.setEnabled(true);
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							mApplyButton.setEnabled(true);
						}
					}
				},

				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(String url, VolleyError error)
					{
						DLog.e(TAG, "cancelJob Failure: " + error.toString());
						mApplyButton.setEnabled(true);
					}
				});
	}

	private void showAddressListPopWindow()
	{
		// A new popup is built on each apply click, anchored to the bottom bar and listing the
		// address names. caSource is passed as null.
		mAddressListDialog = new SingleChoicePopWindow(this, mBottomBar, mPostAddressList);
		mAddressListDialog.enableInvitationCodeBoard(mHasSubsidy);   //  有补贴时显示邀请码输入框
		mAddressListDialog.setTitle("请选择工作地点(每日最多同时报名三个职位)");
		mAddressListDialog.setOnOKButtonListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int selItem = mAddressListDialog.getSelectItem();
				// getSelectItem is used as an index into the id list, relying on both lists having
				// been filled in the same order.
				String addressId = mPostAddressIdList.get(selItem);  // 详细地点对应的ID,向服务端提交的是ID
				String invitationCode = mAddressListDialog.getInvitationCode();
				DLog.i(TAG, "[ApplyJob] SelectItem:" + selItem + " addressId:" + addressId + " inviteCode:" + invitationCode);
				applyJob(jobId, addressId, invitationCode, null);
			}
		});
		mAddressListDialog.show(true);
	}

	private void showDialDialog(final String number)
	{
		if (!TextUtils.isEmpty(number))
		{
			new SimpleDialog.Builder(this)
					.setType(SimpleDialog.CONFIRM)
					.setTitle("提示")
					.setMessage(number)
					.setPositiveButtonListener("拨打电话", new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							makePhoneCall(number);
						}
					}).create()
					.show();
		}
	}

	private void makePhoneCall(String number)
	{
		// ACTION_CALL dials at once rather than opening the dialer, which on Android requires the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		startActivity(intent);
	}

	private void gotoLogin()
	{
		mNeedExtraStep = true;
		// Builds, for a jobId of 42, "<login dispatch>?action=applyJob&jobId=42"; the flag is set
		// first so onResume knows a return is expected.
		String uri = String.format("%s?%s=%s&%s=%s", JianzhiUrdUtil.DispJianZhiLogin, URD_KEY_ACTION, URD_VALUE_APPLY_JOB, URD_KEY_JOB_ID, jobId);
		UriDispatcher.dispatcher(uri);
	}

	private void gotoResume()
	{
		mNeedExtraStep = true;
		// Same URI shape as gotoLogin but aimed at the resume page, used when the server reports
		// an incomplete resume.
		String uri = String.format("%s?%s=%s&%s=%s", JianzhiUrdUtil.DispJianZhiUserResume, URD_KEY_ACTION, URD_VALUE_APPLY_JOB, URD_KEY_JOB_ID, jobId);
		UriDispatcher.dispatcher(uri);
	}

	private void updateApplyStatus(ApplyStatus status)
	{
		// Used after apply and cancel responses, so unlike initApplyButton it can navigate.
		// NOT_LOGIN and INCOMPLETE_RESUME leave the page, and JOB_NOT_FOUND, DB_FAILURE and
		// REJECTED disable the button without changing its label.
		mApplyStatus = status;
		switch (status)
		{
			//用户未登录，跳转到登录页面
			case NOT_LOGIN:
				mApplyButton.setEnabled(true); // 保持报名按钮可用
				gotoLogin();
				break;

			// 用户简历信息不完整，跳转到用户简历界面
			case INCOMPLETE_RESUME:
				mApplyButton.setEnabled(true); // 保持报名按钮可用
				gotoResume();
				break;

			// 这些错误均不能进行下一步操作，报名按钮灰色不可操作
			case JOB_NOT_FOUND:
			case DB_FAILURE:
			case REJECTED:
				mApplyButton.setEnabled(false);
				break;

			case APPLY_FULL:
				mApplyButton.setText(STRING_FULL);
				mApplyButton.setEnabled(false);
				break;

			case TOO_MANY_APPLY:
				mApplyButton.setText(STRING_TOO_MANY);
				mApplyButton.setEnabled(false);
				break;

			case ALREADY_APPLIED:
				mApplyButton.setText(STRING_CANCEL_APPLY);  // 已报名后点击按钮为取消报名
				mApplyButton.setEnabled(true);
				break;

			case JOB_OUTDATED:
				mApplyButton.setText(STRING_JOB_OUTDATED);
				mApplyButton.setEnabled(false);
				break;

			case APPLY_CANCELLED:      // 取消报名后再次报名显示为正常报名按钮
			case ACCEPT_APPLY:         // 接受报名按钮可点击
				mApplyButton.setText(STRING_APPLY_JOB);
				mApplyButton.setEnabled(true);
				break;

			// Keeps the current label so the user can open the popup again and type another code.
			case WRONG_INVITATION_CODE:        // 邀请码错误，重新开始点击报名
				mApplyButton.setEnabled(true);
				break;

			// The work-stage states keep whatever label the button has and leave it clickable.
			case TO_START_WORK:
			case WORK_IN_PROGRESS:
			case WORK_COMPLETED:
			case UNDEFINED:
			default:
				mApplyButton.setEnabled(true);
				break;
		}
	}

	private void initApplyButton(String statusString)
	{
		// 获取报名状态errCode
		ApplyStatus status = stringToApplyStatus(statusString);

		// Sets the initial state from the page's code. Every case writes a label, and error states
		// show a plain enabled apply button so that a click asks the server again.
		mApplyStatus = status;
		switch (status)
		{
			case APPLY_FULL:
				mApplyButton.setText(STRING_FULL);
				mApplyButton.setEnabled(false);
				break;

			case TOO_MANY_APPLY:
				mApplyButton.setText(STRING_TOO_MANY);
				mApplyButton.setEnabled(false);
				break;

			case ALREADY_APPLIED:
				mApplyButton.setText(STRING_CANCEL_APPLY);  // 已报名后点击按钮为取消报名
				mApplyButton.setEnabled(true);
				break;

			case JOB_OUTDATED:
				mApplyButton.setText(STRING_JOB_OUTDATED);
				mApplyButton.setEnabled(false);
				break;

			// The work-stage states, reached from codes 2 to 4, show their stage and lock the
			// button.
			case WORK_COMPLETED:
				mApplyButton.setText(STRING_WORK_COMPLETED);
				mApplyButton.setEnabled(false);
				break;

			case WORK_IN_PROGRESS:
				mApplyButton.setText(STRING_WORK_IN_PROGRESS);
				mApplyButton.setEnabled(false);
				break;

			case TO_START_WORK:
				mApplyButton.setText(STRING_TO_START_WORK);
				mApplyButton.setEnabled(false);
				break;

			case APPLY_CANCELLED:
			case ACCEPT_APPLY:
			case REJECTED:
			case INCOMPLETE_RESUME:
			case JOB_NOT_FOUND:
			case DB_FAILURE:
			case NOT_LOGIN:
			case WRONG_INVITATION_CODE:
			case UNDEFINED:
			default:
				mApplyButton.setText(STRING_APPLY_JOB);
				mApplyButton.setEnabled(true);
				break;
		}
	}

	private ApplyStatus stringToApplyStatus(String errorCode)
	{
		// Maps page and server codes to a status. For example, "-104" gives ALREADY_APPLIED, both
		// "1" and "-100" give ACCEPT_APPLY, and "7" gives UNDEFINED, as do null and "".
		if (TextUtils.isEmpty(errorCode))
		{
			return ApplyStatus.UNDEFINED;
		}

		ApplyStatus applyStatus;
		int error = Integer.parseInt(errorCode);
		switch (error)
		{
			case -100:
				applyStatus = ApplyStatus.ACCEPT_APPLY;
				break;

			case -101:
				applyStatus = ApplyStatus.INCOMPLETE_RESUME;
				break;

			case -102:
				applyStatus = ApplyStatus.JOB_NOT_FOUND;
				break;

			case -103:
				applyStatus = ApplyStatus.DB_FAILURE;
				break;

			case -104:
				applyStatus = ApplyStatus.ALREADY_APPLIED;
				break;

			case -105:
				applyStatus = ApplyStatus.APPLY_CANCELLED;
				break;

			case -106:
				applyStatus = ApplyStatus.TOO_MANY_APPLY;
				break;

			case -107:
				applyStatus = ApplyStatus.APPLY_FULL;
				break;

			case -108:
				applyStatus = ApplyStatus.REJECTED;
				break;

			case -122:
				applyStatus = ApplyStatus.JOB_OUTDATED;
				break;

			case -123:
				applyStatus = ApplyStatus.WRONG_INVITATION_CODE;
				break;

			case 1:
				applyStatus = ApplyStatus.ACCEPT_APPLY;
				break;

			case 2:
				applyStatus = ApplyStatus.TO_START_WORK;
				break;
			case 3:
				applyStatus = ApplyStatus.WORK_IN_PROGRESS;
				break;
			case 4:
				applyStatus = ApplyStatus.WORK_COMPLETED;
				break;

			default:
				applyStatus = ApplyStatus.UNDEFINED;
				break;
		}

		return applyStatus;
	}

}
