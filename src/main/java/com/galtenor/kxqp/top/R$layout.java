/*
 * Maps each layout resource name to the integer ID that Android layout inflation expects, so
 * screens, dialogs and list rows can be referenced by name rather than by number. Each member is a
 * public static final int with a literal value, which Java inlines into every class that uses it,
 * and the private constructor blocks instantiation. The values share the 0x7F0D prefix of
 * Android's packed resource ID format and rise strictly from top to bottom.
 */
package com.galtenor.kxqp.top;

/**
 * The class is final and has only static members, so it serves as a namespace for layout IDs. It
 * parallels R$color, whose IDs carry a different type byte.
 */
public final class R$layout {
        /**
         * Worked example: 2131558428 is 0x7F0D001C, with 0x7F for the application package, 0x0D
         * for the resource type and 0x001C as the entry. A color ID such as R$color.about_bg
         * (0x7F060019) differs in the type byte, so a color constant and a layout constant can
         * never be equal.
         */
        public static final int activity_account_deletion = 2131558428;
        public static final int activity_collect_logs = 2131558429;
        public static final int activity_feedback_guide = 2131558431;
        public static final int activity_forget = 2131558432;
        public static final int activity_google_login = 2131558433;
        /**
         * These values are compile-time constants, so they are copied into callers when those
         * callers are compiled. Changing 2131558434 here leaves earlier-compiled classes with the
         * old number. Any value that no longer matches the packaged resource table makes inflation
         * fail or load another layout.
         */
        public static final int activity_hello = 2131558434;
        public static final int activity_like_us = 2131558436;
        public static final int activity_lock = 2131558437;
        public static final int activity_lock_email = 2131558438;
        public static final int activity_mc_reward_web = 2131558439;
        public static final int activity_more_setting = 2131558440;
        public static final int activity_new_pay = 2131558441;
        public static final int activity_new_pay_fo = 2131558442;
        public static final int activity_notice_center = 2131558443;
        public static final int activity_one_tap_clone = 2131558444;
        public static final int activity_pri_setting = 2131558445;
        public static final int activity_reward = 2131558446;
        public static final int activity_reward_fp2 = 2131558447;
        public static final int activity_start_app = 2131558448;
        public static final int activity_sub_manager = 2131558449;
        public static final int activity_task_manager = 2131558450;
        public static final int activity_web = 2131558451;
        public static final int activty_local_splash = 2131558453;
        /**
         * Values are meant for APIs that take a layout resource ID, such as
         * Activity.setContentView(int) or LayoutInflater.inflate(int, ViewGroup, boolean). They
         * are not view IDs, so passing one to findViewById does not locate the root of the
         * inflated layout.
         */
        public static final int add_ads_item = 2131558458;
        public static final int add_game_ad = 2131558459;
        public static final int add_game_list_item = 2131558460;
        public static final int add_game_list_item2 = 2131558461;
        public static final int add_game_list_item_apk = 2131558462;
        public static final int add_game_main = 2131558463;
        public static final int add_progress = 2131558464;
        public static final int adv_feature_item = 2131558466;
        public static final int ap_show_content = 2131558467;
        public static final int app_update_list_item = 2131558469;
        public static final int app_update_main = 2131558470;
        public static final int choose_account_row = 2131558476;
        public static final int choose_account_type = 2131558477;
        public static final int choose_activity = 2131558478;
        public static final int circle_dialog = 2131558479;
        public static final int circle_dialog_item = 2131558480;
        public static final int circle_progress = 2131558481;
        public static final int custom_progress_dialog = 2131558486;
        public static final int dialog = 2131558511;
        public static final int dialog_app_guide = 2131558512;
        public static final int dialog_custom_ly = 2131558513;
        public static final int dialog_custom_view_ly = 2131558514;
        public static final int dialog_discount_pay = 2131558515;
        public static final int dialog_download_asset_progress = 2131558516;
        public static final int dialog_download_obb_progress = 2131558517;
        public static final int dialog_error = 2131558518;
        public static final int dialog_feedback = 2131558519;
        public static final int dialog_free_trial_success = 2131558520;
        public static final int dialog_google_login = 2131558521;
        public static final int dialog_grade = 2131558522;
        public static final int dialog_help_center = 2131558523;
        public static final int dialog_mc_reward_congrats = 2131558524;
        public static final int dialog_mc_reward_exchange = 2131558525;
        public static final int dialog_mc_reward_regulation = 2131558526;
        public static final int dialog_not_support_countdown = 2131558527;
        public static final int dialog_not_support_remove_now = 2131558528;
        public static final int dialog_pay = 2131558529;
        public static final int dialog_pay_fo = 2131558530;
        public static final int dialog_pay_hint = 2131558531;
        public static final int dialog_privacy_413 = 2131558532;
        public static final int dialog_reward_congrats = 2131558533;
        public static final int dialog_reward_congrats_fp2 = 2131558534;
        public static final int dialog_reward_exchange_fp2 = 2131558535;
        public static final int dialog_reward_rugulation = 2131558536;
        public static final int dialog_reward_times_run_out = 2131558537;
        public static final int dialog_reward_watch_video = 2131558538;
        public static final int dialog_reward_watch_video_fp1 = 2131558539;
        public static final int dialog_switch_account_or_logout = 2131558540;
        public static final int dialog_switch_permission = 2131558541;
        public static final int dialog_whatsapp_appeal_hint = 2131558542;
        public static final int dialog_whatsapp_guide = 2131558543;
        public static final int dialog_zendesk_hint = 2131558544;
        public static final int faster_item = 2131558555;
        public static final int first_start_activity = 2131558556;
        public static final int full_ad_layout = 2131558557;
        /**
         * Strictly increasing values mean no two layout names share an ID. For example,
         * item_activity_icon (2131558560) and item_one_tap_clone (2131558561) are adjacent but
         * distinct, so an ID maps back to exactly one name here.
         */
        public static final int item_activity_icon = 2131558560;
        public static final int item_one_tap_clone = 2131558561;
        public static final int item_reward_exchange_rule = 2131558562;
        public static final int item_switch_permission = 2131558563;
        public static final int item_use_icon = 2131558564;
        public static final int layout_no_app = 2131558568;
        public static final int layout_splash_page = 2131558569;
        public static final int layout_title_view = 2131558570;
        public static final int lebian_vm_cata_choose_account_row = 2131558572;
        public static final int lebian_vm_cata_choose_account_type = 2131558573;
        public static final int lebian_vm_noti_layout_contentview = 2131558574;
        public static final int lebian_vm_ra_resolve_list_item = 2131558575;
        public static final int listview_lockapp = 2131558577;
        public static final int listview_no_notice_app = 2131558578;
        public static final int ly_about = 2131558580;
        public static final int ly_add_item = 2131558581;
        public static final int ly_addgame_add = 2131558582;
        public static final int ly_addicon_item = 2131558583;
        public static final int ly_addmore = 2131558584;
        public static final int ly_areaposition = 2131558585;
        public static final int ly_deleapp_dialog = 2131558586;
        public static final int ly_enable_trigger = 2131558587;
        public static final int ly_encourage = 2131558588;
        public static final int ly_encourage_item = 2131558589;
        public static final int ly_faster = 2131558590;
        public static final int ly_faster_group = 2131558591;
        public static final int ly_feedback = 2131558592;
        public static final int ly_first_recomm_item = 2131558593;
        public static final int ly_grade = 2131558594;
        public static final int ly_grade1 = 2131558595;
        public static final int ly_grade3 = 2131558596;
        public static final int ly_helpcontent = 2131558597;
        public static final int ly_helpcontent_item = 2131558598;
        public static final int ly_homepage = 2131558599;
        public static final int ly_loading = 2131558600;
        public static final int ly_mainactivity = 2131558601;
        public static final int ly_mainfragment = 2131558602;
        public static final int ly_menu_top = 2131558603;
        public static final int ly_navigation = 2131558604;
        public static final int ly_perm_setting = 2131558605;
        public static final int ly_pointer = 2131558606;
        public static final int ly_priv_activity = 2131558607;
        public static final int ly_recomm_item = 2131558608;
        public static final int ly_set_item = 2131558609;
        public static final int ly_set_page = 2131558610;
        public static final int ly_setting = 2131558611;
        public static final int ly_share_platform_list_item = 2131558612;
        public static final int ly_sharepage = 2131558613;
        public static final int ly_stand_dialog = 2131558614;
        public static final int ly_swipe = 2131558615;
        public static final int ly_swipeadd = 2131558616;
        public static final int ly_toast = 2131558617;
        public static final int lyl_about = 2131558618;
        public static final int lyl_homepage = 2131558619;
        public static final int lyl_menu_top = 2131558620;
        public static final int lyl_pop_custom_icon_dialog = 2131558621;
        public static final int lyl_pop_self_icon_dialog = 2131558622;
        public static final int lyl_pop_window = 2131558623;
        public static final int lyl_recomm_item = 2131558624;
        public static final int lyl_setting = 2131558625;
        /**
         * Gap example: from lyl_setting (2131558625) to mc_float_window_click_area (2131558705) is
         * a step of 80. Layout IDs therefore cannot be enumerated by counting up from the first
         * one, or related to each other by offset.
         */
        public static final int mc_float_window_click_area = 2131558705;
        public static final int package_show_content = 2131558790;
        public static final int permission_guide_dialog = 2131558791;
        public static final int phone_input_dialog = 2131558792;
        public static final int platform_debug = 2131558793;
        public static final int plugin_item = 2131558795;
        public static final int pwd_item = 2131558797;
        public static final int resolve_list_item = 2131558798;
        /**
         * Another step, 207, separates resolve_list_item (2131558798) from share_app_item
         * (2131559005). A range test between the first and last constants therefore accepts many
         * numbers that are not declared in this class.
         */
        public static final int share_app_item = 2131559005;
        public static final int share_center_main = 2131559006;
        public static final int share_platform_list_item = 2131559007;
        public static final int start_animation_for_dialog = 2131559010;
        public static final int start_animation_for_dialog_with_progress = 2131559011;
        public static final int task_list_item = 2131559013;
        public static final int tools_lock_app = 2131559015;
        public static final int tryluck_fb_native = 2131559016;
        public static final int usage_note = 2131559017;
        public static final int view_splash_bottom_logo = 2131559018;
        /**
         * The highest ID, 2131559019, is 0x7F0D026B. Its entry 0x026B (619) stays within 16 bits,
         * so the type byte is 0x0D throughout, and the clear sign bit keeps every layout ID in
         * this class positive.
         */
        public static final int web_dialog = 2131559019;

        /**
         * The constructor is private and empty so outside code cannot instantiate the class; every
         * use goes through the static fields.
         */
        private R$layout() {
        }
    }
