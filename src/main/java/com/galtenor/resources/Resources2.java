/*
 * Maps names to fixed integer identifiers, grouped into seven nested holder classes by kind:
 * animations, colors, drawables, strings, layouts, views and styles. Nothing here runs. Every
 * member is a public static final int set from a literal, so the compiler copies the value into
 * any class that reads it, and a changed number reaches callers only after they are recompiled.
 * The seven classes use separate number bands that never overlap, ordered anim, color, drawable,
 * view, layout, string, style from lowest to highest, so each value shown belongs to exactly one
 * class. There is no mutable state and no call order to respect.
 */
package com.galtenor.resources;

/**
 * Holds only static nested classes and no fields or methods of its own, so callers never need an
 * instance. The class is final, which blocks subclassing, but with no declared constructor Java
 * still generates a public no-argument one, and such an instance carries no state. Writing the
 * qualified form, such as Resources2.StringIds.about, keeps the kind of identifier visible at each
 * use. That matters because the same simple name occurs in several nested classes with different
 * numbers, and the compiler cannot tell them apart since all are plain ints.
 */
public final class Resources2 {

    /**
     * Animation identifiers, the lowest band in the file, running from 2130771980 to 2130772044.
     * The numbers rise in the same order as the listed names, so the listing is also sorted
     * numerically. A reader can find a value by scanning as long as new fields keep that order.
     */
    public static final class AnimIds {

        /**
         * addanim_in and addanim_out differ by one, as do most in/out pairs here, only because
         * their names sort next to each other; the numbers carry no pairing rule. Adding one to a
         * field reaches an unrelated field as soon as the names stop pairing: task_out plus one is
         * 2130772038, which is topitem_in.
         */
        public static final int addanim_in = 2130771980;
        public static final int addanim_out = 2130771981;
        public static final int bottom_ok_in = 2130771984;
        public static final int bottom_ok_out = 2130771985;
        public static final int bottomitem_in = 2130771986;
        /**
         * left sorts before right, so each left variant is the lower number of its pair:
         * closeinleft is 2130771999 against 2130772000 for closeinright, and showinleft and
         * showinright follow the same pattern at 2130772030 and 2130772031.
         */
        public static final int closeinleft = 2130771999;
        public static final int closeinright = 2130772000;
        /**
         * The digit in the name is part of the identifier only. The field holds 2130772001, and
         * there is no arithmetic link between that 7 and the value.
         */
        public static final int cycle_7 = 2130772001;
        /**
         * enter sorts before exit, so dialog_enter_anim is the lower of the two, 2130772006
         * against 2130772007. Code that picks one of them by state has to name both fields.
         */
        public static final int dialog_enter_anim = 2130772006;
        public static final int dialog_exit_anim = 2130772007;
        public static final int fade_out = 2130772008;
        public static final int iconscale = 2130772016;
        public static final int lock_alpha = 2130772017;
        public static final int menuhide = 2130772018;
        public static final int menushow = 2130772019;
        /**
         * Listed among the animations and numbered inside the same band, 2130772023, so any
         * parameter typed as an AnimIds int accepts it. Nothing in the declaration distinguishes
         * it from the animation entries around it.
         */
        public static final int my_overshoot_interpolator = 2130772023;
        public static final int pop_window_animation_in = 2130772024;
        public static final int pop_window_animation_out = 2130772025;
        public static final int progress_animator = 2130772026;
        public static final int setting_in = 2130772027;
        public static final int setting_out = 2130772028;
        /**
         * shake, widget_shake1 and widget_shake2 are three distinct ids (2130772029, 2130772041,
         * 2130772042). A change meant for every shake effect has to reach each caller that uses
         * any one of them.
         */
        public static final int shake = 2130772029;
        public static final int showinleft = 2130772030;
        public static final int showinright = 2130772031;
        public static final int slide_left_in = 2130772032;
        public static final int slide_left_out = 2130772033;
        public static final int slide_right_in = 2130772034;
        public static final int slide_right_out = 2130772035;
        /**
         * The field is spelled animtor, and callers must use that exact spelling. Renaming it
         * breaks every reference at compile time: although the value is inlined, the compiler
         * still resolves the name first.
         */
        public static final int speed_up_animtor = 2130772036;
        public static final int task_out = 2130772037;
        public static final int topitem_in = 2130772038;
        public static final int widget_shake1 = 2130772041;
        public static final int widget_shake2 = 2130772042;
        /**
         * zoom_in and zoom_out close the animation band at 2130772043 and 2130772044. The next
         * band, ColorIds, starts at 2131099672, so no animation value can be mistaken for a color
         * value.
         */
        public static final int zoom_in = 2130772043;
        public static final int zoom_out = 2130772044;
    }

    /**
     * Color identifiers numbered 2131099672 to 2131100190, listed in rising order. The values are
     * identifiers, not colors: color_ffffff holds 2131099788, so passing a field straight to
     * something that expects a packed color gives whatever that integer means as a color, not
     * anything its name spells.
     */
    public static final class ColorIds {

        /**
         * The seven about_ entries are consecutive, 2131099672 through 2131099678, because their
         * names sort together. about_item_bg equals about_bg plus six only as a result of that
         * ordering.
         */
        public static final int about_bg = 2131099672;
        public static final int about_border_c = 2131099673;
        public static final int about_full_bg = 2131099674;
        public static final int about_ic_name_c = 2131099675;
        public static final int about_ic_tx_c = 2131099676;
        public static final int about_ic_version_c = 2131099677;
        public static final int about_item_bg = 2131099678;
        /**
         * The suffixes in these four names are not their values. ad_color_555555 holds 2131099681
         * and ad_color_aaaaaa holds 2131099684, so code that parses the name to get a number gets
         * something unrelated to the field.
         */
        public static final int ad_color_555555 = 2131099681;
        public static final int ad_color_81b715 = 2131099682;
        public static final int ad_color_8acb29 = 2131099683;
        public static final int ad_color_aaaaaa = 2131099684;
        /**
         * add_app_name_text_color through add_title_bg run 2131099685 to 2131099692 without a
         * break. add_game_app_color, add_game_full_bg_color and add_game_item_color are three
         * separate ids even though their names share a prefix.
         */
        public static final int add_app_name_text_color = 2131099685;
        public static final int add_game_app_color = 2131099686;
        public static final int add_game_full_bg_color = 2131099687;
        public static final int add_game_item_color = 2131099688;
        public static final int add_header_bg_color = 2131099689;
        public static final int add_header_text_color = 2131099690;
        public static final int add_item_divider_color = 2131099691;
        public static final int add_title_bg = 2131099692;
        /**
         * These two carry a longer prefix and sit in the same band as the other colors
         * (2131099693, 2131099694). ripple_material_light and
         * secondary_text_default_material_light further down are different fields with different
         * numbers, 2131100063 and 2131100066, so the prefix a caller writes decides which id it
         * gets.
         */
        public static final int androidx_core_ripple_material_light = 2131099693;
        public static final int androidx_core_secondary_text_default_material_light = 2131099694;
        public static final int app_listview_app = 2131099695;
        /**
         * The _origin variant is a separate id from its base. app_main_press_multiple_origin is
         * one above app_main_press_multiple, but home_full_bg_origin is three above home_full_bg
         * because the _mjb names sort between them, so the distance from base to _origin cannot be
         * assumed.
         */
        public static final int app_main_press_multiple = 2131099696;
        public static final int app_main_press_multiple_origin = 2131099697;
        public static final int app_text_color = 2131099698;
        public static final int app_text_color_white = 2131099699;
        /**
         * app_title, app_title_black and app_title_white are consecutive at 2131099700 to
         * 2131099702. The bare name sorts first because it is a prefix of the other two.
         */
        public static final int app_title = 2131099700;
        public static final int app_title_black = 2131099701;
        public static final int app_title_white = 2131099702;
        public static final int apptext = 2131099717;
        public static final int bg_btshare = 2131099726;
        public static final int bg_progress_alpha = 2131099727;
        public static final int bg_title1 = 2131099728;
        public static final int bg_title2 = 2131099729;
        public static final int bg_top = 2131099730;
        public static final int bg_txt_bottom = 2131099731;
        public static final int bg_txt_bottom2 = 2131099732;
        public static final int bgcolor = 2131099733;
        public static final int bghomepage = 2131099734;
        public static final int bgtabcontent = 2131099735;
        /**
         * blue, blue2, blue3 and blue_press take 2131099736 to 2131099739. The digit names come
         * before blue_press because digits precede the underscore in character order, and that
         * same order sets the numbers.
         */
        public static final int blue = 2131099736;
        public static final int blue2 = 2131099737;
        public static final int blue3 = 2131099738;
        public static final int blue_press = 2131099739;
        public static final int button_bg = 2131099750;
        public static final int button_bg_disable = 2131099751;
        /**
         * Spelled nomal. It is a different field from anything spelled normal, and the compiler
         * accepts only this spelling.
         */
        public static final int button_bg_nomal = 2131099752;
        public static final int button_cancel = 2131099753;
        public static final int button_ok = 2131099756;
        public static final int c = 2131099757;
        public static final int c_four = 2131099758;
        public static final int c_one = 2131099759;
        public static final int c_one2 = 2131099760;
        public static final int c_screen = 2131099761;
        public static final int c_screen2 = 2131099762;
        public static final int c_three = 2131099763;
        public static final int c_two = 2131099764;
        public static final int circle_bg = 2131099770;
        /**
         * Several color names in this class, including this one, cl_mainpage_backgroud_color and
         * dialog_backgroud, use the spelling backgroud. They must be referenced exactly so, and a
         * text search for background will not find them.
         */
        public static final int cl_battery_backgroud_color = 2131099771;
        public static final int cl_battery_text_minute_color = 2131099772;
        public static final int cl_datetime_hour_text_color = 2131099773;
        public static final int cl_datetime_turnoff_text_color = 2131099774;
        public static final int cl_mainpage_backgroud_color = 2131099775;
        public static final int cl_percent_text_color = 2131099776;
        public static final int click_bg_five = 2131099777;
        public static final int click_five = 2131099778;
        /**
         * colorAccent, colorPrimary and colorPrimaryDark are consecutive (2131099779 to
         * 2131099781) and written in camelCase, unlike their neighbours. Uppercase letters sort
         * before the underscore, which is why this camelCase group comes before color_222222 in
         * both listing and number.
         */
        public static final int colorAccent = 2131099779;
        public static final int colorPrimary = 2131099780;
        public static final int colorPrimaryDark = 2131099781;
        /**
         * As with the ad_color_ group, the suffix in each name is not the value. color_222222
         * holds 2131099782 and color_ffffff holds 2131099788.
         */
        public static final int color_222222 = 2131099782;
        public static final int color_4267b2 = 2131099783;
        public static final int color_4b74c8 = 2131099784;
        public static final int color_999999 = 2131099785;
        public static final int color_dddddd = 2131099786;
        public static final int color_ececec = 2131099787;
        public static final int color_ffffff = 2131099788;
        /**
         * dialog_backgroud (2131099838) and dialog_bg_color (2131099839) are independent ids.
         * Changing what one refers to leaves the other untouched, so screens that use different
         * ones can drift apart.
         */
        public static final int dialog_backgroud = 2131099838;
        public static final int dialog_bg_color = 2131099839;
        public static final int dialog_button_bg = 2131099840;
        /**
         * The left and right button groups each hold normal, press and text in that order, at
         * 2131099841 to 2131099843 and 2131099844 to 2131099846. Each right field is its left
         * counterpart plus three, but that holds only while both groups keep the same three
         * suffixes.
         */
        public static final int dialog_button_left_normal_color = 2131099841;
        public static final int dialog_button_left_press_color = 2131099842;
        public static final int dialog_button_left_text_color = 2131099843;
        public static final int dialog_button_right_normal_color = 2131099844;
        public static final int dialog_button_right_press_color = 2131099845;
        public static final int dialog_button_right_text_color = 2131099846;
        public static final int dialog_button_text_color = 2131099847;
        public static final int dialog_cancel = 2131099848;
        public static final int dialog_content = 2131099849;
        public static final int dialog_content_color = 2131099850;
        public static final int dialog_horizontal_color = 2131099851;
        public static final int dialog_login = 2131099852;
        public static final int dialog_title = 2131099853;
        public static final int dialog_title_color = 2131099854;
        public static final int dialog_vertical_color = 2131099855;
        public static final int edit_bg = 2131099860;
        public static final int edit_stroke = 2131099861;
        public static final int faster_item_tx_c = 2131099864;
        public static final int faster_item_tx_c2 = 2131099865;
        public static final int feedback = 2131099866;
        public static final int feedback_bg = 2131099867;
        /**
         * feedback_bt_c_enable, feedback_bt_c_enable2 and feedback_bt_c_noenable are three
         * unrelated ids, 2131099868 to 2131099870. The 2 in the name links nothing in code.
         */
        public static final int feedback_bt_c_enable = 2131099868;
        public static final int feedback_bt_c_enable2 = 2131099869;
        public static final int feedback_bt_c_noenable = 2131099870;
        public static final int feedback_item_bg = 2131099871;
        public static final int feedback_item_stroke_c = 2131099872;
        public static final int feedback_tx_bt_c = 2131099873;
        public static final int feedback_tx_c = 2131099874;
        public static final int feedback_tx_c2 = 2131099875;
        public static final int feedback_tx_hint_c = 2131099876;
        /**
         * first_enable_bg and first_enable_bg2, and first_ok_press_bg and first_ok_press_bg2, form
         * two pairs of independent ids (2131099877 and 2131099878, then 2131099879 and
         * 2131099880).
         */
        public static final int first_enable_bg = 2131099877;
        public static final int first_enable_bg2 = 2131099878;
        public static final int first_ok_press_bg = 2131099879;
        public static final int first_ok_press_bg2 = 2131099880;
        public static final int first_start_text_color = 2131099881;
        public static final int full_circle_color = 2131099884;
        public static final int full_line_color = 2131099885;
        /**
         * full_lock_but and full_lock_but_press are separate ids, one apart. A component that
         * changes color on press must be given both numbers.
         */
        public static final int full_lock_but = 2131099886;
        public static final int full_lock_but_press = 2131099887;
        public static final int full_text_color = 2131099888;
        public static final int game_box_content_list_bg = 2131099889;
        public static final int game_box_main_text_color = 2131099890;
        public static final int game_box_setting_pressed_color = 2131099891;
        /**
         * game_box_text_color_orange and game_box_text_color_orange1 differ by one (2131099892 and
         * 2131099893) only through name order. Neither value is derived from the other.
         */
        public static final int game_box_text_color_orange = 2131099892;
        public static final int game_box_text_color_orange1 = 2131099893;
        public static final int gap_bg = 2131099894;
        public static final int grade_cancel1_tx_bg = 2131099895;
        public static final int grade_cancel1_tx_c = 2131099896;
        public static final int grade_content_tx_bg = 2131099897;
        public static final int grade_sure1_tx_bg = 2131099898;
        public static final int grade_sure1_tx_c = 2131099899;
        public static final int gridview_item_line = 2131099900;
        /**
         * home_full_bg_mjb33 sorts after home_full_bg_mjb because the shorter name is a prefix of
         * the longer one, which puts the four home_full_bg names at 2131099904 to 2131099907 with
         * _origin last.
         */
        public static final int home_bg = 2131099903;
        public static final int home_full_bg = 2131099904;
        public static final int home_full_bg_mjb = 2131099905;
        public static final int home_full_bg_mjb33 = 2131099906;
        public static final int home_full_bg_origin = 2131099907;
        public static final int home_title_bg = 2131099908;
        public static final int icon_bg_press = 2131099909;
        public static final int install_text_color = 2131099910;
        public static final int jrtt_item_divide = 2131099911;
        public static final int jrtt_item_text = 2131099912;
        public static final int jrtt_stream_title = 2131099913;
        public static final int last_step_bg = 2131099914;
        public static final int list_divider_color = 2131099915;
        /**
         * login_out_normal and login_out_press are adjacent (2131099916, 2131099917); normal sorts
         * before press, as it does in the other normal/press pairs in this class.
         */
        public static final int login_out_normal = 2131099916;
        public static final int login_out_press = 2131099917;
        public static final int lyl_setting = 2131099918;
        public static final int menu_item_text_color = 2131099947;
        public static final int menu_item_text_color_light = 2131099948;
        /**
         * The ten myvip_ ids fill 2131100000 to 2131100009 in name order. myvip_time_pre is
         * myvip_time plus one only because of that order.
         */
        public static final int myvip_line = 2131100000;
        public static final int myvip_line_inner = 2131100001;
        public static final int myvip_old_money = 2131100002;
        public static final int myvip_pay_money = 2131100003;
        public static final int myvip_pay_money_content = 2131100004;
        public static final int myvip_pay_text = 2131100005;
        public static final int myvip_power = 2131100006;
        public static final int myvip_text = 2131100007;
        public static final int myvip_time = 2131100008;
        public static final int myvip_time_pre = 2131100009;
        public static final int next_chapter_text_color = 2131100010;
        public static final int nickname = 2131100011;
        public static final int notice_content = 2131100012;
        /**
         * The notification_ colors sit at 2131100013 to 2131100015, in the same band as every
         * other color, so nothing in the value marks them as belonging to notifications.
         */
        public static final int notification_action_color_filter = 2131100013;
        public static final int notification_icon_bg_color = 2131100014;
        public static final int notification_material_background_media_default_color = 2131100015;
        public static final int old_bg_title2 = 2131100016;
        public static final int old_bg_top = 2131100017;
        public static final int old_bg_txt_bottom = 2131100018;
        public static final int outer_grid_view = 2131100019;
        /**
         * Each pay_but_ base and its _deep variant are adjacent, 2131100020 and 2131100021, then
         * 2131100022 and 2131100023. share_but_bg_deep further down (2131100083) has no numeric
         * link to either pair despite the shared suffix.
         */
        public static final int pay_but_bg = 2131100020;
        public static final int pay_but_bg_deep = 2131100021;
        public static final int pay_but_negative = 2131100022;
        public static final int pay_but_negative_deep = 2131100023;
        public static final int pay_button_color_bg = 2131100024;
        public static final int pay_nav_content = 2131100025;
        public static final int pay_nav_title = 2131100026;
        public static final int paying_bg = 2131100027;
        public static final int paying_black_line = 2131100028;
        public static final int paying_gray_line = 2131100029;
        /**
         * The perm_setting_ entries (2131100030 to 2131100032) are independent color ids; the
         * drawable perm_setting_bg in DrawableIds is a different number in another band.
         */
        public static final int perm_setting_bg_color = 2131100030;
        public static final int perm_setting_desc_tx_color = 2131100031;
        public static final int perm_setting_set_bg = 2131100032;
        public static final int pop_custom_but_bg = 2131100033;
        public static final int pop_custom_dialog_bg = 2131100034;
        public static final int pop_dialog_bg_blue = 2131100035;
        public static final int pop_edit_hit_text = 2131100036;
        public static final int pop_edit_text = 2131100037;
        public static final int pop_window_color = 2131100038;
        public static final int primary_bg_blue_color = 2131100039;
        public static final int primary_bg_color = 2131100040;
        public static final int primary_blue_color = 2131100041;
        public static final int primary_fg_color = 2131100044;
        /**
         * primary_gray_color, primary_gray_color2 and primary_gray_color2_select are consecutive
         * (2131100045 to 2131100047). The _select entry extends the 2 variant, not the base.
         */
        public static final int primary_gray_color = 2131100045;
        public static final int primary_gray_color2 = 2131100046;
        public static final int primary_gray_color2_select = 2131100047;
        public static final int primary_menu_bg_color = 2131100050;
        public static final int primary_text_default_material_dark = 2131100051;
        public static final int priv_button_add_color = 2131100055;
        public static final int priv_main_color_bg = 2131100056;
        public static final int priv_main_color_bg_origin = 2131100057;
        public static final int recomm_red_bg = 2131100059;
        public static final int register_color = 2131100060;
        /**
         * ripple_launcher_color (2131100061) and ripple_material_light (2131100063) share only a
         * prefix; each is its own id.
         */
        public static final int ripple_launcher_color = 2131100061;
        public static final int ripple_material_light = 2131100063;
        public static final int secondary_gray_color = 2131100064;
        public static final int secondary_text_default_material_dark = 2131100065;
        public static final int secondary_text_default_material_light = 2131100066;
        public static final int security_lock_bg_color = 2131100069;
        public static final int separate_strip = 2131100070;
        public static final int set_bg = 2131100071;
        public static final int set_item_tx_c = 2131100072;
        public static final int set_line_between_c = 2131100073;
        public static final int set_title_bg = 2131100074;
        public static final int set_title_tx = 2131100075;
        public static final int setting_all_bg = 2131100076;
        public static final int setting_all_bg_origin = 2131100077;
        public static final int setting_bgcolor = 2131100078;
        public static final int setting_title_bg = 2131100079;
        /**
         * sex_man and sex_woman are adjacent (2131100080, 2131100081). Code that chooses between
         * them must name each field rather than add an offset.
         */
        public static final int sex_man = 2131100080;
        public static final int sex_woman = 2131100081;
        public static final int shade_bg_blue = 2131100082;
        /**
         * The share_ colors run 2131100083 to 2131100091. share_friend_num and
         * share_friend_num_deep are one apart only through name order.
         */
        public static final int share_but_bg_deep = 2131100083;
        public static final int share_dialog_bg = 2131100084;
        public static final int share_edit_bg = 2131100085;
        public static final int share_edit_hint_bg = 2131100086;
        public static final int share_fail_but_bg = 2131100087;
        public static final int share_friend_hint = 2131100088;
        public static final int share_friend_num = 2131100089;
        public static final int share_friend_num_deep = 2131100090;
        public static final int share_invitation_code = 2131100091;
        public static final int splash_bottom_logo_text = 2131100099;
        /**
         * startAnimationBg is the only camelCase name among its neighbours. It still falls in name
         * order: splash sorts before start.
         */
        public static final int startAnimationBg = 2131100100;
        public static final int stream_ad_title = 2131100101;
        /**
         * The task_ colors (2131100108 to 2131100114) are separate from the task_dot_ drawables,
         * which are consecutive in DrawableIds at 2131231464 to 2131231466. The two sets share
         * words but not numbers.
         */
        public static final int task_del_text = 2131100108;
        public static final int task_last_color = 2131100109;
        public static final int task_line_color = 2131100110;
        public static final int task_my_color = 2131100111;
        public static final int task_os_color = 2131100112;
        public static final int task_title_black = 2131100113;
        public static final int task_title_gray = 2131100114;
        /**
         * text_color_blue, text_color_blue_deep and text_color_blue_light are consecutive
         * (2131100118 to 2131100120). deep sorts before light, so the pair order follows the
         * alphabet, not any lightness scale.
         */
        public static final int text_color_app = 2131100117;
        public static final int text_color_blue = 2131100118;
        public static final int text_color_blue_deep = 2131100119;
        public static final int text_color_blue_light = 2131100120;
        public static final int text_color_white = 2131100121;
        public static final int text_phone_identify_color = 2131100122;
        public static final int title_noselected = 2131100123;
        public static final int title_selected = 2131100124;
        /**
         * transparent and transparent_dim are two ids (2131100127, 2131100128). Using one where
         * the other is meant still compiles, since both are ints.
         */
        public static final int transparent = 2131100127;
        public static final int transparent_dim = 2131100128;
        public static final int update_point = 2131100183;
        public static final int user_center_bg = 2131100184;
        public static final int user_item = 2131100185;
        public static final int user_item_normal = 2131100186;
        public static final int user_item_normal_white = 2131100187;
        /**
         * view_page_bg_color, view_page_bg_color2 and view_page_bg_color3 close the color band at
         * 2131100188 to 2131100190. Here color2 is the base plus one and color3 the base plus two,
         * only because the names sort that way.
         */
        public static final int view_page_bg_color = 2131100188;
        public static final int view_page_bg_color2 = 2131100189;
        public static final int view_page_bg_color3 = 2131100190;
    }

