package com.brilano.sdk.sdk.core;

public final class R {
    private R() {}

    public static final class string {
        public static final int brilano_basead_ad_text = 2131952818;
        public static final int brilano_basead_click_empty = 2131952819;
        public static final int brilano_click_to_get_reward = 2131952820;
        public static final int brilano_interstitial_text_loading_default = 2131952821;
        public static final int brilano_interstitial_text_next_play = 2131952822;
        public static final int brilano_location_allow = 2131952823;
        public static final int brilano_location_ask_title = 2131952824;
        public static final int brilano_location_deny = 2131952825;
        public static final int brilano_myoffer_cta_install_now = 2131952826;
        public static final int brilano_myoffer_cta_learn_more = 2131952827;
        public static final int brilano_myoffer_intercept_web_file_download = 2131952828;
        public static final int brilano_myoffer_panel_funtion = 2131952829;
        public static final int brilano_myoffer_panel_permission = 2131952830;
        public static final int brilano_myoffer_panel_privacy = 2131952831;
        public static final int brilano_myoffer_panel_version = 2131952832;
        public static final int brilano_myoffer_shake_full_title = 2131952833;
        public static final int brilano_myoffer_shake_full_title_download_type = 2131952834;
        public static final int brilano_myoffer_splash_skip_text = 2131952835;
        public static final int brilano_reward_in_close = 2131952836;
        public static final int brilano_reward_none_for_click = 2131952837;
        public static final int brilano_splash_ad_container_error = 2131952838;
        public static final int brilano_splash_mix_inter_will_close = 2131952839;
        public static final int brilano_web_download_file_cancel = 2131952840;
        public static final int brilano_web_download_file_confirm = 2131952841;
        public static final int brilano_web_download_file_confirm_title = 2131952842;
        public static final int brilano_web_land_page_dialog_stay = 2131952843;
        public static final int brilano_web_land_page_dialog_title = 2131952844;
        public static final int brilano_web_land_page_dialog_yes = 2131952845;
        public static final int brilano_web_load_fail_hint = 2131952846;
        public static final int brilano_web_load_fail_refresh = 2131952847;

        //sec adx mediation check string
        public static final int brilano_adx_sdk_check_tips_title=2131952817;
        public static final int brilano_adx_sdk_check_tips_miss_sdk=2131952816;
        public static final int brilano_adx_sdk_check_tips_miss_adapter=2131952815;
        public static final int brilano_adx_sdk_check_tips_confirm=2131952814;
        private string() {}
    }

    public static final class color {
        public static final int brilano_color__confirm_dialog_continue = 2131101009;
        public static final int brilano_color_40000000 = 2131101005;
        public static final int brilano_color_73000000 = 2131101006;
        public static final int brilano_color_99000000 = 2131101007;
        public static final int brilano_color_999999 = 2131101008;
        public static final int brilano_color_cccccc = 2131101010;
        public static final int brilano_color_confirm_dialog_line = 2131101011;
        public static final int brilano_color_cta_text = 2131101012;
        public static final int brilano_color_d9ffffff = 2131101013;
        public static final int brilano_color_ff000000 = 2131101014;
        public static final int brilano_color_red_packet_glod = 2131101015;
        public static final int brilano_color_red_packet_glod2 = 2131101016;
        public static final int brilano_color_reload_button = 2131101017;
        public static final int brilano_color_spread = 2131101018;
        public static final int brilano_dailog_background_color = 2131101019;
        public static final int brilano_splash_background_color = 2131101020;
        public static final int brilano_splash_cta_color_single = 2131101021;

        private color() {
        }
    }

    public static final class style {
        public static final int brilano_myoffer_banner_privacy_text_style = 2132018603;
        public static final int brilano_myoffer_half_screen = 2132018604;
        public static final int brilano_myoffer_half_screen_fit_by_o = 2132018605;
        public static final int brilano_myoffer_single_line = 2132018606;
        public static final int brilano_myoffer_single_line_nofontpadding = 2132018607;
        public static final int brilano_style_full_screen_translucent_dialog = 2132018608;
        public static final int brilano_system_dialog = 2132018609;

