package com.oblalor.gatsdk.test;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static int ic_launcher=0x7f020000;
        public static int ic_launcher999=0x7f020001;
    }
    public static final class id {
        public static int clickme=0x7f060001;
        public static int container=0x7f060000;
    }
    public static final class layout {
        public static int main=0x7f030000;
        public static int testmain=0x7f030001;
    }
    public static final class string {
        public static int app_name=0x7f040000;
        public static int ttt=0x7f040001;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f050000;
        public static int AppTheme=0x7f050001;
    }
}
