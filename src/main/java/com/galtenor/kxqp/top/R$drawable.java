/*
 * Maps names to int values held as public static final fields of a final class that cannot be
 * instantiated, so other code can refer to each entry by name rather than by number. Most fields
 * get an inline literal and are compile-time constants. The rest are blank finals that the static
 * block fills in, so those become readable only once the class is initialized. In the entries here
 * the numbers rise with the names in string order but leave gaps, so callers should read each
 * entry from its own field and never compute one from another.
 */
package com.galtenor.kxqp.top;

/**
 * Final and holding only static members, the type serves as a namespace: callers write
 * R$drawable.name and never subclass or instantiate it. Adding a field cannot break existing
 * readers, but renaming or removing one breaks every source that names it.
 */
public final class R$drawable {
    /**
     * Private, so no instance can be made from outside. Nothing inside the class calls it either,
     * so the type never has an instance and all its state lives in the static fields.
     */
    private R$drawable() {
    }

    /**
     * An inline literal makes this a constant variable in the Java sense: a class that reads it
     * has the number copied in when that class is compiled. Changing the value here therefore has
     * no effect on such a class until it is compiled again. The same holds for every field that
     * carries its value on its own line.
     */
    public static final int a = 2131230774;
    /**
     * Values follow the sorted names but are not packed. The field above is 2131230774 and
     * ad_close is 2131230854, a jump of 80, so adding an offset to one field does not reach the
     * next.
     */
    public static final int ad_close = 2131230854;
    /**
     * Blank final assigned 2131230858 in the static block, which falls between ad_close (…854) and
     * add_delete_bg (…859). Numeric order follows the names whichever way a field is set. Being
     * blank, it is not a constant expression. It cannot serve as a switch case label or an
     * annotation value, and reading it from another class first runs this class's static
     * initializer.
     */
    public static final int ad_sign;
    public static final int add_delete_bg = 2131230859;
    public static final int add_main_but = 2131230860;
    public static final int add_main_normal = 2131230861;
    public static final int add_main_press = 2131230862;
    public static final int add_more = 2131230863;
    public static final int add_more_bg = 2131230864;
    public static final int ads_button_bg = 2131230868;
    public static final int ads_mark_bg = 2131230869;
    public static final int ads_title_bg = 2131230870;
    public static final int ads_window = 2131230871;
    /**
     * The static block gives these two 2131230872 and 2131230873, right after ads_window at …871.
     * The values from ads_button_bg (…868) through app_operate_selector (…877) run unbroken even
     * though they mix inline and deferred fields.
     */
    public static final int anim_crown_gift;
    public static final int anim_icon_crown_gift;
    public static final int app_list_item_selector;
    public static final int app_list_item_selector_origin;
    public static final int app_name = 2131230876;
    public static final int app_operate_selector;
    /**
     * arrow_fold and arrow_open take …927 and …928 from the static block, and as_pg_bar follows at
     * …929. The jump from app_operate_selector at …877 leaves the numbers in between outside this
     * class.
     */
    public static final int arrow_fold;
    public static final int arrow_open;
    public static final int as_pg_bar = 2131230929;
    /**
     * banner_vip1 to banner_vip5 hold 2131230932 to 2131230936 in step. Single digits 1 to 5 sort
     * in numeric order, so here the suffix and the value line up, unlike the gear fields further
     * down.
     */
    public static final int banner_vip1 = 2131230932;
    public static final int banner_vip2 = 2131230933;
    public static final int banner_vip3 = 2131230934;
    public static final int banner_vip4 = 2131230935;
    public static final int banner_vip5 = 2131230936;
    public static final int bashed_view = 2131230937;
    public static final int bg_about_aid_copy = 2131230938;
    /**
     * The price card background comes as a base, a _disabled and an _enabled entry with
     * consecutive values (…939, …940, …941). The base sorts first because a name that is a prefix
     * of another sorts before it. The grade, dialog price card, discount and new pay button groups
     * repeat this pattern.
     */
    public static final int bg_activity_price_card = 2131230939;
    public static final int bg_activity_price_card_disabled = 2131230940;
    public static final int bg_activity_price_card_enabled = 2131230941;
    public static final int bg_btn_one_tap_clone = 2131230942;
    public static final int bg_btn_skip = 2131230943;
    public static final int bg_button_install = 2131230944;
    public static final int bg_button_task = 2131230945;
    public static final int bg_circle_4267b2 = 2131230946;
    public static final int bg_circle_4e7eea = 2131230947;
    public static final int bg_collect_log_function_btn = 2131230948;
    public static final int bg_dialog_grade_feedback = 2131230949;
    public static final int bg_dialog_grade_grade = 2131230950;
    public static final int bg_dialog_grade_grade_disabled = 2131230951;
    public static final int bg_dialog_grade_grade_enabled = 2131230952;
    public static final int bg_dialog_grade_head = 2131230953;
    public static final int bg_dialog_pay_hint = 2131230954;
    public static final int bg_dialog_price_card = 2131230955;
    public static final int bg_dialog_price_card_disabled = 2131230956;
    public static final int bg_dialog_price_card_enabled = 2131230957;
    public static final int bg_dialog_privacy_413_agree_btn = 2131230958;
    public static final int bg_dialog_privacy_413_content_gradient = 2131230959;
    public static final int bg_dialog_privacy_ak1_refuse_btn = 2131230960;
    public static final int bg_dialog_zendesk_hint_btn = 2131230961;
    public static final int bg_dialog_zendesk_hint_text = 2131230962;
    public static final int bg_discount_pay_btn = 2131230963;
    public static final int bg_discount_pay_btn_disabled = 2131230964;
    public static final int bg_discount_pay_btn_enabled = 2131230965;
    /**
     * This is the only deferred field among the bg_fp entries. Its static-block value 2131230966
     * fills the slot between …965 and bg_fp2_get_vip_btn at …967. Moving it to an inline
     * initializer would keep the value but make it a compile-time constant that readers copy in.
     */
    public static final int bg_fp1_watch_video_dialog_btn;
    public static final int bg_fp2_get_vip_btn = 2131230967;
    public static final int bg_fp2_rule = 2131230968;
    public static final int bg_fp2_shadow = 2131230969;
    public static final int bg_fp2_watch_video_dialog_btn = 2131230970;
    public static final int bg_function_area = 2131230971;
    public static final int bg_google_account_logout = 2131230972;
    public static final int bg_google_account_switch = 2131230973;
    public static final int bg_google_login = 2131230974;
    public static final int bg_google_login_experience_now = 2131230975;
    /**
     * Here the value is 2131230977 while the entry before it is …975. The missing …976 is not held
     * by this class.
     */
    public static final int bg_guide_add_dialog_btn = 2131230977;
    public static final int bg_native_icon = 2131230978;
    public static final int bg_new_pay_btn = 2131230979;
    public static final int bg_new_pay_btn_disabled = 2131230980;
    public static final int bg_new_pay_btn_enabled = 2131230981;
    public static final int bg_normal_cancel = 2131230982;
    public static final int bg_normal_confirm = 2131230983;
    public static final int bg_not_support = 2131230984;
    public static final int bg_one_tap_game = 2131230985;
    /**
     * Deferred value …986 sits between bg_one_tap_game (…985) and bg_oval_222222 (…987).
     */
    public static final int bg_one_tap_icon;
    public static final int bg_oval_222222 = 2131230987;
    public static final int bg_pay_card = 2131230988;
    public static final int bg_pay_card_btn = 2131230989;
    public static final int bg_pay_card_pay_btn_enabled = 2131230990;
    public static final int bg_pay_n2_head = 2131230991;
    public static final int bg_pay_right_now = 2131230992;
    public static final int bg_pay_ui_login_view = 2131230993;
    public static final int bg_price_calculate_month = 2131230994;
    public static final int bg_price_card_6dp = 2131230995;
    public static final int bg_privacy_right_checkbox = 2131230996;
    public static final int bg_privacy_right_start = 2131230997;
    public static final int bg_privacy_right_update = 2131230998;
    /**
     * The values follow string order, not numeric order. bg_radius12 (2131230999) comes before
     * bg_radius4 (2131231000) because the character '1' sorts before '4'. A caller choosing a
     * radius by size must map each size to its own field.
     */
    public static final int bg_radius12 = 2131230999;
    public static final int bg_radius4 = 2131231000;
    public static final int bg_radius6 = 2131231001;
    public static final int bg_radius8 = 2131231002;
    /**
     * The sequence steps from …1002 to …1004 here, so …1003 is not among these fields.
     */
    public static final int bg_reward_exchange_area = 2131231004;
    public static final int bg_reward_exchange_recycle_view_scrollbar = 2131231005;
    public static final int bg_reward_regulation_btn = 2131231006;
    public static final int bg_reward_rule_checkbox = 2131231007;
    public static final int bg_reward_top_view = 2131231008;
    public static final int bg_ripper_view = 2131231009;
    public static final int bg_round_0099df_4dp = 2131231010;
    public static final int bg_round_292c444dp = 2131231011;
    public static final int bg_round_80000000_6dp = 2131231012;
    public static final int bg_round_ff15cea9_4dp = 2131231013;
    public static final int bg_round_gray_4dp = 2131231014;
    public static final int bg_round_home_op_guide_2a = 2131231015;
    /**
     * The _ma variant is deferred (…1016), while its _2a sibling just above is inline (…1015). A
     * switch over both can use only the _2a field as a case label.
     */
    public static final int bg_round_home_op_guide_ma;
    public static final int bg_splash_new = 2131231017;
    public static final int bg_status = 2131231018;
    public static final int bg_sub_manager = 2131231019;
    public static final int bg_switch_permission_checkbox = 2131231020;
    public static final int bg_switch_permission_recycle_view = 2131231021;
    /**
     * The recycle view divider (…1022), blank_icon (…1023) and inline blank_light_icon (…1024)
     * continue the run from …1020 without a break.
     */
    public static final int bg_switch_permission_recycle_view_divider;
    public static final int blank_icon;
    public static final int blank_light_icon = 2131231024;
    /**
     * bt_share (…1042) sorts ahead of btn_clear (…1047) because '_' comes before 'n' in character
     * order.
     */
    public static final int bt_share = 2131231042;
    public static final int btn_clear = 2131231047;
    public static final int btn_zendesk = 2131231052;
    /**
     * button_add (…1053) and button_back (…1055) are deferred, and each sits directly before its
     * inline _normal partner (…1054, …1056). The pairs interleave across the two ways of setting a
     * field.
     */
    public static final int button_add;
    public static final int button_add_normal = 2131231054;
    public static final int button_back;
    public static final int button_back_normal = 2131231056;
    public static final int button_back_normal_reverse = 2131231057;
    /**
     * The keep_ad and move_ad groups each take a base value and then bg1 and bg2. Together they
     * run from …1059 to …1064, and the switch and task entries continue to …1068.
     */
    public static final int button_keep_ad = 2131231059;
    public static final int button_keep_ad_bg1 = 2131231060;
    public static final int button_keep_ad_bg2 = 2131231061;
    public static final int button_move_ad = 2131231062;
    public static final int button_move_ad_bg1 = 2131231063;
    public static final int button_move_ad_bg2 = 2131231064;
    public static final int button_switch_close = 2131231065;
    public static final int button_switch_open = 2131231066;
    public static final int button_task_off = 2131231067;
    public static final int button_task_on = 2131231068;
    public static final int cancel = 2131231069;
    public static final int chargelock_bg_shape = 2131231070;
    public static final int check_box_update_never_remind_bg = 2131231071;
    public static final int checkbox_add = 2131231072;
    public static final int checkbox_privacy_right_checked = 2131231073;
    public static final int checkbox_privacy_right_uncheck = 2131231074;
    public static final int checkbox_switch_permission_checked = 2131231075;
    public static final int checkbox_switch_permission_uncheck = 2131231076;
    public static final int choice = 2131231077;
    public static final int choice_no = 2131231078;
    public static final int circle_bg = 2131231079;
    public static final int circle_default = 2131231080;
    public static final int circle_selected = 2131231082;
    public static final int classic_platform_corners_bg = 2131231083;
    public static final int close = 2131231084;
    /**
     * The twelve _ico entries run without a break from 2131231086 to 2131231097, one per name in
     * sorted order. The number just before them, …1085, is not held here.
     */
    public static final int com_facebook_katana_ico = 2131231086;
    public static final int com_facebook_lite_ico = 2131231087;
    public static final int com_facebook_orca_ico = 2131231088;
    public static final int com_gb_whatsapp_ico = 2131231089;
    public static final int com_instagram_android_ico = 2131231090;
    public static final int com_kwai_video_ico = 2131231091;
    public static final int com_mobile_legends_ico = 2131231092;
    public static final int com_snapchat_android_ico = 2131231093;
    public static final int com_viber_voip_ico = 2131231094;
    public static final int com_whatsapp_ico = 2131231095;
    public static final int com_whatsapp_w4b_ico = 2131231096;
    public static final int com_zhiliaoapp_musically_ico = 2131231097;
    /**
     * In this block crown_gold2 is the only inline field. It sits at 2131231119, between
     * crown_gold (…1118) and crown_silver (…1120), which the static block sets, as it does
     * corner_pre (…1117).
     */
    public static final int corner_pre;
    public static final int crown_gold;
    public static final int crown_gold2 = 2131231119;
    public static final int crown_silver;
    public static final int custom_calendar = 2131231122;
    public static final int custom_dialog_bg = 2131231123;
    public static final int custom_edit = 2131231124;
    public static final int custom_game = 2131231125;
    public static final int custom_photo = 2131231126;
    /**
     * Both default entries are deferred (…1138, …1139) and follow custom_photo at …1126, leaving
     * the eleven values in between outside this class.
     */
    public static final int default_icon;
    public static final int default_notification_icon;
    public static final int dialog_bt_left_normal = 2131231145;
    public static final int dialog_bt_left_press = 2131231146;
    public static final int dialog_bt_left_selector = 2131231147;
    public static final int dialog_bt_right_normal = 2131231148;
    public static final int dialog_bt_right_press = 2131231149;
    public static final int dialog_bt_right_selector = 2131231150;
    public static final int dialog_check = 2131231151;
    public static final int dialog_edit_bg = 2131231152;
    public static final int dialog_mc_reward_exchange_cancel_bg = 2131231153;
    public static final int dialog_mc_reward_exchange_ok_bg = 2131231154;
    public static final int dialog_transparent_bg = 2131231155;
    public static final int dialog_transparent_bg2 = 2131231156;
    /**
     * diffus_ovel is deferred at …1157 and lies between dialog_transparent_bg2 (…1156) and
     * discount_pay_dialog_enter_logo (…1158).
     */
    public static final int diffus_ovel;
    public static final int discount_pay_dialog_enter_logo = 2131231158;
    public static final int discount_pay_dialog_main_bg = 2131231159;
    public static final int discount_sign_pay_card = 2131231160;
    public static final int discount_sign_pay_dialog;
    /**
     * dotted_line is …1164, while discount_sign_pay_dialog just above is …1161.
     */
    public static final int dotted_line = 2131231164;
    public static final int dr_add_bg = 2131231165;
    public static final int dr_add_bg2 = 2131231166;
    public static final int dr_add_stroke = 2131231167;
    public static final int dr_adv = 2131231168;
    public static final int dr_bar_back = 2131231169;
    public static final int dr_border_add = 2131231170;
    public static final int dr_border_dialog;
    public static final int dr_bt_share_normal = 2131231172;
    public static final int dr_bt_share_selected = 2131231173;
    public static final int dr_dot = 2131231174;
    public static final int dr_dot_blue = 2131231175;
    public static final int dr_dot_white = 2131231176;
    public static final int dr_edit_bg = 2131231177;
    public static final int dr_feeback2 = 2131231178;
    public static final int dr_feedback_br_dr = 2131231179;
    public static final int dr_fold_arrow = 2131231180;
    public static final int dr_fold_dialog_bg = 2131231181;
    public static final int dr_folder_switch = 2131231182;
    /**
     * dr_leftmenu_item (…1183) and dr_light_bg (…1185) are deferred and flank the inline
     * dr_leftmenu_item_private at …1184.
     */
    public static final int dr_leftmenu_item;
    public static final int dr_leftmenu_item_private = 2131231184;
    public static final int dr_light_bg;
    public static final int dr_lv_selector = 2131231186;
    public static final int dr_lv_selector2 = 2131231187;
    public static final int dr_ok = 2131231188;
    public static final int dr_ok2 = 2131231189;
    public static final int dr_radio = 2131231190;
    public static final int dr_toast = 2131231191;
    public static final int dr_whitefront = 2131231192;
    /**
     * dr_whitefront (…1192) precedes this entry (…1193) because '_' sorts before 'a'.
     */
    public static final int drawable_privacy_right_start_disable = 2131231193;
    public static final int drawable_privacy_right_start_enable = 2131231194;
    public static final int edit_icon_position_hint;
    /**
     * explore_press is …1276, a jump of 81 from edit_icon_position_hint at …1195.
     */
    public static final int explore_press = 2131231276;
    public static final int facebook_about = 2131231277;
    public static final int fast_clean_fresh_white = 2131231278;
    public static final int fb_action_bg = 2131231279;
    /**
     * The deferred base (…1280) is immediately followed by its inline _pressed partner (…1281).
     */
    public static final int first_recomm_item_bg;
    public static final int first_recomm_item_bg_pressed = 2131231281;
    public static final int first_recomm_more_item_bg = 2131231282;
    public static final int fp1_watch_video_dialog_ad = 2131231283;
    public static final int fp1_watch_video_dialog_ad2 = 2131231284;
    public static final int fp1_watch_video_dialog_ad3 = 2131231285;
    public static final int fp1_watch_video_dialog_crown = 2131231286;
    public static final int fp1_watch_video_dialog_fee = 2131231287;
    public static final int fp2_congrats = 2131231288;
    public static final int fp2_exchange_ad = 2131231289;
    public static final int fp2_exchange_dialog_crown = 2131231290;
    public static final int fp2_top_banner = 2131231291;
    public static final int free_sign = 2131231292;
    public static final int front;
    public static final int full_about = 2131231294;
    public static final int gamebox_operate_normal_bg = 2131231295;
    public static final int gamebox_operate_press_bg = 2131231296;
    /**
     * gear1 is 2131231297, but the next value, …1298, belongs to gear10, and gear2 is …1299. Names
     * sort as strings, so a loop that adds n-1 to gear1 to reach gearN lands on gear10 when n is
     * 2. gear_round follows gear9 at …1307.
     */
    public static final int gear1 = 2131231297;
    public static final int gear10 = 2131231298;
    public static final int gear2 = 2131231299;
    public static final int gear3 = 2131231300;
    public static final int gear4 = 2131231301;
    public static final int gear5 = 2131231302;
    public static final int gear6 = 2131231303;
    public static final int gear7 = 2131231304;
    public static final int gear8 = 2131231305;
    public static final int gear9 = 2131231306;
    public static final int gear_round = 2131231307;
    public static final int google_login_sign = 2131231308;
    public static final int gridview_item_bg = 2131231311;
    /**
     * hand_1 through hand_9 run from 2131231312 to 2131231320 in step with their digits, because a
     * single digit never sorts out of place. hand_click takes the next value, …1321, from the
     * static block.
     */
    public static final int hand_1 = 2131231312;
    public static final int hand_2 = 2131231313;
    public static final int hand_3 = 2131231314;
    public static final int hand_4 = 2131231315;
    public static final int hand_5 = 2131231316;
    public static final int hand_6 = 2131231317;
    public static final int hand_7 = 2131231318;
    public static final int hand_8 = 2131231319;
    public static final int hand_9 = 2131231320;
    public static final int hand_click;
    /**
     * hat, head_login, head_not_login and home_op_name_decor_ma are deferred and take …1322 to
     * …1325 in a row. The inline ib_pay then takes …1326.
     */
    public static final int hat;
    public static final int head_login;
    public static final int head_not_login;
    public static final int home_op_name_decor_ma;
    public static final int ib_pay = 2131231326;
    public static final int ic_avatar_blank_app = 2131231328;
    /**
     * The one-tap clone entries start at …1350, a jump of 22 from ic_avatar_blank_app at …1328.
     * Only ic_one_tap_clone_more (…1353) among them is deferred.
     */
    public static final int ic_one_tap_clone_checked = 2131231350;
    public static final int ic_one_tap_clone_disable = 2131231351;
    public static final int ic_one_tap_clone_enable = 2131231352;
    public static final int ic_one_tap_clone_more;
    public static final int ic_one_tap_clone_unchecked = 2131231354;
    public static final int ic_one_tap_selected = 2131231355;
    /**
     * icn_add (…1357), icn_more (…1359) and icn_sz (…1360) are deferred around the inline icn_gift
     * at …1358.
     */
    public static final int icn_add;
    public static final int icn_gift = 2131231358;
    public static final int icn_more;
    public static final int icn_sz;
    public static final int ico_title_ani_pointer = 2131231361;
    public static final int icon = 2131231362;
    public static final int icon_award_vip;
    public static final int icon_bar_back = 2131231364;
    public static final int icon_bar_back_default = 2131231365;
    public static final int icon_bar_back_press = 2131231366;
    public static final int icon_bar_back_pressed = 2131231367;
    public static final int icon_crown = 2131231368;
    public static final int icon_dele;
    public static final int icon_front;
    public static final int icon_more_multi = 2131231371;
    public static final int icon_more_multi2 = 2131231372;
    public static final int icon_no_ad = 2131231373;
    public static final int icon_no_ad2 = 2131231374;
    public static final int icon_not_support = 2131231375;
    public static final int icon_private = 2131231376;
    public static final int icon_private2 = 2131231377;
    public static final int icon_vip_lock = 2131231378;
    public static final int icon_vip_lock2 = 2131231379;
    public static final int icon_vip_optimize = 2131231380;
    /**
     * The four illustration fields are deferred and take …1381 to …1384 in name order.
     */
    public static final int illustration_blank;
    public static final int illustration_sz;
    public static final int illustration_transform_btm;
    public static final int illustration_transform_top;
    public static final int in_mohalla_sharechat_ico = 2131231386;
    public static final int item_background = 2131231387;
    public static final int jp_konami_pesam_ico = 2131231388;
    public static final int launch_now_bg = 2131231389;
    public static final int launch_now_bg_normal = 2131231390;
    public static final int launch_now_bg_pressed = 2131231391;
    public static final int launcher_icon_background = 2131231392;
    public static final int launcher_icon_foreground = 2131231393;
    /**
     * The light series starts at light2 (…1397) with no light1 field. The numbers from …1394 to
     * …1396, after launcher_icon_foreground at …1393, are not held here.
     */
    public static final int light2 = 2131231397;
    public static final int light3 = 2131231398;
    public static final int light4 = 2131231399;
    public static final int light5 = 2131231400;
    public static final int light6 = 2131231401;
    public static final int light7 = 2131231402;
    public static final int light8 = 2131231403;
    public static final int light9 = 2131231404;
    public static final int line_bg = 2131231405;
    public static final int list_item_selector_light = 2131231406;
    public static final int little_circle = 2131231407;
    public static final int little_circle_error;
    public static final int little_circle_focus = 2131231409;
    public static final int little_circle_select;
    public static final int loading_process = 2131231411;
    /**
     * Every lock_ and lockapp_ field except lock_but_bg (…1415) is deferred. Together they cover
     * …1412 to …1420.
     */
    public static final int lock_back;
    public static final int lock_bg;
    public static final int lock_bg_name;
    public static final int lock_but_bg = 2131231415;
    public static final int lock_lock;
    public static final int lock_main;
    public static final int lock_window;
    public static final int lockapp_off;
    public static final int lockapp_on;
    public static final int logo_com_pspace_vandroid = 2131231421;
    public static final int main_vip;
    public static final int mate_small = 2131231435;
    /**
     * mc_gold_coin is …1601 while mate_small is …1435, a jump of 166.
     */
    public static final int mc_gold_coin = 2131231601;
    public static final int mc_gold_coin_main = 2131231602;
    public static final int mc_radial_light = 2131231603;
    public static final int mc_reward_coin_increase_toast_bg = 2131231604;
    public static final int mc_reward_exchange_btn_bg = 2131231605;
    public static final int mc_reward_help = 2131231606;
    public static final int mc_star = 2131231607;
    public static final int menu_bg = 2131231608;
    public static final int menu_feedback = 2131231609;
    public static final int menu_get_vip = 2131231610;
    public static final int menu_like_us = 2131231611;
    public static final int menu_log_in = 2131231612;
    public static final int menu_notification = 2131231613;
    public static final int menu_setting = 2131231614;
    public static final int menu_split = 2131231615;
    public static final int menu_task = 2131231616;
    /**
     * muted is deferred at …1751, between menu_task (…1616) and notification_point (…1764).
     */
    public static final int muted;
    public static final int notification_point = 2131231764;
    public static final int org_telegram_messenger_ico = 2131231772;
    public static final int pay_buttong_bg = 2131231774;
    public static final int perm_setting_bg = 2131231775;
    public static final int pg_bar = 2131231776;
    /**
     * point_new is …1779 and pop_app_custom is …1781.
     */
    public static final int point_new;
    public static final int pop_app_custom = 2131231781;
    public static final int pop_app_delete = 2131231782;
    public static final int pop_app_move = 2131231783;
    public static final int pop_app_repair = 2131231784;
    public static final int pop_app_update = 2131231785;
    public static final int pop_but_bg = 2131231786;
    public static final int pop_custom_icon_out = 2131231787;
    public static final int pop_custom_title = 2131231788;
    public static final int pop_icon_add = 2131231789;
    public static final int pop_self_title = 2131231790;
    public static final int pop_title_down = 2131231791;
    public static final int pop_title_up = 2131231792;
    public static final int pop_window_bg = 2131231793;
    public static final int pop_window_bg_white = 2131231794;
    public static final int price_drawing_process = 2131231795;
    public static final int price_drawing_process_discount = 2131231796;
    public static final int private_guide_serial_number = 2131231797;
    public static final int progress_animal = 2131231798;
    public static final int progress_bar_obb_download = 2131231799;
    public static final int progress_dialog_blue_bg = 2131231800;
    public static final int question = 2131231801;
    public static final int qx_call_log = 2131231802;
    public static final int qx_phone = 2131231803;
    public static final int qx_sms = 2131231804;
    public static final int radio_false = 2131231805;
    public static final int radio_true = 2131231806;
    public static final int radiobt_selector = 2131231807;
    public static final int recomm_checkbox = 2131231808;
    public static final int recomm_checkbox_checked = 2131231809;
    public static final int recomm_checkbox_normal = 2131231810;
    public static final int red_point = 2131231811;
    public static final int red_point_ffff6a69 = 2131231812;
    public static final int reward_congratulation = 2131231813;
    public static final int reward_hint = 2131231814;
    public static final int reward_left_arrow = 2131231815;
    public static final int reward_pg_bar = 2131231816;
    public static final int reward_right_arrow = 2131231817;
    public static final int reward_rule_checked = 2131231818;
    public static final int reward_rule_unchecked = 2131231819;
    public static final int reward_selected1 = 2131231820;
    public static final int reward_selected2 = 2131231821;
    public static final int reward_selected3 = 2131231822;
    public static final int reward_unselected3 = 2131231823;
    public static final int reward_video = 2131231824;
    public static final int reward_watch_video_bg = 2131231825;
    public static final int right = 2131231826;
    public static final int right_arrow = 2131231827;
    /**
     * The bare round (…1828, deferred) sorts before round1 to round5 (…1829 to …1833), and
     * round_progress_bar follows at …1834.
     */
    public static final int round;
    public static final int round1 = 2131231829;
    public static final int round2 = 2131231830;
    public static final int round3 = 2131231831;
    public static final int round4 = 2131231832;
    public static final int round5 = 2131231833;
    public static final int round_progress_bar = 2131231834;
    /**
     * The selector entries start at 2131232116, a jump of 282 from round_progress_bar, so range
     * checks such as "between round1 and selector_pay_dialog_text" would take in numbers that
     * belong to no field here.
     */
    public static final int selector_pay_dialog_text = 2131232116;
    public static final int selector_pay_dialog_text1 = 2131232117;
    public static final int selector_reward_circle_progress = 2131232118;
    public static final int selector_reward_circle_progress2 = 2131232119;
    public static final int selector_reward_exchange = 2131232120;
    public static final int selector_reward_exchange_checkbox = 2131232121;
    public static final int selector_reward_exchange_disabled = 2131232122;
    public static final int selector_reward_exchange_enable = 2131232123;
    public static final int selector_reward_stage_number = 2131232124;
    public static final int selector_reward_stage_number_text = 2131232125;
    public static final int selector_reward_stage_number_text2 = 2131232126;
    public static final int seting_item_bg = 2131232127;
    public static final int setting = 2131232128;
    public static final int setting_default = 2131232129;
    public static final int setting_fl = 2131232130;
    public static final int setting_fl_select = 2131232131;
    public static final int setting_pressed = 2131232132;
    public static final int sg_progressbar_style = 2131232133;
    public static final int shade = 2131232134;
    public static final int shape_down_arrow_0099df = 2131232135;
    public static final int shape_up_arrow_ffffff = 2131232136;
    public static final int shape_up_arrow_home_op_2a = 2131232137;
    /**
     * Like bg_round_home_op_guide_ma, the _ma variant is deferred (…2138) while its _2a sibling is
     * inline (…2137).
     */
    public static final int shape_up_arrow_home_op_ma;
    public static final int share_bg = 2131232139;
    public static final int simple_corner_bg = 2131232140;
    public static final int spinner;
    public static final int splash_page = 2131232143;
    public static final int splash_page_bg = 2131232144;
    public static final int stage_crown_reached = 2131232145;
    public static final int stage_crown_unreached = 2131232146;
    public static final int star_gray;
    public static final int star_yellow;
    public static final int start_page_app_icon = 2131232149;
    /**
     * Among the switch entries, switch_permission_setting (…2154) and the thumb and track
     * selectors (…2158, …2159) are inline. The others, from …2150 to …2157, come from the static
     * block.
     */
    public static final int switch_off;
    public static final int switch_on;
    public static final int switch_permission_close;
    public static final int switch_permission_open;
    public static final int switch_permission_setting = 2131232154;
    public static final int switch_permission_unknown;
    public static final int switch_permission_user_close;
    public static final int switch_slider;
    public static final int switch_thumb_selector = 2131232158;
    public static final int switch_track_selector = 2131232159;
    /**
     * The task_dot fields (…2161 to …2163) skip …2160 and follow the track selector.
     */
    public static final int task_dot_last;
    public static final int task_dot_my;
    public static final int task_dot_os;
    /**
     * thumb_gray (…2165), title (…2167) and track_gray (…2170) each leave a gap before the next
     * field, and track_green (…2171) closes the run.
     */
    public static final int thumb_gray = 2131232165;
    public static final int title = 2131232167;
    public static final int track_gray = 2131232170;
    public static final int track_green = 2131232171;
    /**
     * tv_letter_bg is …2276, a jump of 105 from track_green.
     */
    public static final int tv_letter_bg = 2131232276;
    public static final int update_never_remind_checked = 2131232277;
    public static final int update_never_remind_unchecked = 2131232278;
    public static final int user_button_bg = 2131232279;
    public static final int user_button_bg_disable = 2131232280;
    public static final int user_button_bg_normal = 2131232281;
    public static final int user_button_bg_selector = 2131232282;
    public static final int user_center_item_selector = 2131232283;
    public static final int video_pause = 2131232284;
    /**
     * volume is deferred at …2285. The last inline entries end at …2292.
     */
    public static final int volume;
    public static final int white_cross = 2131232288;
    public static final int zendesk_normal = 2131232291;
    public static final int zendesk_press = 2131232292;