    /**
     * Drawable identifiers, the largest group here. They are listed in rising order from
     * 2131230827 to 2131231609 except for the final entry, defaultIcon, whose 2131230740 is below
     * every other drawable. Code that treats this listing as sorted, or takes its first and last
     * values as the band's bounds, has to allow for that one exception.
     */
    public static final class DrawableIds {

        /**
         * Shares its name with StringIds.about (2131755035). The two are unrelated numbers of
         * different kinds, and since both are plain ints, passing the wrong one compiles without
         * complaint.
         */
        public static final int about = 2131230827;
        public static final int add_delete_bg = 2131230828;
        /**
         * add_main_but, add_main_normal and add_main_press are three ids, 2131230829 to
         * 2131230831. but sorts before normal and press, so the composite name comes first.
         */
        public static final int add_main_but = 2131230829;
        public static final int add_main_normal = 2131230830;
        public static final int add_main_press = 2131230831;
        public static final int add_more = 2131230832;
        public static final int add_more_bg = 2131230833;
        public static final int admob_award_banner = 2131230834;
        public static final int admob_award_rules_bg = 2131230835;
        /**
         * The ads_ drawables run 2131230836 to 2131230840 in name order; ads_mark_bg and
         * ads_title_bg are not tied to the ad_mark or banner_ad_mark strings by any number.
         */
        public static final int ads_button_bg = 2131230836;
        public static final int ads_go = 2131230837;
        public static final int ads_mark_bg = 2131230838;
        public static final int ads_title_bg = 2131230839;
        public static final int ads_window = 2131230840;
        public static final int adv_bg = 2131230841;
        public static final int anim_crown_gift = 2131230842;
        public static final int app_category_item_selector = 2131230843;
        public static final int app_icon_ba1 = 2131230844;
        /**
         * app_list_item_selector and app_list_item_selector_origin are adjacent ids (2131230845,
         * 2131230846); the _origin suffix follows the same pattern as in ColorIds but links
         * nothing in code.
         */
        public static final int app_list_item_selector = 2131230845;
        public static final int app_list_item_selector_origin = 2131230846;
        /**
         * app_name exists in three nested classes with three values: 2131230847 here, 2131755069
         * in StringIds and 2131296389 in ViewIds. The class prefix is the only thing that tells a
         * reader which one a call uses.
         */
        public static final int app_name = 2131230847;
        public static final int app_operate_selector = 2131230848;
        public static final int appmate = 2131230884;
        /**
         * arrow_fold and arrow_open are adjacent (2131230885, 2131230886). fold sorts before open,
         * so the folded state has the lower number.
         */
        public static final int arrow_fold = 2131230885;
        public static final int arrow_open = 2131230886;
        public static final int as_pg_bar = 2131230887;
        public static final int back = 2131230890;
        public static final int banner = 2131230891;
        public static final int bashed_view = 2131230892;
        public static final int bg3 = 2131230904;
        public static final int bg_about_aid_copy = 2131230905;
        /**
         * Within each card and button group the base, _disabled and _enabled ids come in that
         * order: bg_activity_price_card is 2131230906 to 2131230908, bg_dialog_grade_grade is
         * 2131230913 to 2131230915, bg_dialog_price_card is 2131230918 to 2131230920 and
         * bg_new_pay_btn is 2131230932 to 2131230934. disabled sorts before enabled.
         */
        public static final int bg_activity_price_card = 2131230906;
        public static final int bg_activity_price_card_disabled = 2131230907;
        public static final int bg_activity_price_card_enabled = 2131230908;
        public static final int bg_button_install = 2131230909;
        public static final int bg_button_task = 2131230910;
        public static final int bg_circle_ba1 = 2131230911;
        public static final int bg_dialog_grade_feedback = 2131230912;
        public static final int bg_dialog_grade_grade = 2131230913;
        public static final int bg_dialog_grade_grade_disabled = 2131230914;
        public static final int bg_dialog_grade_grade_enabled = 2131230915;
        public static final int bg_dialog_grade_head = 2131230916;
        public static final int bg_dialog_pay_hint = 2131230917;
        public static final int bg_dialog_price_card = 2131230918;
        public static final int bg_dialog_price_card_disabled = 2131230919;
        public static final int bg_dialog_price_card_enabled = 2131230920;
        /**
         * The three bg_dialog_privacy_ak1_ ids (2131230921 to 2131230923) follow name order. Their
         * suffix is shared with layout and string fields, but those live in other bands and carry
         * unrelated numbers.
         */
        public static final int bg_dialog_privacy_ak1_agree_btn = 2131230921;
        public static final int bg_dialog_privacy_ak1_content_gradient = 2131230922;
        public static final int bg_dialog_privacy_ak1_refuse_btn = 2131230923;
        public static final int bg_dialog_zendesk_hint_btn = 2131230924;
        public static final int bg_dialog_zendesk_hint_text = 2131230925;
        public static final int bg_google_account_logout = 2131230926;
        public static final int bg_google_account_switch = 2131230927;
        public static final int bg_google_login = 2131230928;
        public static final int bg_google_login_experience_now = 2131230929;
        public static final int bg_grade_rating_bar = 2131230930;
        public static final int bg_guide_add_dialog_btn = 2131230931;
        public static final int bg_new_pay_btn = 2131230932;
        public static final int bg_new_pay_btn_disabled = 2131230933;
        public static final int bg_new_pay_btn_enabled = 2131230934;
        public static final int bg_normal_cancel = 2131230935;
        public static final int bg_normal_confirm = 2131230936;
        public static final int bg_pay_card = 2131230937;
        public static final int bg_pay_card_btn = 2131230938;
        public static final int bg_pay_card_pay_btn_enabled = 2131230939;
        public static final int bg_pay_n2_head = 2131230940;
        public static final int bg_pay_right_now = 2131230941;
        public static final int bg_price_calculate_month = 2131230942;
        /**
         * bg_privacy_right_checkbox, bg_privacy_right_start and bg_privacy_right_update are
         * consecutive here. The similarly named checkbox_privacy_right_ and
         * drawable_privacy_right_ entries sit elsewhere in this class, so the shared words do not
         * put them together.
         */
        public static final int bg_privacy_right_checkbox = 2131230943;
        public static final int bg_privacy_right_start = 2131230944;
        public static final int bg_privacy_right_update = 2131230945;
        public static final int bg_reward_top_view = 2131230947;
        public static final int bg_splash_new = 2131230948;
        public static final int bg_status = 2131230949;
        public static final int bg_sub_manager = 2131230950;
        /**
         * The three bg_switch_permission_ drawables (2131230951 to 2131230953) are distinct from
         * the switch_permission_ drawables further down, whose numbers start at 2131231456.
         */
        public static final int bg_switch_permission_checkbox = 2131230951;
        public static final int bg_switch_permission_recycle_view = 2131230952;
        public static final int bg_switch_permission_recycle_view_divider = 2131230953;
        /**
         * blank_icon and blank_light_icon are adjacent (2131230954, 2131230955); neither is
         * default_icon or defaultIcon, which are two more separate ids.
         */
        public static final int blank_icon = 2131230954;
        public static final int blank_light_icon = 2131230955;
        public static final int bt_share = 2131230956;
        public static final int btn_buy = 2131230957;
        public static final int btn_clear = 2131230962;
        public static final int btn_uninstall = 2131230967;
        public static final int btn_zendesk = 2131230968;
        /**
         * button_add and button_add_normal are separate ids (2131230969, 2131230970). button_back,
         * button_back_normal and button_back_normal_reverse follow at 2131230971 to 2131230973,
         * and the reverse variant is its own drawable id, not a flag on button_back_normal.
         */
        public static final int button_add = 2131230969;
        public static final int button_add_normal = 2131230970;
        public static final int button_back = 2131230971;
        public static final int button_back_normal = 2131230972;
        public static final int button_back_normal_reverse = 2131230973;
        public static final int button_download = 2131230974;
        /**
         * The keep and move ad button groups each hold a base, bg1 and bg2, at 2131230975 to
         * 2131230977 and 2131230978 to 2131230980. Each move field is its keep counterpart plus
         * three.
         */
        public static final int button_keep_ad = 2131230975;
        public static final int button_keep_ad_bg1 = 2131230976;
        public static final int button_keep_ad_bg2 = 2131230977;
        public static final int button_move_ad = 2131230978;
        public static final int button_move_ad_bg1 = 2131230979;
        public static final int button_move_ad_bg2 = 2131230980;
        /**
         * close sorts before open and off before on, so button_switch_close (2131230981) and
         * button_task_off (2131230983) are the lower numbers of their pairs.
         */
        public static final int button_switch_close = 2131230981;
        public static final int button_switch_open = 2131230982;
        public static final int button_task_off = 2131230983;
        public static final int button_task_on = 2131230984;
        public static final int cancel = 2131230985;
        public static final int center = 2131230986;
        public static final int chargelock_bg_shape = 2131230987;
        public static final int check_box_guide_add_bg = 2131230988;
        public static final int check_box_update_never_remind_bg = 2131230989;
        /**
         * In each checked/uncheck pair the checked id is the lower one (2131230991 against
         * 2131230992, and 2131230993 against 2131230994), because checked sorts before uncheck.
         * checkbox_add is a single id with no pair.
         */
        public static final int checkbox_add = 2131230990;
        public static final int checkbox_privacy_right_checked = 2131230991;
        public static final int checkbox_privacy_right_uncheck = 2131230992;
        public static final int checkbox_switch_permission_checked = 2131230993;
        public static final int checkbox_switch_permission_uncheck = 2131230994;
        /**
         * choice and choice_no are adjacent (2131230995, 2131230996). The bare name sorts first
         * because it is a prefix of the other.
         */
        public static final int choice = 2131230995;
        public static final int choice_no = 2131230996;
        /**
         * Also declared in ColorIds with the value 2131099770. Here it is 2131230997; the nested
         * class a caller names picks the kind.
         */
        public static final int circle_bg = 2131230997;
        /**
         * circle_default and circle_selected are adjacent (2131230998, 2131230999). default sorts
         * before selected.
         */
        public static final int circle_default = 2131230998;
        public static final int circle_selected = 2131230999;
        public static final int classic_platform_corners_bg = 2131231000;
        public static final int clonelogo = 2131231001;
        public static final int close = 2131231002;
        /**
         * Names in the com_ group end in _ico or _sc. When both exist for the same stem, the _sc
         * id directly follows the _ico id, as 2131231003 and 2131231004 do. The stems are only
         * names, and nothing here maps a string to one of these fields.
         */
        public static final int com_facebook_katana_ico = 2131231003;
        public static final int com_facebook_katana_sc = 2131231004;
        public static final int com_facebook_orca_ico = 2131231005;
        public static final int com_immomo_momo_ico = 2131231006;
        public static final int com_instagram_android_ico = 2131231007;
        public static final int com_sina_weibo_ico = 2131231008;
        public static final int com_skype_raider_ico = 2131231009;
        public static final int com_skype_rover_ico = 2131231010;
        public static final int com_snapchat_android_ico = 2131231011;
        public static final int com_tencent_minihd_qq_ico = 2131231012;
        public static final int com_tencent_mm_ico = 2131231013;
        public static final int com_tencent_mm_sc = 2131231014;
        public static final int com_tencent_mobileqq_ico = 2131231015;
        public static final int com_tencent_mobileqq_sc = 2131231016;
        public static final int com_tencent_mobileqqi_ico = 2131231017;
        public static final int com_tencent_qqlite_ico = 2131231018;
        public static final int com_tumblr_ico = 2131231019;
        public static final int com_twitter_android_ico = 2131231020;
        public static final int com_whatsapp_ico = 2131231021;
        public static final int com_whatsapp_sc = 2131231022;
        public static final int corner_pre = 2131231042;
        /**
         * crown_gold and crown_silver are adjacent (2131231043, 2131231044). gold sorts before
         * silver.
         */
        public static final int crown_gold = 2131231043;
        public static final int crown_silver = 2131231044;
        /**
         * The custom_ drawables (2131231045 to 2131231049) follow name order. The ViewIds entries
         * with calendar, edit, game and photo in their names are numbered separately and can't be
         * reached from these by arithmetic.
         */
        public static final int custom_calendar = 2131231045;
        public static final int custom_dialog_bg = 2131231046;
        public static final int custom_edit = 2131231047;
        public static final int custom_game = 2131231048;
        public static final int custom_photo = 2131231049;
        /**
         * default_icon (2131231050) and defaultIcon at the end of this class (2131230740) are two
         * distinct ids. The spelling a caller writes decides which one it gets, and neither stands
         * in for the other.
         */
        public static final int default_icon = 2131231050;
        public static final int default_notification_icon = 2131231051;
        /**
         * The left and right dialog button sets each run normal, press, selector, at 2131231058 to
         * 2131231060 and 2131231061 to 2131231063. Each right field equals its left counterpart
         * plus three as long as both sets keep identical suffixes.
         */
        public static final int dialog_bt_left_normal = 2131231058;
        public static final int dialog_bt_left_press = 2131231059;
        public static final int dialog_bt_left_selector = 2131231060;
        public static final int dialog_bt_right_normal = 2131231061;
        public static final int dialog_bt_right_press = 2131231062;
        public static final int dialog_bt_right_selector = 2131231063;
        public static final int dialog_check = 2131231064;
        public static final int dialog_edit_bg = 2131231065;
        public static final int dialog_transparent_bg = 2131231066;
        public static final int dialog_transparent_bg2 = 2131231067;
        /**
         * diffus_ovel is a single drawable. The ViewIds entries diffus_ovel1 to diffus_ovel3 are
         * view ids in another band, not variants of this number.
         */
        public static final int diffus_ovel = 2131231068;
        public static final int discount_sign_pay_card = 2131231069;
        public static final int discount_sign_pay_dialog = 2131231070;
        public static final int dotted_line = 2131231071;
        public static final int down_center = 2131231072;
        /**
         * The dr_ drawables fill 2131231073 to 2131231105 in name order. Pairs such as
         * dr_bt_share_normal and dr_bt_share_selected, dr_lv_selector and dr_lv_selector2, and
         * dr_ok and dr_ok2 are adjacent only by sorting.
         */
        public static final int dr_add = 2131231073;
        public static final int dr_add_bg = 2131231074;
        public static final int dr_add_bg2 = 2131231075;
        public static final int dr_add_stroke = 2131231076;
        public static final int dr_addmore = 2131231077;
        public static final int dr_adv = 2131231078;
        public static final int dr_bar_back = 2131231079;
        public static final int dr_bg2 = 2131231080;
        public static final int dr_border_add = 2131231081;
        public static final int dr_border_dialog = 2131231082;
        public static final int dr_bt_share_normal = 2131231083;
        public static final int dr_bt_share_selected = 2131231084;
        /**
         * dr_dot, dr_dot_blue and dr_dot_white are consecutive (2131231085 to 2131231087). The
         * bare name sorts first, then blue before white.
         */
        public static final int dr_dot = 2131231085;
        public static final int dr_dot_blue = 2131231086;
        public static final int dr_dot_white = 2131231087;
        public static final int dr_edit_bg = 2131231088;
        public static final int dr_fab = 2131231089;
        public static final int dr_fab2 = 2131231090;
        /**
         * dr_feeback2 is spelled without a d and sorts before dr_feedback_br_dr on that spelling.
         * A search for feedback will not match it.
         */
        public static final int dr_feeback2 = 2131231091;
        public static final int dr_feedback_br_dr = 2131231092;
        public static final int dr_fold_arrow = 2131231093;
        public static final int dr_fold_dialog_bg = 2131231094;
        public static final int dr_folder_switch = 2131231095;
        /**
         * dr_leftmenu_item and dr_leftmenu_item_origin are adjacent ids (2131231096, 2131231097),
         * another base/_origin pair.
         */
        public static final int dr_leftmenu_item = 2131231096;
        public static final int dr_leftmenu_item_origin = 2131231097;
        public static final int dr_light_bg = 2131231098;
        public static final int dr_lv_selector = 2131231099;
        public static final int dr_lv_selector2 = 2131231100;
        public static final int dr_ok = 2131231101;
        public static final int dr_ok2 = 2131231102;
        public static final int dr_radio = 2131231103;
        public static final int dr_toast = 2131231104;
        public static final int dr_whitefront = 2131231105;
        public static final int drawable_privacy_right_start_disable = 2131231106;
        public static final int drawable_privacy_right_start_enable = 2131231107;
        public static final int edit_icon_position_hint = 2131231108;
        public static final int encourage = 2131231109;
        public static final int explore_press = 2131231110;
        /**
         * fab (2131231111) is separate from dr_fab and dr_fab2 (2131231089, 2131231090). The dr_
         * prefix sorts earlier, so those two come first.
         */
        public static final int fab = 2131231111;
        public static final int facebook_about = 2131231112;
        public static final int fast_clean_fresh_white = 2131231113;
        public static final int fb_action_bg = 2131231114;
        /**
         * feedback is declared in four nested classes: ColorIds holds 2131099866, this class
         * 2131231115, StringIds 2131755231 and ViewIds 2131296564.
         */
        public static final int feedback = 2131231115;
        public static final int first_recomm_item_bg = 2131231116;
        public static final int first_recomm_item_bg_pressed = 2131231117;
        public static final int first_recomm_more_item_bg = 2131231118;
        public static final int footer = 2131231119;
        public static final int free_sign = 2131231120;
        public static final int front = 2131231121;
        public static final int full_about = 2131231122;
        /**
         * game_box_not_install uses game_box while the following group uses gamebox. The
         * underscore sorts before b, so 2131231123 comes first, and a search on one prefix will
         * not find the other.
         */
        public static final int game_box_not_install = 2131231123;
        /**
         * Each gamebox_ item has separate normal and press ids, such as gamebox_item_normal_bg and
         * gamebox_item_press_bg at 2131231130 and 2131231131. add_more also has a _selector at
         * 2131231126, so the pairs are not evenly spaced.
         */
        public static final int gamebox_add_more_normal_bg = 2131231124;
        public static final int gamebox_add_more_press_bg = 2131231125;
        public static final int gamebox_add_more_selector = 2131231126;
        public static final int gamebox_bottom_bg = 2131231127;
        public static final int gamebox_bottom_normal_bg = 2131231128;
        public static final int gamebox_bottom_press_bg = 2131231129;
        public static final int gamebox_item_normal_bg = 2131231130;
        public static final int gamebox_item_press_bg = 2131231131;
        public static final int gamebox_list_bg = 2131231132;
        public static final int gamebox_operate_normal_bg = 2131231133;
        public static final int gamebox_operate_press_bg = 2131231134;
        public static final int gamebox_top_bg = 2131231135;
        public static final int gamebox_top_right_pointer = 2131231136;
        public static final int gamepad = 2131231137;
        /**
         * Numbers follow the character order of the names, so gear10 sits between gear1 and gear2.
         * gear1 plus one is 2131231139, which is gear10. For N from 2 to 9, gearN is gear1 plus N;
         * gear9 is 2131231138 plus 9, or 2131231147. gear_round follows at 2131231148.
         */
        public static final int gear1 = 2131231138;
        public static final int gear10 = 2131231139;
        public static final int gear2 = 2131231140;
        public static final int gear3 = 2131231141;
        public static final int gear4 = 2131231142;
        public static final int gear5 = 2131231143;
        public static final int gear6 = 2131231144;
        public static final int gear7 = 2131231145;
        public static final int gear8 = 2131231146;
        public static final int gear9 = 2131231147;
        public static final int gear_round = 2131231148;
        public static final int google_login_sign = 2131231149;
        public static final int gridview_item_bg = 2131231152;
        public static final int guide_add_checked = 2131231153;
        public static final int guide_add_uncheck = 2131231154;
        /**
         * hand_1 to hand_9 are contiguous at 2131231155 to 2131231163, and with single-digit
         * suffixes hand_k equals 2131231154 plus k. hand_click comes right after at 2131231164.
         */
        public static final int hand_1 = 2131231155;
        public static final int hand_2 = 2131231156;
        public static final int hand_3 = 2131231157;
        public static final int hand_4 = 2131231158;
        public static final int hand_5 = 2131231159;
        public static final int hand_6 = 2131231160;
        public static final int hand_7 = 2131231161;
        public static final int hand_8 = 2131231162;
        public static final int hand_9 = 2131231163;
        public static final int hand_click = 2131231164;
        public static final int hat = 2131231165;
        /**
         * head_login and head_not_login are adjacent (2131231166, 2131231167). login sorts before
         * not_login.
         */
        public static final int head_login = 2131231166;
        public static final int head_not_login = 2131231167;
        public static final int header = 2131231168;
        public static final int helpcontent = 2131231169;
        /**
         * Also declared in ViewIds as 2131296658. Here it is a drawable id; the two are not
         * interchangeable despite the identical name.
         */
        public static final int ib_pay = 2131231170;
        /**
         * The ic_ drawables follow name order. ic_arrows and ic_arrows_left are adjacent
         * (2131231174, 2131231175) because the shorter name is a prefix of the longer one.
         */
        public static final int ic_about = 2131231171;
        public static final int ic_add = 2131231172;
        public static final int ic_advanced = 2131231173;
        public static final int ic_arrows = 2131231174;
        public static final int ic_arrows_left = 2131231175;
        public static final int ic_avatar_blank_app = 2131231176;
        public static final int ic_closefold = 2131231177;
        public static final int ic_dele = 2131231178;
        public static final int ic_facebook = 2131231179;
        public static final int ic_feedback = 2131231180;
        public static final int ic_grade = 2131231181;

