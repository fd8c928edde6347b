// Stand-in for Umeng's UmengUpdateAgent: keeps the update-check switch.
package com.umeng.update;

public class UmengUpdateAgent {
    static boolean sUpdateCheck = true;

    public static void setUpdateCheckConfig(boolean check) {
        sUpdateCheck = check;
    }
}
