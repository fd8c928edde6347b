/*
 * Binds each JS object name to its native handler class inside a static initializer, which runs
 * once when this class is first initialised.
 */
package com.oblalor.jianzhi.kerkeeapi;

import com.kercer.kerkee.browser.KCJSBridge;

public class KCRegistMgr
{
    //通过static函数提供Native类与JS之间的消息对应关系
    static
    {
        KCJSBridge.registClass(KCJSObjDefine.kJSObj_widget, KCApiWidget.class);
        KCJSBridge.registClass(KCJSObjDefine.kJSObj_clientInfo, KCApiClientInfo.class);
        KCJSBridge.registClass(KCJSObjDefine.kJSObj_ucenter, KCApiUCenter.class);
        KCJSBridge.registClass(KCJSObjDefine.kJSObj_listModules, KCListModels.class);
        KCJSBridge.registClass(KCJSObjDefine.kJSObj_detailModules, KCApiJob.class);
    }

    /**
     * The body is empty; calling it triggers class initialisation and so runs the registrations
     * above.
     */
    public static void registClass()
    {
    }
}
