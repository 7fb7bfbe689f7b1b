/*
 * Holds the integer IDs that name each string resource of the app's package, one public static
 * final int field per string. Callers pass one of these IDs to the platform's resource lookup,
 * such as Context.getString(int) or Resources.getText(int), which returns the localized text
 * chosen for the current configuration. Every value follows the Android resource ID layout
 * 0xPPTTEEEE: package byte 0x7F, type byte 0x13, and a 16-bit entry index. For example, 2131951616
 * is 0x7F130000, so the entry index of any field is its value minus 2131951616. There is no shared
 * mutable state and no call order to keep, because the class only exposes constants.
 */
package com.galtenor.kxqp.top;

/**
 * The class is final and its one constructor is private, so it cannot be subclassed or
 * instantiated and serves only as a holder of static constants. Every field is a static final int
 * set from a literal, so it is a compile-time constant under Java rules. javac copies the number
 * into each class that reads it, rather than reading the field when the code runs. If a value here
 * changes, every class that uses it must be recompiled, or that class keeps the old number and
 * looks up whichever string the old number now points to. These constants can also serve as case
 * labels in a switch.
 */
public final class R$string
{
  /**
   * Lowest value in the class: 2131951644 - 2131951616 = 28, so this ID is 0x7F13001C, entry 0x1C
   * of type 0x13. The platform reserves 0 (Resources.ID_NULL) to mean no resource, and no field
   * here is 0. Code may therefore use 0 as a "no string" marker next to these IDs without clashing
   * with a real entry.
   */
  public static final int about = 2131951644;
  public static final int about_aid = 2131951645;
  public static final int about_aid_copied = 2131951646;
  public static final int about_aid_copy = 2131951647;
  public static final int account_deletion_account = 2131951648;
  public static final int account_deletion_confrim_dialog_content = 2131951649;
  public static final int account_deletion_sub_hint = 2131951650;
  public static final int account_deletion_success = 2131951651;
  public static final int account_deletion_title = 2131951652;
  public static final int account_has_been_deleted = 2131951653;
  public static final int activity_calculate_month_price = 2131951654;
  public static final int activity_title = 2131951655;
  /**
   * The values here step up by one (ad_mark is 2131951656, entry 40), and the next line jumps
   * straight to 2131951659. Entries 41 and 42 of this type have no field in this class. A string
   * ID must never be derived by adding an offset to another field's value. Always reference the
   * field itself, because neighbouring numbers may belong to no field here or to an unrelated
   * entry.
   */
  public static final int ad_mark = 2131951656;
  /**
   * 2131951659 - 2131951616 = 43, so this is 0x7F13002B. The gap of three from the line above
   * shows that consecutive fields do not have consecutive numbers.
   */
  public static final int add = 2131951659;
  public static final int add_game = 2131951660;
  public static final int add_more = 2131951661;
  public static final int add_more_desc = 2131951662;
  public static final int add_shortcut_dialog_titile = 2131951663;
  public static final int adding = 2131951664;
  public static final int adding_progress_hint = 2131951665;
  public static final int addmore = 2131951666;
  public static final int adv_page_content0 = 2131951668;
  public static final int adv_page_content1 = 2131951669;
  public static final int adv_page_content3 = 2131951670;
  public static final int adv_page_content4 = 2131951671;
  public static final int adv_page_title0 = 2131951672;
  public static final int adv_page_title1 = 2131951673;
  public static final int adv_page_title3 = 2131951674;
  public static final int adv_page_title4 = 2131951675;
  public static final int adv_remove_ads = 2131951676;
  public static final int adv_with_ads = 2131951677;
  public static final int after_update_fist_start_need_init = 2131951679;
  public static final int agree_and_continue = 2131951681;
  public static final int all_app = 2131951682;
  public static final int already_had = 2131951683;
  public static final int already_removed = 2131951684;
  public static final int annual = 2131951686;
  public static final int any_hours = 2131951687;
  /**
   * Worked value: 2131951691 - 2131951616 = 75 = 0x4B, so the full ID is 0x7F13004B. The previous
   * field is 2131951687 (entry 71), a gap of four.
   */
  public static final int app_running = 2131951691;
  public static final int app_update = 2131951692;
  public static final int area_enable_trigger = 2131951708;
  public static final int area_position = 2131951709;
  public static final int attention_all_caps = 2131951713;
  public static final int b64_cancel = 2131951714;
  public static final int b64_download = 2131951715;
  public static final int b64_hint1 = 2131951716;
  public static final int banner_ad_mark = 2131951717;
  public static final int banner_click = 2131951718;
  public static final int banner_remove_ad = 2131951719;
  public static final int billing_internal_error = 2131951721;
  public static final int billing_item_already_owned = 2131951722;
  public static final int billing_item_unavailable = 2131951723;
  public static final int billing_unavailable = 2131951724;
  public static final int bottom_left = 2131951725;
  public static final int bottom_left_right = 2131951726;
  public static final int bottom_right = 2131951727;
  /**
   * A larger jump: bottom_right on the line above is entry 111 (2131951727), while this field is
   * 2131951749, entry 133 = 0x85. Code that loops over a numeric range of IDs would hit entries
   * with no field in this class. Pass these constants individually instead.
   */
  public static final int can_not_add_shortcut = 2131951749;
  public static final int can_not_install_pri_space = 2131951750;
  public static final int cancel = 2131951751;
  public static final int cellphone = 2131951753;
  public static final int check_network = 2131951757;
  public static final int checking_for_updates = 2131951758;
  public static final int claim_failed_try_again = 2131951759;
  public static final int class_comm_desc = 2131951760;
  public static final int class_game_desc = 2131951761;
  public static final int class_generic_desc = 2131951762;
  public static final int class_sns_desc = 2131951763;
  public static final int click_add_multi_app = 2131951765;
  public static final int click_start_multi_app = 2131951766;
  public static final int close = 2131951767;
  public static final int cm_content1 = 2131951769;
  public static final int code_error = 2131951770;
  public static final int collect_logs_help = 2131951771;
  public static final int collect_logs_hint = 2131951772;
  public static final int collect_logs_off_and_upload = 2131951773;
  public static final int collect_logs_title = 2131951774;
  public static final int collect_logs_turn_on = 2131951775;
  public static final int content_free_trial_dialog = 2131951796;
  public static final int content_google_login_dialog = 2131951797;
  public static final int content_notice_back_to_main = 2131951799;
  public static final int content_pay_dialog_expired = 2131951800;
  public static final int content_pay_dialog_free_trial = 2131951801;
  public static final int content_pay_dialog_vip = 2131951802;
  public static final int content_pay_dialog_vip_no_ad = 2131951803;
  public static final int content_retry_upload = 2131951804;
  public static final int content_upload_logs_success = 2131951805;
  public static final int crop_done = 2131951807;
  public static final int da_app_name = 2131951810;
  public static final int daily_limit_try_again_tomorrow = 2131951811;
  public static final int days_unit = 2131951812;
  public static final int default_price = 2131951815;
  public static final int dele = 2131951818;
  public static final int delete_data_for_app = 2131951819;
  public static final int delete_status_hint = 2131951820;
  public static final int deleteapp_prompt = 2131951821;
  public static final int desktop = 2131951822;
  public static final int desktop_apps = 2131951823;
  public static final int dialog_active_notification_content = 2131951824;
  public static final int dialog_app_guide_content = 2131951825;
  public static final int dialog_calculate_month_price = 2131951826;
  public static final int dialog_cancel = 2131951827;
  public static final int dialog_discount_60_off = 2131951828;
  /**
   * Like every field, this is only an int handle. The class does not record how many format
   * arguments the referenced text takes. A caller of getString(int, Object...) must supply
   * arguments that match the placeholders in the packaged string, or formatting fails when the
   * code runs.
   */
  public static final int dialog_discount_annual_price_format = 2131951829;
  public static final int dialog_discount_get_offer_now = 2131951830;
  public static final int dialog_discount_main_title = 2131951831;
  public static final int dialog_discount_subtitle = 2131951832;
  public static final int dialog_for_clear_data_content = 2131951833;
  public static final int dialog_gp_download_content = 2131951834;
  public static final int dialog_gp_download_content_at_start = 2131951835;
  public static final int dialog_gp_download_continue = 2131951836;
  public static final int dialog_grade_content = 2131951837;
  public static final int dialog_grade_feedback = 2131951838;
  public static final int dialog_grade_rate_us_now = 2131951839;
  public static final int dialog_grade_title = 2131951840;
  public static final int dialog_not_support_content = 2131951841;
  public static final int dialog_not_support_countdown_close = 2131951842;
  public static final int dialog_not_support_countdown_content = 2131951843;
  public static final int dialog_not_support_countdown_start_app = 2131951844;
  public static final int dialog_not_support_remove_content = 2131951845;
  public static final int dialog_not_support_remove_now = 2131951846;
  public static final int dialog_obb_cancel = 2131951847;
  public static final int dialog_obb_content = 2131951848;
  public static final int dialog_obb_open = 2131951849;
  public static final int dialog_privacy_413_agree_btn = 2131951850;
  public static final int dialog_privacy_413_content1 = 2131951851;
  public static final int dialog_privacy_413_content2 = 2131951852;
  public static final int dialog_privacy_413_title = 2131951853;
  public static final int dialog_switch_permission_background_popups = 2131951854;
  public static final int dialog_switch_permission_banner = 2131951855;
  public static final int dialog_switch_permission_cancel = 2131951856;
  public static final int dialog_switch_permission_content = 2131951857;
  public static final int dialog_switch_permission_hint_close = 2131951858;
  public static final int dialog_switch_permission_hint_open = 2131951859;
  public static final int dialog_switch_permission_hint_unknown = 2131951860;
  public static final int dialog_switch_permission_hint_user_close = 2131951861;
  public static final int dialog_switch_permission_lock_screen = 2131951862;
  public static final int dialog_switch_permission_notification = 2131951863;
  public static final int dialog_switch_permission_start = 2131951864;
  public static final int dialog_switch_permission_title = 2131951865;
  public static final int dialog_title = 2131951866;
  public static final int dialog_zendesk_hint_content = 2131951867;
  public static final int dialog_zendesk_hint_title = 2131951868;
  public static final int dialog_zendesk_hint_toast_content = 2131951869;
  public static final int disable = 2131951870;
  public static final int discount_percentage1 = 2131951871;
  public static final int discount_percentage2 = 2131951872;
  public static final int dl_all = 2131951875;
  public static final int dl_update_without_wifi = 2131951876;
  public static final int don_t_show_again = 2131951878;
  public static final int done = 2131951879;
  public static final int ellipsis = 2131951897;
  public static final int email_address = 2131951898;
  public static final int email_error = 2131951899;
  public static final int email_setting = 2131951900;
  public static final int encourage = 2131951902;
  public static final int enjoy = 2131951903;
  public static final int error_ceelphone_long = 2131951905;
  public static final int error_feedback_content = 2131951906;
  public static final int error_feedback_content_long = 2131951907;
  public static final int exit_dialog_no = 2131951912;
  public static final int exit_dialog_yes = 2131951913;
  public static final int exit_now = 2131951914;
  /**
   * 2131951969 - 2131951616 = 353 = 0x161, giving 0x7F130161. The field above is entry 298
   * (2131951914), so 54 entry indices between them have no field here.
   */
  public static final int experience_now = 2131951969;
  public static final int expire_on_time = 2131951970;
  public static final int explore = 2131951971;
  public static final int facebook = 2131951975;
  public static final int failed_to_process_files = 2131951976;
  public static final int faq = 2131951980;
  public static final int faster = 2131951981;
  public static final int feedback = 2131951984;
  public static final int feedback_address_hint = 2131951985;
  public static final int feedback_content = 2131951986;
  public static final int feedback_content_hint = 2131951987;
  public static final int feedback_detail = 2131951988;
  public static final int feedback_help_center = 2131951990;
  public static final int feedback_my_tickets = 2131951991;
  public static final int feedback_prompt = 2131951992;
  public static final int feedback_success_tips = 2131951993;
  public static final int first_enable = 2131951995;
  public static final int first_guide_title = 2131951996;
  public static final int float_window_permission_grant = 2131951997;
  public static final int float_window_usage_permission_grant = 2131951998;
  public static final int folder_dialog_cancel = 2131951999;
  public static final int folder_dialog_title = 2131952000;
  public static final int folder_title = 2131952001;
  public static final int forget_email_sent = 2131952002;
  public static final int forget_hint = 2131952003;
  public static final int forget_pass_reset = 2131952004;
  public static final int forget_pwd = 2131952005;
  public static final int forget_send = 2131952006;
  public static final int forget_start = 2131952007;
  public static final int forget_title = 2131952008;
  public static final int forget_verify = 2131952009;
  public static final int forget_verify_code = 2131952010;
  public static final int free_for_vip = 2131952011;
  public static final int free_pay_start_billing_btn = 2131952012;
  public static final int free_timeout_dialog = 2131952013;
  public static final int free_vip_dialog_notice_content = 2131952014;
  public static final int free_vip_dialog_notice_left = 2131952015;
  public static final int free_vip_dialog_notice_right = 2131952016;
  public static final int free_vip_dialog_notice_title = 2131952017;
  public static final int game_center_setting_text2 = 2131952018;
  public static final int game_center_setting_text3 = 2131952019;
  public static final int gamebox_add_text = 2131952020;
  public static final int get_72h_vip_3_6 = 2131952022;
  public static final int get_free_trial = 2131952023;
  public static final int get_free_vip = 2131952024;
  public static final int get_now = 2131952025;
  public static final int get_vip = 2131952026;
  public static final int get_vip_count = 2131952027;
  public static final int get_vip_now = 2131952028;
  public static final int go_set = 2131952029;
  public static final int go_setting = 2131952030;
  public static final int go_started = 2131952031;
  public static final int go_to_upgrade = 2131952032;
  public static final int google_account_log_out = 2131952033;
  public static final int google_account_switch_devices = 2131952034;
  public static final int google_login_failed = 2131952038;
  public static final int google_login_hint_content = 2131952039;
  public static final int google_login_success = 2131952040;
  public static final int goto_desktop = 2131952042;
  public static final int gp_download_app_update = 2131952043;
  public static final int gp_download_gp_not_install_toast = 2131952044;
  public static final int grade_cancel1 = 2131952045;
  public static final int grade_cancel2 = 2131952046;
  public static final int grade_cancel3 = 2131952047;
  public static final int grade_content1 = 2131952048;
  public static final int grade_content2 = 2131952049;
  public static final int grade_content3 = 2131952050;
  public static final int grade_feedback = 2131952051;
  public static final int grade_sure1 = 2131952052;
  public static final int grade_sure2 = 2131952053;
  public static final int grade_sure3 = 2131952054;
  public static final int grade_title = 2131952055;
  public static final int grant = 2131952056;
  public static final int has_get_vip = 2131952057;
  public static final int has_new_version_for_b32_app = 2131952059;
  public static final int has_new_version_for_b32_app_real = 2131952060;
  public static final int has_new_version_for_b32_app_real_other = 2131952061;
  public static final int has_started = 2131952062;
  public static final int help_center_ask1 = 2131952064;
  public static final int help_center_ask2 = 2131952065;
  public static final int help_center_ask3 = 2131952066;
  public static final int help_center_ask4 = 2131952067;
  public static final int help_center_ask5 = 2131952068;
  public static final int help_center_ask6 = 2131952069;
  public static final int help_center_ask7 = 2131952070;
  public static final int help_center_ask8 = 2131952071;
  public static final int help_center_question1 = 2131952072;
  public static final int help_center_question2 = 2131952073;
  public static final int help_center_question3 = 2131952074;
  public static final int help_center_question4 = 2131952075;
  public static final int help_center_question5 = 2131952076;
  public static final int help_center_question6 = 2131952077;
  public static final int help_center_question7 = 2131952078;
  public static final int help_center_question8 = 2131952079;
  public static final int helpcontent = 2131952084;
  public static final int hint = 2131952086;
  public static final int home = 2131952087;
  public static final int home_op_plus_tutorial = 2131952088;
  public static final int home_op_plus_tutorial_highlight = 2131952089;
  public static final int home_op_recommend_tutorial = 2131952090;
  public static final int hot_app = 2131952091;
  public static final int i_know = 2131952092;
  public static final int ic_grade = 2131952093;
  public static final int ic_share = 2131952094;
  public static final int install = 2131952096;
  public static final int install_b32_cancel = 2131952097;
  public static final int install_b32_download = 2131952098;
  public static final int install_now = 2131952099;
  public static final int jump = 2131952105;
  public static final int label_suffix = 2131952106;
  public static final int last_step = 2131952107;
  public static final int launch_billing_fail_hint = 2131952108;
  public static final int lebian_vm_recent_title_suffix = 2131952112;
  public static final int loading = 2131952113;
  public static final int lock_start = 2131952114;
  public static final int lockapp_lock = 2131952115;
  public static final int lockapp_title = 2131952116;
  public static final int lockapp_unlock = 2131952117;
  public static final int log_in = 2131952118;
  public static final int logging_in = 2131952119;
  public static final int login_google_first = 2131952122;
  public static final int login_pwd = 2131952123;
  public static final int login_sdk_need_32bit = 2131952124;
  public static final int long_click_icon_hint = 2131952125;
  public static final int low_api_dialog_content = 2131952126;
  public static final int low_api_dialog_left_btn = 2131952127;
  public static final int low_api_dialog_notification_body = 2131952128;
  public static final int low_api_dialog_notification_title = 2131952129;
  public static final int low_api_dialog_right_btn = 2131952130;
  public static final int m1_assistance_prop = 2131952131;
  /**
   * 2131952155 - 2131951616 = 539 = 0x21B, so this ID is 0x7F13021B. Only the low 16 bits vary
   * across the class. The top byte 0x7F and the type byte 0x13 are the same for every field.
   */
  public static final int mate = 2131952155;
  public static final int mate2 = 2131952156;
  public static final int mc_reward_coin_exchange_limit = 2131952226;
  public static final int mc_reward_coin_reward_limit_hint = 2131952227;
  public static final int mc_reward_dialog_congratulation_content = 2131952228;
  public static final int mc_reward_dialog_exchange_content = 2131952229;
  public static final int mc_reward_dialog_regulation_content1 = 2131952230;
  public static final int mc_reward_dialog_regulation_content2 = 2131952231;
  public static final int mc_reward_dialog_regulation_content3 = 2131952232;
  public static final int mc_reward_dialog_regulation_content4 = 2131952233;
  public static final int mc_reward_dialog_regulation_content5 = 2131952234;
  public static final int mc_reward_redeem_free_vip = 2131952235;
  public static final int menu_over = 2131952236;
  public static final int min = 2131952237;
  public static final int momo = 2131952239;
  public static final int month = 2131952274;
  public static final int month_free = 2131952275;
  public static final int monthly_description = 2131952276;
  public static final int monthly_free_description = 2131952277;
  public static final int more_activity = 2131952278;
  public static final int mothly_free_pay_dialog_bottom_hint = 2131952279;
  /**
   * 2131952346 - 2131951616 = 730 = 0x2DA, so this is 0x7F1302DA. The preceding field is entry 663
   * (2131952279), a gap of 67.
   */
  public static final int multi_app_install_status_content = 2131952346;
  public static final int need_get_vip = 2131952353;
  public static final int need_install_b32 = 2131952354;
  public static final int network_error = 2131952356;
  public static final int network_error_later = 2131952357;
  public static final int network_error_retry = 2131952358;
  public static final int new_pay_bottom_hint = 2131952359;
  public static final int new_pay_bottom_hint1 = 2131952360;
  public static final int new_pay_bottom_hint2 = 2131952361;
  public static final int new_pay_start_billing_btn = 2131952362;
  public static final int nickname = 2131952363;
  public static final int no = 2131952364;
  public static final int no1 = 2131952365;
  public static final int no_add_app = 2131952366;
  public static final int no_installed_app = 2131952368;
  public static final int no_share_apps = 2131952369;
  public static final int not_support_32 = 2131952372;
  public static final int note_background_running = 2131952373;
  public static final int notice_all_caps = 2131952374;
  public static final int notification_center_content = 2131952375;
  public static final int notification_center_title = 2131952376;
  public static final int notification_permission_content = 2131952377;
  public static final int notification_permission_title = 2131952378;
  public static final int notificationcenter = 2131952379;
  public static final int obb_download_cancel = 2131952383;
  public static final int obb_download_download_error_network = 2131952384;
  public static final int obb_download_download_error_other = 2131952385;
  public static final int obb_download_fetch_config_error_network = 2131952386;
  public static final int obb_download_fetch_config_error_server = 2131952387;
  public static final int obb_download_hint_content = 2131952388;
  public static final int obb_download_hint_title = 2131952389;
  public static final int obb_download_progress_percent = 2131952390;
  public static final int obb_download_progress_size = 2131952391;
  public static final int obb_download_progress_title = 2131952392;
  public static final int obb_download_retry = 2131952393;
  public static final int obb_download_update = 2131952394;
  /**
   * Short names such as this one are just identifiers for an entry: 2131952403 - 2131951616 = 787
   * = 0x313. The text shown at run time comes from the resource table for the device's locale, not
   * from the field name.
   */
  public static final int ok = 2131952403;
  public static final int one_tap_clone_cta = 2131952404;
  public static final int one_tap_clone_desc = 2131952405;
  public static final int one_tap_clone_more = 2131952406;
  public static final int one_tap_clone_skip = 2131952407;
  public static final int one_tap_clone_title = 2131952408;
  public static final int oneplus_a6000_assistance_prop = 2131952409;
  public static final int optional = 2131952410;
  public static final int other_app = 2131952411;
  public static final int other_apps = 2131952412;
  public static final int other_assistance_prop = 2131952413;
  public static final int pay_banner_description = 2131952419;
  public static final int pay_card_content_annual_vip = 2131952420;
  public static final int pay_card_content_monthly_vip = 2131952421;
  public static final int pay_card_content_quarterly_vip = 2131952422;
  public static final int pay_hint_content = 2131952423;
  public static final int pay_hint_title = 2131952424;
  public static final int pay_nav_buy_month = 2131952425;
  public static final int pay_nav_buy_year = 2131952426;
  public static final int pay_nav_feature0_content = 2131952427;
  public static final int pay_nav_feature0_details = 2131952428;
  public static final int pay_nav_feature0_title = 2131952429;
  public static final int pay_nav_feature1_content = 2131952430;
  public static final int pay_nav_feature1_details = 2131952431;
  public static final int pay_nav_feature1_title = 2131952432;
  public static final int pay_nav_feature2_content = 2131952433;
  public static final int pay_nav_feature2_details = 2131952434;
  public static final int pay_nav_feature2_title = 2131952435;
  public static final int pay_nav_feature3_content = 2131952436;
  public static final int pay_nav_feature3_details = 2131952437;
  public static final int pay_nav_feature3_title = 2131952438;
  public static final int pay_nav_month_price = 2131952439;
  public static final int pay_nav_more_features = 2131952440;
  public static final int pay_nav_nextstep = 2131952441;
  public static final int pay_nav_title = 2131952442;
  public static final int pay_nav_top_tv = 2131952443;
  public static final int pay_nav_year_price = 2131952444;
  public static final int pay_permission = 2131952445;
  public static final int perm_settings = 2131952446;
  public static final int permission_content_notification = 2131952447;
  public static final int permission_dialog_btn_cancel = 2131952448;
  public static final int permission_dialog_btn_cancel1 = 2131952449;
  public static final int permission_dialog_btn_i_know = 2131952450;
  public static final int permission_dialog_btn_jump = 2131952451;
  public static final int permission_dialog_message1 = 2131952452;
  public static final int permission_dialog_message2 = 2131952453;
  public static final int permission_dialog_message3 = 2131952454;
  public static final int permission_dialog_message4 = 2131952455;
  public static final int permission_dialog_message5 = 2131952456;
  public static final int permission_dialog_title = 2131952457;
  public static final int permission_name_calendar = 2131952458;
  public static final int permission_name_calllog = 2131952459;
  public static final int permission_name_camera = 2131952460;
  public static final int permission_name_contacts = 2131952461;
  public static final int permission_name_folder = 2131952462;
  public static final int permission_name_location = 2131952463;
  public static final int permission_name_messages = 2131952464;
  public static final int permission_name_phone = 2131952465;
  public static final int permission_name_post_notification = 2131952466;
  public static final int permission_name_recorder = 2131952467;
  public static final int permission_name_sensor = 2131952468;
  public static final int permission_off_note = 2131952469;
  public static final int permission_storage_content = 2131952470;
  public static final int permission_storage_not_now = 2131952471;
  public static final int permission_storage_setting = 2131952472;
  public static final int permission_storage_title = 2131952473;
  public static final int permission_string = 2131952474;
  public static final int please_tomorrow = 2131952475;
  public static final int pop_add_icon = 2131952476;
  public static final int pop_custom_icon = 2131952477;
  public static final int pop_delete_app = 2131952478;
  public static final int pop_dialog_add_icon = 2131952479;
  public static final int pop_dialog_add_icon_hint = 2131952480;
  public static final int pop_dialog_add_name_hint = 2131952481;
  public static final int pop_dialog_custom_but = 2131952482;
  public static final int pop_dialog_reset_but = 2131952483;
  public static final int pop_dialog_sure = 2131952484;
  public static final int pop_item_update = 2131952485;
  public static final int pop_move_icon = 2131952486;
  public static final int pop_repair_app = 2131952487;
  public static final int praise = 2131952488;
  public static final int prestart_in_install = 2131952489;
  public static final int prestart_in_start = 2131952490;
  public static final int pri_update_dialog_title = 2131952491;
  public static final int pri_update_finish_toast = 2131952492;
  public static final int pri_update_has_been_uninstalled = 2131952493;
  public static final int pri_update_ignore = 2131952494;
  public static final int pri_update_now = 2131952495;
  public static final int pri_update_now_is_the_last_version = 2131952496;
  public static final int pri_update_pop_update_content = 2131952497;
  public static final int pri_update_progress_hint_content = 2131952498;
  public static final int pri_update_start_update_content = 2131952499;
  public static final int price_drawing = 2131952500;
  public static final int priv_add_to_sz = 2131952501;
  public static final int priv_attention = 2131952502;
  public static final int priv_continue = 2131952503;
  public static final int priv_later = 2131952504;
  public static final int priv_more = 2131952505;
  public static final int priv_move_to_sz_notes = 2131952506;
  public static final int priv_no_apps = 2131952507;
  public static final int priv_remove_notes = 2131952508;
  public static final int priv_sz = 2131952509;
  public static final int priv_upgrade = 2131952510;
  public static final int priv_warning = 2131952511;
  public static final int privacy_policy = 2131952512;
  public static final int privacy_policy_and_terms_of_service = 2131952513;
  public static final int privacy_policy_update = 2131952514;
  public static final int privacy_right_agreed = 2131952515;
  public static final int privacy_right_notice = 2131952516;
  public static final int privacy_right_notice_for_new_user = 2131952517;
  public static final int privacy_right_start = 2131952518;
  public static final int private_guide_main_hint = 2131952519;
  public static final int process_ongoing = 2131952520;
  public static final int processing_complete = 2131952521;
  public static final int processing_game_files = 2131952522;
  public static final int pull_info_from_server = 2131952525;
  public static final int qihu_assistance_prop = 2131952526;
  public static final int quarter = 2131952527;
  public static final int quarterly_description = 2131952528;
  public static final int query_sku_fail_hint_check_btn_i_know = 2131952529;
  public static final int query_sku_fail_hint_check_network = 2131952530;
  public static final int query_sku_fail_hint_check_payment = 2131952531;
  public static final int redeem = 2131952532;
  public static final int redeem_24h_vip = 2131952533;
  public static final int regulation = 2131952534;
  public static final int remaining_today = 2131952535;
  public static final int remind = 2131952536;
  public static final int remind_never = 2131952537;
  public static final int renew = 2131952538;
  public static final int repair_success = 2131952539;
  public static final int reparing = 2131952540;
  public static final int required = 2131952573;
  public static final int requires_videos = 2131952574;
  public static final int reward_activity_title = 2131952576;
  public static final int reward_dialog_congratulation_content = 2131952577;
  public static final int reward_dialog_congratulation_content1 = 2131952578;
  public static final int reward_dialog_time_run_out_content = 2131952579;
  public static final int reward_dialog_time_run_out_content1 = 2131952580;
  public static final int reward_dialog_title_congrats = 2131952581;
  public static final int reward_dialog_title_congratulations = 2131952582;
  public static final int reward_dialog_title_tips = 2131952583;
  public static final int reward_dialog_watch_video_btn = 2131952584;
  public static final int reward_dialog_watch_video_content = 2131952585;
  public static final int reward_dialog_watch_video_content1 = 2131952586;
  public static final int reward_event_offline = 2131952587;
  public static final int reward_exchange_get_vip = 2131952588;
  public static final int reward_failed_hint_login = 2131952589;
  public static final int reward_failed_hint_no_fill = 2131952590;
  public static final int reward_failed_hint_vip = 2131952591;
  public static final int reward_get_vip_error2 = 2131952592;
  public static final int reward_go_watch = 2131952593;
  public static final int reward_guide_hint = 2131952594;
  public static final int reward_guide_main_hint = 2131952595;
  public static final int reward_left = 2131952596;
  public static final int reward_receive = 2131952597;
  public static final int reward_redeem = 2131952598;
  public static final int reward_redeemable = 2131952599;
  public static final int reward_regulations = 2131952600;
  public static final int reward_regulations_content = 2131952601;
  public static final int reward_regulations_for_free_vip = 2131952602;
  public static final int reward_remaining = 2131952603;
  public static final int reward_rights_multi_open = 2131952604;
  public static final int reward_rights_no_ad = 2131952605;
  public static final int reward_rights_private = 2131952606;
  public static final int reward_rule_template = 2131952607;
  public static final int reward_times = 2131952608;
  public static final int reward_watched = 2131952609;
  public static final int rules = 2131952610;
  public static final int save_data_for_app = 2131952618;
  /**
   * The largest gap in the class: the line above is entry 1002 (2131952618) and this one is entry
   * 1232 (2131952848 - 2131951616), which is 0x4D0. So 229 indices between them have no field
   * here.
   */
  public static final int secret_simple = 2131952848;
  public static final int security_lock = 2131952850;
  /**
   * The numeric order runs against the line order here. This field is 2131952852 (entry 1236),
   * while the next line, set_later, is 2131952851 (entry 1235). Nothing may rely on declaration
   * order matching value order. Field order in a Java source file carries no meaning for static
   * final constants.
   */
  public static final int seting_eamil_hint = 2131952852;
  /**
   * Entry 1235 = 0x4D3, one below the field declared just above it. See the previous line.
   */
  public static final int set_later = 2131952851;
  public static final int setting = 2131952853;
  public static final int setting_check_update = 2131952854;
  public static final int setting_email = 2131952855;
  public static final int setting_error = 2131952856;
  public static final int setting_get_advanced = 2131952857;
  public static final int setting_like_us = 2131952858;
  public static final int setting_pwd = 2131952859;
  public static final int setting_pwd_two = 2131952860;
  public static final int setting_scale_factor = 2131952861;
  public static final int setting_success = 2131952862;
  public static final int share_content = 2131952863;
  public static final int share_img_content = 2131952864;
  public static final int share_title2 = 2131952865;
  public static final int share_title3 = 2131952866;
  public static final int share_to_fb = 2131952867;
  public static final int share_to_multiple = 2131952868;
  public static final int share_to_qq = 2131952869;
  public static final int share_to_whats = 2131952870;
  public static final int share_to_wx = 2131952871;
  public static final int shortcut_exists = 2131952872;
  public static final int shortcut_first_notice = 2131952873;
  public static final int shortcut_permission = 2131952874;
  public static final int sign_in_with_google = 2131952877;
  public static final int sina_weibo = 2131952878;
  public static final int start_progress_hint = 2131952880;
  public static final int status_no_vip = 2131952882;
  public static final int still_add = 2131952883;
  public static final int still_open = 2131952884;
  public static final int submit = 2131952885;
  public static final int submit2 = 2131952886;
  public static final int subscription_manager = 2131952887;
  public static final int subscription_manager_hint = 2131952888;
  public static final int subscription_manager_jump = 2131952889;
  public static final int switch_google_accounts = 2131952899;
  public static final int system_time_exception = 2131952901;
  public static final int task_but_finish = 2131952902;
  public static final int task_last_memory = 2131952903;
  public static final int task_manager_name = 2131952904;
  public static final int task_os_memory = 2131952905;
  public static final int task_progress = 2131952906;
  public static final int terms_of_services = 2131952908;
  public static final int title_google_login = 2131952909;
  public static final int title_useapp = 2131952910;
  public static final int toast_adv_animation = 2131952911;
  public static final int toast_editting = 2131952912;
  public static final int toast_select_to_add = 2131952913;
  /**
   * 2131953072 - 2131951616 = 1456 = 0x5B0, so this is 0x7F1305B0. The field above is entry 1297
   * (2131952913), a gap of 159.
   */
  public static final int tx_day_desc = 2131953072;
  public static final int txt_set = 2131953073;
  public static final int uninstall = 2131953074;
  public static final int unintallProtectionTitle = 2131953075;
  public static final int update = 2131953077;
  public static final int update_dialog_content = 2131953078;
  public static final int update_dialog_exit = 2131953079;
  public static final int update_dialog_no_prompt = 2131953080;
  public static final int update_dialog_no_thanks = 2131953081;
  public static final int update_dialog_title = 2131953082;
  public static final int update_dialog_update = 2131953083;
  public static final int updating_waiting = 2131953084;
  public static final int upgrade = 2131953085;
  public static final int upgrade_to_annual_vip = 2131953086;
  public static final int upgrade_to_monthly_vip = 2131953087;
  public static final int upgrade_to_quarterly_vip = 2131953088;
  public static final int uploading = 2131953089;
  public static final int usage_pemission_grant = 2131953090;
  public static final int usage_pemission_note = 2131953091;
  public static final int usage_pemission_required = 2131953092;
  public static final int user_info_account = 2131953093;
  public static final int valid_for_24_hours = 2131953095;
  public static final int version_b64_needed = 2131953096;
  public static final int video_load_failed_try_again = 2131953097;
  public static final int vip_access = 2131953102;
  public static final int vip_activated = 2131953103;
  public static final int vip_benefits = 2131953104;
  public static final int vip_function_des = 2131953105;
  public static final int vip_function_des1 = 2131953106;
  public static final int vip_pay_des = 2131953107;
  public static final int vivo_assistance_prop = 2131953108;
  public static final int watch_to_unlock_vip = 2131953109;
  public static final int watch_video_ads = 2131953110;
  public static final int watch_video_for_vip = 2131953111;
  public static final int watch_video_max_count = 2131953112;
  /**
   * Worked value: 2131953114 - 2131951616 = 1498 = 0x5DA, giving 0x7F1305DA.
   */
  public static final int welcome_to_app_name = 2131953114;
  public static final int whatsapp_appeal_dialog_btn = 2131953115;
  public static final int whatsapp_appeal_dialog_content = 2131953116;
  public static final int whatsapp_appeal_dialog_title = 2131953117;
  public static final int whatsapp_guide_content1 = 2131953118;
  public static final int whatsapp_guide_content2 = 2131953119;
  public static final int whatsapp_guide_left_btn_content = 2131953120;
  public static final int whatsapp_guide_right_btn_content = 2131953121;
  public static final int whatsapp_guide_title = 2131953122;
  public static final int wx = 2131953123;
  public static final int wx_notification_permission = 2131953124;
  public static final int yearly_description = 2131953129;
  public static final int yearly_free_pay_dialog_bottom_hint = 2131953130;
  public static final int yes = 2131953131;
  public static final int you_ve_been_awarded_free_vip = 2131953132;
  public static final int youtube = 2131953133;
  /**
   * Highest value in the class: 2131953134 - 2131951616 = 1518 = 0x5EE, so all fields lie between
   * 0x7F13001C and 0x7F1305EE. These are positive ints, well below Integer.MAX_VALUE, and they fit
   * the 16-bit entry field. Each ID must match the resource table packaged with the app. A lookup
   * with a number that names no string entry there throws Resources.NotFoundException.
   */
  public static final int yy = 2131953134;
  
  /**
   * The private, empty constructor blocks instantiation, including from other classes in the
   * package. Code inside this class could still call it, but nothing here does. All access goes
   * through the static fields.
   */
  private R$string() {}
}