        public static final int ic_panelset = 2131231186;
        public static final int ic_pointer = 2131231187;
        public static final int ic_set_main = 2131231188;
        public static final int ic_share = 2131231189;
        public static final int ic_theme = 2131231190;
        /**
         * icn_, ico_ and icon are different prefixes that sort apart. icon alone is 2131231197
         * here and 2131296660 in ViewIds.
         */
        public static final int icn_add = 2131231191;
        public static final int icn_gift = 2131231192;
        public static final int icn_menu = 2131231193;
        public static final int icn_more = 2131231194;
        public static final int icn_sz = 2131231195;
        public static final int ico_title_ani_pointer = 2131231196;
        public static final int icon = 2131231197;
        public static final int icon_award_vip = 2131231198;
        /**
         * icon_bar_back, icon_bar_back_default, icon_bar_back_press and icon_bar_back_pressed are
         * four ids, 2131231199 to 2131231202. press and pressed differ by one and are not aliases.
         */
        public static final int icon_bar_back = 2131231199;
        public static final int icon_bar_back_default = 2131231200;
        public static final int icon_bar_back_press = 2131231201;
        public static final int icon_bar_back_pressed = 2131231202;
        public static final int icon_dele = 2131231203;
        /**
         * icon_front here is 2131231204, while ViewIds.icon_front is 2131296662 and the drawable
         * front is 2131231121. Three fields with overlapping names point to three numbers.
         */
        public static final int icon_front = 2131231204;
        public static final int icon_more_multi = 2131231205;
        public static final int icon_no_ad = 2131231206;
        public static final int icon_private = 2131231207;
        public static final int icon_recomm = 2131231208;
        public static final int icon_useapp = 2131231209;
        public static final int icon_vip_lock = 2131231210;
        public static final int icon_vip_optimize = 2131231211;
        /**
         * illustration_0 to illustration_4 are contiguous, so illustration_k equals 2131231212
         * plus k. The named variants (_blank, _sz, _tab and the two _transform_ entries) follow at
         * 2131231217 to 2131231221.
         */
        public static final int illustration_0 = 2131231212;
        public static final int illustration_1 = 2131231213;
        public static final int illustration_2 = 2131231214;
        public static final int illustration_3 = 2131231215;
        public static final int illustration_4 = 2131231216;
        public static final int illustration_blank = 2131231217;
        public static final int illustration_sz = 2131231218;
        public static final int illustration_tab = 2131231219;
        public static final int illustration_transform_btm = 2131231220;
        public static final int illustration_transform_top = 2131231221;

        public static final int item_arrow = 2131231223;
        public static final int item_background = 2131231224;
        /**
         * launch_now_bg, launch_now_bg_normal and launch_now_bg_pressed are consecutive
         * (2131231225 to 2131231227). The base sorts first because it is a prefix of the others.
         */
        public static final int launch_now_bg = 2131231225;
        public static final int launch_now_bg_normal = 2131231226;
        public static final int launch_now_bg_pressed = 2131231227;
        public static final int launcher_icon = 2131231228;
        /**
         * light2 to light9 are contiguous at 2131231229 to 2131231236, so lightK equals 2131231227
         * plus K for K from 2 to 9.
         */
        public static final int light2 = 2131231229;
        public static final int light3 = 2131231230;
        public static final int light4 = 2131231231;
        public static final int light5 = 2131231232;
        public static final int light6 = 2131231233;
        public static final int light7 = 2131231234;
        public static final int light8 = 2131231235;
        public static final int light9 = 2131231236;
        public static final int line_bg = 2131231237;
        public static final int list_item_selector_light = 2131231238;
        /**
         * little_circle, little_circle_error, little_circle_focus and little_circle_select take
         * 2131231239 to 2131231242, with the suffixes in alphabetical order.
         */
        public static final int little_circle = 2131231239;
        public static final int little_circle_error = 2131231240;
        public static final int little_circle_focus = 2131231241;
        public static final int little_circle_select = 2131231242;
        /**
         * The two-digit suffixes sort before loading2, so loading plus two is 2131231245, which is
         * loading11, not loading2. For N from 2 to 9, loadingN is 2131231246 plus N. loading_fail,
         * loading_process and loading_round follow at 2131231256 to 2131231258. StringIds.loading
         * is a different number.
         */
        public static final int loading = 2131231243;
        public static final int loading10 = 2131231244;
        public static final int loading11 = 2131231245;
        public static final int loading12 = 2131231246;
        public static final int loading13 = 2131231247;
        public static final int loading2 = 2131231248;
        public static final int loading3 = 2131231249;
        public static final int loading4 = 2131231250;
        public static final int loading5 = 2131231251;
        public static final int loading6 = 2131231252;
        public static final int loading7 = 2131231253;
        public static final int loading8 = 2131231254;
        public static final int loading9 = 2131231255;
        public static final int loading_fail = 2131231256;
        public static final int loading_process = 2131231257;
        public static final int loading_round = 2131231258;
        /**
         * The lock_ drawables run 2131231259 to 2131231265 in name order. lock_back sorts before
         * lock_bg.
         */
        public static final int lock_back = 2131231259;
        public static final int lock_bg = 2131231260;
        public static final int lock_bg_name = 2131231261;
        public static final int lock_but_bg = 2131231262;
        public static final int lock_lock = 2131231263;
        public static final int lock_main = 2131231264;
        public static final int lock_window = 2131231265;
        /**
         * lockapp_off and lockapp_on are adjacent (2131231266, 2131231267). off sorts before on,
         * as with switch_off and switch_on further down.
         */
        public static final int lockapp_off = 2131231266;
        public static final int lockapp_on = 2131231267;
        /**
         * The logo_ drawables run 2131231268 to 2131231284 in name order. The stems are only
         * names, and nothing in this class links them to the com_ entries above.
         */
        public static final int logo_facebook = 2131231268;
        public static final int logo_googleplay = 2131231269;
        public static final int logo_googleplus = 2131231270;
        public static final int logo_gree = 2131231271;
        public static final int logo_instagram = 2131231272;
        public static final int logo_kakao = 2131231273;
        public static final int logo_line = 2131231274;
        public static final int logo_momo = 2131231275;
        public static final int logo_qq = 2131231276;
        public static final int logo_sina_weibo = 2131231277;
        public static final int logo_skype = 2131231278;
        public static final int logo_tumblr = 2131231279;
        public static final int logo_wechat = 2131231280;
        public static final int logo_wechatmoments = 2131231281;
        public static final int logo_whatsapp = 2131231282;
        public static final int logo_yingyongbao = 2131231283;
        public static final int logo_yy = 2131231284;
        public static final int long_split = 2131231285;
        /**
         * Each lucency_ action has a base and a _pressed id exactly one apart, from add_shortcut
         * at 2131231286 and 2131231287 to uninstall at 2131231300 and 2131231301. All eight pairs
         * listed follow that pattern.
         */
        public static final int lucency_add_shortcut = 2131231286;
        public static final int lucency_add_shortcut_pressed = 2131231287;
        public static final int lucency_cancel = 2131231288;
        public static final int lucency_cancel_pressed = 2131231289;
        public static final int lucency_delete = 2131231290;
        public static final int lucency_delete_pressed = 2131231291;
        public static final int lucency_hand = 2131231292;
        public static final int lucency_hand_pressed = 2131231293;
        public static final int lucency_install = 2131231294;
        public static final int lucency_install_pressed = 2131231295;
        public static final int lucency_only_del_icon = 2131231296;
        public static final int lucency_only_del_icon_pressed = 2131231297;
        public static final int lucency_share = 2131231298;
        public static final int lucency_share_pressed = 2131231299;
        public static final int lucency_uninstall = 2131231300;
        public static final int lucency_uninstall_pressed = 2131231301;
        /**
         * Spelled spilt. update_lv_spilt1 and update_lv_spilt2 in ViewIds use the same spelling,
         * so searches for split miss all three.
         */
        public static final int lv_spilt = 2131231302;
        public static final int machine = 2131231303;
        public static final int main_vip = 2131231304;
        public static final int mask = 2131231305;
        public static final int mate_small = 2131231306;
        /**
         * The menu_ drawables (2131231314 to 2131231322) are numbered apart from the menu_ styles
         * in StyleIds, such as menu_icon at 2131821357.
         */
        public static final int menu_bg = 2131231314;
        public static final int menu_feedback = 2131231315;
        public static final int menu_get_vip = 2131231316;
        public static final int menu_like_us = 2131231317;
        public static final int menu_log_in = 2131231318;
        public static final int menu_notification = 2131231319;
        public static final int menu_setting = 2131231320;
        public static final int menu_split = 2131231321;
        public static final int menu_task = 2131231322;
        /**
         * notification_bg_low and notification_bg_normal each have their own _normal or _pressed
         * variants. low sorts before normal, so notification_bg_normal (2131231339) comes after
         * notification_bg_low_pressed (2131231338).
         */
        public static final int notification_action_background = 2131231334;
        public static final int notification_bg = 2131231335;
        public static final int notification_bg_low = 2131231336;
        public static final int notification_bg_low_normal = 2131231337;
        public static final int notification_bg_low_pressed = 2131231338;
        public static final int notification_bg_normal = 2131231339;
        public static final int notification_bg_normal_pressed = 2131231340;
        public static final int notification_icon_background = 2131231341;
        public static final int notification_template_icon_bg = 2131231342;
        public static final int notification_template_icon_low_bg = 2131231343;
        public static final int notification_tile_bg = 2131231344;
        /**
         * Spelled notifice, and it sorts before notify_panel_notification_icon_bg.
         */
        public static final int notifice_point = 2131231345;
        public static final int notify_panel_notification_icon_bg = 2131231346;
        /**
         * The p1_1_ and p1_2_ groups run 2131231347 to 2131231355, then p1_phone at 2131231356.
         * The underscore after p1 sorts before p, so both numbered groups come first.
         */
        public static final int p1_1_bg = 2131231347;
        public static final int p1_1_bookpen = 2131231348;
        public static final int p1_1_computerpaper = 2131231349;
        public static final int p1_1_workaccount = 2131231350;
        public static final int p1_2_bg = 2131231351;
        public static final int p1_2_cupconch = 2131231352;
        public static final int p1_2_flower = 2131231353;
        public static final int p1_2_lifeaccount = 2131231354;
        public static final int p1_2_surf_board = 2131231355;
        public static final int p1_phone = 2131231356;
        public static final int p4_device_fs = 2131231357;
        /**
         * Spelled buttong. It stands apart from pay_but_bg in ColorIds, and the names don't link
         * them.
         */
        public static final int pay_buttong_bg = 2131231358;
        public static final int perm_setting_bg = 2131231359;
        public static final int perm_setting_illustration = 2131231360;
        public static final int pg_bar = 2131231361;
        public static final int point_new = 2131231363;
        /**
         * pop_app_custom to pop_app_update take 2131231365 to 2131231369. The pop_ strings in
         * StringIds use different words and numbers, so no offset connects an action's icon to its
         * label.
         */
        public static final int pop_app_custom = 2131231365;
        public static final int pop_app_delete = 2131231366;
        public static final int pop_app_move = 2131231367;
        public static final int pop_app_repair = 2131231368;
        public static final int pop_app_update = 2131231369;
        public static final int pop_but_bg = 2131231370;
        public static final int pop_custom_icon_out = 2131231371;
        public static final int pop_custom_title = 2131231372;
        public static final int pop_icon_add = 2131231373;
        public static final int pop_self_title = 2131231374;
        /**
         * pop_title_down and pop_title_up are adjacent here (2131231375, 2131231376). ViewIds has
         * fields with the same two names at 2131296989 and 2131296990, in another band.
         */
        public static final int pop_title_down = 2131231375;
        public static final int pop_title_up = 2131231376;
        public static final int pop_window_bg = 2131231377;
        public static final int pop_window_bg_white = 2131231378;
        /**
         * price_drawing_process is a drawable id. StringIds.price_drawing (2131755512) is a
         * separate field that the name does not tie to this one.
         */
        public static final int price_drawing_process = 2131231379;
        public static final int priceoff = 2131231380;
        /**
         * Spelled animal. It is unrelated to AnimIds.progress_animator (2130772026) and lives in
         * another band.
         */
        public static final int progress_animal = 2131231381;
        public static final int progress_dialog_blue_bg = 2131231382;
        public static final int question = 2131231383;
        public static final int qx_call_log = 2131231384;
        public static final int qx_phone = 2131231385;
        public static final int qx_sms = 2131231386;
        /**
         * radio_false and radio_true are adjacent (2131231387, 2131231388), since false sorts
         * before true. radiobt_selector follows at 2131231389.
         */
        public static final int radio_false = 2131231387;
        public static final int radio_true = 2131231388;
        public static final int radiobt_selector = 2131231389;
        public static final int rate = 2131231390;
        /**
         * recomm_checkbox, recomm_checkbox_checked and recomm_checkbox_normal take 2131231391 to
         * 2131231393. The base sorts first because it is a prefix of both variants.
         */
        public static final int recomm_checkbox = 2131231391;
        public static final int recomm_checkbox_checked = 2131231392;
        public static final int recomm_checkbox_normal = 2131231393;
        /**
         * The suffix on red_point_ffff6a69 is part of its name, not its value, which is
         * 2131231395, one above red_point.
         */
        public static final int red_point = 2131231394;
        public static final int red_point_ffff6a69 = 2131231395;
        public static final int reward_congratulation = 2131231396;
        public static final int reward_hint = 2131231397;
        public static final int reward_video = 2131231398;
        public static final int reward_watch_video_bg = 2131231399;
        public static final int right = 2131231400;
        public static final int right_arrow = 2131231401;
        /**
         * round is 2131231402 and round1 to round5 follow it directly, so round plus K equals
         * roundK for K from 1 to 5. round_app_icon comes after them at 2131231408.
         */
        public static final int round = 2131231402;
        public static final int round1 = 2131231403;
        public static final int round2 = 2131231404;
        public static final int round3 = 2131231405;
        public static final int round4 = 2131231406;
        public static final int round5 = 2131231407;
        public static final int round_app_icon = 2131231408;

        public static final int selector_pay_dialog_text = 2131231411;
        /**
         * Spelled seting, so it sorts before setting and is missed by searches for setting.
         */
        public static final int seting_item_bg = 2131231412;
        /**
         * setting, setting_default, setting_fl, setting_fl_select and setting_pressed take
         * 2131231413 to 2131231417. StringIds.setting is 2131755612, a different kind and number.
         */
        public static final int setting = 2131231413;
        public static final int setting_default = 2131231414;
        public static final int setting_fl = 2131231415;
        public static final int setting_fl_select = 2131231416;
        public static final int setting_pressed = 2131231417;
        public static final int sg_progressbar_style = 2131231418;
        public static final int shade = 2131231419;
        public static final int shadow1 = 2131231420;
        public static final int share = 2131231421;
        /**
         * shuffle_balloon and shuffle_no_network are adjacent ids (2131231422, 2131231423).
         */
        public static final int shuffle_balloon = 2131231422;
        public static final int shuffle_no_network = 2131231423;
        public static final int simple_corner_bg = 2131231424;

        public static final int spinner = 2131231448;
        /**
         * splash_page_ay1 and splash_page_ba1 are adjacent (2131231449, 2131231450). Their
         * suffixes also appear in LayoutIds and StyleIds, where every field has its own unrelated
         * number.
         */
        public static final int splash_page_ay1 = 2131231449;

        public static final int splash_page_ba1 = 2131231450;
        public static final int split = 2131231451;
        public static final int star_gray = 2131231452;
        public static final int star_yellow = 2131231453;
        public static final int switch_off = 2131231454;
        public static final int switch_on = 2131231455;
        /**
         * The switch_permission_ drawables run close, open, setting, unknown, user_close
         * (2131231456 to 2131231460). The matching hint strings in StringIds have no setting
         * entry, so the offset between them shifts by one. close to hint_close is 523733, while
         * unknown to hint_unknown is 523732.
         */
        public static final int switch_permission_close = 2131231456;
        public static final int switch_permission_open = 2131231457;
        public static final int switch_permission_setting = 2131231458;
        public static final int switch_permission_unknown = 2131231459;
        public static final int switch_permission_user_close = 2131231460;
        public static final int switch_slider = 2131231461;
        /**
         * switch_thumb_selector and switch_track_selector are adjacent (2131231462, 2131231463).
         * thumb_gray, track_gray and track_green further down are separate ids.
         */
        public static final int switch_thumb_selector = 2131231462;
        public static final int switch_track_selector = 2131231463;
        /**
         * task_dot_last, task_dot_my and task_dot_os are consecutive here. The ViewIds fields
         * last_task_layout, my_task_layout and os_task_layout are spread out (2131296753,
         * 2131296925, 2131296967), so no single offset maps a dot to its layout.
         */
        public static final int task_dot_last = 2131231464;
        public static final int task_dot_my = 2131231465;
        public static final int task_dot_os = 2131231466;

        public static final int thumb_gray = 2131231468;
        /**
         * title here is 2131231470. ViewIds.title is 2131297316.
         */
        public static final int tick = 2131231469;
        public static final int title = 2131231470;

        public static final int track_gray = 2131231473;
        public static final int track_green = 2131231474;

        public static final int tv_letter_bg = 2131231596;

        /**
         * update_never_remind_checked and update_never_remind_unchecked are adjacent (2131231598,
         * 2131231599); checked sorts before unchecked. check_box_update_never_remind_bg is a
         * third, separate id.
         */
        public static final int update_never_remind_checked = 2131231598;
        public static final int update_never_remind_unchecked = 2131231599;
        /**
         * user_button_bg, user_button_bg_disable, user_button_bg_normal and
         * user_button_bg_selector take 2131231600 to 2131231603 in alphabetical order of suffix.
         */
        public static final int user_button_bg = 2131231600;
        public static final int user_button_bg_disable = 2131231601;
        public static final int user_button_bg_normal = 2131231602;
        public static final int user_button_bg_selector = 2131231603;
        /**
         * Spelled seletor. It must be written that way at every use.
         */
        public static final int user_center_item_seletor = 2131231604;
        public static final int yindao = 2131231605;

        /**
         * The _normal and _press pair at 2131231608 and 2131231609 holds the highest drawable
         * numbers in this class.
         */
        public static final int zendesk_normal = 2131231608;
        public static final int zendesk_press = 2131231609;
        /**
         * This is the only field in DrawableIds whose number breaks the rising order, and the only
         * camelCase name in the class. Java does not care where a field is declared, so it works
         * from any position, but its place at the end means the last line is not the highest
         * value.
         */
        public static final int defaultIcon = 2131230740;
    }

    /**
     * String identifiers from 2131755035 to 2131755840, in rising name order. Each field names a
     * piece of text without holding it, so concatenating or printing a field produces the decimal
     * number, for example 2131755035 for about, rather than any text.
     */
    public static final class StringIds {

