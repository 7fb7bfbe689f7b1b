/*
 * Two groups of named int constants, with no methods or instance state: callers read the fields
 * directly, and nothing in the code changes them. Every value in the first nested class has the
 * high half 0x7f0c and every value in the second has 0x7f09. Within each class the values rise in
 * the byte-wise (ASCII) order of the field names, so a new entry's value follows from where its
 * name sorts. Most fields are compile-time constants that javac copies into the code that reads
 * them. Three fields are blank finals set in static initializers, so their values are read from
 * this class at run time instead.
 */
package com.galtenor.kxqp.ads.smaato;

/**
 * Only a namespace for the two nested holder classes; it declares no fields or methods of its own,
 * and being final it cannot be subclassed.
 */
public final class Resources2 {

    /**
     * All values here run from 0x7f0c001c to 0x7f0c017b and rise with name order. For example,
     * ap_show_content (0x7f0c0039) comes before app_category_shortcut_activity_adv (0x7f0c003a)
     * because '_' (0x5f) sorts below 'p' (0x70). Code that uses these values in switch statements
     * or persists them depends on each name keeping its exact number, so renumbering an entry
     * changes behaviour wherever the old number was stored or compared.
     */
    public static final class Layout {

        /**
         * Lowest value in this class; each later declaration except navtive_ad_smatoo carries a
         * larger number.
         */
        public static final int about_item = 0x7f0c001c;

        public static final int activity_admob_award = 0x7f0c001d;

        public static final int activity_feedback_guide = 0x7f0c001e;

        public static final int activity_forget = 0x7f0c001f;

        public static final int activity_google_login = 0x7f0c0020;

        public static final int activity_hello = 0x7f0c0021;

        public static final int activity_like_us = 0x7f0c0022;

        public static final int activity_lock = 0x7f0c0023;

        public static final int activity_lock_email = 0x7f0c0024;

        public static final int activity_ma_reward = 0x7f0c0025;

        public static final int activity_more_setting = 0x7f0c0026;

        public static final int activity_new_pay = 0x7f0c0027;

        public static final int activity_new_pay_at1 = 0x7f0c0028;

        public static final int activity_new_pay_bc1 = 0x7f0c0029;

        public static final int activity_notice_center = 0x7f0c002a;

        public static final int activity_pri_setting = 0x7f0c002b;

        public static final int activity_start_app = 0x7f0c002c;

        public static final int activity_sub_manager = 0x7f0c002d;

        public static final int activity_task_manager = 0x7f0c002e;

        public static final int activity_web = 0x7f0c002f;

        /**
         * Declared here but given no initializer, so it is a blank final that the static block at
         * the end of this class must assign exactly once. Its value, 0x7f0c00f0, is not in step
         * with its neighbours: by number it sits just below next_chapter (0x7f0c00f1) and above
         * lyl_setting (0x7f0c00c6), which matches where "navtive" sorts among the names. Because
         * it is not a constant expression, it cannot be used as a case label in a switch, unlike
         * every other field in this class.
         */
        public static final int navtive_ad_smatoo;

        public static final int add_ads_item = 0x7f0c0031;

        public static final int add_game_ad = 0x7f0c0032;

        public static final int add_game_list_item = 0x7f0c0033;

        public static final int add_game_list_item2 = 0x7f0c0034;

        public static final int add_game_list_item_apk = 0x7f0c0035;

        public static final int add_game_main = 0x7f0c0036;

        public static final int add_progress = 0x7f0c0037;

        public static final int adv_feature_item = 0x7f0c0038;

        public static final int ap_show_content = 0x7f0c0039;

        public static final int app_category_shortcut_activity_adv = 0x7f0c003a;

        public static final int app_category_shortcut_activity_adv_origin = 0x7f0c003b;

        public static final int app_category_shortcut_activity_item = 0x7f0c003c;

        public static final int app_category_shortcut_activity_recomm = 0x7f0c003d;

        public static final int app_category_shortcut_activity_recomm_origin = 0x7f0c003e;

        public static final int app_category_shortcut_add_item = 0x7f0c003f;

        public static final int app_update_list_item = 0x7f0c0040;

        public static final int app_update_main = 0x7f0c0041;

        public static final int choose_account_row = 0x7f0c004c;

        public static final int choose_account_type = 0x7f0c004d;

        public static final int choose_activity = 0x7f0c004e;

        public static final int circle_dialog = 0x7f0c004f;

        public static final int circle_dialog_item = 0x7f0c0050;

        public static final int circle_progress = 0x7f0c0051;

        public static final int custom_dialog = 0x7f0c0052;

        public static final int custom_progress_dialog = 0x7f0c0053;

        public static final int dialog = 0x7f0c0063;

        public static final int dialog_custom_admob_award_ly = 0x7f0c0064;

        public static final int dialog_custom_ly = 0x7f0c0065;

        public static final int dialog_custom_view_ly = 0x7f0c0066;

        public static final int dialog_error = 0x7f0c0067;

        public static final int dialog_feedback = 0x7f0c0068;

        public static final int dialog_free_trial_success = 0x7f0c0069;

        public static final int dialog_function_hint = 0x7f0c006a;

        public static final int dialog_google_login = 0x7f0c006b;

        public static final int dialog_grade = 0x7f0c006c;

        public static final int dialog_help_center = 0x7f0c006d;

        public static final int dialog_pay = 0x7f0c006e;

        public static final int dialog_pay_hint = 0x7f0c006f;

        public static final int dialog_privacy_ak1 = 0x7f0c0070;

        public static final int dialog_privacy_ak1_refuse_hint = 0x7f0c0071;

        public static final int dialog_privacy_aw1 = 0x7f0c0072;

        public static final int dialog_privacy_ax1 = 0x7f0c0073;

        public static final int dialog_privacy_right = 0x7f0c0074;

        public static final int dialog_privacy_right_new_user = 0x7f0c0075;

        public static final int dialog_reward_congrats = 0x7f0c0076;

        public static final int dialog_reward_times_run_out = 0x7f0c0077;

        public static final int dialog_reward_watch_video = 0x7f0c0078;

        public static final int dialog_switch_account_or_logout = 0x7f0c0079;

        public static final int dialog_switch_permission = 0x7f0c007a;

        public static final int dialog_zendesk_hint = 0x7f0c007b;

        public static final int faster_item = 0x7f0c007c;

        public static final int first_start = 0x7f0c007d;

        public static final int first_start_activity = 0x7f0c007e;

        public static final int full_ad_layout = 0x7f0c007f;

        public static final int item_activity_icon = 0x7f0c0080;

        public static final int item_app_admob_adward_ly = 0x7f0c0081;

        public static final int item_guide_add_new = 0x7f0c0082;

        public static final int item_switch_permission = 0x7f0c0083;

        public static final int layout_splash_page_ay1 = 0x7f0c0086;

        public static final int layout_splash_page_az1 = 0x7f0c0087;

        public static final int layout_splash_page_ba1 = 0x7f0c0088;

        public static final int layout_title_view = 0x7f0c0089;

        public static final int lebian_vm_cata_choose_account_row = 0x7f0c008a;

        public static final int lebian_vm_cata_choose_account_type = 0x7f0c008b;

        public static final int lebian_vm_noti_layout_contentview = 0x7f0c008c;

        public static final int lebian_vm_ra_resolve_list_item = 0x7f0c008d;

        public static final int listview_lockapp = 0x7f0c0093;

        public static final int listview_no_notice_app = 0x7f0c0094;

        public static final int ly_about = 0x7f0c0095;

        public static final int ly_ad_fb = 0x7f0c0096;

        public static final int ly_add_item = 0x7f0c0097;

        public static final int ly_addgame_add = 0x7f0c0098;

        public static final int ly_addicon_item = 0x7f0c0099;

        public static final int ly_addmore = 0x7f0c009a;

