/*
 * Screen for requesting a cash withdrawal from the user's balance. On a fresh start it loads the
 * user's mobile number, balance and first payment account from the user-center service and
 * pre-fills the form. Users who are not verified are sent to UserAuthActivity with request code
 * 1000, and a failed verification closes this screen. The code button asks the service to send a
 * code to the loaded mobile number. Submit checks the form against the loaded balance before
 * posting the request. Loaded values survive recreation through the saved-instance bundle, and the
 * retry listener either reloads or resubmits depending on initSuccess.
 */
package com.oblalor.jianzhi.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oblalor.framework.net.volley.Response;
import com.oblalor.framework.net.volley.VolleyError;
import com.oblalor.framework.task.KCTaskExecutor;
import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.domain.ucenter.ApplyCash;
import com.oblalor.jianzhi.domain.ucenter.PaymentAccount;
import com.oblalor.jianzhi.http.ResultState;
import com.oblalor.jianzhi.service.UCenterService;
import com.oblalor.jianzhi.utils.ServiceFactory;
import com.oblalor.jianzhi.widget.Button.CountButton;

import org.json.JSONObject;

public class UserApplyCashActivity extends BaseActivity {
    /**
     * Request code used both to start UserAuthActivity and to recognise its result in
     * onActivityResult.
     */
    public static final int APPLY_CASH_REQUEST = 1000;
    /**
     * Boolean extra read from the auth result; a missing extra or a null result Intent both count
     * as failure.
     */
    public static final String IS_AUTH_SUCCESS = "IS_AUTH_SUCCESS";
    private EditText mName;
    private EditText mAccount;
    private EditText mAmount;
    private EditText mCode;
    private CountButton mCodeButton;
    private Button mSubmit;

    /**
     * Filled by initData or onRestoreInstanceState. Validation parses balance with Double.valueOf,
     * and mobile is where the verification code is sent.
     */
    private String name;
    private String mobile;
    private String balance;
    private String account;
    private boolean isAuth = false;
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both methods must use
     * the same key for each value.
     */
    private String nameKey = "name";
    private String mobileKey = "mobile";
    private String balanceKey = "balance";
    private String accountKey = "account";
    private String isAuthKey = "isAuth";
    /**
     * Set to true only after a response parses into a non-null ApplyCash. getReTryListener uses it
     * to choose between resubmitting and reloading.
     */
    private boolean initSuccess = false;