        private style() {}
    }

    public static final class layout {
        public static final int brilano_base_myoffer_media_ad_view = 2131558956;
        public static final int brilano_interstitial_loading_layout = 2131558957;
        public static final int brilano_myoffer_banner_ad_layout_template = 2131558958;
        public static final int brilano_myoffer_banner_native_ad_layout_300x250 = 2131558959;
        public static final int brilano_myoffer_banner_native_ad_layout_320x50 = 2131558960;
        public static final int brilano_myoffer_banner_native_ad_layout_320x90 = 2131558961;
        public static final int brilano_myoffer_banner_native_ad_layout_728x90 = 2131558962;
        public static final int brilano_myoffer_banner_native_ad_layout_no_main_res_320x90 = 2131558963;
        public static final int brilano_myoffer_feedback_button = 2131558964;
        public static final int brilano_myoffer_half_screen_empty_info = 2131558965;
        public static final int brilano_myoffer_half_screen_horizontal = 2131558966;
        public static final int brilano_myoffer_half_screen_vertical = 2131558967;
        public static final int brilano_myoffer_include_4_element = 2131558968;
        public static final int brilano_myoffer_include_4_element_banner = 2131558969;
        public static final int brilano_myoffer_include_4_element_with_feedback = 2131558970;
        public static final int brilano_myoffer_include_guide2click_container = 2131558971;
        public static final int brilano_myoffer_include_guide2click_mask = 2131558972;
        public static final int brilano_myoffer_include_invalid_button = 2131558973;
        public static final int brilano_myoffer_include_splash_ad_layout_ad_label = 2131558974;
        public static final int brilano_myoffer_include_splash_ad_layout_skip_area = 2131558975;
        public static final int brilano_myoffer_media_ad_view = 2131558976;
        public static final int brilano_myoffer_panel_view_bottom_banner = 2131558977;
        public static final int brilano_myoffer_panel_view_bottom_banner_without_icon = 2131558978;
        public static final int brilano_myoffer_panel_view_empty_info = 2131558979;
        public static final int brilano_myoffer_panel_view_endcard_horizontal_portrait = 2131558980;
        public static final int brilano_myoffer_panel_view_endcard_landscape = 2131558981;
        public static final int brilano_myoffer_panel_view_endcard_landscape_without_icon = 2131558982;
        public static final int brilano_myoffer_panel_view_endcard_portrait_without_icon = 2131558983;
        public static final int brilano_myoffer_panel_view_endcard_vertical_portrait = 2131558984;
        public static final int brilano_myoffer_panel_view_full_screen_empty_info = 2131558985;
        public static final int brilano_myoffer_panel_view_horizontal = 2131558986;
        public static final int brilano_myoffer_panel_view_horizontal_without_icon = 2131558987;
        public static final int brilano_myoffer_panel_view_letter = 2131558988;
        public static final int brilano_myoffer_panel_view_vertical = 2131558989;
        public static final int brilano_myoffer_panel_view_vertical_without_icon = 2131558990;
        public static final int brilano_myoffer_simple_guide_to_click_cta = 2131558991;
        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_land = 2131558992;
        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_port = 2131558993;
        public static final int brilano_myoffer_template_left_image = 2131558994;
        public static final int brilano_myoffer_template_left_text = 2131558995;
        public static final int brilano_myoffer_template_text_float = 2131558996;
        public static final int brilano_myoffer_template_top_image = 2131558997;
        public static final int brilano_myoffer_template_top_text = 2131558998;
        public static final int brilano_myoffer_thirdparty_full_screen = 2131558999;
        public static final int brilano_privace_policy_layout = 2131559000;
        public static final int brilano_web_load_fail_refresh = 2131559001;

        private layout() {}
    }

