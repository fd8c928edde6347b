package com.oblalor.jianzhi;

import com.oblalor.gatsdk.GatSDKConfig;
import com.oblalor.jianzhi.config.JZUrlConfig;

import stubserver.BackendStub;

/**
 * The app as it starts (JZApplication.onCreate), pointed at the backend stand-in: one stand-in per
 * test JVM, started with the first application. Tests and the start command run the app with
 * {@code @Config(application = JZTestApplication.class)}.
 */
public class JZTestApplication extends JZApplication {
    public static BackendStub stub;

    /**
     * Runs right after JZAppConfig.init and before GatSDK.init and the first service.
     */
    @Override
    protected void initGatSDK() {
        // The field is static, so the server is started once per JVM and shared by every test.
        // Tests that stop it start it again on the same port.
        if (stub == null) {
            stub = BackendStub.start(0);
        }
        // These are set before super.initGatSDK, so the SDK and the first services read the stub's
        // addresses.
        JZUrlConfig.httpUrl = stub.url();
        JZUrlConfig.resumeImageUploadUrl = JZUrlConfig.authImageUploadUrl = stub.url() + "/UploadFile.inc.php";
        GatSDKConfig.URL_CRASH_ADD = stub.url() + "/booster/index.php?m=Sdk&a=postCrash";
        GatSDKConfig.URL_SYNC = stub.url() + "/booster/index.php?m=Sdk&a=postSync";
        super.initGatSDK();
    }
}
