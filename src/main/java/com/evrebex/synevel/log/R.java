package com.evrebex.synevel.log;

public final class R {
    private R() {
    }

    /**
     * Color
     */
    public static final class color {
        private color() {
        }

        public static final int color_black = 0x7f060031;
        public static final int color_white = 0x7f060032;
    }

    /**
     * String
     */
    public static final class string {
        private string() {
        }


        public static final int button_apply = 0x7f100027;
        public static final int button_back = 0x7f100028;
        public static final int button_cancel = 0x7f100029;
        public static final int button_delete = 0x7f10002a;
        public static final int button_ok = 0x7f10002b;
        public static final int button_save = 0x7f10002c;

        public static final int default_content = 0x7f100037;
        public static final int default_title = 0x7f100038;

        public static final int dial_num_0 = 0x7f10003a;
        public static final int dial_num_1 = 0x7f10003b;
        public static final int dial_num_2 = 0x7f10003c;
        public static final int dial_num_3 = 0x7f10003d;
        public static final int dial_num_4 = 0x7f10003e;
        public static final int dial_num_5 = 0x7f10003f;
        public static final int dial_num_6 = 0x7f100040;
        public static final int dial_num_7 = 0x7f100041;
        public static final int dial_num_8 = 0x7f100042;
        public static final int dial_num_9 = 0x7f100043;

        public static final int dial_num_del = 0x7f100044;
        public static final int download_fail = 0x7f100045;
        public static final int error_application_crash = 0x7f100046;
        public static final int loading = 0x7f100075;

        public static final int password_dialog_detail_title = 0x7f100153;
        public static final int password_dialog_hint = 0x7f10015c;
        public static final int password_dialog_title = 0x7f10015d;
        public static final int password_error = 0x7f10015e;
        public static final int password_error_tips = 0x7f10015f;

        public static final int qrcode_create_info = 0x7f100165;
        public static final int qrcode_error_info = 0x7f100166;
        public static final int qrcode_error_retry = 0x7f100167;
        public static final int qrcode_info_share = 0x7f100168;
        public static final int qrcode_lock = 0x7f100169;
        public static final int qrcode_network_unavailable = 0x7f10016a;
        public static final int qrcode_pwd_hint = 0x7f10016b;
        public static final int qrcode_pwd_info_title = 0x7f10016c;
        public static final int qrcode_unlock = 0x7f10016d;

        public static final int software_downloading = 0x7f100177;
        public static final int software_installing = 0x7f100178;
        public static final int software_update = 0x7f100179;

        public static final int system_update = 0x7f10017c;
        public static final int unknown_app_name = 0x7f100181;
        public static final int update_info = 0x7f100182;
        public static final int upload_file_note = 0x7f100183;
        public static final int upload_file_title = 0x7f100184;
    }
}