    private UCenterService service = (UCenterService) ServiceFactory.getService(ServiceFactory.UCENTER_SERVICE);
    /**
     * One listener shared by both buttons, dispatching on the clicked view's id.
     */
    private View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mCodeButton:
                    getCode();
                    break;
                case R.id.mSubmit:
                    submit();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applycash);
        initView();
        findView();
        setListener();
        // On recreation the fields come back through onRestoreInstanceState instead, so no second
        // load request is made.
        if (savedInstanceState == null) {
            initData();
        }
    }

    private void findView() {
        mName = (EditText) findViewById(R.id.mName);
        mAccount = (EditText) findViewById(R.id.mAccount);
        mAmount = (EditText) findViewById(R.id.mAmount);
        mCode = (EditText) findViewById(R.id.mCode);
        mCodeButton = (CountButton) findViewById(R.id.mCodeButton);
        mSubmit = (Button) findViewById(R.id.mSubmit);
        setTitleText("提现申请");
    }

    private void setListener() {
        mCodeButton.setOnClickListener(buttonClick);
        mSubmit.setOnClickListener(buttonClick);
    }

    private void initData() {
        initSuccess = false;
        // The load state is set to LOADING here, to LOAD_SUCCESS once a response arrives and to
        // LOAD_FAILED on a network error.
        updateLoadState(new ResultState(ResultState.LOADING));
        service.getApplyCash(new Response.Listener<ApplyCash>() {
            @Override
            public void onResponse(String requestUrl, ApplyCash info) {
                // The state becomes LOAD_SUCCESS even when info is null. A parse failure is
                // reported only by the toast, and initSuccess stays false.
                updateLoadState(new ResultState(ResultState.LOAD_SUCCESS));
                // 通用解析类，返回类型为null,代表数据解析出错。
                if (info == null) {
                    Toast.makeText(getApplicationContext(), "数据解析出错", Toast.LENGTH_SHORT).show();
                    return;
                }
                initSuccess = true;
                // 解析成功
                mobile = info.getMobile();
                balance = info.getBalance();
                // Only the first payment account is used to pre-fill the form. A null or empty
                // list leaves account and name unchanged.
                if (info.getIs_auth()) {
                    //如果需要获取银行和账号列表通过这个info.getPayment_account()

                    if (info.getPayment_account() != null && info.getPayment_account().size() > 0) {
                        PaymentAccount paymentAccount = info.getPayment_account().get(0);
                        account = paymentAccount.account;
                        name = paymentAccount.name;
                    }

                    isAuth = true;
                } else {
                    //未验证则跳转到身份验证页面，请求码为1000。
                    isAuth = false;
                    Toast.makeText(getApplicationContext(), "请验证身份信息", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(
                            UserApplyCashActivity.this,
                            UserAuthActivity.class);
                    // The answer arrives in onActivityResult, which closes this screen unless
                    // verification succeeded.
                    startActivityForResult(intent, APPLY_CASH_REQUEST);
                }

                // Runs for both verified and unverified users, so the balance hint is shown even
                // while verification is pending.
                updateUi();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(String requestUrl, VolleyError error) {
                initSuccess = false;
                updateLoadState(new ResultState(ResultState.LOAD_FAILED));
                // Falls back to a fixed message when the service supplies no text for the error.
                String errorMessage = service.getNetErrorMessage(error).message;
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = "获取用户认证信息失败";
                }
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The load state is set to LOADING for every result, but only an auth result with data sets
        // it back to LOAD_SUCCESS. Any other result leaves that state in place.
        updateLoadState(new ResultState(ResultState.LOADING));
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APPLY_CASH_REQUEST) {
            // A null data Intent is treated the same as an explicit failure.
            boolean result = data != null && data.getBooleanExtra(IS_AUTH_SUCCESS, false);
            if (!result) {
                Toast.makeText(getApplicationContext(), "验证身份失败", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                isAuth = true;
                updateLoadState(new ResultState(ResultState.LOAD_SUCCESS));
            }
        }
    }

    //获取验证码。
    private void getCode() {
        // The countdown starts before the request is sent, so it runs even if the request fails.
        // No success listener is passed, so only an error gives feedback. mobile is still null if
        // loading never succeeded.
        mCodeButton.beginCount();
        service.getMobileCode(mobile, null, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(String requestUrl, VolleyError error) {
                String errorMessage = service.getNetErrorMessage(error).message;
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = "获取验证码失败";
                }
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });

    }


    private void submit() {
        if (checkSubmitForm()) {
            // Disabled while the request is in flight to block duplicate submissions; both
            // callbacks enable it again.
            mSubmit.setEnabled(false);
            // The current field text is sent, not the pre-filled values, so the user's edits to
            // account and name take effect.
            String account = mAccount.getText().toString();
            String name = mName.getText().toString();
            String money = mAmount.getText().toString();
            String code = mCode.getText().toString();
            service.postApplyCash(account, name, money, code, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(String requestUrl, JSONObject result) {
                            mSubmit.setEnabled(true);
                            Toast.makeText(getApplicationContext(), "申请成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(String requestUrl, VolleyError error) {
                            mSubmit.setEnabled(true);
                            String errorMessage = service.getNetErrorMessage(error).message;
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = "申请失败";
                            }
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Checks stop at the first failure and show one toast, in this order: name, account, amount,
     * then code. The amount must parse as a double, be above zero and not exceed balance. For
     * example, with balance "50.00" an amount of "60" gives 60 > 50 and the balance message, while
     * "abc" throws NumberFormatException and is caught as an invalid amount.
     */
    private boolean checkSubmitForm() {
        boolean isCheckSuccess = false;
        if (TextUtils.isEmpty(mName.getText())) {
            Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mAccount.getText())) {
            Toast.makeText(getApplicationContext(), "账号不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mAmount.getText())) {
            Toast.makeText(getApplicationContext(), "提现金额不能为空", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The literal "0" is rejected before parsing; values such as "0.0" are caught by
                // the <= 0 check below.
                if (mAmount.getText().toString().equalsIgnoreCase("0")) {
                    Toast.makeText(getApplicationContext(), "您输入的金额有误", Toast.LENGTH_SHORT).show();
                    return isCheckSuccess;
                }
                double doubleMoney = Double.valueOf(mAmount.getText().toString());
                if (doubleMoney <= 0) {
                    Toast.makeText(getApplicationContext(), "您输入的金额有误", Toast.LENGTH_SHORT).show();
                    return isCheckSuccess;
                }
                // If balance is still null because loading never succeeded, Double.valueOf throws
                // and the catch below reports an invalid amount.
                if (doubleMoney > Double.valueOf(balance)) {
                    Toast.makeText(getApplicationContext(), "您输入的金额不能大于余额", Toast.LENGTH_SHORT).show();
                    return isCheckSuccess;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "您输入的金额有误", Toast.LENGTH_SHORT).show();
                return isCheckSuccess;
            }

            if (TextUtils.isEmpty(mCode.getText())) {
                Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                isCheckSuccess = true;
            }
        }
        return isCheckSuccess;
    }

    private void updateUi() {
        KCTaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null or empty values leave the matching view untouched, so partial data never
                // clears what the user typed.
                if (!TextUtils.isEmpty(account)) {
                    mAccount.setText(account);
                }
                if (!TextUtils.isEmpty(name)) {
                    mName.setText(name);
                }

                if (!TextUtils.isEmpty(balance)) {
                    // For example, a balance of "50.00" shows the hint 当前余额为50.00.
                    mAmount.setHint(String.format("当前余额为%s", balance));
                }
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // initSuccess is not saved, so after recreation it is false and the retry listener reloads
        // instead of submitting.
        name = savedInstanceState.getString(nameKey);
        mobile = savedInstanceState.getString(mobileKey);
        balance = savedInstanceState.getString(balanceKey);
        account = savedInstanceState.getString(accountKey);
        isAuth = savedInstanceState.getBoolean(isAuthKey);
        updateUi();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(nameKey, name);
        outState.putString(mobileKey, mobile);
        outState.putString(balanceKey, balance);
        outState.putString(accountKey, account);
        outState.putBoolean(isAuthKey, isAuth);
    }

    @Override
    protected View.OnClickListener getReTryListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (initSuccess) {
                    submit();
                } else {
                    initData();
                }
            }
        };
    }


}