        public static final int ly_app_item = 0x7f0c009b;

        public static final int ly_areaposition = 0x7f0c009c;

        public static final int ly_deleapp_dialog = 0x7f0c009d;

        public static final int ly_enable_trigger = 0x7f0c009e;

        public static final int ly_encourage = 0x7f0c009f;

        public static final int ly_encourage_item = 0x7f0c00a0;

        public static final int ly_faster = 0x7f0c00a1;

        public static final int ly_faster_group = 0x7f0c00a2;

        public static final int ly_feedback = 0x7f0c00a3;

        public static final int ly_first_recomm_item = 0x7f0c00a4;

        public static final int ly_grade = 0x7f0c00a5;

        public static final int ly_grade1 = 0x7f0c00a6;

        public static final int ly_grade3 = 0x7f0c00a7;

        public static final int ly_helpcontent = 0x7f0c00a8;

        public static final int ly_helpcontent_item = 0x7f0c00a9;

        public static final int ly_homepage = 0x7f0c00aa;

        public static final int ly_loading = 0x7f0c00ab;

        public static final int ly_mainactivity = 0x7f0c00ac;

        public static final int ly_mainfragment = 0x7f0c00ad;

        public static final int ly_menu_top = 0x7f0c00ae;

        public static final int ly_navigation = 0x7f0c00af;

        public static final int ly_perm_setting = 0x7f0c00b0;

        public static final int ly_pointer = 0x7f0c00b1;

        public static final int ly_priv_activity = 0x7f0c00b2;

        public static final int ly_recomm_item = 0x7f0c00b3;

        public static final int ly_set_item = 0x7f0c00b4;

        public static final int ly_set_page = 0x7f0c00b5;

        public static final int ly_setting = 0x7f0c00b6;

        public static final int ly_share_center = 0x7f0c00b7;

        public static final int ly_share_platform_list_item = 0x7f0c00b8;

        public static final int ly_sharepage = 0x7f0c00b9;

        public static final int ly_stand_dialog = 0x7f0c00ba;

        public static final int ly_swipe = 0x7f0c00bb;

        public static final int ly_swipeadd = 0x7f0c00bc;

        public static final int ly_toast = 0x7f0c00bd;

        public static final int ly_vip_sale = 0x7f0c00be;

        public static final int lyl_about = 0x7f0c00bf;

        public static final int lyl_homepage = 0x7f0c00c0;

        public static final int lyl_menu_top = 0x7f0c00c1;

        public static final int lyl_pop_custom_icon_dialog = 0x7f0c00c2;

        public static final int lyl_pop_self_icon_dialog = 0x7f0c00c3;

        public static final int lyl_pop_window = 0x7f0c00c4;

        public static final int lyl_recomm_item = 0x7f0c00c5;

        public static final int lyl_setting = 0x7f0c00c6;

        public static final int next_chapter = 0x7f0c00f1;

        public static final int notification_action = 0x7f0c00f2;

        public static final int notification_action_tombstone = 0x7f0c00f3;

        public static final int notification_media_action = 0x7f0c00f4;

        public static final int notification_media_cancel_action = 0x7f0c00f5;

        public static final int notification_template_big_media = 0x7f0c00f6;

        public static final int notification_template_big_media_custom = 0x7f0c00f7;

        public static final int notification_template_big_media_narrow = 0x7f0c00f8;

        public static final int notification_template_big_media_narrow_custom = 0x7f0c00f9;

        public static final int notification_template_custom_big = 0x7f0c00fa;

        public static final int notification_template_icon_group = 0x7f0c00fb;

        public static final int notification_template_lines_media = 0x7f0c00fc;

        public static final int notification_template_media = 0x7f0c00fd;

        public static final int notification_template_media_custom = 0x7f0c00fe;

        public static final int notification_template_part_chronometer = 0x7f0c00ff;

        public static final int notification_template_part_time = 0x7f0c0100;

        public static final int package_show_content = 0x7f0c0101;

        public static final int permission_guide_dialog = 0x7f0c0102;

        public static final int phone_input_dialog = 0x7f0c0103;

        public static final int platform_debug = 0x7f0c0104;

        public static final int plugin_item = 0x7f0c0105;

        public static final int pwd_item = 0x7f0c0106;

        public static final int resolve_list_item = 0x7f0c0107;

        public static final int share_app_item = 0x7f0c010b;

        public static final int share_center_main = 0x7f0c010c;

        public static final int share_platform_list_item = 0x7f0c010d;

        /**
         * These six entries take the consecutive values 0x7f0c010e through 0x7f0c0113, in the same
         * order as their names sort.
         */
        public static final int smaato_sdk_core_activity_internal_browser = 0x7f0c010e;

        public static final int smaato_sdk_interstitial_activity = 0x7f0c010f;

        public static final int smaato_sdk_interstitial_splash_activity = 0x7f0c0110;

        public static final int smaato_sdk_richmedia_layout_closable = 0x7f0c0111;

        public static final int smaato_sdk_video_player_view = 0x7f0c0112;

        public static final int smaato_sdk_video_vast_video_player_view = 0x7f0c0113;

        public static final int splash_page = 0x7f0c0114;

        public static final int start_animation_for_dialog = 0x7f0c0115;

        public static final int start_animation_for_dialog_with_progress = 0x7f0c0116;

        public static final int task_list_item = 0x7f0c0118;

        public static final int tools_lock_app = 0x7f0c0127;

        public static final int tryluck_fb_native = 0x7f0c0128;

        /**
         * The value jumps from 0x7f0c0128 to 0x7f0c0179 here; the rising order still holds, so
         * anything relying on sorted values keeps working.
         */
        public static final int usage_note = 0x7f0c0179;

        public static final int view_splash_bottom_logo = 0x7f0c017a;

        /**
         * Highest value in this class, 0x7f0c017b, matching that "web_dialog" sorts last among the
         * names.
         */
        public static final int web_dialog = 0x7f0c017b;

        // Assigned here rather than inline so the value is not a compile-time constant
        static {
            // The only assignment of this blank final. Removing it is a compile error, and
            // assigning it a second time is too. Code in other classes reads the field when it
            // runs, after the JVM initializes this nested class on first access, so changing this
            // number takes effect without recompiling those callers. That is not true of the
            // constant fields above, whose values are compiled into each caller.
            navtive_ad_smatoo = 0x7f0c00f0;
        }
    }

    /**
     * All values here run from 0x7f090005 to 0x7f090565, with the same rule as the other class:
     * numbers rise with the byte-wise order of the names. Upper-case letters and digits sort below
     * '_' and lower-case letters, which is why mixed-case names appear where they do.
     */
    public static final class Id {

        /**
         * Listed first because 'L' (0x4c) sorts below every lower-case letter, so this name, and
         * RelativeLayout1 after it, get the two smallest values in the class.
         */
        public static final int LinearLayout1 = 0x7f090005;

        public static final int RelativeLayout1 = 0x7f090007;

        /**
         * The numbered names that follow sort as strings, not as numbers.
         * accessibility_custom_action_1 is 0x7f09000e, _10 through _19 take 0x7f09000f to
         * 0x7f090018, and only then does _2 get 0x7f090019. Code that computes one of these values
         * from an index by adding to the _0 value would get the wrong field for any index above 1.
         */
        public static final int accessibility_action_clickable_span = 0x7f09000c;

        public static final int accessibility_custom_action_0 = 0x7f09000d;

        public static final int accessibility_custom_action_1 = 0x7f09000e;

        public static final int accessibility_custom_action_10 = 0x7f09000f;

        public static final int accessibility_custom_action_11 = 0x7f090010;

        public static final int accessibility_custom_action_12 = 0x7f090011;

        public static final int accessibility_custom_action_13 = 0x7f090012;

        public static final int accessibility_custom_action_14 = 0x7f090013;

