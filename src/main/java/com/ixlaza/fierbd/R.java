package com.ixlaza.fierbd;

public final class R {

    private R() {}

    public static final class color {
        private color() {}
        public static int black = 0x7f050021;
        public static int ic_launcher_background = 0x7f05006f;
        public static int white = 0x7f0502f9;
    }

    public static final class drawable {
        private drawable() {}
        public static int baseline_signal_wifi_off_24 = 0x7f07007a;
        public static int bg_blur_translucent = 0x7f07007b;
        public static int bg_circle_white = 0x7f07007c;
        public static int bg_loading_card = 0x7f07007d;
        public static int ic_launcher_background = 0x7f0700aa;
        public static int ic_launcher_foreground = 0x7f0700ab;
        public static int ic_no_internet = 0x7f0700b3;
    }

    public static final class id {
        private id() {}
        public static int btnRetry = 0x7f08006b;
        public static int errorLayout = 0x7f0800c2;
        public static int errorMessage = 0x7f0800c3;
        public static int initialLottie = 0x7f0800f3;
        public static int loadingAnimationOnly = 0x7f080105;
        public static int loadingLayout = 0x7f080106;
        public static int myWebView = 0x7f080145;
        public static int webContainer = 0x7f08020b;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
    }

    public static final class raw {
        private raw() {}
        public static int animation_1748321039010 = 0x7f0f0000;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f10001c;
        public static int error_icon = 0x7f100043;
    }

    public static final class style {
        private style() {}
        public static int Base_Theme_MyWebview = 0x7f110078;
        public static int Theme_MyWebview = 0x7f110277;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
    }
}
