/*
 * Holds a flat table of int identifiers as public static final constants on a final class that
 * cannot be instantiated, so other code reads them as R$id.name and never creates an object. The
 * class has no behaviour beyond these fields. Each field is a compile-time constant, so any use is
 * copied into the using class when that class is compiled, and this class need not be initialized
 * to read it. Every value here begins with 0x7f0a, which keeps the sign bit clear, so all values
 * are positive and lie between 0x7f0a0000 and 0x7f0affff. Declaration order does not follow value
 * order, and a few lines hold more than one declaration.
 */
package com.galtenor.kxqp.top;

/**
 * Being final, the class cannot be subclassed, and its only constructor is private, so nothing
 * outside can create one. Since every member is static, no instance is ever needed. The dollar
 * sign is an ordinary Java identifier character, so callers write the name out in full, as in
 * R$id.title.
 */
public final class R$id {
    /**
     * Equals 0x7f0a0000 plus 0x081a, which is 2131361792 + 2074 = 2131363866 in decimal, and that
     * decimal form is what Integer.toString prints. Because the value is copied into every class
     * that reads it, changing it here means every class that uses it must be recompiled, or that
     * class keeps the old number.
     */
    public static final int statusbarutil_fake_status_bar_view = 0x7f0a081a;
    /**
     * content is 0x0143, while content_layout further down is 0x0145, and nothing between them is
     * declared here. Names that sort next to each other need not have neighbouring values, so no
     * fixed step can be assumed between alphabetically adjacent constants.
     */
    public static final int content = 0x7f0a0143;
    public static final int statusbarutil_translucent_view = 0x7f0a081b;
    /**
     * LinearLayout1 (0x0005) and linearLayout1 (0x031b) differ only in the case of the first
     * letter. Java identifiers are case-sensitive, so both exist as separate constants. Picking
     * the wrong spelling still compiles but silently yields the other value.
     */
    public static final int LinearLayout1 = 0x7f0a0005;
    /**
     * RelativeLayout1 is 0x0008, far from lock_RelativeLayout1 at 0x0345. A shared suffix gives no
     * relation between values, so each reference must name the exact constant.
     */
    public static final int RelativeLayout1 = 0x7f0a0008;
    public static final int account_row_icon = 0x7f0a0032;
    public static final int account_row_text = 0x7f0a0033;
    public static final int ad_details_Rl = 0x7f0a0062;
    /**
     * add is 0x006e. The add_ names that follow fill 0x006f through 0x007e, with one gap at
     * 0x0074's neighbour explained below. add_but takes 0x006f, and add_game_btn starts the game
     * run at 0x0070.
     */
    public static final int add = 0x7f0a006e;
    public static final int add_but = 0x7f0a006f;
    public static final int add_game_btn = 0x7f0a0070;
    public static final int add_game_btn_layout = 0x7f0a0071;
    public static final int add_game_iv = 0x7f0a0072;
    public static final int add_game_list_layout = 0x7f0a0074;
    public static final int add_game_no_apk_layout = 0x7f0a0075;
    public static final int add_game_no_apk_text = 0x7f0a0076;
    public static final int add_game_rv = 0x7f0a0077;
    public static final int add_game_tv = 0x7f0a0078;
    /**
     * add_game_layout_back is declared after add_game_tv (0x0078), yet its value 0x0073 sits
     * between add_game_iv (0x0072) and add_game_list_layout (0x0074). Source position therefore
     * says nothing about value order in this run.
     */
    public static final int add_game_layout_back = 0x7f0a0073;
    public static final int add_game_tv_back = 0x7f0a0079;
    public static final int add_main_layout = 0x7f0a007a;
    public static final int add_no_app_layout = 0x7f0a007b;
    public static final int add_red_point = 0x7f0a007c;
    public static final int add_title = 0x7f0a007d;
    public static final int added_icon_img = 0x7f0a007e;
    public static final int adsRl = 0x7f0a0081;
    public static final int adv_feature_item_content = 0x7f0a0086;
    public static final int adv_feature_item_title = 0x7f0a0087;
    public static final int adv_feature_pageimg = 0x7f0a0088;
    public static final int all_view_relative = 0x7f0a0090;
    public static final int apk_name = 0x7f0a0096;
    public static final int app_desc_01 = 0x7f0a0097;
    public static final int app_icon = 0x7f0a0098;
    public static final int app_icon_01 = 0x7f0a0099;
    public static final int app_listview_app = 0x7f0a009a;
    public static final int app_name = 0x7f0a009b;
    public static final int app_name_01 = 0x7f0a009c;
    public static final int appicon = 0x7f0a00a3;
    public static final int apptitle = 0x7f0a00b8;
    public static final int as_progress = 0x7f0a00bf;
    public static final int bottom_layout = 0x7f0a00db;
    public static final int bottom_left = 0x7f0a00dc;
    public static final int bottom_left_right = 0x7f0a00dd;
    public static final int bottom_right = 0x7f0a00de;
    public static final int bt = 0x7f0a00e8;
    public static final int bt_addmore = 0x7f0a00e9;
    /**
     * The short button names run consecutively from 0x00ea to 0x00f0: bt_cance, bt_cance1,
     * bt_cance2, bt_cancel, then bt_sure, bt_sure1, bt_sure2. bt_cance and bt_cancel are different
     * constants three apart, so the exact spelling decides which value a caller gets.
     */
    public static final int bt_cance = 0x7f0a00ea;
    public static final int bt_cance1 = 0x7f0a00eb;
    public static final int bt_cance2 = 0x7f0a00ec;
    public static final int bt_cancel = 0x7f0a00ed;
    public static final int bt_sure = 0x7f0a00ee;
    public static final int bt_sure1 = 0x7f0a00ef;
    public static final int bt_sure2 = 0x7f0a00f0;
    public static final int btm = 0x7f0a00f1;
    /**
     * The btn_ names fill 0x00f8 through 0x0104, thirteen consecutive values in alphabetical
     * order. btn_cancel (0x00f8) is unrelated to bt_cancel (0x00ed) above, so the prefix bt_
     * versus btn_ selects a different value.
     */
    public static final int btn_cancel = 0x7f0a00f8;
    public static final int btn_experience_now = 0x7f0a00f9;
    public static final int btn_got_it = 0x7f0a00fa;
    public static final int btn_jump = 0x7f0a00fb;
    public static final int btn_logout = 0x7f0a00fc;
    public static final int btn_ok = 0x7f0a00fd;
    public static final int btn_pay = 0x7f0a00fe;
    public static final int btn_receive = 0x7f0a00ff;
    public static final int btn_regulation = 0x7f0a0100;
    public static final int btn_send_email = 0x7f0a0101;
    public static final int btn_start = 0x7f0a0102;
    public static final int btn_watch_video = 0x7f0a0103;
    public static final int btn_zendesk = 0x7f0a0104;
    public static final int but_lockapp = 0x7f0a0105;
    public static final int button_error = 0x7f0a0108;
    public static final int button_feedback_submit = 0x7f0a0109;
    public static final int cb_noToast = 0x7f0a0115;
    public static final int cellphone = 0x7f0a0116;
    public static final int center = 0x7f0a0117;
    public static final int check_box = 0x7f0a011f;
    public static final int check_box_01 = 0x7f0a0120;
    public static final int check_box_layout = 0x7f0a0121;
    public static final int check_box_never_remind = 0x7f0a0122;
    public static final int choose_activity_layout = 0x7f0a0125;
    public static final int circleProgressbar = 0x7f0a0127;
    public static final int circle_dialog_gv = 0x7f0a0129;
    public static final int cl_body = 0x7f0a012a;
    public static final int cl_check_upgrade = 0x7f0a012b;
    public static final int cl_content = 0x7f0a012c;
    public static final int cl_root = 0x7f0a012d;
    public static final int cl_rule1 = 0x7f0a012e;
    public static final int cl_rule2 = 0x7f0a012f;
    public static final int cl_video_content = 0x7f0a0131;
    public static final int code_but = 0x7f0a0139;
    public static final int code_edit = 0x7f0a013a;
    public static final int content_layout = 0x7f0a0145;
    public static final int custom_progress_dialog_img = 0x7f0a014f;
    public static final int custom_progress_dialog_layout01 = 0x7f0a0150;
    public static final int custom_relaLayout = 0x7f0a0151;
    public static final int delete_item = 0x7f0a015b;
    public static final int desktop_apps = 0x7f0a0163;
    /**
     * The dialog constants come in check/lay pairs one apart: calendar 0x0166/0x0167, edit
     * 0x0168/0x0169, game 0x016a/0x016b and photo 0x0171/0x0172. The image, layout and main names
     * take the values 0x016c to 0x0170 between the game and photo pairs.
     */
    public static final int dialog_calendar_check = 0x7f0a0166;
    public static final int dialog_calendar_lay = 0x7f0a0167;
    public static final int dialog_edit_check = 0x7f0a0168;
    public static final int dialog_edit_lay = 0x7f0a0169;
    public static final int dialog_game_check = 0x7f0a016a;
    public static final int dialog_game_lay = 0x7f0a016b;
    public static final int dialog_image_back = 0x7f0a016c;
    public static final int dialog_layout_content = 0x7f0a016d;
    public static final int dialog_layout_footer = 0x7f0a016e;
    public static final int dialog_layout_header = 0x7f0a016f;
    public static final int dialog_main = 0x7f0a0170;
    public static final int dialog_photo_check = 0x7f0a0171;
    public static final int dialog_photo_lay = 0x7f0a0172;
    /**
     * The three diffus_ovel constants are consecutive, 0x0173 to 0x0175, so diffus_ovel_n equals
     * 0x0172 plus n. For example, n = 2 gives 0x0174.
     */
    public static final int diffus_ovel1 = 0x7f0a0173;
    public static final int diffus_ovel2 = 0x7f0a0174;
    public static final int diffus_ovel3 = 0x7f0a0175;
    public static final int disable = 0x7f0a0178;
    public static final int download_cancel = 0x7f0a0191;
    public static final int editTextCellphone = 0x7f0a01a2;
    public static final int editTextFeedback = 0x7f0a01a3;
    public static final int edit_item = 0x7f0a01a4;
    public static final int enterApp = 0x7f0a01b2;
    public static final int error_content = 0x7f0a01b4;
    public static final int et_address = 0x7f0a01b6;
    public static final int fake_zendesk = 0x7f0a01ec;
    public static final int feedback = 0x7f0a01ef;
    public static final int feedbackContainer = 0x7f0a01f0;
    public static final int feedback_img = 0x7f0a01f1;
    public static final int feedback_title = 0x7f0a01f2;
    public static final int feedback_top_lay = 0x7f0a01f3;
    public static final int feedback_viewswitcher = 0x7f0a01f4;
    public static final int first_main_layout = 0x7f0a01f9;
    public static final int first_relative = 0x7f0a01fa;
    public static final int first_start_instruction = 0x7f0a01fb;
    public static final int first_start_ok = 0x7f0a01fc;
    public static final int first_start_ok_after = 0x7f0a01fd;
    public static final int first_title_layout = 0x7f0a01fe;
    public static final int first_tv_back = 0x7f0a01ff;
    public static final int fl_ad_bottom = 0x7f0a0209;
    public static final int fl_content = 0x7f0a020a;
    public static final int fl_icon = 0x7f0a020b;
    public static final int forget_text = 0x7f0a0212;
    public static final int frame_layout = 0x7f0a0217;
    public static final int full_layout = 0x7f0a0219;
    public static final int game_item_header = 0x7f0a021b;
    public static final int game_item_header2 = 0x7f0a021c;
    public static final int game_item_header2_layout = 0x7f0a021d;
    public static final int game_item_header2_ll = 0x7f0a021e;
    public static final int game_item_header_layout = 0x7f0a021f;
    public static final int game_item_ll = 0x7f0a0220;
    public static final int game_item_parent = 0x7f0a0221;
    public static final int gearView = 0x7f0a0222;
    public static final int gridView = 0x7f0a0229;
    public static final int gridview_num = 0x7f0a022a;
    public static final int guidePages = 0x7f0a022e;
    public static final int gv_recommend = 0x7f0a022f;
    public static final int gv_share_center = 0x7f0a0230;
    public static final int gv_useapp = 0x7f0a0231;
    public static final int hat_1 = 0x7f0a0232;
    public static final int hat_tv_1 = 0x7f0a0233;
    /**
     * help_center_askN equals 0x0235 plus N for N from 1 to 8. For example, ask5 = 0x0235 + 5 =
     * 0x023a, which matches its declaration. The run ends at ask8 = 0x023d.
     */
    public static final int help_center_ask1 = 0x7f0a0236;
    public static final int help_center_ask2 = 0x7f0a0237;
    public static final int help_center_ask3 = 0x7f0a0238;
    public static final int help_center_ask4 = 0x7f0a0239;
    public static final int help_center_ask5 = 0x7f0a023a;
    public static final int help_center_ask6 = 0x7f0a023b;
    public static final int help_center_ask7 = 0x7f0a023c;
    public static final int help_center_ask8 = 0x7f0a023d;
    /**
     * help_center_img (0x023e) sits between ask8 (0x023d) and question1 (0x023f). As a result,
     * help_center_questionN equals 0x023e plus N; for example, question7 = 0x0245.
     */
    public static final int help_center_img = 0x7f0a023e;
    public static final int help_center_question1 = 0x7f0a023f;
    public static final int help_center_question2 = 0x7f0a0240;
    public static final int help_center_question3 = 0x7f0a0241;
    public static final int help_center_question4 = 0x7f0a0242;
    public static final int help_center_question5 = 0x7f0a0243;
    public static final int help_center_question6 = 0x7f0a0244;
    public static final int help_center_question7 = 0x7f0a0245;
    public static final int help_center_question8 = 0x7f0a0246;
    public static final int help_center_top_lay = 0x7f0a0247;
    public static final int help_center_viewswitcher = 0x7f0a0248;
    public static final int help_scrollView = 0x7f0a0249;
    public static final int hint_point = 0x7f0a024f;
    public static final int hint_tv = 0x7f0a0250;
    public static final int hint_tv_code = 0x7f0a0251;
    public static final int hint_tv_forget = 0x7f0a0252;
    public static final int hole_gif = 0x7f0a0253;
    public static final int ib_back = 0x7f0a0258;
    public static final int ib_lock = 0x7f0a0259;
    public static final int ib_menuorcontent = 0x7f0a025a;
    public static final int ib_pay = 0x7f0a025b;
    public static final int ib_switch = 0x7f0a025c;
    public static final int icon = 0x7f0a025f;
    public static final int iconView = 0x7f0a0260;
    public static final int icon_front = 0x7f0a0261;
    public static final int imageView1 = 0x7f0a026c;
    public static final int index_view = 0x7f0a0272;
    public static final int input_phone_label = 0x7f0a0278;
    public static final int input_phone_label1 = 0x7f0a0279;
    public static final int item_app_icon = 0x7f0a0288;
    public static final int item_app_icon_gif = 0x7f0a0289;
    public static final int item_app_name = 0x7f0a028a;
    public static final int item_front = 0x7f0a028d;
    public static final int item_icon_framelayout = 0x7f0a028e;
    /**
     * The item_pop_ constants fill 0x0295 through 0x02a0 in alphabetical order. Each relative/tv
     * pair is one apart, such as delete 0x0298/0x0299 and move 0x029c/0x029d, and item_pop_update
     * closes the run at 0x02a0.
     */
    public static final int item_pop_custom_img = 0x7f0a0295;
    public static final int item_pop_custom_relative = 0x7f0a0296;
    public static final int item_pop_custom_tv = 0x7f0a0297;
    public static final int item_pop_delete_relative = 0x7f0a0298;
    public static final int item_pop_delete_tv = 0x7f0a0299;
    public static final int item_pop_icon_img = 0x7f0a029a;
    public static final int item_pop_icon_relative = 0x7f0a029b;
    public static final int item_pop_move_relative = 0x7f0a029c;
    public static final int item_pop_move_tv = 0x7f0a029d;
    public static final int item_pop_repair_relative = 0x7f0a029e;
    public static final int item_pop_repair_tv = 0x7f0a029f;
    public static final int item_pop_update = 0x7f0a02a0;
    public static final int ivIcon = 0x7f0a02a7;
    public static final int ivSelected = 0x7f0a02a8;
    public static final int iv_ad_sign = 0x7f0a02a9;
    public static final int iv_app_ic = 0x7f0a02aa;
    public static final int iv_app_icon = 0x7f0a02ab;
    public static final int iv_back = 0x7f0a02ac;
    public static final int iv_back1 = 0x7f0a02ad;
    public static final int iv_banner = 0x7f0a02ae;
    public static final int iv_checkbox = 0x7f0a02b0;
    public static final int iv_close = 0x7f0a02b1;
    public static final int iv_coin = 0x7f0a02b2;
    public static final int iv_congrats = 0x7f0a02b3;
    public static final int iv_content = 0x7f0a02b4;
    public static final int iv_crown = 0x7f0a02b5;
    public static final int iv_down_arrow = 0x7f0a02b6;
    public static final int iv_fold = 0x7f0a02b7;
    public static final int iv_free_sign = 0x7f0a02b8;
    public static final int iv_front = 0x7f0a02b9;
    public static final int iv_head = 0x7f0a02ba;
    public static final int iv_help = 0x7f0a02bb;
    public static final int iv_help_fake = 0x7f0a02bc;
    public static final int iv_ic = 0x7f0a02bd;
    public static final int iv_icon = 0x7f0a02be;
    public static final int iv_lock_app_img = 0x7f0a02bf;
    public static final int iv_logo = 0x7f0a02c0;
    public static final int iv_more_multi = 0x7f0a02c3;
    public static final int iv_muted = 0x7f0a02c4;
    public static final int iv_no_ad = 0x7f0a02c5;
    /**
     * Two constants share this line: iv_mc_star (0x02c2) and iv_notification_point (0x02c6).
     * iv_mc_star lies one below iv_more_multi (0x02c3), which is declared above it.
     * iv_notification_point follows iv_no_ad (0x02c5). Editing one declaration here must leave the
     * other intact.
     */
    public static final int iv_mc_star = 0x7f0a02c2;   public static final int iv_notification_point = 0x7f0a02c6;
    public static final int iv_pause = 0x7f0a02c7;
    public static final int iv_pointer = 0x7f0a02c8;
    public static final int iv_private = 0x7f0a02c9;
    public static final int iv_process = 0x7f0a02ca;
    public static final int iv_question = 0x7f0a02cb;
    public static final int iv_right_arrow = 0x7f0a02cc;
    public static final int iv_setting = 0x7f0a02cd;
    public static final int iv_sign = 0x7f0a02ce;
    /**
     * iv_star1 to iv_star5 run 0x02cf to 0x02d3, so iv_starN equals 0x02ce plus N. 0x02ce itself
     * belongs to iv_sign, declared just before; for example, iv_star4 = 0x02ce + 4 = 0x02d2.
     */
    public static final int iv_star1 = 0x7f0a02cf;
    public static final int iv_star2 = 0x7f0a02d0;
    public static final int iv_star3 = 0x7f0a02d1;
    public static final int iv_star4 = 0x7f0a02d2;
    public static final int iv_star5 = 0x7f0a02d3;
    /**
     * This line holds iv_starts (0x02d4) and iv_title_icon (0x02d6). iv_status on the next line is
     * 0x02d5, so in value order the sequence is iv_starts, iv_status, iv_title_icon, then
     * iv_usage_note_app_icon at 0x02d7.
     */
    public static final int iv_starts = 0x7f0a02d4;   public static final int iv_title_icon = 0x7f0a02d6;
    public static final int iv_status = 0x7f0a02d5;
    public static final int iv_usage_note_app_icon = 0x7f0a02d7;
    public static final int iv_vip_lock = 0x7f0a02d8;
    public static final int iv_vip_sign = 0x7f0a02d9;
    public static final int iv_watch_reward_video = 0x7f0a02da;
    public static final int last_task_layout = 0x7f0a02de;
    public static final int layout_container = 0x7f0a02e0;
    /**
     * These forty constants form four runs of ten, indexed 0 to 9, each run consecutive. button_i
     * is 0x02e1 + i, button_content_i is 0x02eb + i, button_leftpadding_i is 0x02f5 + i and
     * button_toppading_i is 0x02ff + i. For example, toppading_3 = 0x02ff + 3 = 0x0302.
     */
    public static final int lebian_vm_noti_id_button_0 = 0x7f0a02e1;
    public static final int lebian_vm_noti_id_button_1 = 0x7f0a02e2;
    public static final int lebian_vm_noti_id_button_2 = 0x7f0a02e3;
    public static final int lebian_vm_noti_id_button_3 = 0x7f0a02e4;
    public static final int lebian_vm_noti_id_button_4 = 0x7f0a02e5;
    public static final int lebian_vm_noti_id_button_5 = 0x7f0a02e6;
    public static final int lebian_vm_noti_id_button_6 = 0x7f0a02e7;
    public static final int lebian_vm_noti_id_button_7 = 0x7f0a02e8;
    public static final int lebian_vm_noti_id_button_8 = 0x7f0a02e9;
    public static final int lebian_vm_noti_id_button_9 = 0x7f0a02ea;
    /**
     * Each button_content_i is exactly ten above button_i; for example, content_0 = 0x02e1 + 10 =
     * 0x02eb. Keeping each run consecutive and in index order preserves the base-plus-index
     * relation.
     */
    public static final int lebian_vm_noti_id_button_content_0 = 0x7f0a02eb;
    public static final int lebian_vm_noti_id_button_content_1 = 0x7f0a02ec;
    public static final int lebian_vm_noti_id_button_content_2 = 0x7f0a02ed;
    public static final int lebian_vm_noti_id_button_content_3 = 0x7f0a02ee;
    public static final int lebian_vm_noti_id_button_content_4 = 0x7f0a02ef;
    public static final int lebian_vm_noti_id_button_content_5 = 0x7f0a02f0;
    public static final int lebian_vm_noti_id_button_content_6 = 0x7f0a02f1;
    public static final int lebian_vm_noti_id_button_content_7 = 0x7f0a02f2;
    public static final int lebian_vm_noti_id_button_content_8 = 0x7f0a02f3;
    public static final int lebian_vm_noti_id_button_content_9 = 0x7f0a02f4;
    public static final int lebian_vm_noti_id_button_leftpadding_0 = 0x7f0a02f5;
    public static final int lebian_vm_noti_id_button_leftpadding_1 = 0x7f0a02f6;
    public static final int lebian_vm_noti_id_button_leftpadding_2 = 0x7f0a02f7;
    public static final int lebian_vm_noti_id_button_leftpadding_3 = 0x7f0a02f8;
    public static final int lebian_vm_noti_id_button_leftpadding_4 = 0x7f0a02f9;
    public static final int lebian_vm_noti_id_button_leftpadding_5 = 0x7f0a02fa;
    public static final int lebian_vm_noti_id_button_leftpadding_6 = 0x7f0a02fb;
    public static final int lebian_vm_noti_id_button_leftpadding_7 = 0x7f0a02fc;
    public static final int lebian_vm_noti_id_button_leftpadding_8 = 0x7f0a02fd;
    public static final int lebian_vm_noti_id_button_leftpadding_9 = 0x7f0a02fe;
    public static final int lebian_vm_noti_id_button_toppading_0 = 0x7f0a02ff;
    public static final int lebian_vm_noti_id_button_toppading_1 = 0x7f0a0300;
    public static final int lebian_vm_noti_id_button_toppading_2 = 0x7f0a0301;
    public static final int lebian_vm_noti_id_button_toppading_3 = 0x7f0a0302;
    public static final int lebian_vm_noti_id_button_toppading_4 = 0x7f0a0303;
    public static final int lebian_vm_noti_id_button_toppading_5 = 0x7f0a0304;
    public static final int lebian_vm_noti_id_button_toppading_6 = 0x7f0a0305;
    public static final int lebian_vm_noti_id_button_toppading_7 = 0x7f0a0306;
    public static final int lebian_vm_noti_id_button_toppading_8 = 0x7f0a0307;
    public static final int lebian_vm_noti_id_button_toppading_9 = 0x7f0a0308;
    /**
     * fullcontent (0x0309) follows toppading_9 (0x0308) directly, and origcontent takes 0x030a.
     * Together these close the block that began at button_0.
     */
    public static final int lebian_vm_noti_id_fullcontent = 0x7f0a0309;
    public static final int lebian_vm_noti_id_origcontent = 0x7f0a030a;
    /**
     * The leftmenu_ names fill 0x030e through 0x0315. leftmenu_helpcontent, declared near the end
     * of the class, supplies 0x0312 between feedback (0x0311) and notification (0x0313).
     */
    public static final int leftmenu_about = 0x7f0a030e;
    public static final int leftmenu_advanced = 0x7f0a030f;
    public static final int leftmenu_encourage = 0x7f0a0310;
    public static final int leftmenu_feedback = 0x7f0a0311;
    public static final int leftmenu_notification = 0x7f0a0313;
    public static final int leftmenu_setting = 0x7f0a0314;
    public static final int leftmenu_task_manager = 0x7f0a0315;
    /**
     * linearLayout1 (0x031b) and linearLayout2 (0x031c) are consecutive and unrelated to
     * LinearLayout1 (0x0005) near the top; the first letter's case separates them.
     */
    public static final int linearLayout1 = 0x7f0a031b;
    public static final int linearLayout2 = 0x7f0a031c;
    public static final int list_divider = 0x7f0a031f;
    /**
     * In value order the list dividers run list_divider 0x031f, list_header2_divider 0x0320,
     * list_header_divider 0x0321 (declared near the end), list_header_divider2_up 0x0322 and
     * list_header_divider_up 0x0323. The placement of the digit 2 changes which value a name gets.
     */
    public static final int list_header2_divider = 0x7f0a0320;
    public static final int list_header_divider2_up = 0x7f0a0322;
    public static final int list_header_divider_up = 0x7f0a0323;
    public static final int ll_button = 0x7f0a0325;
    public static final int ll_check_box_never_remind = 0x7f0a0326;
    public static final int ll_checkbox = 0x7f0a0327;
    public static final int ll_dialog = 0x7f0a0328;
    public static final int ll_dialog2 = 0x7f0a0329;
    public static final int ll_exchange = 0x7f0a032a;
    public static final int ll_exchange_area = 0x7f0a032b;
    public static final int ll_faster = 0x7f0a032c;
    public static final int ll_folder_dialog = 0x7f0a032d;
    public static final int ll_folder_dialog2 = 0x7f0a032e;
    public static final int ll_function_area = 0x7f0a032f;
    public static final int ll_function_content = 0x7f0a0330;
    public static final int ll_function_icon = 0x7f0a0331;
    public static final int ll_homepage = 0x7f0a0332;
    public static final int ll_icon = 0x7f0a0333;
    public static final int ll_more_multi = 0x7f0a0335;
    public static final int ll_nav_dot = 0x7f0a0336;
    public static final int ll_nickname = 0x7f0a0337;
    public static final int ll_no_ad = 0x7f0a0338;
    public static final int ll_pay_card = 0x7f0a0339;
    public static final int ll_private = 0x7f0a033a;
    public static final int ll_progress = 0x7f0a033b;
    public static final int ll_progress_area = 0x7f0a033c;
    public static final int ll_reward_video = 0x7f0a033d;
    public static final int ll_star = 0x7f0a033e;
    public static final int ll_title = 0x7f0a033f;
    public static final int ll_video_limit = 0x7f0a0340;
    public static final int ll_view = 0x7f0a0341;
    public static final int ll_vip_lock = 0x7f0a0342;
    public static final int lock_RelativeLayout1 = 0x7f0a0345;
    public static final int lock_game_item_header = 0x7f0a0346;
    public static final int lock_game_item_header_layout = 0x7f0a0347;
    public static final int lock_game_item_header_ll = 0x7f0a0348;
    public static final int lock_game_item_root = 0x7f0a0349;
    public static final int lock_list_header_divider_up = 0x7f0a034a;
    public static final int lock_rl_list_item = 0x7f0a034b;
    public static final int locker_pwd_number_bg = 0x7f0a034c;
    public static final int locker_pwd_number_fg = 0x7f0a034d;
    public static final int logoImageView = 0x7f0a034e;
    public static final int lucky_ad_mark = 0x7f0a034f;
    public static final int lv = 0x7f0a0350;
    public static final int lv_about = 0x7f0a0351;
    public static final int lv_apps = 0x7f0a0352;
    public static final int lv_encourage = 0x7f0a0353;
    public static final int lv_faster = 0x7f0a0354;
    public static final int lv_help = 0x7f0a0355;
    public static final int lv_popup = 0x7f0a0356;
    public static final int ly_grade1_ll = 0x7f0a0357;
    public static final int ly_grade2_ll = 0x7f0a0358;
    public static final int ly_recomm = 0x7f0a0359;
    public static final int ly_share_top = 0x7f0a035a;
    public static final int machine = 0x7f0a035d;
    public static final int main_scroller = 0x7f0a035e;
    public static final int mainactivity = 0x7f0a035f;
    public static final int margin_t = 0x7f0a0360;
    /**
     * menu_top is 0x043e, while margin_t above it is 0x0360, a jump of 0x00de (222). message,
     * declared near the end, takes the next value, 0x043f.
     */
    public static final int menu_top = 0x7f0a043e;
    public static final int middle_layout = 0x7f0a0444;
    public static final int more_setting_iv_back = 0x7f0a044d;
    public static final int my_task_layout = 0x7f0a046c;
    public static final int nameTextView = 0x7f0a046d;
    public static final int nativeBanner = 0x7f0a046e;
    public static final int native_ad_body = 0x7f0a046f;
    public static final int native_ad_call_to_action = 0x7f0a0470;
    public static final int native_ad_icon = 0x7f0a0472;
    public static final int native_ad_media = 0x7f0a0474;
    public static final int native_ad_title = 0x7f0a0475;
    /**
     * negativeButton (0x0488) and neutralButton (0x0489) are adjacent, but positiveButton is
     * 0x04d9, further down. The three button constants cannot be reached from one another by a
     * fixed offset.
     */
    public static final int negativeButton = 0x7f0a0488;
    public static final int neutralButton = 0x7f0a0489;
    public static final int noInput = 0x7f0a048d;
    public static final int os_task_layout = 0x7f0a04b5;
    public static final int pb_download = 0x7f0a04c5;
    public static final int pb_obb_download = 0x7f0a04c6;
    public static final int perm_setting_content = 0x7f0a04c9;
    public static final int perm_setting_img = 0x7f0a04ca;
    /**
     * phone_edit1 is 0x04cc, and phone_edit, declared near the end of the class, is 0x04cb. The
     * two names differ only by the trailing digit.
     */
    public static final int phone_edit1 = 0x7f0a04cc;
    public static final int plugin_list = 0x7f0a04cf;
    public static final int point_layout = 0x7f0a04d0;
    public static final int pointer = 0x7f0a04d1;
    public static final int pop_name_edit = 0x7f0a04d3;
    public static final int pop_reset_but = 0x7f0a04d4;
    public static final int pop_sure_but = 0x7f0a04d5;
    public static final int pop_title_down = 0x7f0a04d6;
    public static final int pop_title_up = 0x7f0a04d7;
    public static final int positiveButton = 0x7f0a04d9;
    public static final int priv_bt_no_apps_add = 0x7f0a04dd;
    public static final int priv_gv_useapp = 0x7f0a04de;
    public static final int priv_iv_grid_banner = 0x7f0a04df;
    public static final int priv_iv_no_apps = 0x7f0a04e0;
    public static final int priv_ly_useapp = 0x7f0a04e1;
    public static final int priv_sv_container = 0x7f0a04e2;
    public static final int priv_tv_no_apps = 0x7f0a04e3;
    public static final int priv_useapp_bottom_divider = 0x7f0a04e4;
    public static final int priv_useapp_top_divider = 0x7f0a04e5;
    public static final int privacy_policy_and_terms_of_service = 0x7f0a04e7;
    public static final int private_toggle = 0x7f0a04e8;
    public static final int progress = 0x7f0a04e9;
    public static final int progress_layout = 0x7f0a04ef;
    public static final int progress_note = 0x7f0a04f0;
    public static final int progress_reward = 0x7f0a04f1;
    public static final int rb_desktop = 0x7f0a04f9;
    /**
     * Each reward stage uses three consecutive values. reward_n is 0x054c + 3(n − 1),
     * reward_n_number is one more and reward_n_stage is two more. For example, reward_4_number =
     * 0x054c + 9 + 1 = 0x0556; the run ends at reward_6_stage = 0x055d.
     */
    public static final int reward_1 = 0x7f0a054c;
    public static final int reward_1_number = 0x7f0a054d;
    public static final int reward_1_stage = 0x7f0a054e;
    public static final int reward_2 = 0x7f0a054f;
    public static final int reward_2_number = 0x7f0a0550;
    public static final int reward_2_stage = 0x7f0a0551;
    public static final int reward_3 = 0x7f0a0552;
    public static final int reward_3_number = 0x7f0a0553;
    public static final int reward_3_stage = 0x7f0a0554;
    public static final int reward_4 = 0x7f0a0555;
    public static final int reward_4_number = 0x7f0a0556;
    public static final int reward_4_stage = 0x7f0a0557;
    public static final int reward_5 = 0x7f0a0558;
    public static final int reward_5_number = 0x7f0a0559;
    public static final int reward_5_stage = 0x7f0a055a;
    public static final int reward_6 = 0x7f0a055b;
    public static final int reward_6_number = 0x7f0a055c;
    public static final int reward_6_stage = 0x7f0a055d;
    /**
     * reward_progress (0x055e) follows reward_6_stage directly. progress_reward above is 0x04f1,
     * so swapping the two words gives a different value.
     */
    public static final int reward_progress = 0x7f0a055e;
    public static final int rippleView = 0x7f0a0566;
    public static final int rl_about = 0x7f0a0567;
    public static final int rl_account_deletion = 0x7f0a0568;
    public static final int rl_aid = 0x7f0a0569;
    public static final int rl_annual_pay = 0x7f0a056a;
    public static final int rl_collect_logs = 0x7f0a056c;
    public static final int rl_dialog = 0x7f0a056e;
    public static final int rl_facebook = 0x7f0a056f;
    public static final int rl_faqs = 0x7f0a0570;
    public static final int rl_feedback = 0x7f0a0571;
    public static final int rl_function = 0x7f0a0572;
    public static final int rl_function_area = 0x7f0a0573;
    public static final int rl_google_login = 0x7f0a0574;
    public static final int rl_guide = 0x7f0a0575;
    public static final int rl_head = 0x7f0a0576;
    public static final int rl_help_center = 0x7f0a0577;
    public static final int rl_illstration = 0x7f0a0579;
    public static final int rl_item1 = 0x7f0a057a;
    public static final int rl_item2 = 0x7f0a057b;
    public static final int rl_item3 = 0x7f0a057c;
    public static final int rl_item_mask = 0x7f0a057d;
    public static final int rl_item_pop_update = 0x7f0a057e;
    public static final int rl_leftmenu_about = 0x7f0a057f;
    public static final int rl_leftmenu_advanced = 0x7f0a0580;
    public static final int rl_leftmenu_encourage = 0x7f0a0581;
    public static final int rl_leftmenu_feedback = 0x7f0a0582;
    public static final int rl_leftmenu_helpcontent = 0x7f0a0583;
    public static final int rl_leftmenu_like = 0x7f0a0584;
    public static final int rl_leftmenu_notification = 0x7f0a0585;
    public static final int rl_leftmenu_setting = 0x7f0a0586;
    public static final int rl_leftmenu_task = 0x7f0a0587;
    public static final int rl_login = 0x7f0a0588;
    public static final int rl_main = 0x7f0a0589;
    public static final int rl_month_pay = 0x7f0a058a;
    public static final int rl_month_pay_free = 0x7f0a058b;
    public static final int rl_my_tickets = 0x7f0a058c;
    public static final int rl_pay_card = 0x7f0a058d;
    public static final int rl_pdiff = 0x7f0a058e;
    public static final int rl_pri_space = 0x7f0a058f;
    public static final int rl_priv_no_apps = 0x7f0a0590;
    public static final int rl_priv_no_apps2 = 0x7f0a0591;
    public static final int rl_progress = 0x7f0a0592;
    public static final int rl_quarter_pay = 0x7f0a0593;
    public static final int rl_subscription_manager = 0x7f0a0595;
    public static final int rl_switch_account = 0x7f0a0596;
    public static final int rl_task_manager = 0x7f0a0597;
    public static final int rl_title_root = 0x7f0a0598;
    public static final int rl_top = 0x7f0a0599;
    public static final int rl_top_view = 0x7f0a059a;
    public static final int rl_update = 0x7f0a059b;
    public static final int rl_youtube = 0x7f0a059c;
    /**
     * root (0x059d), rootView (0x059e) and root_relative (0x05a0) are near one another but not all
     * consecutive. rootView is a separate constant from root despite the shared stem.
     */
    public static final int root = 0x7f0a059d;
    public static final int rootView = 0x7f0a059e;
    public static final int root_relative = 0x7f0a05a0;
    public static final int rsplash = 0x7f0a05a7;
    public static final int rvApps = 0x7f0a05a8;
    /**
     * settingContainer is declared among the rv_ names (0x05a8 to 0x05aa), but its value 0x07cd
     * belongs with the set_ names. There, set_private is 0x07cc, setting_linear 0x07ce and
     * setting_title 0x07cf.
     */
    public static final int settingContainer = 0x7f0a07cd;
    public static final int rv_exchange_rule_area = 0x7f0a05a9;
    public static final int rv_switch_permission = 0x7f0a05aa;
    public static final int send_but = 0x7f0a07c8;
    public static final int send_edit = 0x7f0a07c9;
    public static final int set_but = 0x7f0a07ca;
    public static final int set_edit = 0x7f0a07cb;
    public static final int set_private = 0x7f0a07cc;
    public static final int sfv_content = 0x7f0a07d0;
    public static final int shadow_view = 0x7f0a07d2;
    public static final int setting_title = 0x7f0a07cf;
    public static final int share_app_download_icon = 0x7f0a07d3;
    public static final int share_app_new_icon = 0x7f0a07d4;
    public static final int share_app_not_install = 0x7f0a07d5;
    public static final int share_center_main_top = 0x7f0a07d6;
    public static final int share_center_title = 0x7f0a07d7;
    public static final int share_circle_progress_view = 0x7f0a07d8;
    public static final int share_delete_markView = 0x7f0a07d9;
    public static final int share_dual_opened_divider = 0x7f0a07da;
    public static final int share_hint_point = 0x7f0a07db;
    public static final int share_item_app_icon = 0x7f0a07dc;
    public static final int share_item_app_name = 0x7f0a07dd;
    public static final int share_item_front = 0x7f0a07de;
    public static final int share_root = 0x7f0a07df;
    public static final int share_shortcut_markView = 0x7f0a07e0;
    /**
     * shadow_1 (0x07d1) is declared after the share_ names, yet its value falls between
     * sfv_content (0x07d0) and shadow_view (0x07d2).
     */
    public static final int shadow_1 = 0x7f0a07d1;
    public static final int showicon = 0x7f0a07e9;
    public static final int showtitle = 0x7f0a07ea;
    public static final int sl_app = 0x7f0a07f0;
    public static final int sl_close = 0x7f0a07f1;
    public static final int sl_func = 0x7f0a07f2;
    public static final int sl_recom = 0x7f0a07f3;
    public static final int sl_set1 = 0x7f0a07f4;
    public static final int sl_set2 = 0x7f0a07f5;
    public static final int splashBottomView = 0x7f0a0802;
    /**
     * The std_ constants run 0x081c through 0x0821. statusbarutil_translucent_view, declared at
     * the very top, holds 0x081b just below them.
     */
    public static final int std_bt_cancel = 0x7f0a081c;
    public static final int std_bt_sure = 0x7f0a081d;
    public static final int std_ll_dialog = 0x7f0a081e;
    public static final int std_ll_folder_dialog = 0x7f0a081f;
    public static final int std_tx_message = 0x7f0a0820;
    public static final int std_tx_title = 0x7f0a0821;
    public static final int sv_content = 0x7f0a082c;
    public static final int sv_home = 0x7f0a082d;
    public static final int switch_btn = 0x7f0a082e;
    public static final int switchactivity = 0x7f0a082f;
    public static final int task_content_list = 0x7f0a0842;
    public static final int task_game_btn = 0x7f0a0843;
    public static final int task_game_btn_layout = 0x7f0a0844;
    public static final int task_game_iv = 0x7f0a0845;
    public static final int task_game_tv = 0x7f0a0846;
    public static final int task_line = 0x7f0a0847;
    public static final int task_memory_tv = 0x7f0a0848;
    public static final int task_progressbar = 0x7f0a0849;
    public static final int text1 = 0x7f0a084b;
    public static final int text2 = 0x7f0a084c;
    public static final int textview_hint = 0x7f0a085f;
    public static final int title = 0x7f0a0863;
    public static final int title2 = 0x7f0a0864;
    public static final int titleContent = 0x7f0a0865;
    public static final int titleView = 0x7f0a0867;
    public static final int title_layout = 0x7f0a0868;
    public static final int top = 0x7f0a086e;
    public static final int top_content = 0x7f0a0871;
    public static final int top_layout = 0x7f0a0872;
    /**
     * tvClone (0x0883) falls between tv2 (0x0882) and tvDesc (0x0884) on the next line. The value
     * order is therefore tv1, tv2, tvClone, tvDesc.
     */
    public static final int tvClone = 0x7f0a0883;
    /**
     * Three constants share this line: tv1 0x0881, tv2 0x0882 and tvDesc 0x0884. After them come
     * tvName 0x0886, tvSkip 0x0887 and tvTitle 0x0888, with tvTitle declared before the other two.
     */
    public static final int tv1 = 0x7f0a0881;   public static final int tv2 = 0x7f0a0882;   public static final int tvDesc = 0x7f0a0884;
    public static final int tvTitle = 0x7f0a0888;
    public static final int tvName = 0x7f0a0886;
    public static final int tvSkip = 0x7f0a0887;
    public static final int tv_account_deletion = 0x7f0a0889;
    public static final int tv_agree = 0x7f0a088a;
    public static final int tv_aid = 0x7f0a088b;
    public static final int tv_annual_discount = 0x7f0a088c;
    public static final int tv_app_name = 0x7f0a088d;
    public static final int tv_bottom_hint = 0x7f0a088e;
    public static final int tv_call_to_action = 0x7f0a088f;
    public static final int tv_cancel = 0x7f0a0890;
    public static final int tv_coin = 0x7f0a0891;
    public static final int tv_confirm = 0x7f0a0892;
    public static final int tv_content = 0x7f0a0893;
    public static final int tv_content1 = 0x7f0a0894;
    public static final int tv_content2 = 0x7f0a0895;
    public static final int tv_content_annual = 0x7f0a0896;
    public static final int tv_content_month = 0x7f0a0897;
    public static final int tv_content_month_free = 0x7f0a0898;
    public static final int tv_content_quarter = 0x7f0a0899;
    public static final int tv_copy = 0x7f0a089b;
    public static final int tv_countdown = 0x7f0a089d;
    public static final int tv_description = 0x7f0a089f;
    public static final int tv_description_annually = 0x7f0a08a0;
    public static final int tv_description_monthly = 0x7f0a08a1;
    public static final int tv_description_monthly_free = 0x7f0a08a2;
    public static final int tv_description_quarterly = 0x7f0a08a3;
    public static final int tv_exchange = 0x7f0a08a4;
    public static final int tv_exchangeable = 0x7f0a08a5;
    public static final int tv_feedback = 0x7f0a08a6;
    public static final int tv_function_des = 0x7f0a08a7;
    public static final int tv_function_des2 = 0x7f0a08a8;
    public static final int tv_get_vip1 = 0x7f0a08a9;
    public static final int tv_get_vip2 = 0x7f0a08aa;
    public static final int tv_grade = 0x7f0a08ab;
    public static final int tv_guide_content = 0x7f0a08ac;
    public static final int tv_guide_hint = 0x7f0a08ad;
    public static final int tv_help = 0x7f0a08ae;
    public static final int tv_hint = 0x7f0a08af;
    public static final int tv_increase_toast = 0x7f0a08b0;
    public static final int tv_jump = 0x7f0a08b1;
    public static final int tv_left = 0x7f0a08b2;
    public static final int tv_letter = 0x7f0a08b3;
    public static final int tv_like_us = 0x7f0a08b4;
    public static final int tv_login = 0x7f0a08b5;
    public static final int tv_main_title = 0x7f0a08b6;
    public static final int tv_more_multi = 0x7f0a08b7;
    public static final int tv_nickname = 0x7f0a08b8;
    public static final int tv_no_ad = 0x7f0a08b9;
    public static final int tv_off_and_upload = 0x7f0a08ba;
    public static final int tv_perm_setting_desc = 0x7f0a08bb;
    public static final int tv_perm_setting_set = 0x7f0a08bc;
    public static final int tv_permission_name = 0x7f0a08bd;
    public static final int tv_pri_space = 0x7f0a08be;
    /**
     * The price constants fill 0x08bf through 0x08c6. Each _origin name is one above its plain
     * form, such as tv_price_annual 0x08bf and tv_price_annual_origin 0x08c0.
     */
    public static final int tv_price_annual = 0x7f0a08bf;
    public static final int tv_price_annual_origin = 0x7f0a08c0;
    public static final int tv_price_month = 0x7f0a08c1;
    public static final int tv_price_month_free = 0x7f0a08c2;
    public static final int tv_price_quarter = 0x7f0a08c3;
    public static final int tv_price_quarter_origin = 0x7f0a08c4;
    public static final int tv_price_yearly = 0x7f0a08c5;
    public static final int tv_price_yearly_origin = 0x7f0a08c6;
    public static final int tv_private = 0x7f0a08c7;
    public static final int tv_progress_curr_size = 0x7f0a08c8;
    public static final int tv_progress_des = 0x7f0a08c9;
    public static final int tv_progress_percent = 0x7f0a08ca;
    public static final int tv_progress_split = 0x7f0a08cb;
    public static final int tv_progress_total_size = 0x7f0a08cc;
    public static final int tv_quarter_discount = 0x7f0a08cd;
    public static final int tv_remaining = 0x7f0a08ce;
    public static final int tv_reward_regulations_content = 0x7f0a08d0;
    public static final int tv_right = 0x7f0a08d1;
    public static final int tv_rule = 0x7f0a08d2;
    /**
     * tv_rule1 and its checkbox, time and vip forms run 0x08d3 to 0x08d6. The tv_rule2 forms are
     * each exactly four higher; for example, tv_rule2_time = 0x08d5 + 4 = 0x08d9.
     */
    public static final int tv_rule1 = 0x7f0a08d3;
    public static final int tv_rule1_checkbox = 0x7f0a08d4;
    public static final int tv_rule1_time = 0x7f0a08d5;
    public static final int tv_rule1_vip = 0x7f0a08d6;
    public static final int tv_rule2 = 0x7f0a08d7;
    public static final int tv_rule2_checkbox = 0x7f0a08d8;
    public static final int tv_rule2_time = 0x7f0a08d9;
    public static final int tv_rule2_vip = 0x7f0a08da;
    public static final int tv_status = 0x7f0a08db;
    public static final int tv_sub_manager = 0x7f0a08dc;
    public static final int tv_subtitle = 0x7f0a08dd;
    public static final int tv_sure = 0x7f0a08de;
    public static final int tv_title = 0x7f0a08df;
    public static final int tv_turn_on = 0x7f0a08e0;
    public static final int tv_usage_note = 0x7f0a08e1;
    public static final int tv_version_name = 0x7f0a08e2;
    public static final int tv_video_limit = 0x7f0a08e3;
    public static final int tv_video_limit_des = 0x7f0a08e4;
    public static final int tv_vip_lock = 0x7f0a08e5;
    public static final int tv_vip_time = 0x7f0a08e6;
    public static final int tv_vip_time_hint = 0x7f0a08e7;
    public static final int tv_watch_video = 0x7f0a08e8;
    public static final int tv_watched = 0x7f0a08e9;
    public static final int tx = 0x7f0a08ea;
    public static final int tx2 = 0x7f0a08eb;
    public static final int tx_ask = 0x7f0a08ec;
    public static final int tx_content = 0x7f0a08ed;
    public static final int tx_content1 = 0x7f0a08ee;
    public static final int tx_content2 = 0x7f0a08ef;
    public static final int tx_encourage = 0x7f0a08f0;
    public static final int tx_label = 0x7f0a08f1;
    public static final int tx_message = 0x7f0a08f2;
    public static final int tx_prompt = 0x7f0a08f3;
    public static final int tx_question = 0x7f0a08f4;
    public static final int tx_title = 0x7f0a08f5;
    public static final int tx_version = 0x7f0a08f6;
    public static final int tx_work = 0x7f0a08f7;
    /**
     * The update_ constants cover sixteen consecutive values, 0x08fc through 0x090b, in
     * declaration order. update_lv_spilt1 and update_lv_spilt2 are spelled as written, and a
     * reference must use that spelling.
     */
    public static final int update_btn_download_all = 0x7f0a08fc;
    public static final int update_item_icon = 0x7f0a08fd;
    public static final int update_item_tv_dl = 0x7f0a08fe;
    public static final int update_item_tv_gamename = 0x7f0a08ff;
    public static final int update_item_tv_msg = 0x7f0a0900;
    public static final int update_item_tv_size = 0x7f0a0901;
    public static final int update_item_tv_version = 0x7f0a0902;
    public static final int update_iv_search = 0x7f0a0903;
    public static final int update_layout_back = 0x7f0a0904;
    public static final int update_loading_layout = 0x7f0a0905;
    public static final int update_loading_progressBar = 0x7f0a0906;
    public static final int update_lv = 0x7f0a0907;
    public static final int update_lv_spilt1 = 0x7f0a0908;
    public static final int update_lv_spilt2 = 0x7f0a0909;
    public static final int update_tv_back = 0x7f0a090a;
    public static final int update_tv_need_update = 0x7f0a090b;
    /**
     * vBorder (0x0911) is declared below the v_ names but is the lowest of them. v_bottom is
     * 0x0912, and v_gap1 to v_gap4 run 0x0913 to 0x0916.
     */
    public static final int v_bottom = 0x7f0a0912;
    public static final int v_gap1 = 0x7f0a0913;
    public static final int v_gap2 = 0x7f0a0914;
    public static final int v_gap3 = 0x7f0a0915;
    public static final int v_gap4 = 0x7f0a0916;
    public static final int v_location = 0x7f0a0917;
    public static final int v_sign1 = 0x7f0a0918;
    public static final int v_sign2 = 0x7f0a0919;
    public static final int v_top_banner = 0x7f0a091a;
    public static final int vBorder = 0x7f0a0911;
    public static final int viewGroup = 0x7f0a0926;
    public static final int viewpager = 0x7f0a0938;
    /**
     * webView (0x093e) and webview (0x093f) differ only in letter case. Choosing one over the
     * other compiles either way but gives a value one apart.
     */
    public static final int webView = 0x7f0a093e;
    public static final int webview = 0x7f0a093f;
    /**
     * The declarations from here to the end are not in value order, and each fills a slot inside
     * an earlier run. A new constant can go anywhere in the class, since its position has no
     * effect on its value.
     */
    public static final int message = 0x7f0a043f;
    public static final int package_name = 0x7f0a04ba;
    public static final int optional = 0x7f0a04b4;
    /**
     * requiled is spelled as written and holds 0x0548, a value that sits below reward_1 at 0x054c.
     */
    public static final int requiled = 0x7f0a0548;
    public static final int nav = 0x7f0a047c;
    public static final int phone_edit = 0x7f0a04cb;
    public static final int okButton = 0x7f0a049b;
    /**
     * recomm_app_name (0x04fa), recomm_divider (0x04fb, declared below) and recomm_item_app_icon
     * (0x04fc) form one consecutive run, even though they are declared apart.
     */
    public static final int recomm_app_name = 0x7f0a04fa;
    public static final int recomm_item_app_icon = 0x7f0a04fc;
    /**
     * useapp_bottom_divider is 0x090f, while priv_useapp_bottom_divider is 0x04e4. The priv_
     * prefix selects a different constant rather than a variant of the same value.
     */
    public static final int useapp_bottom_divider = 0x7f0a090f;
    public static final int ly_useapp = 0x7f0a035b;
    public static final int recomm_divider = 0x7f0a04fb;
    public static final int list_header_divider = 0x7f0a0321;
    /**
     * leftmenu_helpcontent supplies 0x0312, completing the leftmenu_ run from 0x030e to 0x0315.
     * Since these are constant variables they can serve as switch case labels, and two labels with
     * the same value in one switch do not compile.
     */
    public static final int leftmenu_helpcontent = 0x7f0a0312;
    /**
     * setting_linear takes 0x07ce, between settingContainer (0x07cd) and setting_title (0x07cf).
     * Together with set_private these four form a consecutive run.
     */
    public static final int setting_linear = 0x7f0a07ce;

    /**
     * This empty private constructor is the only one, so Java adds no default public constructor,
     * and new R$id() does not compile outside this class.
     */
    private R$id() {}
}