        public static final int about = 2131755035;
        /**
         * about_aid, about_aid_copied and about_aid_copy are consecutive (2131755036 to
         * 2131755038). copied sorts before copy because i comes before y.
         */
        public static final int about_aid = 2131755036;
        public static final int about_aid_copied = 2131755037;
        public static final int about_aid_copy = 2131755038;
        /**
         * activity_calculate_month_price (2131755039) and dialog_calculate_month_price
         * (2131755168) are separate strings, so editing one leaves the other unchanged.
         */
        public static final int activity_calculate_month_price = 2131755039;
        public static final int activity_title = 2131755040;
        public static final int ad_mark = 2131755042;
        public static final int add = 2131755043;
        public static final int add_game = 2131755044;
        public static final int add_more = 2131755045;
        public static final int add_more_desc = 2131755046;
        public static final int add_shortcut_dialog_titile = 2131755047;
        public static final int adding = 2131755048;
        public static final int adding_progress_hint = 2131755049;
        public static final int addmore = 2131755050;
        /**
         * The content suffixes are 0, 1, 3 and 4, numbered 2131755051 to 2131755054 without a
         * break, so adv_page_content0 plus two is adv_page_content3. Each title is its content
         * plus four; adv_page_title4 is 2131755054 plus 4, or 2131755058.
         */
        public static final int adv_page_content0 = 2131755051;
        public static final int adv_page_content1 = 2131755052;
        public static final int adv_page_content3 = 2131755053;
        public static final int adv_page_content4 = 2131755054;
        public static final int adv_page_title0 = 2131755055;
        public static final int adv_page_title1 = 2131755056;
        public static final int adv_page_title3 = 2131755057;
        public static final int adv_page_title4 = 2131755058;
        public static final int adv_remove_ads = 2131755059;
        public static final int adv_with_ads = 2131755060;
        /**
         * Spelled fist. Callers reference it exactly so.
         */
        public static final int after_update_fist_start_need_init = 2131755061;
        public static final int agree = 2131755062;
        public static final int agree_and_continue = 2131755063;
        public static final int all_app = 2131755064;
        public static final int already_had = 2131755065;
        public static final int already_removed = 2131755066;
        /**
         * The period words are separate fields spread out by the alphabet: annual is 2131755068,
         * month 2131755359 and quarter 2131755535.
         */
        public static final int annual = 2131755068;
        public static final int app_name = 2131755069;
        public static final int app_running = 2131755070;
        public static final int app_update = 2131755071;
        public static final int area_enable_trigger = 2131755074;
        public static final int area_position = 2131755075;
        /**
         * b64_cancel, b64_download and b64_hint1 are consecutive (2131755079 to 2131755081).
         * install_b32_cancel and install_b32_download further down are different ids that follow
         * the same cancel-then-download order.
         */
        public static final int b64_cancel = 2131755079;
        public static final int b64_download = 2131755080;
        public static final int b64_hint1 = 2131755081;
        public static final int background_pop_ups_notice_dialog_content = 2131755082;
        public static final int banner_ad_mark = 2131755083;
        public static final int banner_click = 2131755084;
        public static final int banner_remove_ad = 2131755085;
        /**
         * The three billing_ strings (2131755103 to 2131755105) follow name order;
         * item_already_owned sorts before item_unavailable.
         */
        public static final int billing_item_already_owned = 2131755103;
        public static final int billing_item_unavailable = 2131755104;
        public static final int billing_unavailable = 2131755105;
        /**
         * bottom_left, bottom_left_right and bottom_right appear both here (2131755106 to
         * 2131755108) and in ViewIds (2131296420 to 2131296422), with the same name order but
         * different numbers.
         */
        public static final int bottom_left = 2131755106;
        public static final int bottom_left_right = 2131755107;
        public static final int bottom_right = 2131755108;

        public static final int can_not_add_shortcut = 2131755110;
        public static final int can_not_install_pri_space = 2131755111;
        public static final int cancel = 2131755112;

        public static final int cellphone = 2131755114;

        public static final int check_network = 2131755118;

        /**
         * class_comm_desc, class_game_desc, class_generic_desc and class_sns_desc are consecutive
         * (2131755120 to 2131755123). game sorts before generic because a comes before e.
         */
        public static final int class_comm_desc = 2131755120;
        public static final int class_game_desc = 2131755121;
        public static final int class_generic_desc = 2131755122;
        public static final int class_sns_desc = 2131755123;

        /**
         * click_add_multi_app and click_start_multi_app are adjacent (2131755125, 2131755126). add
         * sorts before start.
         */
        public static final int click_add_multi_app = 2131755125;
        public static final int click_start_multi_app = 2131755126;
        public static final int close = 2131755127;
        public static final int cm_content1 = 2131755128;
        public static final int code_error = 2131755129;
        public static final int com_galtenor_dualaid_vend_wx_id = 2131755130;
        public static final int com_galtenor_dualaid_wx_id = 2131755131;
        public static final int com_galtenor_multiaccount_wx_id = 2131755132;
        public static final int common_google_play_services_unknown_issue = 2131755141;
        /**
         * The content_ strings (2131755152 to 2131755157) include four content_pay_dialog_
         * variants. vip and vip_no_ad are separate entries.
         */
        public static final int content_free_trial_dialog = 2131755152;
        public static final int content_google_login_dialog = 2131755153;
        public static final int content_pay_dialog_expired = 2131755154;
        public static final int content_pay_dialog_free_trial = 2131755155;
        public static final int content_pay_dialog_vip = 2131755156;
        public static final int content_pay_dialog_vip_no_ad = 2131755157;
        public static final int crop_done = 2131755158;
        public static final int days_unit = 2131755159;
        public static final int default_price = 2131755160;

        public static final int dele = 2131755162;
        public static final int delete_data_for_app = 2131755163;
        public static final int delete_status_hint = 2131755164;
        public static final int deleteapp_prompt = 2131755165;
        public static final int desktop = 2131755166;
        public static final int desktop_apps = 2131755167;
        public static final int dialog_calculate_month_price = 2131755168;
        public static final int dialog_cancel = 2131755169;
        public static final int dialog_for_clear_data_content = 2131755170;
        /**
         * The dialog_grade_ strings (2131755171 to 2131755174) are separate from the grade_
         * strings further down, which start at 2131755285.
         */
        public static final int dialog_grade_content = 2131755171;
        public static final int dialog_grade_feedback = 2131755172;
        public static final int dialog_grade_rate_us_now = 2131755173;
        public static final int dialog_grade_title = 2131755174;
        /**
         * dialog_obb_cancel, dialog_obb_content and dialog_obb_open are consecutive; cancel sorts
         * first, so the button labels are not grouped apart from the body text.
         */
        public static final int dialog_obb_cancel = 2131755175;
        public static final int dialog_obb_content = 2131755176;
        public static final int dialog_obb_open = 2131755177;
        public static final int dialog_privacy_ak1_content = 2131755178;
        public static final int dialog_privacy_ak1_refuse_hint_content = 2131755179;
        public static final int dialog_privacy_ak1_title = 2131755180;
        public static final int dialog_privacy_aw1_agree_btn = 2131755181;
        public static final int dialog_privacy_aw1_content = 2131755182;
        public static final int dialog_privacy_ax1_agree_btn = 2131755183;
        public static final int dialog_privacy_ax1_content = 2131755184;
        /**
         * The dialog_switch_permission_ strings fill 2131755185 to 2131755196 in name order. The
         * four hint_ entries sit at 2131755189 to 2131755192.
         */
        public static final int dialog_switch_permission_background_popups = 2131755185;
        public static final int dialog_switch_permission_banner = 2131755186;
        public static final int dialog_switch_permission_cancel = 2131755187;
        public static final int dialog_switch_permission_content = 2131755188;
        public static final int dialog_switch_permission_hint_close = 2131755189;
        public static final int dialog_switch_permission_hint_open = 2131755190;
        public static final int dialog_switch_permission_hint_unknown = 2131755191;
        public static final int dialog_switch_permission_hint_user_close = 2131755192;
        public static final int dialog_switch_permission_lock_screen = 2131755193;
        public static final int dialog_switch_permission_notification = 2131755194;
        public static final int dialog_switch_permission_start = 2131755195;
        public static final int dialog_switch_permission_title = 2131755196;
        public static final int dialog_title = 2131755197;
        public static final int dialog_zendesk_hint_content = 2131755198;
        public static final int dialog_zendesk_hint_title = 2131755199;
        public static final int dialog_zendesk_hint_toast_content = 2131755200;
        public static final int disable = 2131755201;
        /**
         * discount_percentage1 and discount_percentage2 are adjacent ids (2131755202, 2131755203).
         * The digit does not relate to the value.
         */
        public static final int discount_percentage1 = 2131755202;
        public static final int discount_percentage2 = 2131755203;
        public static final int dl_all = 2131755204;
        public static final int dl_update_without_wifi = 2131755205;
        public static final int done = 2131755206;
        public static final int ellipsis = 2131755207;
        /**
         * email_address, email_error and email_setting are consecutive here. setting_email
         * (2131755614) is a separate string with the words reversed.
         */
        public static final int email_address = 2131755208;
        public static final int email_error = 2131755209;
        public static final int email_setting = 2131755210;
        public static final int encourage = 2131755211;
        /**
         * Spelled ceelphone. StringIds.cellphone, at 2131755114, is a different field.
         */
        public static final int error_ceelphone_long = 2131755212;
        public static final int error_feedback_content = 2131755213;
        public static final int error_feedback_content_long = 2131755214;

        /**
         * exit_dialog_no and exit_dialog_yes are adjacent (2131755219, 2131755220); no sorts
         * before yes.
         */
        public static final int exit_dialog_no = 2131755219;
        public static final int exit_dialog_yes = 2131755220;
        public static final int exit_now = 2131755221;
        public static final int experience_now = 2131755222;
        public static final int expire_on_time = 2131755223;
        public static final int explore = 2131755224;

        public static final int facebook = 2131755228;
        public static final int faq = 2131755229;
        public static final int faster = 2131755230;
        /**
         * feedback and its eight feedback_ strings run 2131755231 to 2131755239 in name order. The
         * bare name is the lowest.
         */
        public static final int feedback = 2131755231;
        public static final int feedback_address_hint = 2131755232;
        public static final int feedback_content = 2131755233;
        public static final int feedback_content_hint = 2131755234;
        public static final int feedback_detail = 2131755235;
        public static final int feedback_help_center = 2131755236;
        public static final int feedback_my_tickets = 2131755237;
        public static final int feedback_prompt = 2131755238;
        public static final int feedback_success_tips = 2131755239;

        public static final int first_enable = 2131755241;
        public static final int first_guide_title = 2131755242;
        public static final int float_window_permission_grant = 2131755243;
        public static final int float_window_usage_permission_grant = 2131755244;
        public static final int folder_dialog_cancel = 2131755245;
        public static final int folder_dialog_title = 2131755246;
        public static final int folder_title = 2131755247;
        /**
         * The forget_ strings run 2131755248 to 2131755256. forget_verify and forget_verify_code
         * are adjacent because the shorter name is a prefix of the longer.
         */
        public static final int forget_email_sent = 2131755248;
        public static final int forget_hint = 2131755249;
        public static final int forget_pass_reset = 2131755250;
        public static final int forget_pwd = 2131755251;
        public static final int forget_send = 2131755252;
        public static final int forget_start = 2131755253;
        public static final int forget_title = 2131755254;
        public static final int forget_verify = 2131755255;
        public static final int forget_verify_code = 2131755256;
        public static final int free_for_vip = 2131755257;
        public static final int free_timeout_dialog = 2131755258;
        /**
         * The four free_vip_dialog_notice_ strings are consecutive (2131755259 to 2131755262),
         * with content, left, right and title in alphabetical order.
         */
        public static final int free_vip_dialog_notice_content = 2131755259;
        public static final int free_vip_dialog_notice_left = 2131755260;
        public static final int free_vip_dialog_notice_right = 2131755261;
        public static final int free_vip_dialog_notice_title = 2131755262;
        public static final int game_center_setting_text2 = 2131755263;
        public static final int game_center_setting_text3 = 2131755264;
        public static final int gamebox_add_text = 2131755265;

        /**
         * get_free_trial, get_vip, get_vip_count and get_vip_now take 2131755267 to 2131755270.
         * get_vip sorts first among the vip entries because it is a prefix of the other two.
         */
        public static final int get_free_trial = 2131755267;
        public static final int get_vip = 2131755268;
        public static final int get_vip_count = 2131755269;
        public static final int get_vip_now = 2131755270;
        /**
         * go_set, go_setting, go_started and go_to_upgrade are consecutive (2131755271 to
         * 2131755274). go_set and go_setting are two strings, one apart.
         */
        public static final int go_set = 2131755271;
        public static final int go_setting = 2131755272;
        public static final int go_started = 2131755273;
        public static final int go_to_upgrade = 2131755274;
        public static final int google_account_log_out = 2131755275;
        public static final int google_account_switch_devices = 2131755276;

        public static final int google_login_failed = 2131755280;
        public static final int google_login_hint_content = 2131755281;
        public static final int google_login_success = 2131755282;

        public static final int goto_desktop = 2131755284;
        /**
         * grade_cancel1 to grade_cancel3 are 2131755285 to 2131755287, grade_content1 to
         * grade_content3 are 2131755288 to 2131755290 and grade_sure1 to grade_sure3 are
         * 2131755292 to 2131755294. For each N, contentN is cancelN plus 3 and sureN is cancelN
         * plus 7, because grade_feedback sits between content and sure.
         */
        public static final int grade_cancel1 = 2131755285;
        public static final int grade_cancel2 = 2131755286;
        public static final int grade_cancel3 = 2131755287;
        public static final int grade_content1 = 2131755288;
        public static final int grade_content2 = 2131755289;
        public static final int grade_content3 = 2131755290;
        public static final int grade_feedback = 2131755291;
        public static final int grade_sure1 = 2131755292;
        public static final int grade_sure2 = 2131755293;
        public static final int grade_sure3 = 2131755294;
        public static final int grade_title = 2131755295;
        public static final int grant = 2131755296;
        public static final int has_get_vip = 2131755297;
        /**
         * has_new_version_for_b32_app, has_new_version_for_b32_app_real and
         * has_new_version_for_b32_app_real_other are consecutive (2131755298 to 2131755300). Each
         * extends the previous name.
         */
        public static final int has_new_version_for_b32_app = 2131755298;
        public static final int has_new_version_for_b32_app_real = 2131755299;
        public static final int has_new_version_for_b32_app_real_other = 2131755300;
        public static final int has_started = 2131755301;
        /**
         * help_center_ask1 to help_center_ask8 are 2131755302 to 2131755309, and question1 to
         * question8 follow at 2131755310 to 2131755317, so questionN is askN plus 8 here. In
         * ViewIds the same names give questionN as askN plus 9, because help_center_img sorts
         * between them.
         */
        public static final int help_center_ask1 = 2131755302;
        public static final int help_center_ask2 = 2131755303;
        public static final int help_center_ask3 = 2131755304;
        public static final int help_center_ask4 = 2131755305;
        public static final int help_center_ask5 = 2131755306;
        public static final int help_center_ask6 = 2131755307;
        public static final int help_center_ask7 = 2131755308;
        public static final int help_center_ask8 = 2131755309;
        public static final int help_center_question1 = 2131755310;
        public static final int help_center_question2 = 2131755311;
        public static final int help_center_question3 = 2131755312;
        public static final int help_center_question4 = 2131755313;
        public static final int help_center_question5 = 2131755314;
        public static final int help_center_question6 = 2131755315;
        public static final int help_center_question7 = 2131755316;
        public static final int help_center_question8 = 2131755317;

        public static final int helpcontent = 2131755322;
        public static final int hint = 2131755324;
        public static final int home = 2131755325;
        public static final int hot_app = 2131755326;
        public static final int i_know = 2131755327;
        /**
         * ic_grade and ic_share are string ids here (2131755328, 2131755329). DrawableIds has
         * fields with the same names at 2131231181 and 2131231189.
         */
        public static final int ic_grade = 2131755328;
        public static final int ic_share = 2131755329;

        /**
         * install, install_b32_cancel, install_b32_download and install_now take 2131755331 to
         * 2131755334. The digit in b32 sorts before n, so install_now comes last.
         */
        public static final int install = 2131755331;
        public static final int install_b32_cancel = 2131755332;
        public static final int install_b32_download = 2131755333;
        public static final int install_now = 2131755334;

        public static final int jump = 2131755336;
        public static final int label_suffix = 2131755337;
        public static final int last_step = 2131755338;
        public static final int launch_billing_fail_hint = 2131755339;
        public static final int lebian_vm_recent_title_suffix = 2131755340;
        /**
         * loading is 2131755341 here and 2131231243 in DrawableIds.
         */
        public static final int loading = 2131755341;
        public static final int lock_start = 2131755342;
        public static final int lockapp_lock = 2131755343;
        public static final int lockapp_title = 2131755344;
        public static final int lockapp_unlock = 2131755345;
        /**
         * log_in, logging_in and login_google_first are consecutive (2131755346 to 2131755348).
         * The underscore sorts before g, and g before i, which gives that order.
         */
        public static final int log_in = 2131755346;
        public static final int logging_in = 2131755347;
        public static final int login_google_first = 2131755348;
        public static final int login_pwd = 2131755349;
        public static final int login_sdk_need_32bit = 2131755350;
        public static final int long_click_icon_hint = 2131755351;
        public static final int m1_assistance_prop = 2131755352;
        /**
         * mate and mate2 are adjacent strings (2131755353, 2131755354). mate_small is a drawable
         * in another band.
         */
        public static final int mate = 2131755353;
        public static final int mate2 = 2131755354;
        public static final int menu_over = 2131755357;
        public static final int momo = 2131755358;
        public static final int month = 2131755359;
        public static final int more_activity = 2131755360;

        public static final int multi_app_install_status_content = 2131755396;
        public static final int need_get_vip = 2131755397;
        public static final int need_install_b32 = 2131755398;

        /**
         * network_error, network_error_later and network_error_retry are consecutive (2131755400
         * to 2131755402); the bare name sorts first.
         */
        public static final int network_error = 2131755400;
        public static final int network_error_later = 2131755401;
        public static final int network_error_retry = 2131755402;
        public static final int new_pay_bottom_hint = 2131755403;
        public static final int nickname = 2131755404;
        /**
         * no_add_app, no_installed_app and no_share_apps take 2131755405 to 2131755407. The plural
         * in no_share_apps is part of the name.
         */
        public static final int no_add_app = 2131755405;
        public static final int no_installed_app = 2131755406;
        public static final int no_share_apps = 2131755407;

        public static final int note_background_running = 2131755409;
        /**
         * notification_center_title (2131755411) and notificationcenter (2131755414) are two
         * distinct strings. The underscore sorts before c, so the underscored form comes first.
         */
        public static final int notification_center_content = 2131755410;
        public static final int notification_center_title = 2131755411;
        public static final int notification_permission_content = 2131755412;
        public static final int notification_permission_title = 2131755413;
        public static final int notificationcenter = 2131755414;

        /**
         * ok is 2131755422. ViewIds.okButton, at 2131296962, is a view id, not this string.
         */
        public static final int ok = 2131755422;
        public static final int oneplus_a6000_assistance_prop = 2131755423;
        public static final int optional = 2131755424;
        /**
         * other_app and other_apps are adjacent separate strings (2131755425, 2131755426); they
         * differ only by the final s.
         */
        public static final int other_app = 2131755425;
        public static final int other_apps = 2131755426;
        public static final int other_assistance_prop = 2131755427;

