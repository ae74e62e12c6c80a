package com.solrimex.app;

public final class R {
    private R() {}

    public static final class color {
        public static int solrimex_primary = 0x7f050064;
        public static int solrimex_primary_dark = 0x7f050065;
        public static int solrimex_surface = 0x7f050066;
        public static int solrimex_text = 0x7f050067;
        public static int solrimex_muted = 0x7f050063;
        public static int solrimex_white = 0x7f050068;

        private color() {}
    }

    public static final class drawable {
        public static int solrimex_logo = 0x7f07009b;
        public static int solrimex_mark = 0x7f07009c;
        public static int solrimex_mark_safe = 0x7f07009d;
        public static int solrimex_splash_logo = 0x7f07009e;
        public static int ic_launcher_foreground = 0x7f070092;
        public static int download_status_bg = 0x7f070086;
        public static int ic_cloud_off = 0x7f070090;
        public static int transparent_splash_icon = 0x7f0700eb;

        private drawable() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {}
    }

    public static final class id {
        public static int webView = 0x7f080208;
        public static int splashOverlay = 0x7f0801ac;
        public static int splashSubtitleText = 0x7f0801b0;
        public static int splashProgressBar = 0x7f0801ad;
        public static int splashNoLoginText = 0x7f0801ab;
        public static int splashLoadingIndicator = 0x7f0801a9;
        public static int splashStatusText = 0x7f0801af;
        public static int splashPunchlineText = 0x7f0801ae;
        public static int splashLogoView = 0x7f0801aa;
        public static int retryButton = 0x7f080179;
        public static int offlineGroup = 0x7f08014f;
        public static int progressBar = 0x7f080172;
        public static int getStartedButton = 0x7f0800d5;
        public static int swipeRefresh = 0x7f0801c6;
        public static int downloadStatusText = 0x7f0800a9;
        public static int downloadSpinner = 0x7f0800a7;
        public static int downloadStatusGroup = 0x7f0800a8;
        public static int downloadPercentText = 0x7f0800a5;
        public static int downloadProgressBar = 0x7f0800a6;

        private id() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;
        public static int download_started = 0x7f0f0034;
        public static int download_in_progress = 0x7f0f0032;
        public static int no_connection = 0x7f0f00a7;
        public static int offline_title = 0x7f0f00a9;
        public static int offline_message = 0x7f0f00a8;
        public static int retry = 0x7f0f00af;
        public static int get_started = 0x7f0f003f;
        public static int splash_subtitle = 0x7f0f00ba;
        public static int splash_loading = 0x7f0f00b6;
        public static int splash_no_login = 0x7f0f00b7;
        public static int splash_ready = 0x7f0f00b9;
        public static int splash_punchline = 0x7f0f00b8;
        public static int unable_to_open_link = 0x7f0f00bc;
        public static int file_picker_unavailable = 0x7f0f003e;
        public static int download_starting = 0x7f0f0035;
        public static int download_complete = 0x7f0f0030;
        public static int download_saved = 0x7f0f0033;
        public static int download_failed = 0x7f0f0031;

        private string() {}
    }

    public static final class style {
        public static int Theme_SolriMex = 0x7f100227;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
        public static int network_security_config = 0x7f120003;

        private xml() {}
    }
}