        public static final int accessibility_custom_action_15 = 0x7f090014;

        public static final int accessibility_custom_action_16 = 0x7f090015;

        public static final int accessibility_custom_action_17 = 0x7f090016;

        public static final int accessibility_custom_action_18 = 0x7f090017;

        public static final int accessibility_custom_action_19 = 0x7f090018;

        public static final int accessibility_custom_action_2 = 0x7f090019;

        public static final int accessibility_custom_action_20 = 0x7f09001a;

        public static final int accessibility_custom_action_21 = 0x7f09001b;

        public static final int accessibility_custom_action_22 = 0x7f09001c;

        public static final int accessibility_custom_action_23 = 0x7f09001d;

        public static final int accessibility_custom_action_24 = 0x7f09001e;

        public static final int accessibility_custom_action_25 = 0x7f09001f;

        public static final int accessibility_custom_action_26 = 0x7f090020;

        public static final int accessibility_custom_action_27 = 0x7f090021;

        public static final int accessibility_custom_action_28 = 0x7f090022;

        public static final int accessibility_custom_action_29 = 0x7f090023;

        public static final int accessibility_custom_action_3 = 0x7f090024;

        public static final int accessibility_custom_action_30 = 0x7f090025;

        public static final int accessibility_custom_action_31 = 0x7f090026;

        public static final int accessibility_custom_action_4 = 0x7f090027;

        public static final int accessibility_custom_action_5 = 0x7f090028;

        public static final int accessibility_custom_action_6 = 0x7f090029;

        public static final int accessibility_custom_action_7 = 0x7f09002a;

        public static final int accessibility_custom_action_8 = 0x7f09002b;

        public static final int accessibility_custom_action_9 = 0x7f09002c;

        /**
         * Both account_row entries follow straight on from the last accessibility entry
         * (0x7f09002c), at 0x7f09002d and 0x7f09002e.
         */
        public static final int account_row_icon = 0x7f09002d;

        public static final int account_row_text = 0x7f09002e;

        public static final int action0 = 0x7f09002f;

        public static final int action_container = 0x7f090037;

        public static final int action_divider = 0x7f090039;

        public static final int action_image = 0x7f09003a;

        public static final int action_text = 0x7f090041;

        public static final int actions = 0x7f090042;

        /**
         * "ad_choices_container", "ad_details_Rl" and "ad_unit" come before "add" because '_'
         * (0x5f) sorts below 'd' (0x64). That is why add gets 0x7f090063, a larger value than
         * these three.
         */
        public static final int ad_choices_container = 0x7f090057;

        public static final int ad_details_Rl = 0x7f09005a;

        public static final int ad_unit = 0x7f090062;

        public static final int add = 0x7f090063;

        public static final int add_but = 0x7f090064;

        public static final int add_game_btn = 0x7f090065;

        public static final int add_game_btn_layout = 0x7f090066;

        public static final int add_game_iv = 0x7f090067;

        public static final int add_game_layout_back = 0x7f090068;

        public static final int add_game_list_layout = 0x7f090069;

        public static final int add_game_no_apk_layout = 0x7f09006a;

        public static final int add_game_no_apk_text = 0x7f09006b;

        public static final int add_game_rv = 0x7f09006c;

        public static final int add_game_tv = 0x7f09006d;

        public static final int add_game_tv_back = 0x7f09006e;

        public static final int add_main_layout = 0x7f09006f;

        public static final int add_no_app_layout = 0x7f090070;

        public static final int add_red_point = 0x7f090071;

        public static final int add_title = 0x7f090072;

        public static final int added_icon_img = 0x7f090073;

        public static final int adsRl = 0x7f090076;

        public static final int adv_feature_item_content = 0x7f090077;

        public static final int adv_feature_item_title = 0x7f090078;

        public static final int adv_feature_pageimg = 0x7f090079;

        public static final int adv_hint_img = 0x7f09007a;

        public static final int all_view_relative = 0x7f09007d;

        public static final int apk_name = 0x7f09007f;

        public static final int app_desc_01 = 0x7f090080;

        public static final int app_download_icon = 0x7f090081;

        public static final int app_icon = 0x7f090082;

        public static final int app_icon_01 = 0x7f090083;

        public static final int app_listview_app = 0x7f090084;

        public static final int app_name = 0x7f090085;

        public static final int app_name_01 = 0x7f090086;

        public static final int app_new_icon = 0x7f090087;

        public static final int app_not_install = 0x7f090088;

        public static final int appicon = 0x7f090089;

        public static final int apptitle = 0x7f09008a;

        public static final int as_progress = 0x7f09008f;

        public static final int async = 0x7f090090;

        public static final int blocking = 0x7f0900a1;

        public static final int bottom = 0x7f0900a2;

        public static final int bottom_layout = 0x7f0900a3;

        public static final int bottom_left = 0x7f0900a4;

        public static final int bottom_left_right = 0x7f0900a5;

        public static final int bottom_right = 0x7f0900a6;

        public static final int bt = 0x7f0900ad;

        public static final int bt_addmore = 0x7f0900ae;

        public static final int bt_cance = 0x7f0900af;

        public static final int bt_cance1 = 0x7f0900b0;

        public static final int bt_cance2 = 0x7f0900b1;

        public static final int bt_cancel = 0x7f0900b2;

        public static final int bt_sure = 0x7f0900b3;

        public static final int bt_sure1 = 0x7f0900b4;

        public static final int bt_sure2 = 0x7f0900b5;

        public static final int btm = 0x7f0900b6;

        /**
         * btnBackward (0x7f0900b7) comes before btn_cancel (0x7f0900be) because 'B' (0x42) sorts
         * below '_' (0x5f); the capitalised btn names all take smaller values than the btn_ names.
         */
        public static final int btnBackward = 0x7f0900b7;

        public static final int btnClose = 0x7f0900b8;

        public static final int btnForward = 0x7f0900b9;

        public static final int btnLayoutBottom = 0x7f0900ba;

        public static final int btnLayoutTop = 0x7f0900bb;

        public static final int btnOpenExternal = 0x7f0900bc;

        public static final int btnRefresh = 0x7f0900bd;

        public static final int btn_cancel = 0x7f0900be;

        public static final int btn_experience_now = 0x7f0900bf;

        public static final int btn_got_it = 0x7f0900c0;

        public static final int btn_jump = 0x7f0900c1;

        public static final int btn_logout = 0x7f0900c2;

        public static final int btn_ok = 0x7f0900c3;

        public static final int btn_pay = 0x7f0900c4;

        public static final int btn_receive = 0x7f0900c5;

        public static final int btn_start = 0x7f0900c6;

        public static final int btn_watch_video = 0x7f0900c7;

        public static final int but_lockapp = 0x7f0900c8;

        public static final int button_error = 0x7f0900ca;

        public static final int button_feedback_submit = 0x7f0900cb;

        public static final int cancel_action = 0x7f0900cd;

        public static final int cb_noToast = 0x7f0900d0;

        public static final int cellphone = 0x7f0900d1;

        public static final int center = 0x7f0900d2;

        public static final int check_box = 0x7f0900d5;

        public static final int check_box_01 = 0x7f0900d6;

        public static final int check_box_layout = 0x7f0900d7;

        public static final int check_box_never_remind = 0x7f0900d8;

        public static final int chirldview = 0x7f0900e0;

        public static final int choose_activity_layout = 0x7f0900e1;

        public static final int chronometer = 0x7f0900e2;

        /**
         * circleProgressbar (0x7f0900e3) precedes circle_dialog_gv (0x7f0900e4) for the same
         * reason: 'P' sorts below '_'.
         */
        public static final int circleProgressbar = 0x7f0900e3;

        public static final int circle_dialog_gv = 0x7f0900e4;

        public static final int circle_progress_view = 0x7f0900e5;