        /**
         * Each pay_nav_featureN has content, content_origin, details and title in consecutive
         * slots, so the groups step by four: feature0_content is 2131755441, feature1_content
         * 2131755445, and feature3_title is 2131755444 plus 12, or 2131755456.
         */
        public static final int pay_banner_description = 2131755433;
        public static final int pay_card_content_annual_vip = 2131755434;
        public static final int pay_card_content_monthly_vip = 2131755435;
        public static final int pay_card_content_quarterly_vip = 2131755436;
        public static final int pay_hint_content = 2131755437;
        public static final int pay_hint_title = 2131755438;
        /**
         * pay_nav_buy_month and pay_nav_buy_year are adjacent. pay_nav_month_price (2131755457)
         * and pay_nav_year_price (2131755462) are five apart because other pay_nav_ names sort
         * between them.
         */
        public static final int pay_nav_buy_month = 2131755439;
        public static final int pay_nav_buy_year = 2131755440;
        public static final int pay_nav_feature0_content = 2131755441;
        public static final int pay_nav_feature0_content_origin = 2131755442;
        public static final int pay_nav_feature0_details = 2131755443;
        public static final int pay_nav_feature0_title = 2131755444;
        public static final int pay_nav_feature1_content = 2131755445;
        public static final int pay_nav_feature1_content_origin = 2131755446;
        public static final int pay_nav_feature1_details = 2131755447;
        public static final int pay_nav_feature1_title = 2131755448;
        public static final int pay_nav_feature2_content = 2131755449;
        public static final int pay_nav_feature2_content_origin = 2131755450;
        public static final int pay_nav_feature2_details = 2131755451;
        public static final int pay_nav_feature2_title = 2131755452;
        public static final int pay_nav_feature3_content = 2131755453;
        public static final int pay_nav_feature3_content_origin = 2131755454;
        public static final int pay_nav_feature3_details = 2131755455;
        public static final int pay_nav_feature3_title = 2131755456;
        public static final int pay_nav_month_price = 2131755457;
        public static final int pay_nav_more_features = 2131755458;
        public static final int pay_nav_nextstep = 2131755459;
        public static final int pay_nav_title = 2131755460;
        public static final int pay_nav_top_tv = 2131755461;
        public static final int pay_nav_year_price = 2131755462;
        public static final int pay_permission = 2131755463;
        public static final int perm_settings = 2131755464;
        /**
         * permission_dialog_btn_cancel and permission_dialog_btn_cancel1 are separate strings one
         * apart (2131755465, 2131755466); the 1 does not make the second a copy of the first.
         */
        public static final int permission_dialog_btn_cancel = 2131755465;
        public static final int permission_dialog_btn_cancel1 = 2131755466;
        public static final int permission_dialog_btn_i_know = 2131755467;
        public static final int permission_dialog_btn_jump = 2131755468;
        /**
         * permission_dialog_message1 to permission_dialog_message5 are contiguous at 2131755469 to
         * 2131755473, so messageN equals 2131755468 plus N for N from 1 to 5.
         */
        public static final int permission_dialog_message1 = 2131755469;
        public static final int permission_dialog_message2 = 2131755470;
        public static final int permission_dialog_message3 = 2131755471;
        public static final int permission_dialog_message4 = 2131755472;
        public static final int permission_dialog_message5 = 2131755473;
        public static final int permission_dialog_title = 2131755474;
        /**
         * The ten permission_name_ strings fill 2131755475 to 2131755484 in alphabetical order of
         * suffix, from calendar to sensor.
         */
        public static final int permission_name_calendar = 2131755475;
        public static final int permission_name_calllog = 2131755476;
        public static final int permission_name_camera = 2131755477;
        public static final int permission_name_contacts = 2131755478;
        public static final int permission_name_folder = 2131755479;
        public static final int permission_name_location = 2131755480;
        public static final int permission_name_messages = 2131755481;
        public static final int permission_name_phone = 2131755482;
        public static final int permission_name_recorder = 2131755483;
        public static final int permission_name_sensor = 2131755484;
        public static final int permission_off_note = 2131755485;
        public static final int permission_string = 2131755486;
        public static final int please_tomorrow = 2131755487;
        /**
         * The pop_ strings run 2131755488 to 2131755499. pop_dialog_add_icon and
         * pop_dialog_add_icon_hint are adjacent because one name extends the other.
         */
        public static final int pop_add_icon = 2131755488;
        public static final int pop_custom_icon = 2131755489;
        public static final int pop_delete_app = 2131755490;
        public static final int pop_dialog_add_icon = 2131755491;
        public static final int pop_dialog_add_icon_hint = 2131755492;
        public static final int pop_dialog_add_name_hint = 2131755493;
        public static final int pop_dialog_custom_but = 2131755494;
        public static final int pop_dialog_reset_but = 2131755495;
        public static final int pop_dialog_sure = 2131755496;
        public static final int pop_item_update = 2131755497;
        public static final int pop_move_icon = 2131755498;
        public static final int pop_repair_app = 2131755499;
        public static final int praise = 2131755500;
        public static final int prestart_in_install = 2131755501;
        public static final int prestart_in_start = 2131755502;
        /**
         * The nine pri_update_ strings are consecutive (2131755503 to 2131755511) in name order.
         * pri_update_now and pri_update_now_is_the_last_version are one apart.
         */
        public static final int pri_update_dialog_title = 2131755503;
        public static final int pri_update_finish_toast = 2131755504;
        public static final int pri_update_has_been_uninstalled = 2131755505;
        public static final int pri_update_ignore = 2131755506;
        public static final int pri_update_now = 2131755507;
        public static final int pri_update_now_is_the_last_version = 2131755508;
        public static final int pri_update_pop_update_content = 2131755509;
        public static final int pri_update_progress_hint_content = 2131755510;
        public static final int pri_update_start_update_content = 2131755511;
        public static final int price_drawing = 2131755512;
        /**
         * The priv_ strings run 2131755513 to 2131755523. priv_sz and priv_upgrade are adjacent
         * only through sorting.
         */
        public static final int priv_add_to_sz = 2131755513;
        public static final int priv_attention = 2131755514;
        public static final int priv_continue = 2131755515;
        public static final int priv_later = 2131755516;
        public static final int priv_more = 2131755517;
        public static final int priv_move_to_sz_notes = 2131755518;
        public static final int priv_no_apps = 2131755519;
        public static final int priv_remove_notes = 2131755520;
        public static final int priv_sz = 2131755521;
        public static final int priv_upgrade = 2131755522;
        public static final int priv_warning = 2131755523;
        /**
         * privacy_policy, privacy_policy_and_terms_of_service and privacy_policy_update are
         * consecutive (2131755524 to 2131755526). terms_of_services further down (2131755674) is a
         * separate string with a different plural.
         */
        public static final int privacy_policy = 2131755524;
        public static final int privacy_policy_and_terms_of_service = 2131755525;
        public static final int privacy_policy_update = 2131755526;
        public static final int privacy_right_agreed = 2131755527;
        public static final int privacy_right_notice = 2131755528;
        public static final int privacy_right_notice_for_new_user = 2131755529;
        public static final int privacy_right_start = 2131755530;
        public static final int process_ongoing = 2131755531;

        public static final int pull_info_from_server = 2131755533;
        public static final int qihu_assistance_prop = 2131755534;
        public static final int quarter = 2131755535;
        /**
         * The three query_sku_fail_hint_ strings are consecutive (2131755536 to 2131755538);
         * check_btn_i_know sorts before check_network.
         */
        public static final int query_sku_fail_hint_check_btn_i_know = 2131755536;
        public static final int query_sku_fail_hint_check_network = 2131755537;
        public static final int query_sku_fail_hint_check_payment = 2131755538;
        public static final int refuse = 2131755539;
        /**
         * remind_never (2131755540) and update_dialog_no_prompt (2131755811) are separate strings
         * in different places in the band.
         */
        public static final int remind_never = 2131755540;
        public static final int renew = 2131755541;
        /**
         * Spelled reparing. It sorts after repair_success (2131755542) at 2131755543.
         */
        public static final int repair_success = 2131755542;
        public static final int reparing = 2131755543;
        /**
         * required is a string id (2131755576). ViewIds has a field spelled requiled at
         * 2131297090, which is a different number and kind.
         */
        public static final int required = 2131755576;

        public static final int return_authorization = 2131755578;
        /**
         * The reward_ strings fill 2131755579 to 2131755597 in name order.
         * reward_dialog_title_congrats and reward_dialog_title_tips are adjacent.
         */
        public static final int reward_activity_title = 2131755579;
        public static final int reward_dialog_congratulation_content = 2131755580;
        public static final int reward_dialog_time_run_out_content = 2131755581;
        public static final int reward_dialog_title_congrats = 2131755582;
        public static final int reward_dialog_title_tips = 2131755583;
        public static final int reward_dialog_watch_video_btn = 2131755584;
        public static final int reward_dialog_watch_video_content = 2131755585;
        public static final int reward_event_offline = 2131755586;
        public static final int reward_failed_hint_login = 2131755587;
        public static final int reward_failed_hint_no_fill = 2131755588;
        public static final int reward_failed_hint_vip = 2131755589;
        public static final int reward_get_vip_error2 = 2131755590;
        public static final int reward_left = 2131755591;
        public static final int reward_receive = 2131755592;
        public static final int reward_regulations_content = 2131755593;
        public static final int reward_regulations_for_free_vip = 2131755594;
        public static final int reward_times = 2131755595;
        public static final int reward_watched = 2131755596;
        public static final int rules = 2131755597;
        public static final int s1 = 2131755598;
        public static final int s2 = 2131755599;
        public static final int s3 = 2131755600;
        public static final int s4 = 2131755601;
        public static final int s5 = 2131755602;
        public static final int s6 = 2131755603;
        public static final int s7 = 2131755604;
        /**
         * save_data_for_app (2131755605) and delete_data_for_app (2131755163) are independent
         * strings far apart in the band.
         */
        public static final int save_data_for_app = 2131755605;

        public static final int secret_simple = 2131755607;

        public static final int security_lock = 2131755609;
        public static final int set_later = 2131755610;
        /**
         * Spelled seting and eamil. It sorts before setting (2131755612) at 2131755611.
         */
        public static final int seting_eamil_hint = 2131755611;
        public static final int setting = 2131755612;
        /**
         * The setting_ strings run 2131755613 to 2131755621. setting_pwd and setting_pwd_two are
         * adjacent because one name extends the other.
         */
        public static final int setting_check_update = 2131755613;
        public static final int setting_email = 2131755614;
        public static final int setting_error = 2131755615;
        public static final int setting_get_advanced = 2131755616;
        public static final int setting_like_us = 2131755617;
        public static final int setting_pwd = 2131755618;
        public static final int setting_pwd_two = 2131755619;
        public static final int setting_scale_factor = 2131755620;
        public static final int setting_success = 2131755621;
        public static final int share_content = 2131755622;
        public static final int share_title2 = 2131755623;
        public static final int share_title3 = 2131755624;
        /**
         * The four share_to_ strings are consecutive (2131755625 to 2131755628), in alphabetical
         * order of suffix.
         */
        public static final int share_to_fb = 2131755625;
        public static final int share_to_multiple = 2131755626;
        public static final int share_to_qq = 2131755627;
        public static final int share_to_whats = 2131755628;
        public static final int share_to_wx = 2131755629;
        /**
         * shortcut_exists, shortcut_first_notice and shortcut_permission take 2131755630 to
         * 2131755632; can_not_add_shortcut near the top of the class is unrelated to them
         * numerically.
         */
        public static final int shortcut_exists = 2131755630;
        public static final int shortcut_first_notice = 2131755631;
        public static final int shortcut_permission = 2131755632;
        public static final int sign_in_with_google = 2131755633;
        public static final int sina_weibo = 2131755634;

        public static final int start_progress_hint = 2131755648;
        public static final int status_bar_notification_info_overflow = 2131755649;
        public static final int status_no_vip = 2131755650;
        /**
         * still_add, still_open and still_refuse are consecutive (2131755651 to 2131755653).
         * refuse alone is 2131755539.
         */
        public static final int still_add = 2131755651;
        public static final int still_open = 2131755652;
        public static final int still_refuse = 2131755653;
        /**
         * submit and submit2 are adjacent separate strings; the 2 does not tie their content
         * together.
         */
        public static final int submit = 2131755654;
        public static final int submit2 = 2131755655;
        /**
         * subscription_manager, subscription_manager_hint and subscription_manager_jump are
         * consecutive (2131755656 to 2131755658).
         */
        public static final int subscription_manager = 2131755656;
        public static final int subscription_manager_hint = 2131755657;
        public static final int subscription_manager_jump = 2131755658;

        public static final int switch_google_accounts = 2131755668;
        public static final int system_time_exception = 2131755669;
        /**
         * The task_ strings (2131755670 to 2131755673) include task_manager_name; they share words
         * but no numbers with the task_ colors and drawables.
         */
        public static final int task_but_finish = 2131755670;
        public static final int task_last_memory = 2131755671;
        public static final int task_manager_name = 2131755672;
        public static final int task_os_memory = 2131755673;
        public static final int terms_of_services = 2131755674;
        public static final int title_google_login = 2131755675;
        public static final int title_useapp = 2131755676;
        /**
         * Spelled editting. toast_adv_animation and toast_editting are adjacent at 2131755677 and
         * 2131755678.
         */
        public static final int toast_adv_animation = 2131755677;
        public static final int toast_editting = 2131755678;

        public static final int tx_day_desc = 2131755804;
        public static final int txt_set = 2131755805;
        public static final int uninstall = 2131755806;
        /**
         * unintallProtectionTitle is the only camelCase name among the strings near it and is
         * spelled unintall. It sorts after uninstall because i comes before t.
         */
        public static final int unintallProtectionTitle = 2131755807;
        public static final int update = 2131755808;
        /**
         * The update_dialog_ strings fill 2131755809 to 2131755814. update (2131755808) comes
         * right before them, since it is a prefix of each.
         */
        public static final int update_dialog_content = 2131755809;
        public static final int update_dialog_exit = 2131755810;
        public static final int update_dialog_no_prompt = 2131755811;
        public static final int update_dialog_no_thanks = 2131755812;
        public static final int update_dialog_title = 2131755813;
        public static final int update_dialog_update = 2131755814;
        public static final int updating_waiting = 2131755815;
        public static final int upgrade = 2131755816;
        /**
         * upgrade_to_annual_vip, upgrade_to_monthly_vip and upgrade_to_quarterly_vip are
         * 2131755817 to 2131755819. The pay_card_content_ strings for the same periods are
         * 2131755434 to 2131755436, so each upgrade string is its card string plus 383 only
         * because both sets sort the same way.
         */
        public static final int upgrade_to_annual_vip = 2131755817;
        public static final int upgrade_to_monthly_vip = 2131755818;
        public static final int upgrade_to_quarterly_vip = 2131755819;
        /**
         * Spelled pemission in all three usage_ strings (2131755820 to 2131755822).
         * usage_pemission_note sorts between grant and required.
         */
        public static final int usage_pemission_grant = 2131755820;
        public static final int usage_pemission_note = 2131755821;
        public static final int usage_pemission_required = 2131755822;
        public static final int user_info_account = 2131755823;
        public static final int version_b64_needed = 2131755824;

        public static final int vip_function_des = 2131755829;
        public static final int vip_pay_des = 2131755830;
        public static final int vivo_assistance_prop = 2131755831;
        /**
         * watch_video_ads, watch_video_for_vip and watch_video_max_count are consecutive
         * (2131755832 to 2131755834).
         */
        public static final int watch_video_ads = 2131755832;
        public static final int watch_video_for_vip = 2131755833;
        public static final int watch_video_max_count = 2131755834;
        public static final int welcome_to_app_name = 2131755835;
        public static final int wx = 2131755836;
        public static final int wx_notification_permission = 2131755837;
        public static final int youtube = 2131755839;
        public static final int yy = 2131755840;
    }

    /**
     * Layout identifiers from 2131492892 to 2131493243, listed in rising order. Numerically they
     * fall between ViewIds and StringIds, so a range check on a raw value can tell a layout id
     * from a view id even though both are plain ints.
     */
    public static final class LayoutIds {

        public static final int about_item = 2131492892;
        /**
         * The nineteen activity_ layouts are contiguous from 2131492893 to 2131492911 in name
         * order, so activity_web is activity_admob_award plus 18.
         */
        public static final int activity_admob_award = 2131492893;
        public static final int activity_feedback_guide = 2131492894;
        public static final int activity_forget = 2131492895;
        public static final int activity_google_login = 2131492896;
        public static final int activity_hello = 2131492897;
        public static final int activity_like_us = 2131492898;
        public static final int activity_lock = 2131492899;
        public static final int activity_lock_email = 2131492900;
        public static final int activity_ma_reward = 2131492901;
        public static final int activity_more_setting = 2131492902;
        /**
         * activity_new_pay, activity_new_pay_at1 and activity_new_pay_bc1 are three separate
         * layouts one apart. The suffixes sort after the bare name.
         */
        public static final int activity_new_pay = 2131492903;
        public static final int activity_new_pay_at1 = 2131492904;
        public static final int activity_new_pay_bc1 = 2131492905;
        public static final int activity_notice_center = 2131492906;
        public static final int activity_pri_setting = 2131492907;
        public static final int activity_start_app = 2131492908;
        public static final int activity_sub_manager = 2131492909;
        public static final int activity_task_manager = 2131492910;
        public static final int activity_web = 2131492911;
        public static final int add_ads_item = 2131492913;
        public static final int add_game_ad = 2131492914;
        /**
         * add_game_list_item, add_game_list_item2 and add_game_list_item_apk are consecutive
         * (2131492915 to 2131492917). The digit sorts before the underscore.
         */
        public static final int add_game_list_item = 2131492915;
        public static final int add_game_list_item2 = 2131492916;
        public static final int add_game_list_item_apk = 2131492917;
        public static final int add_game_main = 2131492918;
        public static final int add_progress = 2131492919;
        public static final int adv_feature_item = 2131492920;
        public static final int ap_show_content = 2131492921;
        /**
         * Both _adv and _recomm have an _origin variant directly after them (2131492922 and
         * 2131492923; 2131492925 and 2131492926). The plain _item layout sits between the two
         * pairs.
         */
        public static final int app_category_shortcut_activity_adv = 2131492922;
        public static final int app_category_shortcut_activity_adv_origin = 2131492923;
        public static final int app_category_shortcut_activity_item = 2131492924;
        public static final int app_category_shortcut_activity_recomm = 2131492925;
        public static final int app_category_shortcut_activity_recomm_origin = 2131492926;
        public static final int app_category_shortcut_add_item = 2131492927;
        public static final int app_update_list_item = 2131492928;
        public static final int app_update_main = 2131492929;
        /**
         * choose_account_row and choose_account_type (2131492940, 2131492941) are separate from
         * lebian_vm_cata_choose_account_row and lebian_vm_cata_choose_account_type (2131493002,
         * 2131493003), despite the shared endings.
         */
        public static final int choose_account_row = 2131492940;
        public static final int choose_account_type = 2131492941;
        public static final int choose_activity = 2131492942;
        /**
         * circle_dialog, circle_dialog_item and circle_progress are consecutive (2131492943 to
         * 2131492945).
         */
        public static final int circle_dialog = 2131492943;
        public static final int circle_dialog_item = 2131492944;
        public static final int circle_progress = 2131492945;
        /**
         * custom_dialog and custom_progress_dialog are adjacent (2131492946, 2131492947).
         * ViewIds.custom_progress_dialog_img and custom_progress_dialog_layout01 are view ids in
         * another band.
         */
        public static final int custom_dialog = 2131492946;
        public static final int custom_progress_dialog = 2131492947;
        /**
         * dialog alone is 2131492963, the lowest of the dialog_ layouts that follow up to
         * 2131492987.
         */
        public static final int dialog = 2131492963;
        public static final int dialog_custom_admob_award_ly = 2131492964;
        public static final int dialog_custom_ly = 2131492965;
        public static final int dialog_custom_view_ly = 2131492966;
        public static final int dialog_error = 2131492967;
        public static final int dialog_feedback = 2131492968;
        public static final int dialog_free_trial_success = 2131492969;
        public static final int dialog_function_hint = 2131492970;
        public static final int dialog_google_login = 2131492971;
        /**
         * dialog_grade (2131492972) is separate from ly_grade, ly_grade1 and ly_grade3 (2131493029
         * to 2131493031).
         */
        public static final int dialog_grade = 2131492972;
        public static final int dialog_help_center = 2131492973;
        public static final int dialog_pay = 2131492974;
        public static final int dialog_pay_hint = 2131492975;
        /**
         * The six dialog_privacy_ layouts are consecutive (2131492976 to 2131492981).
         * dialog_privacy_ak1 and dialog_privacy_ak1_refuse_hint are one apart because one name
         * extends the other.
         */
        public static final int dialog_privacy_ak1 = 2131492976;
        public static final int dialog_privacy_ak1_refuse_hint = 2131492977;
        public static final int dialog_privacy_aw1 = 2131492978;
        public static final int dialog_privacy_ax1 = 2131492979;
        public static final int dialog_privacy_right = 2131492980;
        public static final int dialog_privacy_right_new_user = 2131492981;
        /**
         * dialog_reward_congrats, dialog_reward_times_run_out and dialog_reward_watch_video are
         * consecutive (2131492982 to 2131492984).
         */
        public static final int dialog_reward_congrats = 2131492982;
        public static final int dialog_reward_times_run_out = 2131492983;
        public static final int dialog_reward_watch_video = 2131492984;
        /**
         * dialog_switch_permission (2131492986) and item_switch_permission (2131492995) are
         * different layouts. ViewIds.rv_switch_permission is a third, separate id.
         */
        public static final int dialog_switch_account_or_logout = 2131492985;
        public static final int dialog_switch_permission = 2131492986;
        public static final int dialog_zendesk_hint = 2131492987;
        public static final int faster_item = 2131492988;
        /**
         * first_start and first_start_activity are adjacent layouts (2131492989, 2131492990).
         */
        public static final int first_start = 2131492989;
        public static final int first_start_activity = 2131492990;
        public static final int full_ad_layout = 2131492991;
        public static final int item_activity_icon = 2131492992;
        public static final int item_app_admob_adward_ly = 2131492993;
        public static final int item_guide_add_new = 2131492994;
        public static final int item_switch_permission = 2131492995;
        /**
         * layout_splash_page_ay1, layout_splash_page_az1 and layout_splash_page_ba1 are
         * consecutive (2131492998 to 2131493000). splash_page further down (2131493140) is another
         * layout.
         */
        public static final int layout_splash_page_ay1 = 2131492998;
        public static final int layout_splash_page_az1 = 2131492999;
        public static final int layout_splash_page_ba1 = 2131493000;
        public static final int layout_title_view = 2131493001;
        public static final int lebian_vm_cata_choose_account_row = 2131493002;
        public static final int lebian_vm_cata_choose_account_type = 2131493003;
        public static final int lebian_vm_noti_layout_contentview = 2131493004;
        public static final int lebian_vm_ra_resolve_list_item = 2131493005;

