package com.oblanex.download_plugin;

public final class R {
    public static final class attr {
        public static final int buttonSize = 2130771971;
        public static final int circleCrop = 2130771970;
        public static final int colorScheme = 2130771972;
        public static final int imageAspectRatio = 2130771969;
        public static final int imageAspectRatioAdjust = 2130771968;
        public static final int scopeUris = 2130771973;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131296264;
        public static final int common_google_signin_btn_text_dark_default = 2131296256;
        public static final int common_google_signin_btn_text_dark_disabled = 2131296257;
        public static final int common_google_signin_btn_text_dark_focused = 2131296258;
        public static final int common_google_signin_btn_text_dark_pressed = 2131296259;
        public static final int common_google_signin_btn_text_light = 2131296265;
        public static final int common_google_signin_btn_text_light_default = 2131296260;
        public static final int common_google_signin_btn_text_light_disabled = 2131296261;
        public static final int common_google_signin_btn_text_light_focused = 2131296262;
        public static final int common_google_signin_btn_text_light_pressed = 2131296263;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837504;
        public static final int common_google_signin_btn_icon_dark = 2130837505;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837506;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837507;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837508;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837509;
        public static final int common_google_signin_btn_icon_light = 2130837510;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837511;
        public static final int common_google_signin_btn_icon_light_focused = 2130837512;
        public static final int common_google_signin_btn_icon_light_normal = 2130837513;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837514;
        public static final int common_google_signin_btn_text_dark = 2130837515;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837516;
        public static final int common_google_signin_btn_text_dark_focused = 2130837517;
        public static final int common_google_signin_btn_text_dark_normal = 2130837518;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837519;
        public static final int common_google_signin_btn_text_light = 2130837520;
        public static final int common_google_signin_btn_text_light_disabled = 2130837521;
        public static final int common_google_signin_btn_text_light_focused = 2130837522;
        public static final int common_google_signin_btn_text_light_normal = 2130837523;
        public static final int common_google_signin_btn_text_light_pressed = 2130837524;
        public static final int notify_panel_notification_icon_bg = 2130837525;
        public static final int small_notification_icon = 2130837526;
        public static final int unity_static_splash = 2130837527;
    }

    public static final class id {
        public static final int adjust_height = 2131361792;
        public static final int adjust_width = 2131361793;
        public static final int appIcon = 2131361818;
        public static final int approveCellular = 2131361811;
        public static final int auto = 2131361798;
        public static final int buttonRow = 2131361814;
        public static final int cancelButton = 2131361810;
        public static final int dark = 2131361799;
        public static final int description = 2131361824;
        public static final int downloaderDashboard = 2131361803;
        public static final int icon_only = 2131361795;
        public static final int light = 2131361800;
        public static final int none = 2131361794;
        public static final int notificationLayout = 2131361817;
        public static final int pauseButton = 2131361809;
        public static final int progressAsFraction = 2131361804;
        public static final int progressAsPercentage = 2131361805;
        public static final int progressAverageSpeed = 2131361807;
        public static final int progressBar = 2131361806;
        public static final int progressTimeRemaining = 2131361808;
        public static final int progress_bar = 2131361823;
        public static final int progress_bar_frame = 2131361822;
        public static final int progress_text = 2131361819;
        public static final int resumeOverCellular = 2131361815;
        public static final int splashImage = 2131361801;
        public static final int standard = 2131361796;
        public static final int statusText = 2131361802;
        public static final int textPausedParagraph1 = 2131361812;
        public static final int textPausedParagraph2 = 2131361813;
        public static final int time_remaining = 2131361821;
        public static final int title = 2131361820;
        public static final int wide = 2131361797;
        public static final int wifiSettingsButton = 2131361816;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230720;
    }

    public static final class layout {
        public static final int main = 2130968576;
        public static final int status_bar_ongoing_event_progress_bar = 2130968577;
    }

    public static final class mipmap {
        public static final int app_icon = 2130903040;
        public static final int app_icon_round = 2130903041;
        public static final int ic_launcher_background = 2130903042;
        public static final int ic_launcher_foreground = 2130903043;
    }

    public static final class string {
        public static final int app_name = 2131099654;
        public static final int common_google_play_services_enable_button = 2131099679;
        public static final int common_google_play_services_enable_text = 2131099680;
        public static final int common_google_play_services_enable_title = 2131099681;
        public static final int common_google_play_services_install_button = 2131099682;
        public static final int common_google_play_services_install_text = 2131099683;
        public static final int common_google_play_services_install_title = 2131099684;
        public static final int common_google_play_services_notification_ticker = 2131099685;
        public static final int common_google_play_services_unknown_issue = 2131099678;
        public static final int common_google_play_services_unsupported_text = 2131099686;
        public static final int common_google_play_services_update_button = 2131099687;
        public static final int common_google_play_services_update_text = 2131099688;
        public static final int common_google_play_services_update_title = 2131099689;
        public static final int common_google_play_services_updating_text = 2131099690;
        public static final int common_google_play_services_wear_update_text = 2131099691;
        public static final int common_open_on_phone = 2131099692;
        public static final int common_signin_button_text = 2131099693;
        public static final int common_signin_button_text_long = 2131099694;
        public static final int kilobytes_per_second = 2131099675;
        public static final int notification_download_complete = 2131099655;
        public static final int notification_download_failed = 2131099656;
        public static final int state_completed = 2131099662;
        public static final int state_connecting = 2131099660;
        public static final int state_downloading = 2131099661;
        public static final int state_failed = 2131099674;
        public static final int state_failed_cancelled = 2131099673;
        public static final int state_failed_fetching_url = 2131099671;
        public static final int state_failed_sdcard_full = 2131099672;
        public static final int state_failed_unlicensed = 2131099670;
        public static final int state_fetching_url = 2131099659;
        public static final int state_idle = 2131099658;
        public static final int state_paused_by_request = 2131099665;
        public static final int state_paused_network_setup_failure = 2131099664;
        public static final int state_paused_network_unavailable = 2131099663;
        public static final int state_paused_roaming = 2131099668;
        public static final int state_paused_sdcard_unavailable = 2131099669;
        public static final int state_paused_wifi_disabled = 2131099667;
        public static final int state_paused_wifi_unavailable = 2131099666;
        public static final int state_unknown = 2131099657;
        public static final int text_button_cancel = 2131099653;
        public static final int text_button_pause = 2131099651;
        public static final int text_button_resume = 2131099652;
        public static final int text_button_wifi_settings = 2131099650;
        public static final int text_paused_cellular = 2131099648;
        public static final int text_paused_cellular_2 = 2131099649;
        public static final int time_remaining = 2131099676;
        public static final int time_remaining_notification = 2131099677;
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131165190;
        public static final int ButtonBackground = 2131165187;
        public static final int NotificationText = 2131165184;
        public static final int NotificationTextSecondary = 2131165188;
        public static final int NotificationTextShadow = 2131165185;
        public static final int NotificationTitle = 2131165186;
        public static final int UnityThemeSelector = 2131165189;
        public static final int UnityThemeSelector_Translucent = 2131165191;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{2130771968, 2130771969, 2130771970};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = new int[]{2130771971, 2130771972, 2130771973};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class xml {
        public static final int network_security_config = 2131034112;
    }
}