        public static final int close = 0x7f0900e9;

        public static final int code_but = 0x7f0900ea;

        public static final int code_edit = 0x7f0900eb;

        public static final int container = 0x7f0900f1;

        public static final int content = 0x7f0900f2;

        public static final int content_layout = 0x7f0900f4;

        public static final int createTime = 0x7f0900f6;

        public static final int cta = 0x7f0900f7;

        public static final int custom_progress_dialog_img = 0x7f0900fa;

        public static final int custom_progress_dialog_layout01 = 0x7f0900fb;

        public static final int custom_relaLayout = 0x7f0900fc;

        public static final int delete_item = 0x7f090102;

        public static final int delete_markView = 0x7f090103;

        public static final int desktop_apps = 0x7f090109;

        public static final int dialog_button = 0x7f09010b;

        public static final int dialog_calendar_check = 0x7f09010c;

        public static final int dialog_calendar_lay = 0x7f09010d;

        public static final int dialog_edit_check = 0x7f09010e;

        public static final int dialog_edit_lay = 0x7f09010f;

        public static final int dialog_game_check = 0x7f090110;

        public static final int dialog_game_lay = 0x7f090111;

        public static final int dialog_image_back = 0x7f090112;

        public static final int dialog_layout_content = 0x7f090113;

        public static final int dialog_layout_footer = 0x7f090114;

        public static final int dialog_layout_header = 0x7f090115;

        public static final int dialog_main = 0x7f090116;

        public static final int dialog_photo_check = 0x7f090117;

        public static final int dialog_photo_lay = 0x7f090118;

        public static final int diffus_ovel1 = 0x7f090119;

        public static final int diffus_ovel2 = 0x7f09011a;

        public static final int diffus_ovel3 = 0x7f09011b;

        public static final int disable = 0x7f09011c;

        public static final int download_cancel = 0x7f09011f;

        public static final int dual_opened_divider = 0x7f090123;

        public static final int editTextCellphone = 0x7f090124;

        public static final int editTextFeedback = 0x7f090125;

        public static final int edit_item = 0x7f090126;

        public static final int end = 0x7f090128;

        public static final int end_padder = 0x7f090129;

        public static final int enterApp = 0x7f09012c;

        public static final int error_content = 0x7f09012d;

        public static final int et_address = 0x7f09012e;

        public static final int fake_zendesk = 0x7f090133;

        public static final int feedback = 0x7f090134;

        public static final int feedbackContainer = 0x7f090135;

        public static final int feedback_img = 0x7f090136;

        public static final int feedback_title = 0x7f090137;

        public static final int feedback_top_lay = 0x7f090138;

        public static final int feedback_viewswitcher = 0x7f090139;

        public static final int firstProgressBar = 0x7f09013f;

        public static final int first_main_layout = 0x7f090140;

        public static final int first_relative = 0x7f090141;

        public static final int first_start_instruction = 0x7f090142;

        public static final int first_start_ok = 0x7f090143;

        public static final int first_start_ok_after = 0x7f090144;

        public static final int first_title_layout = 0x7f090145;

        public static final int first_tv_back = 0x7f090146;

        public static final int fl_btn = 0x7f090149;

        public static final int fl_close = 0x7f09014a;

        public static final int fl_content = 0x7f09014b;

        public static final int fl_icon = 0x7f09014c;

        public static final int forever = 0x7f090152;

        public static final int forget_text = 0x7f090153;

        public static final int frame_layout = 0x7f090158;

        public static final int full_layout = 0x7f090159;

        public static final int game_item_header = 0x7f09015a;

        public static final int game_item_header2 = 0x7f09015b;

        public static final int game_item_header2_layout = 0x7f09015c;

        public static final int game_item_header2_ll = 0x7f09015d;

        public static final int game_item_header_layout = 0x7f09015e;

        public static final int game_item_ll = 0x7f09015f;

        public static final int game_item_parent = 0x7f090160;

        public static final int gearView = 0x7f090161;

        public static final int get_vip_content = 0x7f090162;

        public static final int glide_custom_view_target_tag = 0x7f090165;

        public static final int gridView = 0x7f090167;

        public static final int gridview_num = 0x7f090168;

        public static final int guidePages = 0x7f09016a;

        public static final int gv_recommend = 0x7f09016b;

        public static final int gv_share_center = 0x7f09016c;

        public static final int gv_useapp = 0x7f09016d;

        public static final int hat_1 = 0x7f09016e;

        public static final int hat_tv_1 = 0x7f09016f;

        public static final int help_center_ask1 = 0x7f090171;

        public static final int help_center_ask2 = 0x7f090172;

        public static final int help_center_ask3 = 0x7f090173;

        public static final int help_center_ask4 = 0x7f090174;

        public static final int help_center_ask5 = 0x7f090175;

        public static final int help_center_ask6 = 0x7f090176;

        public static final int help_center_ask7 = 0x7f090177;

        public static final int help_center_ask8 = 0x7f090178;

        public static final int help_center_img = 0x7f090179;

        public static final int help_center_question1 = 0x7f09017a;

        public static final int help_center_question2 = 0x7f09017b;

        public static final int help_center_question3 = 0x7f09017c;

        public static final int help_center_question4 = 0x7f09017d;

        public static final int help_center_question5 = 0x7f09017e;

        public static final int help_center_question6 = 0x7f09017f;

        public static final int help_center_question7 = 0x7f090180;

        public static final int help_center_question8 = 0x7f090181;

        public static final int help_center_top_lay = 0x7f090182;

        public static final int help_center_viewswitcher = 0x7f090183;

        public static final int help_scrollView = 0x7f090184;

        public static final int hint_point = 0x7f090188;

        public static final int hint_tv = 0x7f090189;

        public static final int hint_tv_code = 0x7f09018a;

        public static final int hint_tv_forget = 0x7f09018b;

        public static final int hole_gif = 0x7f09018c;

        public static final int ib_back = 0x7f09018f;

        public static final int ib_lock = 0x7f090190;

        public static final int ib_menuorcontent = 0x7f090191;

        public static final int ib_pay = 0x7f090192;

        public static final int ib_switch = 0x7f090193;

        /**
         * Blank final, assigned only in the static block at the end of this class. Its value,
         * 0x7f090194, lies between ib_switch (0x7f090193) and iconView (0x7f090195), in line with
         * name order. Because it is not a constant expression, it cannot be a switch case label.
         */
        public static final int icon;

        /**
         * Sorts between icon and icon_front because 'V' (0x56) falls below '_' (0x5f). Its value
         * is therefore one more than icon's and one less than icon_front's.
         */
        public static final int iconView = 0x7f090195;

        public static final int icon_front = 0x7f090196;

        public static final int icon_group = 0x7f090197;

        public static final int imageView1 = 0x7f09019c;

        public static final int index_view = 0x7f0901a1;

        public static final int info = 0x7f0901a2;

        public static final int input_phone_label = 0x7f0901a8;

        public static final int input_phone_label1 = 0x7f0901a9;

        public static final int isRegist = 0x7f0901ac;

        public static final int italic = 0x7f0901ad;

        public static final int item_app_icon = 0x7f0901ae;

        public static final int item_app_name = 0x7f0901af;

        public static final int item_checkbox = 0x7f0901b0;

        public static final int item_count = 0x7f0901b1;

        public static final int item_front = 0x7f0901b2;

        public static final int item_gif_view = 0x7f0901b3;

        public static final int item_icon_framelayout = 0x7f0901b4;

        public static final int item_name = 0x7f0901b5;

        public static final int item_pop_custom_img = 0x7f0901b6;

        public static final int item_pop_custom_relative = 0x7f0901b7;

        public static final int item_pop_custom_tv = 0x7f0901b8;

        public static final int item_pop_delete_relative = 0x7f0901b9;