        /**
         * listview_lockapp and listview_no_notice_app are adjacent (2131493011, 2131493012).
         */
        public static final int listview_lockapp = 2131493011;
        public static final int listview_no_notice_app = 2131493012;
        /**
         * The ly_ layouts run 2131493013 to 2131493054 and the lyl_ layouts 2131493055 to
         * 2131493062. ly_about (2131493013) and lyl_about (2131493055) are separate layouts
         * despite nearly equal names.
         */
        public static final int ly_about = 2131493013;
        public static final int ly_ad_fb = 2131493014;
        public static final int ly_add_item = 2131493015;
        public static final int ly_addgame_add = 2131493016;
        public static final int ly_addicon_item = 2131493017;
        public static final int ly_addmore = 2131493018;
        public static final int ly_app_item = 2131493019;
        public static final int ly_areaposition = 2131493020;
        public static final int ly_deleapp_dialog = 2131493021;
        public static final int ly_enable_trigger = 2131493022;
        public static final int ly_encourage = 2131493023;
        public static final int ly_encourage_item = 2131493024;
        public static final int ly_faster = 2131493025;
        public static final int ly_faster_group = 2131493026;
        public static final int ly_feedback = 2131493027;
        public static final int ly_first_recomm_item = 2131493028;
        /**
         * ly_grade, ly_grade1 and ly_grade3 are consecutive (2131493029 to 2131493031), so
         * ly_grade3 is ly_grade1 plus one.
         */
        public static final int ly_grade = 2131493029;
        public static final int ly_grade1 = 2131493030;
        public static final int ly_grade3 = 2131493031;
        public static final int ly_helpcontent = 2131493032;
        public static final int ly_helpcontent_item = 2131493033;
        public static final int ly_homepage = 2131493034;
        public static final int ly_loading = 2131493035;
        public static final int ly_mainactivity = 2131493036;
        public static final int ly_mainfragment = 2131493037;
        public static final int ly_menu_top = 2131493038;
        public static final int ly_navigation = 2131493039;
        public static final int ly_perm_setting = 2131493040;
        public static final int ly_pointer = 2131493041;
        public static final int ly_priv_activity = 2131493042;
        public static final int ly_recomm_item = 2131493043;
        public static final int ly_set_item = 2131493044;
        public static final int ly_set_page = 2131493045;
        public static final int ly_setting = 2131493046;
        public static final int ly_share_center = 2131493047;
        public static final int ly_share_platform_list_item = 2131493048;
        public static final int ly_sharepage = 2131493049;
        public static final int ly_stand_dialog = 2131493050;
        public static final int ly_swipe = 2131493051;
        public static final int ly_swipeadd = 2131493052;
        public static final int ly_toast = 2131493053;
        public static final int ly_vip_sale = 2131493054;
        public static final int lyl_about = 2131493055;
        public static final int lyl_homepage = 2131493056;
        public static final int lyl_menu_top = 2131493057;
        public static final int lyl_pop_custom_icon_dialog = 2131493058;
        public static final int lyl_pop_self_icon_dialog = 2131493059;
        public static final int lyl_pop_window = 2131493060;
        public static final int lyl_recomm_item = 2131493061;
        /**
         * Also declared in ColorIds as 2131099918. Here it is a layout id, 2131493062.
         */
        public static final int lyl_setting = 2131493062;

        /**
         * next_chapter is a layout id. ColorIds.next_chapter_text_color (2131100010) is unrelated.
         */
        public static final int next_chapter = 2131493105;
        /**
         * The notification_ layouts run 2131493106 to 2131493120. notification_template_big_media
         * and its _custom, _narrow and _narrow_custom variants are consecutive.
         */
        public static final int notification_action = 2131493106;
        public static final int notification_action_tombstone = 2131493107;
        public static final int notification_media_action = 2131493108;
        public static final int notification_media_cancel_action = 2131493109;
        public static final int notification_template_big_media = 2131493110;
        public static final int notification_template_big_media_custom = 2131493111;
        public static final int notification_template_big_media_narrow = 2131493112;
        public static final int notification_template_big_media_narrow_custom = 2131493113;
        public static final int notification_template_custom_big = 2131493114;
        public static final int notification_template_icon_group = 2131493115;
        public static final int notification_template_lines_media = 2131493116;
        public static final int notification_template_media = 2131493117;
        public static final int notification_template_media_custom = 2131493118;
        public static final int notification_template_part_chronometer = 2131493119;
        public static final int notification_template_part_time = 2131493120;
        /**
         * package_show_content (2131493121) and ap_show_content (2131492921) are separate layouts
         * whose names share an ending.
         */
        public static final int package_show_content = 2131493121;
        public static final int permission_guide_dialog = 2131493122;
        public static final int phone_input_dialog = 2131493123;
        public static final int platform_debug = 2131493124;
        public static final int plugin_item = 2131493125;
        public static final int pwd_item = 2131493126;
        /**
         * resolve_list_item (2131493127) is separate from lebian_vm_ra_resolve_list_item
         * (2131493005).
         */
        public static final int resolve_list_item = 2131493127;

        /**
         * share_platform_list_item (2131493133) and ly_share_platform_list_item (2131493048) are
         * two layouts; the ly_ prefix alone separates them.
         */
        public static final int share_app_item = 2131493131;
        public static final int share_center_main = 2131493132;
        public static final int share_platform_list_item = 2131493133;

        /**
         * splash_page is 2131493140 here and 2131231449 to 2131231450 for the splash_page_
         * drawables; the names overlap but each class numbers its own.
         */
        public static final int splash_page = 2131493140;
        /**
         * start_animation_for_dialog and start_animation_for_dialog_with_progress are adjacent
         * layouts (2131493141, 2131493142).
         */
        public static final int start_animation_for_dialog = 2131493141;
        public static final int start_animation_for_dialog_with_progress = 2131493142;

        public static final int task_list_item = 2131493144;

        public static final int tools_lock_app = 2131493159;
        public static final int tryluck_fb_native = 2131493160;

        /**
         * usage_note, view_splash_bottom_logo and web_dialog close the layout band at 2131493241
         * to 2131493243. web_dialog holds the highest layout number.
         */
        public static final int usage_note = 2131493241;
        public static final int view_splash_bottom_logo = 2131493242;
        public static final int web_dialog = 2131493243;
    }

    /**
     * View identifiers from 2131296261 to 2131297637, listed in rising order. Some names here
     * differ only by letter case, such as LinearLayout1 and linearLayout1 or webView and webview,
     * and Java treats each as its own field with its own number.
     */
    public static final class ViewIds {

        /**
         * LinearLayout1 (2131296261) and linearLayout1 (2131296810) are different fields.
         * Uppercase sorts before lowercase, so the capitalised form has the lower number, as
         * RelativeLayout1 does.
         */
        public static final int LinearLayout1 = 2131296261;
        public static final int RelativeLayout1 = 2131296263;
        public static final int accessibility_action_clickable_span = 2131296268;
        /**
         * With two-digit suffixes sorting before single digits, accessibility_custom_action_0 plus
         * two is 2131296271, which is _10, not _2; _2 is 2131296281. Only 0 and 1 sit at the base
         * plus their suffix.
         */
        public static final int accessibility_custom_action_0 = 2131296269;
        public static final int accessibility_custom_action_1 = 2131296270;
        public static final int accessibility_custom_action_10 = 2131296271;
        public static final int accessibility_custom_action_11 = 2131296272;
        public static final int accessibility_custom_action_12 = 2131296273;
        public static final int accessibility_custom_action_13 = 2131296274;
        public static final int accessibility_custom_action_14 = 2131296275;
        public static final int accessibility_custom_action_15 = 2131296276;
        public static final int accessibility_custom_action_16 = 2131296277;
        public static final int accessibility_custom_action_17 = 2131296278;
        public static final int accessibility_custom_action_18 = 2131296279;
        public static final int accessibility_custom_action_19 = 2131296280;
        public static final int accessibility_custom_action_2 = 2131296281;
        public static final int accessibility_custom_action_20 = 2131296282;
        public static final int accessibility_custom_action_21 = 2131296283;
        public static final int accessibility_custom_action_22 = 2131296284;
        public static final int accessibility_custom_action_23 = 2131296285;
        public static final int accessibility_custom_action_24 = 2131296286;
        public static final int accessibility_custom_action_25 = 2131296287;
        public static final int accessibility_custom_action_26 = 2131296288;
        public static final int accessibility_custom_action_27 = 2131296289;
        public static final int accessibility_custom_action_28 = 2131296290;
        public static final int accessibility_custom_action_29 = 2131296291;
        public static final int accessibility_custom_action_3 = 2131296292;
        public static final int accessibility_custom_action_30 = 2131296293;
        public static final int accessibility_custom_action_31 = 2131296294;
        public static final int accessibility_custom_action_4 = 2131296295;
        public static final int accessibility_custom_action_5 = 2131296296;
        public static final int accessibility_custom_action_6 = 2131296297;
        public static final int accessibility_custom_action_7 = 2131296298;
        public static final int accessibility_custom_action_8 = 2131296299;
        public static final int accessibility_custom_action_9 = 2131296300;
        /**
         * account_row_icon and account_row_text are adjacent (2131296301, 2131296302).
         */
        public static final int account_row_icon = 2131296301;
        public static final int account_row_text = 2131296302;
        public static final int action0 = 2131296303;

        /**
         * action_container, action_divider, action_image and action_text are separate ids. action0
         * (2131296303) sorts before them because the digit precedes the underscore.
         */
        public static final int action_container = 2131296311;

        public static final int action_divider = 2131296313;
        public static final int action_image = 2131296314;

        public static final int action_text = 2131296321;

        public static final int actions = 2131296322;

        /**
         * ad_choices_container, ad_details_Rl and ad_unit are individual ids; the uppercase R in
         * ad_details_Rl is part of the name.
         */
        public static final int ad_choices_container = 2131296343;
        public static final int ad_details_Rl = 2131296346;

        public static final int ad_unit = 2131296354;
        /**
         * add is a view id here (2131296355). StringIds.add is 2131755043.
         */
        public static final int add = 2131296355;
        public static final int add_but = 2131296356;
        /**
         * The ten add_game_ views run 2131296357 to 2131296366. The task_game_ views repeat four
         * of these suffixes (btn, btn_layout, iv, tv) at 2131297285 to 2131297288, in another part
         * of the band.
         */
        public static final int add_game_btn = 2131296357;
        public static final int add_game_btn_layout = 2131296358;
        public static final int add_game_iv = 2131296359;
        public static final int add_game_layout_back = 2131296360;
        public static final int add_game_list_layout = 2131296361;
        public static final int add_game_no_apk_layout = 2131296362;
        public static final int add_game_no_apk_text = 2131296363;
        public static final int add_game_rv = 2131296364;
        public static final int add_game_tv = 2131296365;
        public static final int add_game_tv_back = 2131296366;
        public static final int add_main_layout = 2131296367;
        public static final int add_no_app_layout = 2131296368;
        public static final int add_red_point = 2131296369;
        public static final int add_title = 2131296370;
        public static final int added_icon_img = 2131296371;
        /**
         * adsRl sorts after added_icon_img and before adv_feature_item_content because s comes
         * before v.
         */
        public static final int adsRl = 2131296374;
        public static final int adv_feature_item_content = 2131296375;
        public static final int adv_feature_item_title = 2131296376;
        public static final int adv_feature_pageimg = 2131296377;
        public static final int adv_hint_img = 2131296378;
        public static final int all_view_relative = 2131296381;
        public static final int apk_name = 2131296383;
        /**
         * The app_ views (2131296384 to 2131296392) include app_icon and app_icon_01, and app_name
         * and app_name_01, as separate ids one apart.
         */
        public static final int app_desc_01 = 2131296384;
        public static final int app_download_icon = 2131296385;
        public static final int app_icon = 2131296386;
        public static final int app_icon_01 = 2131296387;
        public static final int app_listview_app = 2131296388;
        public static final int app_name = 2131296389;
        public static final int app_name_01 = 2131296390;
        public static final int app_new_icon = 2131296391;
        public static final int app_not_install = 2131296392;
        public static final int appicon = 2131296393;
        public static final int apptitle = 2131296394;
        public static final int as_progress = 2131296399;
        public static final int async = 2131296400;

        /**
         * bottom, bottom_layout and the three bottom_left/right views are consecutive (2131296418
         * to 2131296422). The bare name sorts first.
         */
        public static final int blocking = 2131296417;
        public static final int bottom = 2131296418;
        public static final int bottom_layout = 2131296419;
        public static final int bottom_left = 2131296420;
        public static final int bottom_left_right = 2131296421;
        public static final int bottom_right = 2131296422;

        public static final int bt = 2131296429;
        public static final int bt_addmore = 2131296430;
        /**
         * bt_cance and bt_cancel are different fields (2131296431 and 2131296434), with bt_cance1
         * and bt_cance2 between them. std_bt_cancel is another cancel id further down.
         */
        public static final int bt_cance = 2131296431;
        public static final int bt_cance1 = 2131296432;
        public static final int bt_cance2 = 2131296433;
        public static final int bt_cancel = 2131296434;
        /**
         * bt_sure, bt_sure1 and bt_sure2 are consecutive (2131296435 to 2131296437) and
         * independent of the bt_cance ids above.
         */
        public static final int bt_sure = 2131296435;
        public static final int bt_sure1 = 2131296436;
        public static final int bt_sure2 = 2131296437;
        public static final int btm = 2131296438;

        /**
         * The btn_ views run 2131296446 to 2131296455 in name order. btn_ok is 2131296451,
         * separate from okButton further down.
         */
        public static final int btn_cancel = 2131296446;
        public static final int btn_experience_now = 2131296447;
        public static final int btn_got_it = 2131296448;
        public static final int btn_jump = 2131296449;
        public static final int btn_logout = 2131296450;
        public static final int btn_ok = 2131296451;
        public static final int btn_pay = 2131296452;
        public static final int btn_receive = 2131296453;
        public static final int btn_start = 2131296454;
        public static final int btn_watch_video = 2131296455;
        public static final int but_lockapp = 2131296456;

        /**
         * button_error and button_feedback_submit are adjacent (2131296458, 2131296459).
         */
        public static final int button_error = 2131296458;
        public static final int button_feedback_submit = 2131296459;

        public static final int cancel_action = 2131296461;

        /**
         * cb_noToast keeps a capital T, which is part of the name; it sorts before cellphone.
         */
        public static final int cb_noToast = 2131296464;
        public static final int cellphone = 2131296465;
        public static final int center = 2131296466;

        /**
         * check_box, check_box_01, check_box_layout and check_box_never_remind take 2131296469 to
         * 2131296472. The digits in _01 sort before the l of layout.
         */
        public static final int check_box = 2131296469;
        public static final int check_box_01 = 2131296470;
        public static final int check_box_layout = 2131296471;
        public static final int check_box_never_remind = 2131296472;

        /**
         * Spelled chirldview, and referenced only by that spelling.
         */
        public static final int chirldview = 2131296480;
        public static final int choose_activity_layout = 2131296481;
        public static final int chronometer = 2131296482;
        /**
         * circleProgressbar (2131296483), circle_progress_view (2131296485) and
         * share_circle_progress_view (2131297196) are three distinct ids for similar names.
         */
        public static final int circleProgressbar = 2131296483;
        public static final int circle_dialog_gv = 2131296484;
        public static final int circle_progress_view = 2131296485;

        /**
         * code_but and code_edit are adjacent (2131296490, 2131296491); but sorts before edit.
         */
        public static final int code_but = 2131296490;
        public static final int code_edit = 2131296491;

        public static final int content = 2131296498;

        public static final int content_layout = 2131296500;

        public static final int createTime = 2131296502;
        /**
         * custom_progress_dialog_img and custom_progress_dialog_layout01 are view ids (2131296506,
         * 2131296507). LayoutIds.custom_progress_dialog is 2131492947.
         */
        public static final int custom_progress_dialog_img = 2131296506;
        public static final int custom_progress_dialog_layout01 = 2131296507;
        public static final int custom_relaLayout = 2131296508;

        /**
         * delete_item and delete_markView are adjacent. share_delete_markView, shortcut_markView
         * and share_shortcut_markView are further separate ids with overlapping names.
         */
        public static final int delete_item = 2131296514;
        public static final int delete_markView = 2131296515;

        public static final int desktop_apps = 2131296521;

        public static final int dialog_button = 2131296523;
        /**
         * Each dialog_ option has a _check then a _lay id: calendar is 2131296524 and 2131296525,
         * edit 2131296526 and 2131296527, game 2131296528 and 2131296529, and photo 2131296535 and
         * 2131296536, after the dialog_image and dialog_layout names.
         */
        public static final int dialog_calendar_check = 2131296524;
        public static final int dialog_calendar_lay = 2131296525;
        public static final int dialog_edit_check = 2131296526;
        public static final int dialog_edit_lay = 2131296527;
        public static final int dialog_game_check = 2131296528;
        public static final int dialog_game_lay = 2131296529;
        public static final int dialog_image_back = 2131296530;
        public static final int dialog_layout_content = 2131296531;
        /**
         * dialog_layout_content, dialog_layout_footer and dialog_layout_header are consecutive
         * (2131296531 to 2131296533) in alphabetical order, not in the order they might be
         * arranged on screen.
         */
        public static final int dialog_layout_footer = 2131296532;
        public static final int dialog_layout_header = 2131296533;
        public static final int dialog_main = 2131296534;
        public static final int dialog_photo_check = 2131296535;
        public static final int dialog_photo_lay = 2131296536;
        /**
         * diffus_ovel1 to diffus_ovel3 are contiguous at 2131296537 to 2131296539, so diffus_ovelN
         * equals 2131296536 plus N.
         */
        public static final int diffus_ovel1 = 2131296537;
        public static final int diffus_ovel2 = 2131296538;
        public static final int diffus_ovel3 = 2131296539;
        public static final int disable = 2131296540;

        public static final int download_cancel = 2131296543;

        /**
         * dual_opened_divider (2131296547) and share_dual_opened_divider (2131297198) are separate
         * ids.
         */
        public static final int dual_opened_divider = 2131296547;
        /**
         * editTextCellphone and editTextFeedback are camelCase and sit between dual_opened_divider
         * and edit_item. Uppercase T sorts before the underscore, which places editText before
         * edit_item.
         */
        public static final int editTextCellphone = 2131296548;
        public static final int editTextFeedback = 2131296549;
        public static final int edit_item = 2131296550;

        /**
         * end and end_padder are adjacent (2131296552, 2131296553).
         */
        public static final int end = 2131296552;
        public static final int end_padder = 2131296553;

        public static final int enterApp = 2131296556;
        public static final int error_content = 2131296557;
        public static final int et_address = 2131296558;

        public static final int fake_zendesk = 2131296563;
        /**
         * feedback through feedback_viewswitcher run 2131296564 to 2131296569. feedbackContainer
         * sorts between feedback and feedback_img because C precedes the underscore.
         */
        public static final int feedback = 2131296564;
        public static final int feedbackContainer = 2131296565;
        public static final int feedback_img = 2131296566;
        public static final int feedback_title = 2131296567;
        public static final int feedback_top_lay = 2131296568;
        public static final int feedback_viewswitcher = 2131296569;

        /**
         * firstProgressBar (2131296575) sorts before the first_ views because P precedes the
         * underscore.
         */
        public static final int firstProgressBar = 2131296575;
        public static final int first_main_layout = 2131296576;
        public static final int first_relative = 2131296577;
        public static final int first_start_instruction = 2131296578;
        public static final int first_start_ok = 2131296579;
        public static final int first_start_ok_after = 2131296580;
        public static final int first_title_layout = 2131296581;
        public static final int first_tv_back = 2131296582;

        /**
         * fl_btn, fl_close, fl_content and fl_icon are consecutive (2131296585 to 2131296588) in
         * name order.
         */
        public static final int fl_btn = 2131296585;
        public static final int fl_close = 2131296586;
        public static final int fl_content = 2131296587;
        public static final int fl_icon = 2131296588;

        public static final int forever = 2131296594;
        public static final int forget_text = 2131296595;

        public static final int frame_layout = 2131296600;
        public static final int full_layout = 2131296601;
        /**
         * game_item_header, game_item_header2 and their _layout and _ll variants take 2131296602
         * to 2131296606. lock_game_item_header and its variants (2131296857 to 2131296859) repeat
         * the pattern in another part of the band.
         */
        public static final int game_item_header = 2131296602;
        public static final int game_item_header2 = 2131296603;
        public static final int game_item_header2_layout = 2131296604;
        public static final int game_item_header2_ll = 2131296605;
        public static final int game_item_header_layout = 2131296606;
        public static final int game_item_ll = 2131296607;
        public static final int game_item_parent = 2131296608;
        public static final int gearView = 2131296609;
        public static final int get_vip_content = 2131296610;

        public static final int glide_custom_view_target_tag = 2131296613;

        /**
         * gridView (2131296615) and gridview_num (2131296616) differ in case at the fifth letter.
         * Uppercase V sorts before lowercase v.
         */
        public static final int gridView = 2131296615;
        public static final int gridview_num = 2131296616;

        /**
         * guidePages sorts before the gv_ views because u comes before v; gv_recommend,
         * gv_share_center and gv_useapp follow at 2131296619 to 2131296621.
         */
        public static final int guidePages = 2131296618;
        public static final int gv_recommend = 2131296619;
        public static final int gv_share_center = 2131296620;
        public static final int gv_useapp = 2131296621;
        /**
         * hat_1 and hat_tv_1 are adjacent (2131296622, 2131296623). DrawableIds.hat is a different
         * kind and number.
         */
        public static final int hat_1 = 2131296622;
        public static final int hat_tv_1 = 2131296623;

