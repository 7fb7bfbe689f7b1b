/*
 * Maps each color resource name to the integer ID that Android resource lookups expect, so callers
 * can write R$color.blue instead of a bare number. Every member is a public static final int with
 * a literal initializer. That makes each one a compile-time constant, which Java copies into any
 * class that reads it. Nothing here holds state or runs logic, so there is no call order to
 * respect. The values follow Android's packed resource ID layout and strictly increase from the
 * first declaration to the last.
 */
package com.galtenor.kxqp.top;

/**
 * The class is final and has only static members, so it acts purely as a namespace: code reaches
 * every color ID through the class name and never needs, or can get, an instance.
 */
public final class R$color {
        /**
         * Worked example of the packed layout: 2131099673 is 0x7F060019. The top byte 0x7F marks
         * the application's own package, the next byte 0x06 is the resource type, and the low two
         * bytes 0x0019 are the entry index. Every value in this class shares the 0x7F06 prefix, so
         * none of them can equal a layout ID in R$layout, whose prefix is 0x7F0D.
         */
        public static final int about_bg = 2131099673;
        public static final int about_border_c = 2131099674;
        public static final int about_full_bg = 2131099675;
        public static final int about_ic_name_c = 2131099676;
        public static final int about_ic_tx_c = 2131099677;
        public static final int about_ic_version_c = 2131099678;
        public static final int about_item_bg = 2131099679;
        /**
         * Despite names like ad_color_555555, each constant is a resource ID and not an ARGB color
         * value. Passing one straight to a method that takes a color int, such as
         * TextView.setTextColor(int), would paint whatever color the ID's bits happen to encode.
         * Resolve it first through a color lookup such as Resources.getColor or
         * ContextCompat.getColor.
         */
        public static final int ad_color_555555 = 2131099682;
        public static final int ad_color_81b715 = 2131099683;
        public static final int ad_color_8acb29 = 2131099684;
        public static final int ad_color_aaaaaa = 2131099685;
        /**
         * IDs are not dense: the step from ad_color_aaaaaa (2131099685) to add_app_name_text_color
         * (2131099691) is 6, not 1. Code must never derive one color ID by adding an offset to
         * another, or iterate over a numeric range; each color has to be referenced by its own
         * constant.
         */
        public static final int add_app_name_text_color = 2131099691;
        public static final int add_game_app_color = 2131099692;
        public static final int add_game_full_bg_color = 2131099693;
        public static final int add_game_item_color = 2131099694;
        public static final int add_header_bg_color = 2131099695;
        public static final int add_header_text_color = 2131099696;
        public static final int add_item_divider_color = 2131099697;
        public static final int add_title_bg = 2131099698;
        public static final int app_listview_app = 2131099701;
        public static final int app_main_press_multiple = 2131099702;
        public static final int app_text_color = 2131099703;
        public static final int app_text_color_white = 2131099704;
        public static final int app_title = 2131099705;
        public static final int app_title_black = 2131099706;
        public static final int app_title_white = 2131099707;
        public static final int apptext = 2131099729;
        public static final int bg_btshare = 2131099734;
        public static final int bg_collect_log_function_text = 2131099735;
        public static final int bg_progress_alpha = 2131099736;
        public static final int bg_title1 = 2131099737;
        public static final int bg_title2 = 2131099738;
        public static final int bg_top = 2131099739;
        public static final int bg_txt_bottom = 2131099740;
        public static final int bg_txt_bottom2 = 2131099741;
        public static final int bgcolor = 2131099742;
        public static final int bghomepage = 2131099743;
        public static final int bgtabcontent = 2131099744;
        /**
         * Names such as blue, blue2, blue3 and blue_press are independent entries with their own
         * IDs (2131099746 to 2131099749). A shared prefix or suffix implies no relation that code
         * can rely on, and each is resolved separately.
         */
        public static final int blue = 2131099746;
        public static final int blue2 = 2131099747;
        public static final int blue3 = 2131099748;
        public static final int blue_press = 2131099749;
        public static final int button_bg = 2131099760;
        public static final int button_bg_disable = 2131099761;
        public static final int button_bg_nomal = 2131099762;
        public static final int button_cancel = 2131099763;
        public static final int button_ok = 2131099766;
        public static final int c = 2131099767;
        public static final int c_four = 2131099768;
        public static final int c_one = 2131099769;
        public static final int c_one2 = 2131099770;
        public static final int c_screen = 2131099771;
        public static final int c_screen2 = 2131099772;
        public static final int c_three = 2131099773;
        public static final int c_two = 2131099774;
        public static final int circle_bg = 2131099781;
        public static final int cl_battery_backgroud_color = 2131099782;
        public static final int cl_battery_text_minute_color = 2131099783;
        public static final int cl_datetime_hour_text_color = 2131099784;
        public static final int cl_datetime_turnoff_text_color = 2131099785;
        public static final int cl_mainpage_backgroud_color = 2131099786;
        public static final int cl_percent_text_color = 2131099787;
        public static final int click_bg_five = 2131099788;
        public static final int click_five = 2131099789;
        /**
         * Declaration order matches numeric order even where it looks odd. colorAccent
         * (2131099790), colorPrimary and colorPrimaryDark come before color_222222 (2131099793)
         * because uppercase letters sort before the underscore in ASCII. The list can therefore be
         * scanned alphabetically to find a name.
         */
        public static final int colorAccent = 2131099790;
        public static final int colorPrimary = 2131099791;
        public static final int colorPrimaryDark = 2131099792;
        public static final int color_222222 = 2131099793;
        public static final int color_4267b2 = 2131099794;
        public static final int color_4b74c8 = 2131099795;
        public static final int color_999999 = 2131099796;
        public static final int color_dddddd = 2131099797;
        public static final int color_ececec = 2131099798;
        public static final int color_ffffff = 2131099799;
        /**
         * Because each field is a compile-time constant, a class that reads
         * R$color.common_activity_bg stores the number 2131099800 itself rather than a reference
         * to this field. Editing a value here does not reach callers compiled earlier; they keep
         * the old number until they are compiled again. The number must also still match the ID in
         * the packaged resource table, or lookups return the wrong color or fail.
         */
        public static final int common_activity_bg = 2131099800;
        public static final int common_btn_bg = 2131099801;
        public static final int common_text_color = 2131099813;
        public static final int dialog_backgroud = 2131099861;
        public static final int dialog_bg_color = 2131099862;
        public static final int dialog_button_bg = 2131099863;
        public static final int dialog_button_left_normal_color = 2131099864;
        public static final int dialog_button_left_press_color = 2131099865;
        public static final int dialog_button_left_text_color = 2131099866;
        public static final int dialog_button_right_normal_color = 2131099867;
        public static final int dialog_button_right_press_color = 2131099868;
        public static final int dialog_button_right_text_color = 2131099869;
        public static final int dialog_button_text_color = 2131099870;
        public static final int dialog_cancel = 2131099871;
        public static final int dialog_content = 2131099872;
        public static final int dialog_content_color = 2131099873;
        public static final int dialog_horizontal_color = 2131099874;
        public static final int dialog_login = 2131099875;
        public static final int dialog_title = 2131099876;
        public static final int dialog_title_color = 2131099877;
        public static final int dialog_vertical_color = 2131099878;
        public static final int edit_bg = 2131099894;
        public static final int edit_stroke = 2131099895;
        public static final int faster_item_tx_c = 2131099906;
        public static final int faster_item_tx_c2 = 2131099907;
        public static final int feedback = 2131099908;
        public static final int feedback_bg = 2131099909;
        public static final int feedback_bt_c_enable = 2131099910;
        public static final int feedback_bt_c_enable2 = 2131099911;
        public static final int feedback_bt_c_noenable = 2131099912;
        public static final int feedback_item_bg = 2131099913;
        public static final int feedback_item_stroke_c = 2131099914;
        public static final int feedback_tx_bt_c = 2131099915;
        public static final int feedback_tx_c = 2131099916;
        public static final int feedback_tx_c2 = 2131099917;
        public static final int feedback_tx_hint_c = 2131099918;
        public static final int first_enable_bg = 2131099919;
        public static final int first_enable_bg2 = 2131099920;
        public static final int first_ok_press_bg = 2131099921;
        public static final int first_ok_press_bg2 = 2131099922;
        public static final int first_start_text_color = 2131099923;
        public static final int full_circle_color = 2131099926;
        public static final int full_line_color = 2131099927;
        public static final int full_lock_but = 2131099928;
        public static final int full_lock_but_press = 2131099929;
        public static final int full_text_color = 2131099930;
        public static final int game_box_content_list_bg = 2131099931;
        public static final int game_box_main_text_color = 2131099932;
        public static final int game_box_setting_pressed_color = 2131099933;
        public static final int game_box_text_color_orange = 2131099934;
        public static final int game_box_text_color_orange1 = 2131099935;
        public static final int gap_bg = 2131099936;
        public static final int grade_cancel1_tx_bg = 2131099937;
        public static final int grade_cancel1_tx_c = 2131099938;
        public static final int grade_content_tx_bg = 2131099939;
        public static final int grade_sure1_tx_bg = 2131099940;
        public static final int grade_sure1_tx_c = 2131099941;
        public static final int gridview_item_line = 2131099942;
        public static final int home_bg = 2131099945;
        public static final int home_full_bg = 2131099946;
        public static final int home_full_bg_mjb = 2131099947;
        public static final int home_full_bg_mjb33 = 2131099948;
        public static final int home_full_bg_origin = 2131099949;
        public static final int home_title_bg = 2131099950;
        public static final int icon_bg_press = 2131099951;
        public static final int install_text_color = 2131099952;
        public static final int jrtt_item_divide = 2131099953;
        public static final int jrtt_item_text = 2131099954;
        public static final int jrtt_stream_title = 2131099955;
        public static final int last_step_bg = 2131099956;
        public static final int list_divider_color = 2131099959;
        public static final int login_out_normal = 2131099960;
        public static final int login_out_press = 2131099961;
        public static final int lyl_setting = 2131099962;
        /**
         * The largest step in this class lands here: from lyl_setting (2131099962) to
         * menu_item_text_color (2131100793) is 831. A check such as id >= about_bg && id <=
         * view_page_bg_color therefore does not prove that an ID is one of these constants.
         * Because they are compile-time constants, they can serve directly as case labels in a
         * switch over a color ID.
         */
        public static final int menu_item_text_color = 2131100793;
        public static final int menu_item_text_color_light = 2131100794;
        public static final int myvip_line = 2131100879;
        public static final int myvip_line_inner = 2131100880;
        public static final int myvip_old_money = 2131100881;
        public static final int myvip_pay_money = 2131100882;
        public static final int myvip_pay_money_content = 2131100883;
        public static final int myvip_pay_text = 2131100884;
        public static final int myvip_power = 2131100885;
        public static final int myvip_text = 2131100886;
        public static final int myvip_time = 2131100887;
        public static final int myvip_time_pre = 2131100888;
        public static final int next_chapter_text_color = 2131100889;
        public static final int nickname = 2131100890;
        public static final int notice_content = 2131100891;
        public static final int old_bg_title2 = 2131100895;
        public static final int old_bg_top = 2131100896;
        public static final int old_bg_txt_bottom = 2131100897;
        public static final int one_tap_app_name = 2131100898;
        public static final int one_tap_cta_text_disabled = 2131100899;
        public static final int one_tap_cta_text_enabled = 2131100900;
        public static final int one_tap_desc = 2131100901;
        public static final int one_tap_icon_bg = 2131100902;
        public static final int one_tap_page_bg = 2131100903;
        public static final int one_tap_skip_bg = 2131100904;
        public static final int one_tap_skip_stroke = 2131100905;
        public static final int one_tap_skip_text = 2131100906;
        public static final int one_tap_stroke_normal = 2131100907;
        public static final int one_tap_stroke_selected = 2131100908;
        public static final int one_tap_title = 2131100909;
        public static final int outer_grid_view = 2131100910;
        public static final int pay_but_bg = 2131100911;
        public static final int pay_but_bg_deep = 2131100912;
        public static final int pay_but_negative = 2131100913;
        public static final int pay_but_negative_deep = 2131100914;
        public static final int pay_button_color_bg = 2131100915;
        public static final int pay_nav_content = 2131100916;
        public static final int pay_nav_title = 2131100917;
        public static final int paying_bg = 2131100918;
        public static final int paying_black_line = 2131100919;
        public static final int paying_gray_line = 2131100920;
        public static final int perm_setting_bg_color = 2131100921;
        public static final int perm_setting_desc_tx_color = 2131100922;
        public static final int perm_setting_set_bg = 2131100923;
        public static final int pop_custom_but_bg = 2131100924;
        public static final int pop_custom_dialog_bg = 2131100925;
        public static final int pop_dialog_bg_blue = 2131100926;
        public static final int pop_edit_hit_text = 2131100927;
        public static final int pop_edit_text = 2131100928;
        public static final int pop_window_color = 2131100929;
        public static final int primary_bg_blue_color = 2131100930;
        public static final int primary_bg_color = 2131100931;
        public static final int primary_blue_color = 2131100932;
        public static final int primary_fg_color = 2131100935;
        public static final int primary_gray_color = 2131100936;
        public static final int primary_gray_color2 = 2131100937;
        public static final int primary_gray_color2_select = 2131100938;
        public static final int primary_menu_bg_color = 2131100941;
        public static final int priv_button_add_color = 2131100946;
        public static final int priv_main_color_bg = 2131100947;
        public static final int priv_main_color_bg_origin = 2131100948;
        public static final int recomm_red_bg = 2131100950;
        public static final int register_color = 2131100951;
        public static final int ripple_launcher_color = 2131100952;
        /**
         * Values strictly increase down the list, so no two constants share an ID and mapping an
         * ID back to its name within this class is never ambiguous. For instance,
         * secondary_gray_color (2131101022) belongs to this name alone.
         */
        public static final int secondary_gray_color = 2131101022;
        public static final int security_lock_bg_color = 2131101027;
        public static final int separate_strip = 2131101028;
        public static final int set_bg = 2131101029;
        public static final int set_item_tx_c = 2131101030;
        public static final int set_line_between_c = 2131101031;
        public static final int set_title_bg = 2131101032;
        public static final int set_title_tx = 2131101033;
        public static final int setting_all_bg = 2131101034;
        public static final int setting_all_bg_origin = 2131101035;
        public static final int setting_bgcolor = 2131101036;
        public static final int setting_title_bg = 2131101037;
        public static final int sex_man = 2131101038;
        public static final int sex_woman = 2131101039;
        public static final int shade_bg_blue = 2131101040;
        public static final int share_but_bg_deep = 2131101041;
        public static final int share_dialog_bg = 2131101042;
        public static final int share_edit_bg = 2131101043;
        public static final int share_edit_hint_bg = 2131101044;
        public static final int share_fail_but_bg = 2131101045;
        public static final int share_friend_hint = 2131101046;
        public static final int share_friend_num = 2131101047;
        public static final int share_friend_num_deep = 2131101048;
        public static final int share_invitation_code = 2131101049;
        public static final int splash_bottom_logo_text = 2131101050;
        public static final int startAnimationBg = 2131101051;
        public static final int stream_ad_title = 2131101052;
        public static final int task_del_text = 2131101059;
        public static final int task_last_color = 2131101060;
        public static final int task_line_color = 2131101061;
        public static final int task_my_color = 2131101062;
        public static final int task_os_color = 2131101063;
        public static final int task_title_black = 2131101064;
        public static final int task_title_gray = 2131101065;
        public static final int tc_one_tap_clone_selector = 2131101066;
        public static final int text_color_app = 2131101067;
        public static final int text_color_blue = 2131101068;
        public static final int text_color_blue_deep = 2131101069;
        public static final int text_color_blue_light = 2131101070;
        public static final int text_color_white = 2131101071;
        public static final int text_phone_identify_color = 2131101072;
        public static final int title_noselected = 2131101073;
        public static final int title_selected = 2131101074;
        public static final int transparent = 2131101077;
        public static final int transparent_dim = 2131101078;
        /**
         * update_point (2131101099) follows transparent_dim (2131101078) after a step of 21,
         * another gap showing that adjacent constants cannot be assumed to differ by one.
         */
        public static final int update_point = 2131101099;
        public static final int user_center_bg = 2131101100;
        public static final int user_item = 2131101101;
        public static final int user_item_normal = 2131101102;
        public static final int user_item_normal_white = 2131101103;
        public static final int view_page_bg_color = 2131101104;
        public static final int view_page_bg_color2 = 2131101105;
        /**
         * The last and largest ID, 2131101106, is 0x7F0605B2. Its entry 0x05B2 (1458) still fits
         * the 16-bit entry field, so the type byte stays 0x06 across the whole class. With 0x7F as
         * the top byte every value keeps its sign bit clear, so all IDs here are positive ints,
         * and 0 or a negative number can never be one of them.
         */
        public static final int view_page_bg_color3 = 2131101106;

        /**
         * The constructor is private and empty so no instance can be created from outside; the
         * class is only ever used through its static fields.
         */
        private R$color() {
        }
    }