    public static final class dimen {
        public static final int brilano_myoffer_ad_choice_margin_bottom = 2131168045;
        public static final int brilano_myoffer_ad_choice_margin_right = 2131168046;
        public static final int brilano_myoffer_ad_choice_margin_right_media_view = 2131168047;
        public static final int brilano_myoffer_banner_ad_logo_height = 2131168048;
        public static final int brilano_myoffer_banner_ad_logo_height_l = 2131168049;
        public static final int brilano_myoffer_banner_ad_logo_height_s = 2131168050;
        public static final int brilano_myoffer_banner_ad_logo_height_xs = 2131168051;
        public static final int brilano_myoffer_banner_ad_logo_width = 2131168052;
        public static final int brilano_myoffer_banner_ad_logo_width_l = 2131168053;
        public static final int brilano_myoffer_banner_ad_logo_width_s = 2131168054;
        public static final int brilano_myoffer_banner_ad_logo_width_xs = 2131168055;
        public static final int brilano_myoffer_half_screen_button_size = 2131168056;
        public static final int brilano_myoffer_half_screen_desc_size_landscape = 2131168057;
        public static final int brilano_myoffer_half_screen_desc_size_portrait = 2131168058;
        public static final int brilano_myoffer_half_screen_feedback_button_padding_left_right = 2131168059;
        public static final int brilano_myoffer_half_screen_feedback_button_padding_top_bottom = 2131168060;
        public static final int brilano_myoffer_half_screen_icon_size = 2131168061;
        public static final int brilano_myoffer_half_screen_title_size_landscape = 2131168062;
        public static final int brilano_myoffer_half_screen_title_size_portrait = 2131168063;
        public static final int brilano_myoffer_landscape_banner_cta_max_width = 2131168064;
        public static final int brilano_myoffer_landscape_banner_cta_padding_horizontal = 2131168065;
        public static final int brilano_myoffer_normal_ad_logo_height = 2131168066;
        public static final int brilano_myoffer_normal_ad_logo_width = 2131168067;
        public static final int brilano_myoffer_panel_text_size_large = 2131168068;
        public static final int brilano_myoffer_panel_text_size_middle = 2131168069;
        public static final int brilano_myoffer_panel_text_size_small = 2131168070;
        public static final int brilano_myoffer_splash_cta_height = 2131168071;
        public static final int brilano_myoffer_splash_cta_padding_horizontal = 2131168072;
        public static final int brilano_myoffer_splash_cta_padding_horizontal_v2 = 2131168073;
        public static final int brilano_myoffer_splash_cta_text_size = 2131168074;
        public static final int brilano_myoffer_spread_max_distance_large = 2131168075;
        public static final int brilano_myoffer_spread_max_distance_normal = 2131168076;
        public static final int brilano_myoffer_template_margin_bottom = 2131168077;
        public static final int brilano_myoffer_template_margin_white = 2131168078;

        private dimen() {}
    }

    public static final class drawable {
        public static final int brilano_browser_close_icon = 2131232082;
        public static final int brilano_browser_left_icon = 2131232083;
        public static final int brilano_core_blue_corner_button_bg = 2131232084;
        public static final int brilano_core_icon_close = 2131232085;
        public static final int brilano_core_loading = 2131232086;
        public static final int brilano_core_warn_icon = 2131232087;
        public static final int brilano_interstitial_loading_default = 2131232088;
        public static final int brilano_myoffer_ad_logo_default = 2131232089;
        public static final int brilano_myoffer_arrow_down_v2 = 2131232090;
        public static final int brilano_myoffer_base_close_icon = 2131232091;
        public static final int brilano_myoffer_bg_banner = 2131232092;
        public static final int brilano_myoffer_bg_banner_native = 2131232093;
        public static final int brilano_myoffer_bg_btn_cta_banner_radius_24 = 2131232094;
        public static final int brilano_myoffer_bg_circle_white = 2131232095;
        public static final int brilano_myoffer_bg_feedback_button = 2131232096;
        public static final int brilano_myoffer_bg_shake_thumb_hint = 2131232097;
        public static final int brilano_myoffer_close_icon = 2131232098;
        public static final int brilano_myoffer_feedback_icon = 2131232099;
        public static final int brilano_myoffer_finger_white_v1 = 2131232100;
        public static final int brilano_myoffer_half_screen_bg_feedback_normal = 2131232101;
        public static final int brilano_myoffer_half_screen_bg_feedback_pressed = 2131232102;
        public static final int brilano_myoffer_invalid_button_shape = 2131232103;
        public static final int brilano_myoffer_left_white_arrow = 2131232104;
        public static final int brilano_myoffer_native_bg_desc = 2131232105;
        public static final int brilano_myoffer_panel_textview_banner = 2131232106;
        public static final int brilano_myoffer_shake_icon = 2131232107;
        public static final int brilano_myoffer_splash_ad_label_bg = 2131232108;
        public static final int brilano_myoffer_splash_bg_info = 2131232109;
        public static final int brilano_myoffer_splash_bg_rectangle_btn_cta_asseblem = 2131232110;
        public static final int brilano_myoffer_splash_bg_skip = 2131232111;
        public static final int brilano_myoffer_video_mute_icon = 2131232112;
        public static final int brilano_myoffer_video_mute_v2 = 2131232113;
        public static final int brilano_myoffer_video_no_mute_v2 = 2131232114;
        public static final int brilano_player_view_placeholder_icon = 2131232115;