        /**
         * help_center_ask1 to help_center_ask8 are 2131296625 to 2131296632, help_center_img is
         * 2131296633 and question1 to question8 are 2131296634 to 2131296641, so questionN is askN
         * plus 9 here, one more than in StringIds.
         */
        public static final int help_center_ask1 = 2131296625;
        public static final int help_center_ask2 = 2131296626;
        public static final int help_center_ask3 = 2131296627;
        public static final int help_center_ask4 = 2131296628;
        public static final int help_center_ask5 = 2131296629;
        public static final int help_center_ask6 = 2131296630;
        public static final int help_center_ask7 = 2131296631;
        public static final int help_center_ask8 = 2131296632;
        public static final int help_center_img = 2131296633;
        public static final int help_center_question1 = 2131296634;
        public static final int help_center_question2 = 2131296635;
        public static final int help_center_question3 = 2131296636;
        public static final int help_center_question4 = 2131296637;
        public static final int help_center_question5 = 2131296638;
        public static final int help_center_question6 = 2131296639;
        public static final int help_center_question7 = 2131296640;
        public static final int help_center_question8 = 2131296641;
        public static final int help_center_top_lay = 2131296642;
        public static final int help_center_viewswitcher = 2131296643;
        public static final int help_scrollView = 2131296644;
        /**
         * hint_point, hint_tv, hint_tv_code and hint_tv_forget are consecutive (2131296648 to
         * 2131296651).
         */
        public static final int hint_point = 2131296648;
        public static final int hint_tv = 2131296649;
        public static final int hint_tv_code = 2131296650;
        public static final int hint_tv_forget = 2131296651;
        public static final int hole_gif = 2131296652;

        /**
         * ib_back, ib_lock, ib_menuorcontent, ib_pay and ib_switch take 2131296655 to 2131296659
         * in name order.
         */
        public static final int ib_back = 2131296655;
        public static final int ib_lock = 2131296656;
        public static final int ib_menuorcontent = 2131296657;
        public static final int ib_pay = 2131296658;
        public static final int ib_switch = 2131296659;
        /**
         * icon, iconView, icon_front and icon_group are consecutive (2131296660 to 2131296663).
         * iconView sorts before icon_front because V precedes the underscore.
         */
        public static final int icon = 2131296660;
        public static final int iconView = 2131296661;
        public static final int icon_front = 2131296662;
        public static final int icon_group = 2131296663;

        public static final int imageView1 = 2131296668;

        public static final int index_view = 2131296673;
        public static final int info = 2131296674;

        /**
         * input_phone_label and input_phone_label1 are adjacent separate ids, as are phone_edit
         * and phone_edit1 further down.
         */
        public static final int input_phone_label = 2131296680;
        public static final int input_phone_label1 = 2131296681;

        /**
         * isRegist and italic are adjacent (2131296684, 2131296685). R sorts before t, which
         * places isRegist first.
         */
        public static final int isRegist = 2131296684;
        public static final int italic = 2131296685;
        public static final int item_app_icon = 2131296686;
        public static final int item_app_name = 2131296687;
        public static final int item_checkbox = 2131296688;
        public static final int item_count = 2131296689;
        public static final int item_front = 2131296690;
        public static final int item_gif_view = 2131296691;
        public static final int item_icon_framelayout = 2131296692;
        public static final int item_name = 2131296693;
        /**
         * The item_pop_ views run 2131296694 to 2131296705, and item_pop_update ends the group at
         * 2131296705. DrawableIds.pop_app_update (2131231369) is a different kind with an
         * unrelated number.
         */
        public static final int item_pop_custom_img = 2131296694;
        public static final int item_pop_custom_relative = 2131296695;
        public static final int item_pop_custom_tv = 2131296696;
        public static final int item_pop_delete_relative = 2131296697;
        public static final int item_pop_delete_tv = 2131296698;
        public static final int item_pop_icon_img = 2131296699;
        public static final int item_pop_icon_relative = 2131296700;
        public static final int item_pop_move_relative = 2131296701;
        public static final int item_pop_move_tv = 2131296702;
        public static final int item_pop_repair_relative = 2131296703;
        public static final int item_pop_repair_tv = 2131296704;
        public static final int item_pop_update = 2131296705;
        /**
         * item_touch_helper_previous_elevation sorts between item_pop_update and item_value
         * because t precedes v.
         */
        public static final int item_touch_helper_previous_elevation = 2131296706;
        public static final int item_value = 2131296707;
        /**
         * The iv_ views form the largest single-prefix block in this class, 2131296708 to
         * 2131296750, in name order.
         */
        public static final int iv_app_ic = 2131296708;
        public static final int iv_app_icon = 2131296709;
        public static final int iv_app_name = 2131296710;
        public static final int iv_appdel = 2131296711;
        public static final int iv_arrow = 2131296712;
        public static final int iv_back = 2131296713;
        public static final int iv_banner = 2131296714;
        public static final int iv_bg = 2131296715;
        public static final int iv_btn_bg = 2131296716;
        public static final int iv_cancel = 2131296717;
        public static final int iv_checkbox = 2131296718;
        public static final int iv_close = 2131296719;
        public static final int iv_crown = 2131296720;
        public static final int iv_flag = 2131296721;
        public static final int iv_fold = 2131296722;
        public static final int iv_free_sign = 2131296723;
        public static final int iv_front = 2131296724;
        public static final int iv_get_vip = 2131296725;
        public static final int iv_head = 2131296726;
        public static final int iv_ic = 2131296727;
        public static final int iv_icon = 2131296728;
        public static final int iv_icon_private = 2131296729;
        public static final int iv_icon_vip_lock = 2131296730;
        public static final int iv_lock_app_img = 2131296731;
        public static final int iv_logo = 2131296732;
        public static final int iv_more_multi = 2131296733;
        public static final int iv_no_ad = 2131296734;
        public static final int iv_notification_point = 2131296735;
        /**
         * iv_point0 to iv_point3 are contiguous at 2131296736 to 2131296739, so iv_pointK equals
         * 2131296736 plus K. iv_pointer follows at 2131296740.
         */
        public static final int iv_point0 = 2131296736;
        public static final int iv_point1 = 2131296737;
        public static final int iv_point2 = 2131296738;
        public static final int iv_point3 = 2131296739;
        public static final int iv_pointer = 2131296740;
        public static final int iv_private = 2131296741;
        public static final int iv_process = 2131296742;
        public static final int iv_question = 2131296743;
        public static final int iv_setting = 2131296744;
        public static final int iv_starts = 2131296745;
        public static final int iv_status = 2131296746;
        public static final int iv_usage_note_app_icon = 2131296747;
        public static final int iv_vip_lock = 2131296748;
        public static final int iv_vip_sign = 2131296749;
        public static final int iv_watch_reward_video = 2131296750;
        /**
         * last_task_layout (2131296753), my_task_layout (2131296925) and os_task_layout
         * (2131296967) are far apart, unlike the task_dot_ drawables, which are consecutive.
         */
        public static final int last_task_layout = 2131296753;
        public static final int layout = 2131296754;
        public static final int layout_container = 2131296755;
        /**
         * With single-digit suffixes these groups are contiguous and ten wide. button_k is
         * 2131296756 plus k, button_content_k is button_k plus 10, button_leftpadding_k is
         * button_k plus 20 and button_toppading_k is button_k plus 30; button_toppading_9 is
         * 2131296795.
         */
        public static final int lebian_vm_noti_id_button_0 = 2131296756;
        public static final int lebian_vm_noti_id_button_1 = 2131296757;
        public static final int lebian_vm_noti_id_button_2 = 2131296758;
        public static final int lebian_vm_noti_id_button_3 = 2131296759;
        public static final int lebian_vm_noti_id_button_4 = 2131296760;
        public static final int lebian_vm_noti_id_button_5 = 2131296761;
        public static final int lebian_vm_noti_id_button_6 = 2131296762;
        public static final int lebian_vm_noti_id_button_7 = 2131296763;
        public static final int lebian_vm_noti_id_button_8 = 2131296764;
        public static final int lebian_vm_noti_id_button_9 = 2131296765;
        public static final int lebian_vm_noti_id_button_content_0 = 2131296766;
        public static final int lebian_vm_noti_id_button_content_1 = 2131296767;
        public static final int lebian_vm_noti_id_button_content_2 = 2131296768;
        public static final int lebian_vm_noti_id_button_content_3 = 2131296769;
        public static final int lebian_vm_noti_id_button_content_4 = 2131296770;
        public static final int lebian_vm_noti_id_button_content_5 = 2131296771;
        public static final int lebian_vm_noti_id_button_content_6 = 2131296772;
        public static final int lebian_vm_noti_id_button_content_7 = 2131296773;
        public static final int lebian_vm_noti_id_button_content_8 = 2131296774;
        public static final int lebian_vm_noti_id_button_content_9 = 2131296775;
        public static final int lebian_vm_noti_id_button_leftpadding_0 = 2131296776;
        public static final int lebian_vm_noti_id_button_leftpadding_1 = 2131296777;
        public static final int lebian_vm_noti_id_button_leftpadding_2 = 2131296778;
        public static final int lebian_vm_noti_id_button_leftpadding_3 = 2131296779;
        public static final int lebian_vm_noti_id_button_leftpadding_4 = 2131296780;
        public static final int lebian_vm_noti_id_button_leftpadding_5 = 2131296781;
        public static final int lebian_vm_noti_id_button_leftpadding_6 = 2131296782;
        public static final int lebian_vm_noti_id_button_leftpadding_7 = 2131296783;
        public static final int lebian_vm_noti_id_button_leftpadding_8 = 2131296784;
        public static final int lebian_vm_noti_id_button_leftpadding_9 = 2131296785;
        public static final int lebian_vm_noti_id_button_toppading_0 = 2131296786;
        public static final int lebian_vm_noti_id_button_toppading_1 = 2131296787;
        public static final int lebian_vm_noti_id_button_toppading_2 = 2131296788;
        public static final int lebian_vm_noti_id_button_toppading_3 = 2131296789;
        public static final int lebian_vm_noti_id_button_toppading_4 = 2131296790;
        public static final int lebian_vm_noti_id_button_toppading_5 = 2131296791;
        public static final int lebian_vm_noti_id_button_toppading_6 = 2131296792;
        public static final int lebian_vm_noti_id_button_toppading_7 = 2131296793;
        public static final int lebian_vm_noti_id_button_toppading_8 = 2131296794;
        public static final int lebian_vm_noti_id_button_toppading_9 = 2131296795;
        /**
         * lebian_vm_noti_id_fullcontent and lebian_vm_noti_id_origcontent are adjacent
         * (2131296796, 2131296797), after all forty numbered button ids.
         */
        public static final int lebian_vm_noti_id_fullcontent = 2131296796;
        public static final int lebian_vm_noti_id_origcontent = 2131296797;

        /**
         * left is 2131296798 and the leftmenu_ views follow it, then left sorts apart from right
         * (2131297095). There is no numeric relation between the two sides.
         */
        public static final int left = 2131296798;
        /**
         * The leftmenu_ views run about to task_manager at 2131296799 to 2131296806. The
         * rl_leftmenu_ list adds like and ends with task, so the gap between the two lists shifts:
         * rl_leftmenu_about is leftmenu_about plus 319, but rl_leftmenu_notification is
         * leftmenu_notification plus 320.
         */
        public static final int leftmenu_about = 2131296799;
        public static final int leftmenu_advanced = 2131296800;
        public static final int leftmenu_encourage = 2131296801;
        public static final int leftmenu_feedback = 2131296802;
        public static final int leftmenu_helpcontent = 2131296803;
        public static final int leftmenu_notification = 2131296804;
        public static final int leftmenu_setting = 2131296805;
        public static final int leftmenu_task_manager = 2131296806;

        /**
         * line1 and line3 are adjacent (2131296808, 2131296809); the suffixes are part of the
         * names and not offsets.
         */
        public static final int line1 = 2131296808;
        public static final int line3 = 2131296809;
        public static final int linearLayout1 = 2131296810;
        public static final int linearLayout2 = 2131296811;

        /**
         * list_divider and the four list_header_ divider ids take 2131296814 to 2131296818.
         * list_header2_divider sorts before list_header_divider because 2 precedes the underscore.
         */
        public static final int list_divider = 2131296814;
        public static final int list_header2_divider = 2131296815;
        public static final int list_header_divider = 2131296816;
        public static final int list_header_divider2_up = 2131296817;
        public static final int list_header_divider_up = 2131296818;

        /**
         * The ll_ views run 2131296829 to 2131296854 in name order. ll_dialog and ll_dialog2, and
         * ll_folder_dialog and ll_folder_dialog2, are adjacent pairs.
         */
        public static final int ll_annual_pay = 2131296829;
        public static final int ll_button = 2131296830;
        public static final int ll_check_box_never_remind = 2131296831;
        public static final int ll_checkbox = 2131296832;
        public static final int ll_dialog = 2131296833;
        public static final int ll_dialog2 = 2131296834;
        public static final int ll_faster = 2131296835;
        public static final int ll_folder_dialog = 2131296836;
        public static final int ll_folder_dialog2 = 2131296837;
        public static final int ll_function = 2131296838;
        public static final int ll_homepage = 2131296839;
        public static final int ll_icon = 2131296840;

        public static final int ll_loading_all = 2131296842;
        /**
         * ll_annual_pay (2131296829), ll_month_pay (2131296843) and ll_quarter_pay (2131296850)
         * sort alphabetically, as do rl_annual_pay, rl_month_pay and rl_quarter_pay. The spacing
         * differs in each set, so no offset maps a period from one set to the other.
         */
        public static final int ll_month_pay = 2131296843;
        public static final int ll_more_multi = 2131296844;
        public static final int ll_nav_dot = 2131296845;
        public static final int ll_nickname = 2131296846;
        public static final int ll_no_ad = 2131296847;
        public static final int ll_pay_card = 2131296848;
        public static final int ll_private = 2131296849;
        public static final int ll_quarter_pay = 2131296850;
        public static final int ll_rules = 2131296851;
        public static final int ll_title = 2131296852;
        public static final int ll_view = 2131296853;
        public static final int ll_vip_lock = 2131296854;

        /**
         * The lock_ views run 2131296856 to 2131296862. locker_pwd_number_bg and
         * locker_pwd_number_fg follow because locker extends lock.
         */
        public static final int lock_RelativeLayout1 = 2131296856;
        public static final int lock_game_item_header = 2131296857;
        public static final int lock_game_item_header_layout = 2131296858;
        public static final int lock_game_item_header_ll = 2131296859;
        public static final int lock_game_item_root = 2131296860;
        public static final int lock_list_header_divider_up = 2131296861;
        public static final int lock_rl_list_item = 2131296862;
        public static final int locker_pwd_number_bg = 2131296863;
        public static final int locker_pwd_number_fg = 2131296864;
        /**
         * logoImageView is camelCase and sorts before lucky_ad_mark; it is separate from iv_logo
         * (2131296732).
         */
        public static final int logoImageView = 2131296865;
        public static final int lucky_ad_mark = 2131296866;
        public static final int lv = 2131296867;
        /**
         * lv_about, lv_apps, lv_encourage, lv_faster and lv_help are consecutive (2131296868 to
         * 2131296872) in name order.
         */
        public static final int lv_about = 2131296868;
        public static final int lv_apps = 2131296869;
        public static final int lv_encourage = 2131296870;
        public static final int lv_faster = 2131296871;
        public static final int lv_help = 2131296872;
        /**
         * ly_grade1_ll and ly_grade2_ll are view ids (2131296873, 2131296874). The ly_grade
         * layouts in LayoutIds are a different kind.
         */
        public static final int ly_grade1_ll = 2131296873;
        public static final int ly_grade2_ll = 2131296874;
        public static final int ly_recomm = 2131296875;
        public static final int ly_share_top = 2131296876;
        public static final int ly_useapp = 2131296877;
        /**
         * machine here is 2131296878; DrawableIds.machine is 2131231303.
         */
        public static final int machine = 2131296878;
        /**
         * main_scroller, mainactivity and margin_t are consecutive (2131296879 to 2131296881). The
         * underscore in main_ sorts before a.
         */
        public static final int main_scroller = 2131296879;
        public static final int mainactivity = 2131296880;
        public static final int margin_t = 2131296881;

        public static final int media_actions = 2131296884;
        public static final int menu_top = 2131296885;
        public static final int message = 2131296886;

        public static final int middle_layout = 2131296891;

        public static final int more_setting_iv_back = 2131296899;

        public static final int my_task_layout = 2131296925;
        /**
         * nameTextView, nativeAd, nativeBanner and native_ad are four ids (2131296926 to
         * 2131296929). nativeAd and native_ad differ only by case and underscore.
         */
        public static final int nameTextView = 2131296926;
        public static final int nativeAd = 2131296927;
        public static final int nativeBanner = 2131296928;
        public static final int native_ad = 2131296929;
        /**
         * native_ad_body to native_ad_title follow native_ad in name order; native_ad_icon is
         * 2131296933.
         */
        public static final int native_ad_body = 2131296930;
        public static final int native_ad_call_to_action = 2131296931;

        public static final int native_ad_icon = 2131296933;
        public static final int native_ad_media = 2131296934;
        public static final int native_ad_social_context = 2131296935;
        public static final int native_ad_sponsored_label = 2131296936;
        public static final int native_ad_title = 2131296937;

        public static final int native_start = 2131296946;

        public static final int nav = 2131296948;

        /**
         * negativeButton and neutralButton are adjacent (2131296950, 2131296951). positiveButton
         * (2131296991) and okButton (2131296962) are elsewhere, so the buttons are not grouped
         * numerically.
         */
        public static final int negativeButton = 2131296950;
        public static final int neutralButton = 2131296951;

        public static final int noInput = 2131296953;

        public static final int none = 2131296955;
        public static final int normal = 2131296956;
        /**
         * notification_background, notification_main_column and notification_main_column_container
         * are consecutive (2131296957 to 2131296959).
         */
        public static final int notification_background = 2131296957;
        public static final int notification_main_column = 2131296958;
        public static final int notification_main_column_container = 2131296959;

        public static final int okButton = 2131296962;

        /**
         * onClick and optional are view ids here. StringIds.optional is 2131755424.
         */
        public static final int onClick = 2131296964;
        public static final int optional = 2131296965;

        public static final int os_task_layout = 2131296967;

        public static final int package_name = 2131296969;

        /**
         * pb_download, perm_setting_content and perm_setting_img follow name order;
         * perm_setting_content and perm_setting_img are adjacent.
         */
        public static final int pb_download = 2131296976;
        public static final int perm_setting_content = 2131296978;
        public static final int perm_setting_img = 2131296979;
        public static final int phone_edit = 2131296980;
        public static final int phone_edit1 = 2131296981;

        /**
         * plugin_list, point_layout and pointer are consecutive (2131296983 to 2131296985).
         * iv_pointer is a separate id.
         */
        public static final int plugin_list = 2131296983;
        public static final int point_layout = 2131296984;
        public static final int pointer = 2131296985;
        /**
         * pop_name_edit, pop_reset_but, pop_sure_but, pop_title_down and pop_title_up are
         * consecutive (2131296986 to 2131296990).
         */
        public static final int pop_name_edit = 2131296986;
        public static final int pop_reset_but = 2131296987;
        public static final int pop_sure_but = 2131296988;
        public static final int pop_title_down = 2131296989;
        public static final int pop_title_up = 2131296990;
        public static final int positiveButton = 2131296991;
        /**
         * The priv_ views run 2131296992 to 2131297000. priv_useapp_bottom_divider and
         * priv_useapp_top_divider sit one apart.
         */
        public static final int priv_bt_no_apps_add = 2131296992;
        public static final int priv_gv_useapp = 2131296993;
        public static final int priv_iv_grid_banner = 2131296994;
        public static final int priv_iv_no_apps = 2131296995;
        public static final int priv_ly_useapp = 2131296996;
        public static final int priv_sv_container = 2131296997;
        public static final int priv_tv_no_apps = 2131296998;
        public static final int priv_useapp_bottom_divider = 2131296999;
        public static final int priv_useapp_top_divider = 2131297000;
        /**
         * Also declared in StringIds as 2131755525. Here it is a view id, 2131297002.
         */
        public static final int privacy_policy_and_terms_of_service = 2131297002;
        public static final int private_toggle = 2131297003;
        /**
         * progress, progressBar, progress_layout and progress_note are separate ids. progressBar
         * (2131297005) sorts before progress_layout (2131297008) because B precedes the
         * underscore.
         */
        public static final int progress = 2131297004;
        public static final int progressBar = 2131297005;

        public static final int progress_layout = 2131297008;
        public static final int progress_note = 2131297009;

        public static final int rb = 2131297014;
        public static final int rb_desktop = 2131297015;
        /**
         * recomm_app_name, recomm_divider and recomm_item_app_icon are consecutive (2131297016 to
         * 2131297018).
         */
        public static final int recomm_app_name = 2131297016;
        public static final int recomm_divider = 2131297017;
        public static final int recomm_item_app_icon = 2131297018;

        /**
         * Spelled requiled, and distinct from StringIds.required.
         */
        public static final int requiled = 2131297090;