    static {
        // Runs once, when the class is first initialized. Each blank final above is assigned here
        // exactly once, and Java rejects the class if any is left unassigned or set twice. A new
        // field without an inline value needs a matching line in this block.
        ad_sign = 2131230858;
        anim_crown_gift = 2131230872;
        anim_icon_crown_gift = 2131230873;
        app_list_item_selector = 2131230874;
        app_list_item_selector_origin = 2131230875;
        app_operate_selector = 2131230877;
        arrow_fold = 2131230927;
        arrow_open = 2131230928;
        bg_fp1_watch_video_dialog_btn = 2131230966;
        bg_one_tap_icon = 2131230986;
        bg_round_home_op_guide_ma = 2131231016;
        bg_switch_permission_recycle_view_divider = 2131231022;
        // blank_icon (…1023) is deferred, while its neighbour blank_light_icon keeps the inline
        // …1024. Both spellings must stay in step when values change.
        blank_icon = 2131231023;
        button_add = 2131231053;
        button_back = 2131231055;
        corner_pre = 2131231117;
        crown_gold = 2131231118;
        crown_silver = 2131231120;
        default_icon = 2131231138;
        default_notification_icon = 2131231139;
        diffus_ovel = 2131231157;
        discount_sign_pay_dialog = 2131231161;
        dr_border_dialog = 2131231171;
        dr_leftmenu_item = 2131231183;
        dr_light_bg = 2131231185;
        edit_icon_position_hint = 2131231195;
        first_recomm_item_bg = 2131231280;
        front = 2131231293;
        hand_click = 2131231321;
        hat = 2131231322;
        head_login = 2131231323;
        head_not_login = 2131231324;
        home_op_name_decor_ma = 2131231325;
        ic_one_tap_clone_more = 2131231353;
        icn_add = 2131231357;
        icn_more = 2131231359;
        icn_sz = 2131231360;
        icon_award_vip = 2131231363;
        icon_dele = 2131231369;
        icon_front = 2131231370;
        illustration_blank = 2131231381;
        illustration_sz = 2131231382;
        illustration_transform_btm = 2131231383;
        illustration_transform_top = 2131231384;
        little_circle_error = 2131231408;
        little_circle_select = 2131231410;
        lock_back = 2131231412;
        lock_bg = 2131231413;
        lock_bg_name = 2131231414;
        lock_lock = 2131231416;
        lock_main = 2131231417;
        lock_window = 2131231418;
        lockapp_off = 2131231419;
        lockapp_on = 2131231420;
        main_vip = 2131231434;
        // Each statement stores a plain literal and reads no other field, so the lines can be
        // reordered without changing any value.
        muted = 2131231751;
        point_new = 2131231779;
        round = 2131231828;
        shape_up_arrow_home_op_ma = 2131232138;
        spinner = 2131232142;
        star_gray = 2131232147;
        star_yellow = 2131232148;
        switch_off = 2131232150;
        switch_on = 2131232151;
        switch_permission_close = 2131232152;
        switch_permission_open = 2131232153;
        switch_permission_unknown = 2131232155;
        switch_permission_user_close = 2131232156;
        switch_slider = 2131232157;
        task_dot_last = 2131232161;
        task_dot_my = 2131232162;
        task_dot_os = 2131232163;
        // volume is the final assignment. Once this line runs, every deferred field holds its
        // value and later readers see the same numbers as the inline ones.
        volume = 2131232285;
    }
}