        public static final int item_pop_delete_tv = 0x7f0901ba;

        public static final int item_pop_icon_img = 0x7f0901bb;

        public static final int item_pop_icon_relative = 0x7f0901bc;

        public static final int item_pop_move_relative = 0x7f0901bd;

        public static final int item_pop_move_tv = 0x7f0901be;

        public static final int item_pop_repair_relative = 0x7f0901bf;

        public static final int item_pop_repair_tv = 0x7f0901c0;

        public static final int item_pop_update = 0x7f0901c1;

        public static final int item_touch_helper_previous_elevation = 0x7f0901c2;

        public static final int item_value = 0x7f0901c3;

        public static final int iv_app_ic = 0x7f0901c4;

        public static final int iv_app_icon = 0x7f0901c5;

        public static final int iv_app_name = 0x7f0901c6;

        public static final int iv_appdel = 0x7f0901c7;

        public static final int iv_arrow = 0x7f0901c8;

        public static final int iv_back = 0x7f0901c9;

        public static final int iv_banner = 0x7f0901ca;

        public static final int iv_bg = 0x7f0901cb;

        public static final int iv_btn_bg = 0x7f0901cc;

        public static final int iv_cancel = 0x7f0901cd;

        public static final int iv_checkbox = 0x7f0901ce;

        public static final int iv_close = 0x7f0901cf;

        public static final int iv_crown = 0x7f0901d0;

        public static final int iv_flag = 0x7f0901d1;

        public static final int iv_fold = 0x7f0901d2;

        public static final int iv_free_sign = 0x7f0901d3;

        public static final int iv_front = 0x7f0901d4;

        public static final int iv_get_vip = 0x7f0901d5;

        public static final int iv_head = 0x7f0901d6;

        public static final int iv_ic = 0x7f0901d7;

        public static final int iv_icon = 0x7f0901d8;

        public static final int iv_icon_private = 0x7f0901d9;

        public static final int iv_icon_vip_lock = 0x7f0901da;

        public static final int iv_lock_app_img = 0x7f0901db;

        public static final int iv_logo = 0x7f0901dc;

        public static final int iv_more_multi = 0x7f0901dd;

        public static final int iv_no_ad = 0x7f0901de;

        public static final int iv_notification_point = 0x7f0901df;

        public static final int iv_point0 = 0x7f0901e0;

        public static final int iv_point1 = 0x7f0901e1;

        public static final int iv_point2 = 0x7f0901e2;

        public static final int iv_point3 = 0x7f0901e3;

        public static final int iv_pointer = 0x7f0901e4;

        public static final int iv_private = 0x7f0901e5;

        public static final int iv_process = 0x7f0901e6;

        public static final int iv_question = 0x7f0901e7;

        public static final int iv_setting = 0x7f0901e8;

        public static final int iv_starts = 0x7f0901e9;

        public static final int iv_status = 0x7f0901ea;

        public static final int iv_usage_note_app_icon = 0x7f0901eb;

        public static final int iv_vip_lock = 0x7f0901ec;

        public static final int iv_vip_sign = 0x7f0901ed;

        public static final int iv_watch_reward_video = 0x7f0901ee;

        public static final int last_task_layout = 0x7f0901f1;

        public static final int layout = 0x7f0901f2;

        public static final int layout_container = 0x7f0901f3;

        /**
         * The ten lebian_vm_noti_id_button_N entries take consecutive values, 0x7f0901f4 for 0
         * through 0x7f0901fd for 9. With single digits, string order and numeric order agree, so
         * _N equals the _0 value plus N. Each following group of ten (content, leftpadding,
         * toppading) continues the run with the same spacing.
         */
        public static final int lebian_vm_noti_id_button_0 = 0x7f0901f4;

        public static final int lebian_vm_noti_id_button_1 = 0x7f0901f5;

        public static final int lebian_vm_noti_id_button_2 = 0x7f0901f6;

        public static final int lebian_vm_noti_id_button_3 = 0x7f0901f7;

        public static final int lebian_vm_noti_id_button_4 = 0x7f0901f8;

        public static final int lebian_vm_noti_id_button_5 = 0x7f0901f9;

        public static final int lebian_vm_noti_id_button_6 = 0x7f0901fa;

        public static final int lebian_vm_noti_id_button_7 = 0x7f0901fb;

        public static final int lebian_vm_noti_id_button_8 = 0x7f0901fc;

        public static final int lebian_vm_noti_id_button_9 = 0x7f0901fd;

        public static final int lebian_vm_noti_id_button_content_0 = 0x7f0901fe;

        public static final int lebian_vm_noti_id_button_content_1 = 0x7f0901ff;

        public static final int lebian_vm_noti_id_button_content_2 = 0x7f090200;

        public static final int lebian_vm_noti_id_button_content_3 = 0x7f090201;

        public static final int lebian_vm_noti_id_button_content_4 = 0x7f090202;

        public static final int lebian_vm_noti_id_button_content_5 = 0x7f090203;

        public static final int lebian_vm_noti_id_button_content_6 = 0x7f090204;

        public static final int lebian_vm_noti_id_button_content_7 = 0x7f090205;

        public static final int lebian_vm_noti_id_button_content_8 = 0x7f090206;

        public static final int lebian_vm_noti_id_button_content_9 = 0x7f090207;

        public static final int lebian_vm_noti_id_button_leftpadding_0 = 0x7f090208;

        public static final int lebian_vm_noti_id_button_leftpadding_1 = 0x7f090209;

        public static final int lebian_vm_noti_id_button_leftpadding_2 = 0x7f09020a;

        public static final int lebian_vm_noti_id_button_leftpadding_3 = 0x7f09020b;

        public static final int lebian_vm_noti_id_button_leftpadding_4 = 0x7f09020c;

        public static final int lebian_vm_noti_id_button_leftpadding_5 = 0x7f09020d;

        public static final int lebian_vm_noti_id_button_leftpadding_6 = 0x7f09020e;

        public static final int lebian_vm_noti_id_button_leftpadding_7 = 0x7f09020f;

        public static final int lebian_vm_noti_id_button_leftpadding_8 = 0x7f090210;

        public static final int lebian_vm_noti_id_button_leftpadding_9 = 0x7f090211;

        public static final int lebian_vm_noti_id_button_toppading_0 = 0x7f090212;

        public static final int lebian_vm_noti_id_button_toppading_1 = 0x7f090213;

        public static final int lebian_vm_noti_id_button_toppading_2 = 0x7f090214;

        public static final int lebian_vm_noti_id_button_toppading_3 = 0x7f090215;

        public static final int lebian_vm_noti_id_button_toppading_4 = 0x7f090216;

        public static final int lebian_vm_noti_id_button_toppading_5 = 0x7f090217;

        public static final int lebian_vm_noti_id_button_toppading_6 = 0x7f090218;

        public static final int lebian_vm_noti_id_button_toppading_7 = 0x7f090219;

        public static final int lebian_vm_noti_id_button_toppading_8 = 0x7f09021a;

        public static final int lebian_vm_noti_id_button_toppading_9 = 0x7f09021b;

        /**
         * fullcontent (0x7f09021c) and origcontent (0x7f09021d) close the lebian_vm_noti run,
         * because 'f' and 'o' sort above 'b'.
         */
        public static final int lebian_vm_noti_id_fullcontent = 0x7f09021c;

        public static final int lebian_vm_noti_id_origcontent = 0x7f09021d;

        public static final int left = 0x7f09021e;

        public static final int leftmenu_about = 0x7f09021f;

        public static final int leftmenu_advanced = 0x7f090220;

        public static final int leftmenu_encourage = 0x7f090221;

        public static final int leftmenu_feedback = 0x7f090222;

        public static final int leftmenu_helpcontent = 0x7f090223;

        public static final int leftmenu_notification = 0x7f090224;

