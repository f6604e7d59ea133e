package ro.talvatia.smsresponder;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_notification = 2131165335;
        private drawable() {}
    }

    public static final class layout {
        public static int activity_main = 2131427359;
        public static int activity_history = 2131427358;
        public static int activity_help = 2131427357;
        public static int activity_activation = 2131427356;
        public static int item_history = 2131427378;
        private layout() {}
    }

    public static final class menu {
        public static int menu_main = 2131558400;
        private menu() {}
    }

    public static final class id {
        public static int switchEnable = 2131231175;
        public static int rgSim = 2131231107;
        public static int rbSim0 = 2131231102;
        public static int rbSim1 = 2131231103;
        public static int cbMon = 2131230835;
        public static int cbTue = 2131230839;
        public static int cbWed = 2131230840;
        public static int cbThu = 2131230838;
        public static int cbFri = 2131230834;
        public static int cbSat = 2131230836;
        public static int cbSun = 2131230837;
        public static int btnWorkStart = 2131230828;
        public static int btnWorkEnd = 2131230827;
        public static int etOffHoursMessage = 2131230919;
        public static int switchVacation = 2131231176;
        public static int layoutVacationDetails = 2131230975;
        public static int btnVacationStart = 2131230826;
        public static int btnVacationEnd = 2131230825;
        public static int etVacationMessage = 2131230920;
        public static int etLicenseKey = 2131230918;
        public static int btnActivate = 2131230819;
        public static int tvDeviceId = 2131231230;
        public static int progressActivation = 2131231097;
        public static int btnAndroidSimSettings = 2131230820;
        public static int tvDetectionStatus = 2131231229;
        public static int tvActivationError = 2131231226;
        public static int tvActivationInfo = 2131231227;
        public static int btnLanguage = 2131230823;
        public static int btnTestSms = 2131230824;
        public static int btnHistory = 2131230822;
        public static int tvCount = 2131231228;
        public static int btnClear = 2131230821;
        public static int tvEmpty = 2131231231;
        public static int layoutEntries = 2131230974;
        public static int tvTime = 2131231234;
        public static int tvType = 2131231235;
        public static int tvMessage = 2131231232;
        public static int tvNumber = 2131231233;
        // Menu
        public static int action_help = 2131230781;
        private id() {}
    }

    public static final class string {
        // App
        public static int app_name = 2131755048;
        public static int app_subtitle = 2131755049;
        // Activation gate
        public static int activation_title = 2131755044;
        public static int activation_info = 2131755041;
        public static int activation_key_hint = 2131755042;
        public static int activation_button = 2131755035;
        public static int activation_device_id = 2131755036;
        public static int activation_empty_key = 2131755037;
        public static int activation_err_generic = 2131755038;
        public static int activation_err_limit = 2131755039;
        public static int activation_err_network = 2131755040;
        public static int activation_success = 2131755043;
        public static int advanced_settings = 2131755045;
        public static int android_sim_settings_button = 2131755046;
        public static int history_detected_sim_format = 2131755111;
        public static int permissions_denied_warning = 2131755237;
        public static int missing_sms_permission_toast = 2131755161;
        public static int screening_role_unavailable = 2131755242;
        public static int screening_role_already_granted = 2131755239;
        public static int screening_role_granted = 2131755241;
        public static int screening_role_denied = 2131755240;
        public static int detection_active = 2131755084;
        public static int detection_limited = 2131755085;
        public static int help_menu_title = 2131755097;
        public static int help_intro = 2131755096;
        // Titles / labels
        public static int work_hours_title = 2131755289;
        public static int enable_auto_reply = 2131755087;
        public static int work_days_label = 2131755288;
        public static int off_hours_message_label = 2131755231;
        public static int vacation_title = 2131755286;
        public static int vacation_start = 2131755285;
        public static int vacation_end = 2131755283;
        public static int select_date = 2131755247;
        public static int vacation_message_label = 2131755284;
        public static int test_sms_button = 2131755279;
        public static int view_history_button = 2131755287;
        public static int history_title = 2131755112;
        public static int enable_screening_button = 2131755088;
        public static int auto_reply_stopped_toast = 2131755051;
        public static int phone_number_hint = 2131755238;
        public static int to_label = 2131755282;
        public static int delete_button = 2131755083;
        public static int cancel_button = 2131755065;
        public static int send_button = 2131755249;
        public static int invalid_number_toast = 2131755114;
        public static int history_count_format = 2131755109;
        public static int clear_all_button = 2131755069;
        public static int empty_history = 2131755086;
        public static int status_no_permission = 2131755272;
        public static int status_no_number = 2131755271;
        public static int status_cooldown = 2131755268;
        public static int status_disabled = 2131755269;
        public static int status_in_work_hours = 2131755270;
        public static int status_sms_vacation = 2131755278;
        public static int status_send_failed = 2131755273;
        public static int status_sms_sent = 2131755277;
        public static int status_sent_via_default = 2131755274;
        public static int sms_sent_toast = 2131755266;
        public static int sms_error_toast = 2131755265;
        public static int cooldown_label = 2131755073;
        public static int history_count_zero = 2131755110;
        public static int clear_history_title = 2131755071;
        public static int clear_history_message = 2131755070;
        public static int from_label = 2131755095;
        public static int footer_note = 2131755094;
        public static int test_sms_dialog_title = 2131755281;
        public static int test_sms_dialog_message = 2131755280;
        public static int help_sec_permissions_title = 2131755107;
        public static int help_sec_permissions_body = 2131755106;
        public static int help_sec_autostart_title = 2131755099;
        public static int help_sec_autostart_body = 2131755098;
        public static int help_sec_battery_title = 2131755101;
        public static int help_sec_battery_body = 2131755100;
        public static int help_sec_brands_title = 2131755103;
        public static int help_sec_brands_body = 2131755102;
        public static int help_sec_howto_title = 2131755105;
        public static int help_sec_howto_body = 2131755104;
        public static int notification_title = 2131755230;
        public static int notification_stop_action = 2131755229;
        public static int notification_status_in_hours = 2131755226;
        public static int notification_status_off_hours = 2131755227;
        public static int notification_status_vacation = 2131755228;
        public static int notification_channel_name = 2131755225;
        public static int notification_channel_description = 2131755224;
        public static int service_channel_name = 2131755251;
        public static int service_channel_description = 2131755250;
        public static int service_notification_title = 2131755253;
        public static int service_notification_text = 2131755252;
        public static int default_off_hours_message = 2131755081;
        public static int default_vacation_message = 2131755082;
        public static int day_mon = 2131755075;
        public static int day_tue = 2131755079;
        public static int day_wed = 2131755080;
        public static int day_thu = 2131755078;
        public static int day_fri = 2131755074;
        public static int day_sat = 2131755076;
        public static int day_sun = 2131755077;
        // SIM settings
        public static int sim_mode_both = 2131755258;
        public static int sim_mode_slot_format = 2131755259;
        public static int sim_slot_unavailable = 2131755264;
        public static int status_sim_excluded = 2131755275;
        public static int status_sim_undetected = 2131755276;
        public static int sim_settings_unavailable = 2131755263;
        public static int sim_settings_hint = 2131755262;
        public static int sim_label_1 = 2131755256;
        public static int sim_label_2 = 2131755257;
        public static int sim_section_description = 2131755260;
        public static int sim_section_title = 2131755261;
        // Language
        public static int select_language_title = 2131755248;
        // License button / dialog
        public static int license_menu = 2131755122;
        public static int license_dialog_body = 2131755121;
        public static int license_close = 2131755116;
        public static int license_deactivate = 2131755117;
        public static int license_deactivate_confirm = 2131755118;
        public static int license_deactivating = 2131755120;
        public static int license_deactivated = 2131755119;
        private string() {}
    }

    public static final class color {
        public static int white = 2131034889;
        public static int black = 2131034146;
        public static int accent = 2131034137;
        public static int primary = 2131034865;
        public static int primary_dark = 2131034866;
        private color() {}
    }

    public static final class style {
        public static int Theme_SmsAutoResponder = 2131821172;
        private style() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623939;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_background = 2131623937;
        private mipmap() {}
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int locales_config = 2131951618;
        private xml() {}
    }
}