        private drawable() {}
    }

    public static final class id {
        public static final int brilano_base_media_ad_close = 2131363684;
        public static final int brilano_base_media_view_content = 2131363685;
        public static final int brilano_gdpr_btn_area = 2131363686;
        public static final int brilano_interstitial_iv_loading = 2131363687;
        public static final int brilano_interstitial_tv_loading = 2131363688;
        public static final int brilano_ll_title_desc = 2131363689;
        public static final int brilano_myoffer_ad_lable = 2131363690;
        public static final int brilano_myoffer_ad_local_logo = 2131363691;
        public static final int brilano_myoffer_ad_logo = 2131363692;
        public static final int brilano_myoffer_ad_logo_container = 2131363693;
        public static final int brilano_myoffer_banner_ad_desc = 2131363694;
        public static final int brilano_myoffer_banner_ad_from = 2131363695;
        public static final int brilano_myoffer_banner_ad_install_btn = 2131363696;
        public static final int brilano_myoffer_banner_ad_logo_container = 2131363697;
        public static final int brilano_myoffer_banner_ad_title = 2131363698;
        public static final int brilano_myoffer_banner_center_line = 2131363699;
        public static final int brilano_myoffer_banner_center_line2 = 2131363700;
        public static final int brilano_myoffer_banner_close = 2131363701;
        public static final int brilano_myoffer_banner_desc = 2131363702;
        public static final int brilano_myoffer_banner_icon = 2131363703;
        public static final int brilano_myoffer_banner_icon_container = 2131363704;
        public static final int brilano_myoffer_banner_root = 2131363705;
        public static final int brilano_myoffer_banner_self_ad_logo = 2131363706;
        public static final int brilano_myoffer_banner_self_ad_logo_label = 2131363707;
        public static final int brilano_myoffer_banner_template_view = 2131363708;
        public static final int brilano_myoffer_banner_view_id = 2131363709;
        public static final int brilano_myoffer_btn_close_id = 2131363710;
        public static final int brilano_myoffer_btn_close_shade_id = 2131363711;
        public static final int brilano_myoffer_btn_mute_id = 2131363712;
        public static final int brilano_myoffer_button_group = 2131363713;
        public static final int brilano_myoffer_center_line1 = 2131363714;
        public static final int brilano_myoffer_center_line2 = 2131363715;
        public static final int brilano_myoffer_count_down_view_id = 2131363716;
        public static final int brilano_myoffer_feedback_ll_id = 2131363717;
        public static final int brilano_myoffer_fl_invalid_btn = 2131363718;
        public static final int brilano_myoffer_four_element_container = 2131363719;
        public static final int brilano_myoffer_four_element_container_subinfo = 2131363720;
        public static final int brilano_myoffer_function_manage = 2131363721;
        public static final int brilano_myoffer_guide2click_container = 2131363722;
        public static final int brilano_myoffer_guide2click_mask = 2131363723;
        public static final int brilano_myoffer_guide_to_click_finger = 2131363724;
        public static final int brilano_myoffer_include_4_element = 2131363725;
        public static final int brilano_myoffer_invalid_btn = 2131363726;
        public static final int brilano_myoffer_iv_banner_icon = 2131363727;
        public static final int brilano_myoffer_ll_ad_mute = 2131363728;
        public static final int brilano_myoffer_ll_title_desc_container = 2131363729;
        public static final int brilano_myoffer_ll_top_content = 2131363730;
        public static final int brilano_myoffer_main_resouce_container = 2131363731;
        public static final int brilano_myoffer_media_ad_bg_blur = 2131363732;
        public static final int brilano_myoffer_media_ad_container = 2131363733;
        public static final int brilano_myoffer_media_ad_cta = 2131363734;
        public static final int brilano_myoffer_media_ad_cta_container = 2131363735;
        public static final int brilano_myoffer_media_ad_icon = 2131363736;
        public static final int brilano_myoffer_media_ad_main_image = 2131363737;
        public static final int brilano_myoffer_media_ad_main_image_container = 2131363738;
        public static final int brilano_myoffer_panel_cta_layout = 2131363739;
        public static final int brilano_myoffer_panel_view_blank = 2131363740;
        public static final int brilano_myoffer_permission_manage = 2131363741;
        public static final int brilano_myoffer_player_view_cover_icon_id = 2131363742;
        public static final int brilano_myoffer_player_view_cover_img_id = 2131363743;
        public static final int brilano_myoffer_player_view_id = 2131363744;
        public static final int brilano_myoffer_player_view_progress_bar_id = 2131363745;
        public static final int brilano_myoffer_privacy_agreement = 2131363746;
        public static final int brilano_myoffer_publisher_name = 2131363747;
        public static final int brilano_myoffer_rl = 2131363748;
        public static final int brilano_myoffer_rl_root = 2131363749;
        public static final int brilano_myoffer_rl_title = 2131363750;
        public static final int brilano_myoffer_splash_ad_bottom_container = 2131363751;
        public static final int brilano_myoffer_splash_ad_content_image_area = 2131363752;
        public static final int brilano_myoffer_splash_ad_cta_layout = 2131363753;
        public static final int brilano_myoffer_splash_ad_lable = 2131363754;
        public static final int brilano_myoffer_splash_ad_lable_area = 2131363755;
        public static final int brilano_myoffer_splash_ad_title = 2131363756;
        public static final int brilano_myoffer_splash_bg = 2131363757;
        public static final int brilano_myoffer_splash_desc = 2131363758;
        public static final int brilano_myoffer_splash_icon = 2131363759;
        public static final int brilano_myoffer_splash_skip = 2131363760;
        public static final int brilano_myoffer_splash_skip_area = 2131363761;
        public static final int brilano_myoffer_splash_skip_shade_area = 2131363762;
        public static final int brilano_myoffer_template_bg_desc = 2131363763;
        public static final int brilano_myoffer_title_desc = 2131363764;
        public static final int brilano_myoffer_tv_banner_desc = 2131363765;
        public static final int brilano_myoffer_tv_banner_title = 2131363766;
        public static final int brilano_myoffer_tv_reward_tip = 2131363767;
        public static final int brilano_myoffer_version_name = 2131363768;
        public static final int brilano_myoffer_wave_anim_image = 2131363769;
        public static final int brilano_myoffer_wave_anim_image2 = 2131363770;
        public static final int brilano_policy_agree_view = 2131363771;
        public static final int brilano_policy_content_view = 2131363772;
        public static final int brilano_policy_loading_view = 2131363773;
        public static final int brilano_policy_reject_view = 2131363774;
        public static final int brilano_policy_webview_area = 2131363775;
        public static final int brilano_tips = 2131363776;
        public static final int brilano_tips_area = 2131363777;
        public static final int brilano_web_load_fail_refresh = 2131363778;
        private id() {}
    }
}