        public static final int leftmenu_setting = 0x7f090225;

        public static final int leftmenu_task_manager = 0x7f090226;

        public static final int line1 = 0x7f090228;

        public static final int line3 = 0x7f090229;

        public static final int linearLayout1 = 0x7f09022a;

        public static final int linearLayout2 = 0x7f09022b;

        public static final int list_divider = 0x7f09022e;

        public static final int list_header2_divider = 0x7f09022f;

        public static final int list_header_divider = 0x7f090230;

        public static final int list_header_divider2_up = 0x7f090231;

        public static final int list_header_divider_up = 0x7f090232;

        public static final int ll_annual_pay = 0x7f09023d;

        public static final int ll_button = 0x7f09023e;

        public static final int ll_check_box_never_remind = 0x7f09023f;

        public static final int ll_checkbox = 0x7f090240;

        public static final int ll_dialog = 0x7f090241;

        public static final int ll_dialog2 = 0x7f090242;

        public static final int ll_faster = 0x7f090243;

        public static final int ll_folder_dialog = 0x7f090244;

        public static final int ll_folder_dialog2 = 0x7f090245;

        public static final int ll_function = 0x7f090246;

        public static final int ll_homepage = 0x7f090247;

        public static final int ll_icon = 0x7f090248;

        public static final int ll_loading_all = 0x7f09024a;

        public static final int ll_month_pay = 0x7f09024b;

        public static final int ll_more_multi = 0x7f09024c;

        public static final int ll_nav_dot = 0x7f09024d;

        public static final int ll_nickname = 0x7f09024e;

        public static final int ll_no_ad = 0x7f09024f;

        public static final int ll_pay_card = 0x7f090250;

        public static final int ll_private = 0x7f090251;

        public static final int ll_quarter_pay = 0x7f090252;

        public static final int ll_rules = 0x7f090253;

        public static final int ll_title = 0x7f090254;

        public static final int ll_view = 0x7f090255;

        public static final int ll_vip_lock = 0x7f090256;

        public static final int lock_RelativeLayout1 = 0x7f090258;

        public static final int lock_game_item_header = 0x7f090259;

        public static final int lock_game_item_header_layout = 0x7f09025a;

        public static final int lock_game_item_header_ll = 0x7f09025b;

        public static final int lock_game_item_root = 0x7f09025c;

        public static final int lock_list_header_divider_up = 0x7f09025d;

        public static final int lock_rl_list_item = 0x7f09025e;

        public static final int locker_pwd_number_bg = 0x7f09025f;

        public static final int locker_pwd_number_fg = 0x7f090260;

        public static final int logoImageView = 0x7f090261;

        public static final int lucky_ad_mark = 0x7f090262;

        public static final int lv = 0x7f090263;

        public static final int lv_about = 0x7f090264;

        public static final int lv_apps = 0x7f090265;

        public static final int lv_encourage = 0x7f090266;

        public static final int lv_faster = 0x7f090267;

        public static final int lv_help = 0x7f090268;

        public static final int ly_grade1_ll = 0x7f090269;

        public static final int ly_grade2_ll = 0x7f09026a;

        public static final int ly_recomm = 0x7f09026b;

        public static final int ly_share_top = 0x7f09026c;

        public static final int ly_useapp = 0x7f09026d;

        public static final int machine = 0x7f09026e;

        public static final int main_scroller = 0x7f09026f;

        public static final int mainactivity = 0x7f090270;

        public static final int margin_t = 0x7f090271;

        /**
         * Blank final, assigned only in the static block below. Its value, 0x7f090273, lies
         * between margin_t (0x7f090271) and media_actions (0x7f090274). Like icon, it is read when
         * the code runs, not compiled into callers, and cannot serve as a case label.
         */
        public static final int media;

        public static final int media_actions = 0x7f090274;

        public static final int menu_top = 0x7f090275;

        public static final int message = 0x7f090276;

        public static final int middle_layout = 0x7f09027b;

        public static final int more_setting_iv_back = 0x7f090283;

        public static final int my_task_layout = 0x7f09029d;

        public static final int nameTextView = 0x7f09029e;

        /**
         * nativeAd (0x7f09029f) and nativeBanner (0x7f0902a0) come before native_ad (0x7f0902a1)
         * because 'A' and 'B' sort below '_'. nameTextView sits just before them because "nam"
         * sorts below "nat".
         */
        public static final int nativeAd = 0x7f09029f;

        public static final int nativeBanner = 0x7f0902a0;

        public static final int native_ad = 0x7f0902a1;

        public static final int native_ad_body = 0x7f0902a2;

        public static final int native_ad_call_to_action = 0x7f0902a3;

        public static final int native_ad_icon = 0x7f0902a5;

        public static final int native_ad_media = 0x7f0902a6;

        public static final int native_ad_social_context = 0x7f0902a7;

        public static final int native_ad_sponsored_label = 0x7f0902a8;

        public static final int native_ad_title = 0x7f0902a9;

        public static final int native_start = 0x7f0902b2;

        public static final int nav = 0x7f0902b4;

        public static final int negativeButton = 0x7f0902b6;

        public static final int neutralButton = 0x7f0902b7;

        /**
         * noInput comes before none because 'I' (0x49) sorts below 'n' (0x6e), so it takes the
         * smaller value, 0x7f0902b9.
         */
        public static final int noInput = 0x7f0902b9;

        public static final int none = 0x7f0902bb;

        public static final int normal = 0x7f0902bc;

        public static final int notification_background = 0x7f0902bd;

        public static final int notification_main_column = 0x7f0902be;

        public static final int notification_main_column_container = 0x7f0902bf;

        public static final int okButton = 0x7f0902c2;

        public static final int onClick= 0x7f0902c4;

        public static final int optional = 0x7f0902c5;

        public static final int os_task_layout = 0x7f0902c7;

        public static final int package_name = 0x7f0902c9;

        public static final int pb_download = 0x7f0902d0;

        public static final int perm_setting_content = 0x7f0902d2;

        public static final int perm_setting_img = 0x7f0902d3;

        public static final int phone_edit = 0x7f0902d4;

        public static final int phone_edit1 = 0x7f0902d5;

        public static final int plugin_list = 0x7f0902d7;

        public static final int point_layout = 0x7f0902d8;

        public static final int pointer = 0x7f0902d9;

        public static final int pop_name_edit = 0x7f0902da;

        public static final int pop_reset_but = 0x7f0902db;

        public static final int pop_sure_but = 0x7f0902dc;

        public static final int pop_title_down = 0x7f0902dd;

        public static final int pop_title_up = 0x7f0902de;

        public static final int positiveButton = 0x7f0902df;

        public static final int priv_bt_no_apps_add = 0x7f0902e0;

        public static final int priv_gv_useapp = 0x7f0902e1;

        public static final int priv_iv_grid_banner = 0x7f0902e2;

        public static final int priv_iv_no_apps = 0x7f0902e3;

        public static final int priv_ly_useapp = 0x7f0902e4;

        public static final int priv_sv_container = 0x7f0902e5;

        public static final int priv_tv_no_apps = 0x7f0902e6;

        public static final int priv_useapp_bottom_divider = 0x7f0902e7;

        public static final int priv_useapp_top_divider = 0x7f0902e8;

        public static final int privacy = 0x7f0902e9;

        public static final int privacy_policy_and_terms_of_service = 0x7f0902ea;

        public static final int private_toggle = 0x7f0902eb;

        public static final int progress = 0x7f0902ec;

        public static final int progressBar = 0x7f0902ed;

        public static final int progress_layout = 0x7f0902f0;

        public static final int progress_note = 0x7f0902f1;

        public static final int rating = 0x7f0902f3;

        public static final int rb = 0x7f0902f6;

        public static final int rb_desktop = 0x7f0902f7;