        /**
         * right, right_icon and right_side are consecutive (2131297095 to 2131297097).
         */
        public static final int right = 2131297095;
        public static final int right_icon = 2131297096;
        public static final int right_side = 2131297097;

        /**
         * rippleView sorts before the rl_ views because i comes before l.
         */
        public static final int rippleView = 2131297098;
        public static final int rl_about = 2131297099;
        public static final int rl_annual_pay = 2131297100;

        public static final int rl_facebook = 2131297102;
        public static final int rl_faqs = 2131297103;
        public static final int rl_feedback = 2131297104;
        public static final int rl_function = 2131297105;
        /**
         * rl_function is 2131297105 and rl_function0 to rl_function3 follow it directly, so
         * rl_functionK equals rl_function plus 1 plus K.
         */
        public static final int rl_function0 = 2131297106;
        public static final int rl_function1 = 2131297107;
        public static final int rl_function2 = 2131297108;
        public static final int rl_function3 = 2131297109;
        public static final int rl_google_login = 2131297110;
        public static final int rl_head = 2131297111;
        public static final int rl_help_center = 2131297112;
        public static final int rl_illstration = 2131297113;
        /**
         * rl_item1, rl_item2 and rl_item3 are contiguous (2131297114 to 2131297116).
         */
        public static final int rl_item1 = 2131297114;
        public static final int rl_item2 = 2131297115;
        public static final int rl_item3 = 2131297116;
        public static final int rl_item_pop_update = 2131297117;
        public static final int rl_leftmenu_about = 2131297118;
        public static final int rl_leftmenu_advanced = 2131297119;
        public static final int rl_leftmenu_encourage = 2131297120;
        public static final int rl_leftmenu_feedback = 2131297121;
        public static final int rl_leftmenu_helpcontent = 2131297122;
        public static final int rl_leftmenu_like = 2131297123;
        public static final int rl_leftmenu_notification = 2131297124;
        public static final int rl_leftmenu_setting = 2131297125;
        public static final int rl_leftmenu_task = 2131297126;
        public static final int rl_login = 2131297127;
        public static final int rl_main = 2131297128;
        public static final int rl_month_pay = 2131297129;
        public static final int rl_my_tickets = 2131297130;
        public static final int rl_pdiff = 2131297131;
        public static final int rl_pri_space = 2131297132;
        /**
         * rl_priv_no_apps and rl_priv_no_apps2 are adjacent separate ids (2131297133, 2131297134).
         */
        public static final int rl_priv_no_apps = 2131297133;
        public static final int rl_priv_no_apps2 = 2131297134;
        public static final int rl_progress = 2131297135;
        public static final int rl_quarter_pay = 2131297136;
        public static final int rl_splash = 2131297137;
        public static final int rl_subscription_manager = 2131297138;
        public static final int rl_switch_account = 2131297139;
        public static final int rl_task_manager = 2131297140;
        public static final int rl_title_root = 2131297141;
        public static final int rl_top = 2131297142;
        public static final int rl_update = 2131297143;
        public static final int rl_vip = 2131297144;
        public static final int rl_watch_videos = 2131297145;
        public static final int rl_youtube = 2131297146;

        /**
         * root, rootView and root_relative are consecutive (2131297147 to 2131297149). rootView
         * sorts before root_relative because V precedes the underscore.
         */
        public static final int root = 2131297147;
        public static final int rootView = 2131297148;

        public static final int root_relative = 2131297149;

        /**
         * rsplash and rv_switch_permission are adjacent (2131297154, 2131297155).
         */
        public static final int rsplash = 2131297154;
        public static final int rv_switch_permission = 2131297155;

        public static final int secret_item = 2131297175;

        /**
         * send_but and send_edit, then set_but and set_edit, are consecutive (2131297180 to
         * 2131297183); each but sorts before its edit.
         */
        public static final int send_but = 2131297180;
        public static final int send_edit = 2131297181;
        public static final int set_but = 2131297182;
        public static final int set_edit = 2131297183;
        public static final int set_private = 2131297184;
        /**
         * settingContainer sorts before setting_linear and setting_title because C precedes the
         * underscore.
         */
        public static final int settingContainer = 2131297185;
        public static final int setting_linear = 2131297186;
        public static final int setting_title = 2131297187;
        /**
         * shadow_1 and shadow_view are adjacent (2131297188, 2131297189). The DrawableIds shadow1
         * has no underscore and is a different kind.
         */
        public static final int shadow_1 = 2131297188;
        public static final int shadow_view = 2131297189;
        /**
         * The share_ views run 2131297190 to 2131297205 and repeat names from earlier in this
         * class with a share_ prefix; share_item_app_icon (2131297200) and item_app_icon
         * (2131296686) are unrelated numbers.
         */
        public static final int share_app_download_icon = 2131297190;
        public static final int share_app_new_icon = 2131297191;
        public static final int share_app_not_install = 2131297192;
        public static final int share_center_main_top = 2131297193;
        public static final int share_center_root = 2131297194;
        public static final int share_center_title = 2131297195;
        public static final int share_circle_progress_view = 2131297196;
        public static final int share_delete_markView = 2131297197;
        public static final int share_dual_opened_divider = 2131297198;
        public static final int share_hint_point = 2131297199;
        public static final int share_item_app_icon = 2131297200;
        public static final int share_item_app_name = 2131297201;
        public static final int share_item_front = 2131297202;
        public static final int share_root = 2131297203;
        public static final int share_shortcut_markView = 2131297204;

        public static final int shortcut_markView = 2131297206;

        /**
         * showicon and showtitle are adjacent (2131297210, 2131297211).
         */
        public static final int showicon = 2131297210;
        public static final int showtitle = 2131297211;

        /**
         * sl_app, sl_close, sl_func, sl_recom, sl_set1 and sl_set2 are contiguous (2131297213 to
         * 2131297218).
         */
        public static final int sl_app = 2131297213;
        public static final int sl_close = 2131297214;
        public static final int sl_func = 2131297215;
        public static final int sl_recom = 2131297216;
        public static final int sl_set1 = 2131297217;
        public static final int sl_set2 = 2131297218;

        /**
         * splashBottomView is camelCase. LayoutIds.view_splash_bottom_logo is a layout id with an
         * unrelated number.
         */
        public static final int splashBottomView = 2131297243;

        public static final int start = 2131297249;
        public static final int status_bar_latest_event_content = 2131297250;
        /**
         * statusbarutil_fake_status_bar_view and statusbarutil_translucent_view are adjacent
         * (2131297252, 2131297253).
         */
        public static final int statusbarutil_fake_status_bar_view = 2131297252;
        public static final int statusbarutil_translucent_view = 2131297253;
        /**
         * The std_ views are consecutive (2131297254 to 2131297259). std_bt_cancel and std_bt_sure
         * are separate from bt_cancel and bt_sure.
         */
        public static final int std_bt_cancel = 2131297254;
        public static final int std_bt_sure = 2131297255;
        public static final int std_ll_dialog = 2131297256;
        public static final int std_ll_folder_dialog = 2131297257;
        public static final int std_tx_message = 2131297258;
        public static final int std_tx_title = 2131297259;

        /**
         * sv_content, sv_home, switch_btn and switchactivity follow name order; switch_btn sorts
         * before switchactivity because the underscore precedes a.
         */
        public static final int sv_content = 2131297266;
        public static final int sv_home = 2131297267;
        public static final int switch_btn = 2131297268;
        public static final int switchactivity = 2131297269;

        /**
         * The tag_accessibility_ ids (2131297271 to 2131297274) are view-band numbers like every
         * other entry here.
         */
        public static final int tag_accessibility_actions = 2131297271;
        public static final int tag_accessibility_clickable_spans = 2131297272;
        public static final int tag_accessibility_heading = 2131297273;
        public static final int tag_accessibility_pane_title = 2131297274;

        public static final int tag_screen_reader_focusable = 2131297278;

        public static final int tag_transition_group = 2131297280;
        public static final int tag_unhandled_key_event_manager = 2131297281;
        public static final int tag_unhandled_key_listeners = 2131297282;
        /**
         * The task_ views run 2131297284 to 2131297291. task_memory_tv and task_progressbar are
         * adjacent only through sorting.
         */
        public static final int task_content_list = 2131297284;
        public static final int task_game_btn = 2131297285;
        public static final int task_game_btn_layout = 2131297286;
        public static final int task_game_iv = 2131297287;
        public static final int task_game_tv = 2131297288;
        public static final int task_line = 2131297289;
        public static final int task_memory_tv = 2131297290;
        public static final int task_progressbar = 2131297291;

        /**
         * text, text1 and text2 are consecutive (2131297296 to 2131297298). text_first,
         * text_progress and text_status come later, since digits precede the underscore.
         */
        public static final int text = 2131297296;
        public static final int text1 = 2131297297;
        public static final int text2 = 2131297298;

        public static final int text_first = 2131297303;

        public static final int text_progress = 2131297306;
        public static final int text_status = 2131297307;

        public static final int textview_hint = 2131297314;
        /**
         * time, title and title2 are consecutive (2131297315 to 2131297317). title_layout follows
         * at 2131297319.
         */
        public static final int time = 2131297315;
        public static final int title = 2131297316;
        public static final int title2 = 2131297317;

        public static final int title_layout = 2131297319;

        /**
         * top is 2131297321; top_content and top_layout are adjacent at 2131297323 and 2131297324.
         */
        public static final int top = 2131297321;

        public static final int top_content = 2131297323;
        public static final int top_layout = 2131297324;

        public static final int tv1 = 2131297524;
        public static final int tv2 = 2131297525;

        /**
         * The tv_ views run 2131297527 to 2131297577 in name order. tv_btn and tv_button_get_vip
         * are adjacent.
         */
        public static final int tv_agree = 2131297527;
        public static final int tv_annual_discount = 2131297528;
        public static final int tv_app_name = 2131297529;
        public static final int tv_bottom_hint = 2131297530;
        public static final int tv_btn = 2131297531;
        public static final int tv_button_get_vip = 2131297532;

        public static final int tv_content = 2131297533;
        /**
         * tv_content_annual, tv_content_month and tv_content_quarter are consecutive (2131297534
         * to 2131297536) in alphabetical order of period.
         */
        public static final int tv_content_annual = 2131297534;
        public static final int tv_content_month = 2131297535;
        public static final int tv_content_quarter = 2131297536;
        public static final int tv_detail = 2131297537;
        public static final int tv_feedback = 2131297538;
        public static final int tv_function_des = 2131297539;
        public static final int tv_get_vip = 2131297540;
        public static final int tv_grade = 2131297541;
        public static final int tv_hint = 2131297542;
        public static final int tv_jump = 2131297543;

        public static final int tv_left = 2131297544;
        public static final int tv_left_times = 2131297545;
        public static final int tv_letter = 2131297546;
        public static final int tv_like_us = 2131297547;
        public static final int tv_login = 2131297548;
        public static final int tv_main_title = 2131297549;
        public static final int tv_nickname = 2131297550;
        public static final int tv_notice = 2131297551;
        public static final int tv_pending_vip = 2131297552;
        public static final int tv_perm_setting_desc = 2131297553;
        public static final int tv_perm_setting_set = 2131297554;
        public static final int tv_permission_name = 2131297555;
        public static final int tv_pri_space = 2131297556;
        /**
         * tv_price_annual, tv_price_annual_month and tv_price_annual_origin, then tv_price_month,
         * then tv_price_quarter, tv_price_quarter_month and tv_price_quarter_origin take
         * 2131297557 to 2131297563. The month period has no _month or _origin entry, so no fixed
         * stride runs across periods.
         */
        public static final int tv_price_annual = 2131297557;
        public static final int tv_price_annual_month = 2131297558;
        public static final int tv_price_annual_origin = 2131297559;
        public static final int tv_price_month = 2131297560;
        public static final int tv_price_quarter = 2131297561;
        public static final int tv_price_quarter_month = 2131297562;
        public static final int tv_price_quarter_origin = 2131297563;
        public static final int tv_privacy_right_agreed_notice = 2131297564;
        public static final int tv_quarter_discount = 2131297565;
        public static final int tv_received_vip = 2131297566;

        public static final int tv_refuse = 2131297567;

        /**
         * Spelled regutions. It must be written that way at every use.
         */
        public static final int tv_reward_regutions_content = 2131297569;
        public static final int tv_right = 2131297570;
        public static final int tv_start = 2131297571;
        public static final int tv_status = 2131297572;
        public static final int tv_title = 2131297573;
        public static final int tv_usage_note = 2131297574;
        public static final int tv_vip_content = 2131297575;
        public static final int tv_watch_times = 2131297576;
        public static final int tv_watched = 2131297577;
        public static final int tx = 2131297578;
        public static final int tx2 = 2131297579;
        public static final int tx_app = 2131297580;
        public static final int tx_ask = 2131297581;
        /**
         * tx_content, tx_content1 and tx_content2 are consecutive (2131297582 to 2131297584).
         */
        public static final int tx_content = 2131297582;
        public static final int tx_content1 = 2131297583;
        public static final int tx_content2 = 2131297584;
        public static final int tx_encourage = 2131297585;
        public static final int tx_label = 2131297586;

        public static final int tx_message = 2131297587;
        public static final int tx_prompt = 2131297588;
        public static final int tx_question = 2131297589;
        public static final int tx_title = 2131297590;
        public static final int tx_version = 2131297591;
        public static final int tx_work = 2131297592;

        public static final int type_view = 2131297593;

        /**
         * The update_ views run 2131297598 to 2131297613. update_lv_spilt1 and update_lv_spilt2
         * use the same spelling as DrawableIds.lv_spilt.
         */
        public static final int update_btn_download_all = 2131297598;
        public static final int update_item_icon = 2131297599;
        public static final int update_item_tv_dl = 2131297600;
        public static final int update_item_tv_gamename = 2131297601;
        public static final int update_item_tv_msg = 2131297602;
        public static final int update_item_tv_size = 2131297603;
        public static final int update_item_tv_version = 2131297604;
        public static final int update_iv_search = 2131297605;
        public static final int update_layout_back = 2131297606;
        public static final int update_loading_layout = 2131297607;
        public static final int update_loading_progressBar = 2131297608;
        public static final int update_lv = 2131297609;
        public static final int update_lv_spilt1 = 2131297610;
        public static final int update_lv_spilt2 = 2131297611;
        public static final int update_tv_back = 2131297612;
        public static final int update_tv_need_update = 2131297613;

        /**
         * useapp_bottom_divider (2131297617) and priv_useapp_bottom_divider (2131296999) are
         * separate ids.
         */
        public static final int useapp_bottom_divider = 2131297617;
        /**
         * v_gap1 to v_gap3 are contiguous (2131297618 to 2131297620), so v_gapN equals 2131297617
         * plus N.
         */
        public static final int v_gap1 = 2131297618;
        public static final int v_gap2 = 2131297619;
        public static final int v_gap3 = 2131297620;
        public static final int v_location = 2131297621;
        /**
         * viewGroup (2131297622) sorts before viewholder and viewpager (2131297630, 2131297631)
         * because uppercase G precedes lowercase h.
         */
        public static final int viewGroup = 2131297622;

        public static final int viewholder = 2131297630;
        public static final int viewpager = 2131297631;

        /**
         * webView (2131297636) and webview (2131297637) differ only in the case of one letter; the
         * capitalised one is lower and closes no fewer cases than the other. Both end the view
         * band.
         */
        public static final int webView = 2131297636;
        public static final int webview = 2131297637;
    }

    /**
     * Style identifiers from 2131820544 to 2131821397, the highest band in the file. Every value
     * shown is positive and below Integer.MAX_VALUE; the largest leaves a margin of 2147483647
     * minus 2131821397, or 15662250, so adding a larger offset to a style id would wrap to a
     * negative int.
     */
    public static final class StyleIds {

        /**
         * Activity_NoTitleBar, AnimationActivity and AppTheme are the three lowest style ids
         * (2131820544, 2131820553, 2131820554); capitalised names come first in this class.
         */
        public static final int Activity_NoTitleBar = 2131820544;
        public static final int AnimationActivity = 2131820553;
        public static final int AppTheme = 2131820554;
        public static final int ButtonBar = 2131820775;
        /**
         * Here the numbers do not follow the listing order. Dialog is 2131820779, Dialog_Activity
         * 2131820780, Dialog_transparent 2131820781, Dialog2 2131820782, DialogText 2131820783 and
         * DialogText_Title 2131820784, so the two underscored names have lower numbers than
         * Dialog2 even though they are listed after DialogText_Title.
         */
        public static final int Dialog = 2131820779;
        public static final int Dialog2 = 2131820782;
        public static final int DialogText = 2131820783;
        public static final int DialogText_Title = 2131820784;
        public static final int Dialog_Activity = 2131820780;
        public static final int Dialog_transparent = 2131820781;
        /**
         * The TextAppearance_Compat_Notification_ styles are contiguous at 2131820911 to
         * 2131820920 in name order; each _Media variant directly follows its base.
         */
        public static final int TextAppearance_Compat_Notification = 2131820911;
        public static final int TextAppearance_Compat_Notification_Info = 2131820912;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820913;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820914;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820915;
        public static final int TextAppearance_Compat_Notification_Media = 2131820916;
        public static final int TextAppearance_Compat_Notification_Time = 2131820917;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820918;
        public static final int TextAppearance_Compat_Notification_Title = 2131820919;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820920;
        /**
         * Theme_IAPTheme and Theme_PopupMenu are 2131820982 and 2131821033. The lowercase theme_
         * styles at the end of the class are different fields.
         */
        public static final int Theme_IAPTheme = 2131820982;
        public static final int Theme_PopupMenu = 2131821033;
        /**
         * Widget_Compat_NotificationActionContainer and Widget_Compat_NotificationActionText are
         * adjacent (2131821156, 2131821157). Widget_Support_CoordinatorLayout is at 2131821265.
         */
        public static final int Widget_Compat_NotificationActionContainer = 2131821156;
        public static final int Widget_Compat_NotificationActionText = 2131821157;
        public static final int Widget_Support_CoordinatorLayout = 2131821265;
        /**
         * activity_proxy and activity_proxy_t are adjacent separate styles (2131821328,
         * 2131821329). Lowercase names begin here, after all capitalised ones.
         */
        public static final int activity_proxy = 2131821328;
        public static final int activity_proxy_t = 2131821329;
        public static final int checkbox = 2131821330;
        /**
         * custom_dialog_theme (2131821351), pay_custom_dialog_theme (2131821363) and
         * pop_custom_dialog_theme (2131821364) are three distinct styles; the shared ending links
         * nothing.
         */
        public static final int custom_dialog_theme = 2131821351;
        /**
         * dialogFadeAnim and dialogWindowAnim are camelCase and adjacent (2131821352, 2131821353).
         * They are style ids, not AnimIds values.
         */
        public static final int dialogFadeAnim = 2131821352;
        public static final int dialogWindowAnim = 2131821353;
        public static final int faster_radio = 2131821354;
        /**
         * ly_me_text1 and ly_me_text2 are adjacent (2131821355, 2131821356).
         */
        public static final int ly_me_text1 = 2131821355;
        public static final int ly_me_text2 = 2131821356;
        /**
         * menu_icon, menu_item1, menu_item_ic, menu_item_tx and menu_text_item1 are consecutive
         * (2131821357 to 2131821361). menu_item1 sorts before menu_item_ic because the digit
         * precedes the underscore.
         */
        public static final int menu_icon = 2131821357;
        public static final int menu_item1 = 2131821358;
        public static final int menu_item_ic = 2131821359;
        public static final int menu_item_tx = 2131821360;
        public static final int menu_text_item1 = 2131821361;
        /**
         * notAnimation is a style id (2131821362), unrelated to any entry in AnimIds.
         */
        public static final int notAnimation = 2131821362;
        public static final int pay_custom_dialog_theme = 2131821363;
        public static final int pop_custom_dialog_theme = 2131821364;
        /**
         * pop_window_animation (2131821365) is a style. AnimIds.pop_window_animation_in and
         * pop_window_animation_out (2130772024, 2130772025) are animation ids in a far lower band.
         */
        public static final int pop_window_animation = 2131821365;
        public static final int pop_window_img = 2131821366;
        public static final int pop_window_text = 2131821367;
        public static final int pop_window_view = 2131821368;
        /**
         * popwin_anim_style follows the pop_window_ styles at 2131821369 because the underscore in
         * pop_ sorts before w.
         */
        public static final int popwin_anim_style = 2131821369;
        /**
         * style_single_auto_scroll_text, textstyle1 and textstyle2 are consecutive (2131821373 to
         * 2131821375).
         */
        public static final int style_single_auto_scroll_text = 2131821373;
        public static final int textstyle1 = 2131821374;
        public static final int textstyle2 = 2131821375;
        /**
         * theme_hello_activity to theme_shortcut_activity run 2131821376 to 2131821383.
         * theme_main_activity and its _ay1, _az1 and _ba1 variants are consecutive, and
         * theme_normal_activity_transparent directly follows theme_normal_activity.
         */
        public static final int theme_hello_activity = 2131821376;
        public static final int theme_main_activity = 2131821377;
        public static final int theme_main_activity_ay1 = 2131821378;
        public static final int theme_main_activity_az1 = 2131821379;
        public static final int theme_main_activity_ba1 = 2131821380;
        public static final int theme_normal_activity = 2131821381;
        public static final int theme_normal_activity_transparent = 2131821382;
        public static final int theme_shortcut_activity = 2131821383;
        public static final int w_h = 2131821397;
    }
}
