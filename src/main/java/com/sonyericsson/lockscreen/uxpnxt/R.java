package com.sonyericsson.lockscreen.uxpnxt;

public final class R {
    public static final class attr {
        public static final int blur_radius = 2130771969;
        public static final int color = 2130771970;
        public static final int width = 2130771968;
    }
    public static final class bool {
        public static final int config_bypass_keyguard_if_slider_open = 2131230720;
        public static final int config_landscapeSupport = 2131230722;
        public static final int config_showNavigationBar = 2131230721;
    }
    public static final class color {
        public static final int clock_text_shadow_color = 2131558401;
        public static final int text_shadow_color = 2131558400;
    }
    public static final class dimen {
        public static final int lockscreen_hint_bottom_margin = 2131296258;
        public static final int lockscreen_music_widget_margin_top = 2131296259;
        public static final int lockscreen_widget_slider_margin_top = 2131296257;
        public static final int set_button_width = 2131296256;
    }
    public static final class drawable {
        public static final int arrow_unlock_hint_down = 2130837504;
        public static final int arrow_unlock_hint_up = 2130837505;
        public static final int arrows_swipe_camera_off = 2130837506;
        public static final int arrows_swipe_camera_overlay = 2130837507;
        public static final int arrows_swipe_music_off = 2130837508;
        public static final int arrows_swipe_music_overlay = 2130837509;
        public static final int backplate = 2130837510;
        public static final int camera_glow_icon = 2130837511;
        public static final int camera_icon = 2130837512;
        public static final int circle_icon = 2130837513;
        public static final int default_wallpaper = 2130837514;
        public static final int grid_focused = 2130837515;
        public static final int grid_pressed = 2130837516;
        public static final int grid_selected = 2130837517;
        public static final int music_glow_icon = 2130837518;
        public static final int music_icon = 2130837519;
        public static final int next = 2130837520;
        public static final int pause = 2130837521;
        public static final int play = 2130837522;
        public static final int previous = 2130837523;
        public static final int progress_states = 2130837524;
        public static final int semc_lockscreen_alarm = 2130837525;
        public static final int semc_lockscreen_charging = 2130837526;
        public static final int semc_lockscreen_low_battery = 2130837527;
        public static final int semc_music_next_normal = 2130837528;
        public static final int semc_music_next_pressed = 2130837529;
        public static final int semc_music_pause_normal = 2130837530;
        public static final int semc_music_pause_pressed = 2130837531;
        public static final int semc_music_play_normal = 2130837532;
        public static final int semc_music_play_pressed = 2130837533;
        public static final int semc_music_previous_normal = 2130837534;
        public static final int semc_music_previous_pressed = 2130837535;
        public static final int semc_wallpaper_picker = 2130837536;
        public static final int semc_wallpaper_picker_gallery = 2130837537;
        public static final int start_camera_progressbar = 2130837538;
        public static final int start_camera_progressbar_flipped = 2130837539;
        public static final int video_glow_icon = 2130837540;
        public static final int video_icon = 2130837541;
        public static final int wallpaper_gallery_background = 2130837542;
        public static final int wallpaper_gallery_item = 2130837543;
    }
    public static final class fraction {
        public static final int max_sideways_rotation_degrees = 2131165184;
    }
    public static final class id {
        public static final int alarm_and_charge = 2131623939;
        public static final int am_pm = 2131623967;
        public static final int background_image = 2131623937;
        public static final int backplate = 2131623959;
        public static final int camera_start_progress = 2131623960;
        public static final int carrier = 2131623942;
        public static final int clock_and_date = 2131623964;
        public static final int container = 2131623938;
        public static final int date = 2131623968;
        public static final int gallery = 2131623970;
        public static final int hint = 2131623949;
        public static final int hintText = 2131623963;
        public static final int horizontal_widget_slider = 2131623944;
        public static final int horizontal_widget_slider_layout = 2131623945;
        public static final int left_icon = 2131623961;
        public static final int music_controls = 2131623950;
        public static final int next = 2131623958;
        public static final int non_touch_view = 2131623948;
        public static final int owner = 2131623969;
        public static final int pause = 2131623956;
        public static final int play = 2131623955;
        public static final int play_pause = 2131623954;
        public static final int previous = 2131623957;
        public static final int right_icon = 2131623962;
        public static final int screenLockMsg = 2131623947;
        public static final int set = 2131623971;
        public static final int somc_blinds_lockscreen_root = 2131623936;
        public static final int status1 = 2131623940;
        public static final int status2 = 2131623941;
        public static final int timeDisplay = 2131623966;
        public static final int timeRelativeLayout24h = 2131623965;
        public static final int top_slider = 2131623943;
        public static final int top_slider_placeholder_widget = 2131623946;
        public static final int track_artist = 2131623952;
        public static final int track_info = 2131623951;
        public static final int track_title = 2131623953;
        public static final int wallpaper_chooser_fragment = 2131623972;
        public static final int wallpaper_image = 2131623973;
    }
    public static final class integer {
        public static final int blinds_affected_by_touch = 2131099649;
        public static final int clock_text_shadow_dx = 2131099655;
        public static final int clock_text_shadow_dy = 2131099656;
        public static final int clock_text_shadow_radius = 2131099654;
        public static final int number_of_blinds = 2131099648;
        public static final int text_shadow_dx = 2131099652;
        public static final int text_shadow_dy = 2131099653;
        public static final int text_shadow_radius = 2131099651;
        public static final int unlocks_before_hint_removal = 2131099650;
    }
    public static final class layout {
        public static final int main = 2130968576;
        public static final int music_controls = 2130968577;
        public static final int top_slider = 2130968578;
        public static final int unlock_hint = 2130968579;
        public static final int w_clock = 2130968580;
        public static final int wallpaper_chooser = 2130968581;
        public static final int wallpaper_chooser_base = 2130968582;
        public static final int wallpaper_item = 2130968583;
    }
    public static final class mipmap {
        public static final int ic_launcher_settings = 2130903040;
    }
    public static final class plurals {
        public static final int docomo_lockscreen_home_sp_mode_mail_title_txt = 2131427332;
        public static final int lockscreen_publisher_calendar_reminders_generic_title_txt = 2131427330;
        public static final int lockscreen_publisher_core_calls_generic_title_txt = 2131427329;
        public static final int lockscreen_publisher_core_sms_generic_title_txt = 2131427328;
        public static final int lockscreen_publisher_email_unread_emails_generic_title_txt = 2131427331;
    }
    public static final class string {
        public static final int calllog_callerinfo_payphone = 2131361826;
        public static final int calllog_callerinfo_private_num = 2131361825;
        public static final int calllog_callerinfo_unknown = 2131361824;
        public static final int carrier_invalid_sim_card = 2131361833;
        public static final int docomo_lockscreen_dialog_iconcierge_on_ntf_max_txt = 2131361838;
        public static final int docomo_lockscreen_dialog_iconcierge_on_txt = 2131361837;
        public static final int docomo_lockscreen_iconcierge_list_des_txt = 2131361835;
        public static final int docomo_lockscreen_iconcierge_list_txt = 2131361834;
        public static final int docomo_lockscreen_notification_type_dialog_error_title_txt = 2131361841;
        public static final int docomo_lockscreen_notification_type_dialog_iconcierge_off_ntf_max_txt = 2131361840;
        public static final int docomo_lockscreen_notification_type_dialog_iconcierge_on_ntf_max_txt = 2131361839;
        public static final int docomo_lockscreen_notification_type_sp_mode_mail_list_txt = 2131361836;
        public static final int drag_down_to_start_camera = 2131361845;
        public static final int drag_left_to_start_camera = 2131361843;
        public static final int drag_right_to_unlock = 2131361842;
        public static final int drag_up_to_unlock = 2131361844;
        public static final int emergency_calls_only = 2131361827;
        public static final int global_action_silent_mode_off_status = 2131361796;
        public static final int global_action_silent_mode_on_status = 2131361795;
        public static final int lockscreen_app_name = 2131361792;
        public static final int lockscreen_carrier_default = 2131361797;
        public static final int lockscreen_could_not_load_wallpaper_txt = 2131361818;
        public static final int lockscreen_dialog_title_pick_wallpaper = 2131361819;
        public static final int lockscreen_emergency_call_button = 2131361828;
        public static final int lockscreen_events_two_names = 2131361814;
        public static final int lockscreen_events_two_names_and_more = 2131361815;
        public static final int lockscreen_missing_sim_message_short = 2131361830;
        public static final int lockscreen_network_locked_message = 2131361829;
        public static final int lockscreen_no_music_available = 2131361798;
        public static final int lockscreen_publisher_core_calls_missed_call_body_txt = 2131361816;
        public static final int lockscreen_set_as_wallpaper_txt = 2131361849;
        public static final int lockscreen_setting_wallpaper_wait_txt = 2131361817;
        public static final int lockscreen_settings_app_shortcuts__summary_txt = 2131361805;
        public static final int lockscreen_settings_app_shortcuts_title_txt = 2131361804;
        public static final int lockscreen_settings_applications_add_new_shortcut_txt = 2131361812;
        public static final int lockscreen_settings_applications_select_application_txt = 2131361813;
        public static final int lockscreen_settings_applications_shortcut_title_txt = 2131361811;
        public static final int lockscreen_settings_notification_cal_events_txt = 2131361810;
        public static final int lockscreen_settings_notification_missed_calls_txt = 2131361807;
        public static final int lockscreen_settings_notification_unread_email_txt = 2131361809;
        public static final int lockscreen_settings_notification_unread_sms_txt = 2131361808;
        public static final int lockscreen_settings_notifications_category_txt = 2131361806;
        public static final int lockscreen_settings_secure_notification_summary_txt = 2131361803;
        public static final int lockscreen_settings_secure_notification_title_txt = 2131361802;
        public static final int lockscreen_settings_summary = 2131361794;
        public static final int lockscreen_settings_title = 2131361793;
        public static final int lockscreen_settings_title_txt = 2131361799;
        public static final int lockscreen_settings_wallpaper_summary_txt = 2131361801;
        public static final int lockscreen_settings_wallpaper_title_txt = 2131361800;
        public static final int lockscreen_sim_locked_message = 2131361831;
        public static final int lockscreen_sim_puk_locked_message = 2131361832;
        public static final int lockscreen_unlock_hint = 2131361848;
        public static final int lockscreen_wallpaper_picker_album_name = 2131361823;
        public static final int lockscreen_wallpaper_picker_semc_name = 2131361820;
        public static final int lockscreen_wallpaper_picker_semc_no_wallpapers = 2131361822;
        public static final int lockscreen_wallpaper_picker_semc_set_wallpaper = 2131361821;
        public static final int swipe_left_to_start_camera = 2131361846;
        public static final int swipe_right_to_show_music = 2131361847;
    }
    public static final class style {
        public static final int DefaultSettingsTheme = 2131492865;
        public static final int media_control_style = 2131492864;
    }
    public static final class styleable {
        public static final int ProgressRing_blur_radius = 1;
        public static final int ProgressRing_color = 2;
        public static final int ProgressRing_width = 0;
        public static final int[] ProgressRing = {2130771968, 2130771969, 2130771970};
    }
    public static final class xml {
        public static final int settings = 2131034112;
    }
}