        public static final int recomm_app_name = 0x7f0902f8;

        public static final int recomm_divider = 0x7f0902f9;

        public static final int recomm_item_app_icon = 0x7f0902fa;

        /**
         * The value jumps from 0x7f0902fa to 0x7f090342 here; the rising order is unaffected.
         */
        public static final int requiled = 0x7f090342;

        public static final int right = 0x7f090347;

        public static final int right_icon = 0x7f090348;

        public static final int right_side = 0x7f090349;

        public static final int rippleView = 0x7f09034a;

        public static final int rl_about = 0x7f09034b;

        public static final int rl_annual_pay = 0x7f09034c;

        public static final int rl_facebook = 0x7f09034e;

        public static final int rl_faqs = 0x7f09034f;

        public static final int rl_feedback = 0x7f090350;

        public static final int rl_function = 0x7f090351;

        public static final int rl_function0 = 0x7f090352;

        public static final int rl_function1 = 0x7f090353;

        public static final int rl_function2 = 0x7f090354;

        public static final int rl_function3 = 0x7f090355;

        public static final int rl_google_login = 0x7f090356;

        public static final int rl_head = 0x7f090357;

        public static final int rl_help_center = 0x7f090358;

        public static final int rl_illstration = 0x7f090359;

        public static final int rl_item1 = 0x7f09035a;

        public static final int rl_item2 = 0x7f09035b;

        public static final int rl_item3 = 0x7f09035c;

        public static final int rl_item_pop_update = 0x7f09035d;

        public static final int rl_leftmenu_about = 0x7f09035e;

        public static final int rl_leftmenu_advanced = 0x7f09035f;

        public static final int rl_leftmenu_encourage = 0x7f090360;

        public static final int rl_leftmenu_feedback = 0x7f090361;

        public static final int rl_leftmenu_helpcontent = 0x7f090362;

        public static final int rl_leftmenu_like = 0x7f090363;

        public static final int rl_leftmenu_notification = 0x7f090364;

        public static final int rl_leftmenu_setting = 0x7f090365;

        public static final int rl_leftmenu_task = 0x7f090366;

        public static final int rl_login = 0x7f090367;

        public static final int rl_main = 0x7f090368;

        public static final int rl_month_pay = 0x7f090369;

        public static final int rl_my_tickets = 0x7f09036a;

        public static final int rl_pdiff = 0x7f09036b;

        public static final int rl_pri_space = 0x7f09036c;

        public static final int rl_priv_no_apps = 0x7f09036d;

        public static final int rl_priv_no_apps2 = 0x7f09036e;

        public static final int rl_progress = 0x7f09036f;

        public static final int rl_quarter_pay = 0x7f090370;

        public static final int rl_splash = 0x7f090371;

        public static final int rl_subscription_manager = 0x7f090372;

        public static final int rl_switch_account = 0x7f090373;

        public static final int rl_task_manager = 0x7f090374;

        public static final int rl_title_root = 0x7f090375;

        public static final int rl_top = 0x7f090376;

        public static final int rl_update = 0x7f090377;

        public static final int rl_vip = 0x7f090378;

        public static final int rl_watch_videos = 0x7f090379;

        public static final int rl_youtube = 0x7f09037a;

        public static final int root = 0x7f09037b;

        /**
         * rootView (0x7f09037c) precedes root_relative (0x7f09037d) because 'V' sorts below '_'.
         */
        public static final int rootView = 0x7f09037c;

        public static final int root_relative = 0x7f09037d;

        public static final int rsplash = 0x7f090382;

        public static final int rv_switch_permission = 0x7f090383;

        public static final int secret_item = 0x7f090397;

        public static final int send_but = 0x7f09039c;

        public static final int send_edit = 0x7f09039d;

        public static final int set_but = 0x7f09039e;

        public static final int set_edit = 0x7f09039f;

        public static final int set_private = 0x7f0903a0;

        public static final int settingContainer = 0x7f0903a1;

        public static final int setting_linear = 0x7f0903a2;

        public static final int setting_title = 0x7f0903a3;

        public static final int shadow_1 = 0x7f0903a4;

        public static final int shadow_view = 0x7f0903a5;

        public static final int share_app_download_icon = 0x7f0903a6;

        public static final int share_app_new_icon = 0x7f0903a7;

        public static final int share_app_not_install = 0x7f0903a8;

        public static final int share_center_main_top = 0x7f0903a9;

        public static final int share_center_root = 0x7f0903aa;

        public static final int share_center_title = 0x7f0903ab;

        public static final int share_circle_progress_view = 0x7f0903ac;

        public static final int share_delete_markView = 0x7f0903ad;

        public static final int share_dual_opened_divider = 0x7f0903ae;

        public static final int share_hint_point = 0x7f0903af;

        public static final int share_item_app_icon = 0x7f0903b0;

        public static final int share_item_app_name = 0x7f0903b1;

        public static final int share_item_front = 0x7f0903b2;

        public static final int share_root = 0x7f0903b3;

        public static final int share_shortcut_markView = 0x7f0903b4;

        public static final int shortcut_markView = 0x7f0903b6;

        public static final int showicon = 0x7f0903ba;

        public static final int showtitle = 0x7f0903bb;

        public static final int sl_app = 0x7f0903bd;

        public static final int sl_close = 0x7f0903be;

        public static final int sl_func = 0x7f0903bf;

        public static final int sl_recom = 0x7f0903c0;

        public static final int sl_set1 = 0x7f0903c1;

        public static final int sl_set2 = 0x7f0903c2;

        /**
         * These fourteen entries take the consecutive values 0x7f0903c4 through 0x7f0903d1,
         * ordered by name.
         */
        public static final int smaato_sdk_core_progress_view_id = 0x7f0903c4;

        public static final int smaato_sdk_interstitial_close = 0x7f0903c5;

        public static final int smaato_sdk_interstitial_content = 0x7f0903c6;

        public static final int smaato_sdk_interstitial_loading = 0x7f0903c7;

        public static final int smaato_sdk_video_companion_view_id = 0x7f0903c8;

        public static final int smaato_sdk_video_icon_view_id = 0x7f0903c9;

        public static final int smaato_sdk_video_mute_button = 0x7f0903ca;

        public static final int smaato_sdk_video_player_layout = 0x7f0903cb;

        public static final int smaato_sdk_video_player_surface_layout = 0x7f0903cc;

        public static final int smaato_sdk_video_skip_button = 0x7f0903cd;

        public static final int smaato_sdk_video_surface_holder_view_id = 0x7f0903ce;

        public static final int smaato_sdk_video_video_player_view_id = 0x7f0903cf;

        public static final int smaato_sdk_video_video_progress = 0x7f0903d0;

        public static final int smaato_sdk_video_watermark_button_id = 0x7f0903d1;

        public static final int splashBottomView = 0x7f0903db;

        public static final int start = 0x7f0903e1;

        public static final int status_bar_latest_event_content = 0x7f0903e2;

        public static final int statusbarutil_fake_status_bar_view = 0x7f0903e4;

        public static final int statusbarutil_translucent_view = 0x7f0903e5;

        public static final int std_bt_cancel = 0x7f0903e6;

        public static final int std_bt_sure = 0x7f0903e7;

        public static final int std_ll_dialog = 0x7f0903e8;

        public static final int std_ll_folder_dialog = 0x7f0903e9;

        public static final int std_tx_message = 0x7f0903ea;

        public static final int std_tx_title = 0x7f0903eb;

        public static final int sv_content = 0x7f0903f2;

        public static final int sv_home = 0x7f0903f3;

        public static final int switch_btn = 0x7f0903f4;

        public static final int switchactivity = 0x7f0903f5;

        public static final int tag_accessibility_actions = 0x7f0903f7;

        public static final int tag_accessibility_clickable_spans = 0x7f0903f8;

