/*
 * Hosts a web page and the JSON-RPC bridge between it and native code. onCreate builds one router
 * on the web view and links server and client to it in both directions before any page loads, so
 * calls from either side have a route. The start URL comes from the intent; for type 1 it is
 * instead a local file page whose query carries the remaining extras. Back presses, activity
 * results and title changes all pass through the bridge, so the page decides what the title bar
 * and the back key do.
 */
package com.oblalor.jianzhi.html5;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oblalor.jianzhi.R;
import com.oblalor.jianzhi.activity.base.BaseActivity;
import com.oblalor.jianzhi.config.H5Config;
import com.oblalor.jianzhi.rpc.DefaultJsonRpcClient;
import com.oblalor.jianzhi.rpc.DefaultJsonRpcServer;
import com.oblalor.jianzhi.rpc.JsonRpcRouter;
import com.oblalor.jianzhi.rpc.base.BaseJsonRpcServer;
import com.oblalor.jianzhi.widget.DefaultWebView;

import org.json.JSONObject;

/**
 * Web screen for any page the app links to (extra_url, extra_title), or the job address page
 * (type 1, with the link's parameters). Hosts the JSON-RPC bridge (GJNativeAPI, GJLocalStorage).
 */
public class H5Activity extends BaseActivity implements BaseJsonRpcServer.HostActivity {

    private DefaultWebView mWebView;
    private DefaultJsonRpcServer mRpcServer;
    private DefaultJsonRpcClient mRpcClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
        mWebView = (DefaultWebView) findViewById(R.id.webview);
        JsonRpcRouter router = new JsonRpcRouter(mWebView);
        mRpcServer = new DefaultJsonRpcServer();
        mRpcServer.setActivity(this);
        mRpcServer.setJsonRpcRouter(router);
        mRpcServer.setHostActivity(this);
        mRpcClient = new DefaultJsonRpcClient();
        mRpcClient.setActivity(this);
        mRpcClient.setJsonRpcRouter(router);
        // The wiring is two-way: server and client hold the router, and the router holds both. All
        // of it is done before loadUrl, so a page's first call finds everything set.
        router.setJsonRpcServer(mRpcServer);
        router.setJsonRpcClient(mRpcClient);

        Intent intent = getIntent();
        setTitleText(intent.getStringExtra("extra_title"));
        String url = intent.getStringExtra("extra_url");
        // Type 1 replaces extra_url. It uses the job address file under the web view's resource
        // root and appends every extra except type through String.valueOf. For example, extras
        // {type=1, extra_title=A, id=7} give ...?extra_title=A&id=7, with the order following the
        // bundle's keySet.
        if (intent.getIntExtra("type", 0) == 1) {
            Uri.Builder builder = Uri.parse("file://" + mWebView.getWebPath().getResRootPath()
                    + H5Config.H5JOBADDRESS).buildUpon();
            for (String key : intent.getExtras().keySet()) {
                if (!"type".equals(key)) {
                    builder.appendQueryParameter(key, String.valueOf(intent.getExtras().get(key)));
                }
            }
            url = builder.build().toString();
        }
        mWebView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the RPC server after the base class has seen the result.
        mRpcServer.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The page decides: the client finishes this screen unless the page prevents it.
     */
    @Override
    public void onBackPressed() {
        mRpcClient.back();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public void onUpdateTitleForJs(String title) {
        setTitleText(title);
    }

    /**
     * updateHeaderRightBtn: the title bar's right button shows text, and a tap sends data back.
     */
    @Override
    public void onUpdateTitleForJs(String action, String icon, String text, final JSONObject data) {
        TextView rightBtn = (TextView) findViewById(R.id.mSaveTextView);
        rightBtn.setText(text);
        // Null or empty text hides the button. The listener is replaced on each call, so a tap
        // sends the data from the latest call.
        rightBtn.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRpcClient.headerRightBtnClick(data);
            }
        });
    }

    // No page asks for the city page from this screen.
    @Override
    public void openCityPage() {
    }

    @Override
    public void closeCityPage() {
    }
}
