package com.welvelia.tv;

public final class R {
    private R() {}
    public static final class style {
        public static int AppTheme = 2131492864;
        private style() {}
    }
    public static final class drawable {
        public static int app_banner = 2131034112;
        public static int app_icon = 2131034113;
        public static int banner_nobg = 2131034114;
        public static int ic_manage_account = 2131034202;
        public static int ikona_512_nobg = 2131034203;
        public static int ikona_64_nobg = 2131034204;
        public static int logo_nobg = 2131034205;
        public static int splash_window = 2131034219;
        private drawable() {}
    }
    public static final class xml {
        public static int file_paths = 2131623936;
        private xml() {}
    }
}