        public static final int tag_accessibility_heading = 0x7f0903f9;

        public static final int tag_accessibility_pane_title = 0x7f0903fa;

        public static final int tag_screen_reader_focusable = 0x7f0903fe;

        public static final int tag_transition_group = 0x7f090400;

        public static final int tag_unhandled_key_event_manager = 0x7f090401;

        public static final int tag_unhandled_key_listeners = 0x7f090402;

        public static final int task_content_list = 0x7f090404;

        public static final int task_game_btn = 0x7f090405;

        public static final int task_game_btn_layout = 0x7f090406;

        public static final int task_game_iv = 0x7f090407;

        public static final int task_game_tv = 0x7f090408;

        public static final int task_line = 0x7f090409;

        public static final int task_memory_tv = 0x7f09040a;

        public static final int task_progressbar = 0x7f09040b;

        public static final int text = 0x7f090410;

        public static final int text1 = 0x7f090411;

        public static final int text2 = 0x7f090412;

        public static final int text_first = 0x7f090417;

        public static final int text_progress = 0x7f09041a;

        public static final int text_status = 0x7f09041b;

        public static final int textview_hint = 0x7f090422;

        public static final int time = 0x7f090423;

        public static final int title = 0x7f090424;

        public static final int title2 = 0x7f090425;

        public static final int title_layout = 0x7f090427;

        public static final int top = 0x7f090429;

        public static final int top_content = 0x7f09042b;

        public static final int top_layout = 0x7f09042c;

        /**
         * tv1 (0x7f0904f4), tvHostname (0x7f0904f6) and tv_agree (0x7f0904f7) follow the byte
         * order '1' (0x31) < 'H' (0x48) < '_' (0x5f). That is why the digit and capitalised names
         * come before every tv_ name.
         */
        public static final int tv1 = 0x7f0904f4;

        public static final int tv2 = 0x7f0904f5;

        public static final int tvHostname = 0x7f0904f6;

        public static final int tv_agree = 0x7f0904f7;

        public static final int tv_annual_discount = 0x7f0904f8;

        public static final int tv_app_name = 0x7f0904f9;

        public static final int tv_bottom_hint = 0x7f0904fa;

        public static final int tv_btn = 0x7f0904fb;

        public static final int tv_button_get_vip = 0x7f0904fc;

        public static final int tv_content = 0x7f0904fd;

        public static final int tv_content_annual = 0x7f0904fe;

        public static final int tv_content_month = 0x7f0904ff;

        public static final int tv_content_quarter = 0x7f090500;

        public static final int tv_detail = 0x7f090501;

        public static final int tv_feedback = 0x7f090502;

        public static final int tv_function_des = 0x7f090503;

        public static final int tv_get_vip = 0x7f090504;

        public static final int tv_grade = 0x7f090505;

        public static final int tv_hint = 0x7f090506;

        public static final int tv_jump = 0x7f090507;

        public static final int tv_left = 0x7f090508;

        public static final int tv_left_times = 0x7f090509;

        public static final int tv_letter = 0x7f09050a;

        public static final int tv_like_us = 0x7f09050b;

        public static final int tv_login = 0x7f09050c;

        public static final int tv_main_title = 0x7f09050d;

        public static final int tv_nickname = 0x7f09050e;

        public static final int tv_notice = 0x7f09050f;

        public static final int tv_pending_vip = 0x7f090510;

        public static final int tv_perm_setting_desc = 0x7f090511;

        public static final int tv_perm_setting_set = 0x7f090512;

        public static final int tv_permission_name = 0x7f090513;

        public static final int tv_pri_space = 0x7f090514;

        public static final int tv_price_annual = 0x7f090515;

        public static final int tv_price_annual_month = 0x7f090516;

        public static final int tv_price_annual_origin = 0x7f090517;

        public static final int tv_price_month = 0x7f090518;

        public static final int tv_price_quarter = 0x7f090519;

        public static final int tv_price_quarter_month = 0x7f09051a;

        public static final int tv_price_quarter_origin = 0x7f09051b;

        public static final int tv_privacy_right_agreed_notice = 0x7f09051c;

        public static final int tv_quarter_discount = 0x7f09051d;

        public static final int tv_received_vip = 0x7f09051e;

        public static final int tv_refuse = 0x7f09051f;

        public static final int tv_reward_regutions_content = 0x7f090521;

        public static final int tv_right = 0x7f090522;

        public static final int tv_start = 0x7f090523;

        public static final int tv_status = 0x7f090524;

        public static final int tv_title = 0x7f090525;

        public static final int tv_usage_note = 0x7f090526;

        public static final int tv_vip_content = 0x7f090527;

        public static final int tv_watch_times = 0x7f090528;

        public static final int tv_watched = 0x7f090529;

        public static final int tx = 0x7f09052a;

        public static final int tx2 = 0x7f09052b;

        public static final int tx_app = 0x7f09052c;

        public static final int tx_ask = 0x7f09052d;

        public static final int tx_content = 0x7f09052e;

        public static final int tx_content1 = 0x7f09052f;

        public static final int tx_content2 = 0x7f090530;

        public static final int tx_encourage = 0x7f090531;

        public static final int tx_label = 0x7f090532;

        public static final int tx_message = 0x7f090533;

        public static final int tx_prompt = 0x7f090534;

        public static final int tx_question = 0x7f090535;

        public static final int tx_title = 0x7f090536;

        public static final int tx_version = 0x7f090537;

        public static final int tx_work = 0x7f090538;

        public static final int type_view = 0x7f090539;

        public static final int update_btn_download_all = 0x7f09053e;

        public static final int update_item_icon = 0x7f09053f;

        public static final int update_item_tv_dl = 0x7f090540;

        public static final int update_item_tv_gamename = 0x7f090541;

        public static final int update_item_tv_msg = 0x7f090542;

        public static final int update_item_tv_size = 0x7f090543;

        public static final int update_item_tv_version = 0x7f090544;

        public static final int update_iv_search = 0x7f090545;

        public static final int update_layout_back = 0x7f090546;

        public static final int update_loading_layout = 0x7f090547;

        public static final int update_loading_progressBar = 0x7f090548;

        public static final int update_lv = 0x7f090549;

        public static final int update_lv_spilt1 = 0x7f09054a;

        public static final int update_lv_spilt2 = 0x7f09054b;

        public static final int update_tv_back = 0x7f09054c;

        public static final int update_tv_need_update = 0x7f09054d;

        public static final int useapp_bottom_divider = 0x7f090551;

        public static final int v_gap1 = 0x7f090552;

        public static final int v_gap2 = 0x7f090553;

        public static final int v_gap3 = 0x7f090554;

        public static final int v_location = 0x7f090555;

        /**
         * viewGroup (0x7f090556) precedes viewholder (0x7f09055e) because 'G' sorts below 'h'.
         */
        public static final int viewGroup = 0x7f090556;

        public static final int viewholder = 0x7f09055e;

        public static final int viewpager = 0x7f09055f;

        /**
         * webView and webview differ only in the case of one letter. Java identifiers are
         * case-sensitive, so they are separate fields with separate values, 0x7f090564 and
         * 0x7f090565, and 'V' sorting below 'v' puts webView first.
         */
        public static final int webView = 0x7f090564;

        /**
         * Highest value in this class, 0x7f090565.
         */
        public static final int webview = 0x7f090565;

        // Assigned here rather than inline so the values are not compile-time constants
        static {
            // The only assignment of icon. Leaving it out or repeating it fails compilation,
            // because a blank static final must be definitely assigned exactly once in a static
            // initializer.
            icon = 0x7f090194;
            // The only assignment of media. It runs when the JVM initializes this nested class,
            // which happens on first access, so any class that reads media sees 0x7f090273 and
            // never the default zero.
            media = 0x7f090273;
        }
    }
}
