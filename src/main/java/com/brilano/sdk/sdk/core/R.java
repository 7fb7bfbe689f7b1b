package com.brilano.sdk.sdk.core;

public final class R {
   private R() {
   }

   public static final class color {
      public static final int brilano_color_40000000 = 2131101024;
      public static final int brilano_color_73000000 = 2131101025;
      public static final int brilano_color_99000000 = 2131101026;
      public static final int brilano_color_999999 = 2131101027;
      public static final int brilano_color__confirm_dialog_continue = 2131101028;
      public static final int brilano_color_cccccc = 2131101029;
      public static final int brilano_color_confirm_dialog_line = 2131101030;
      public static final int brilano_color_cta_text = 2131101031;
      public static final int brilano_color_d9ffffff = 2131101032;
      public static final int brilano_color_ff000000 = 2131101033;
      public static final int brilano_color_red_packet_glod = 2131101034;
      public static final int brilano_color_red_packet_glod2 = 2131101035;
      public static final int brilano_color_reload_button = 2131101036;
      public static final int brilano_color_spread = 2131101037;
      public static final int brilano_dailog_background_color = 2131101038;
      public static final int brilano_splash_background_color = 2131101039;
      public static final int brilano_splash_cta_color_single = 2131101040;

      private color() {
      }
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

      private dimen() {
      }
   }

   public static final class drawable {
      public static final int brilano_browser_close_icon = 2131232104;
      public static final int brilano_browser_left_icon = 2131232105;
      public static final int brilano_core_blue_corner_button_bg = 2131232106;
      public static final int brilano_core_icon_close = 2131232107;
      public static final int brilano_core_loading = 2131232108;
      public static final int brilano_core_warn_icon = 2131232109;
      public static final int brilano_interstitial_loading_default = 2131232110;
      public static final int brilano_myoffer_ad_logo_default = 2131232111;
      public static final int brilano_myoffer_arrow_down_v2 = 2131232112;
      public static final int brilano_myoffer_base_close_icon = 2131232113;
      public static final int brilano_myoffer_bg_banner = 2131232114;
      public static final int brilano_myoffer_bg_banner_native = 2131232115;
      public static final int brilano_myoffer_bg_btn_cta_banner_radius_24 = 2131232116;
      public static final int brilano_myoffer_bg_circle_white = 2131232117;
      public static final int brilano_myoffer_bg_feedback_button = 2131232118;
      public static final int brilano_myoffer_bg_shake_thumb_hint = 2131232119;
      public static final int brilano_myoffer_close_icon = 2131232120;
      public static final int brilano_myoffer_feedback_icon = 2131232121;
      public static final int brilano_myoffer_finger_white_v1 = 2131232122;
      public static final int brilano_myoffer_half_screen_bg_feedback_normal = 2131232123;
      public static final int brilano_myoffer_half_screen_bg_feedback_pressed = 2131232124;
      public static final int brilano_myoffer_invalid_button_shape = 2131232125;
      public static final int brilano_myoffer_left_white_arrow = 2131232126;
      public static final int brilano_myoffer_native_bg_desc = 2131232127;
      public static final int brilano_myoffer_panel_textview_banner = 2131232128;
      public static final int brilano_myoffer_shake_icon = 2131232129;
      public static final int brilano_myoffer_splash_ad_label_bg = 2131232130;
      public static final int brilano_myoffer_splash_bg_info = 2131232131;
      public static final int brilano_myoffer_splash_bg_rectangle_btn_cta_asseblem = 2131232132;
      public static final int brilano_myoffer_splash_bg_skip = 2131232133;
      public static final int brilano_myoffer_video_mute_icon = 2131232134;
      public static final int brilano_myoffer_video_mute_v2 = 2131232135;
      public static final int brilano_myoffer_video_no_mute_v2 = 2131232136;
      public static final int brilano_player_view_placeholder_icon = 2131232137;

      private drawable() {
      }
   }

   public static final class id {
      public static final int brilano_base_media_ad_close = 2131363730;
      public static final int brilano_base_media_view_content = 2131363731;
      public static final int brilano_gdpr_btn_area = 2131363732;
      public static final int brilano_interstitial_iv_loading = 2131363733;
      public static final int brilano_interstitial_tv_loading = 2131363734;
      public static final int brilano_ll_title_desc = 2131363735;
      public static final int brilano_myoffer_ad_lable = 2131363736;
      public static final int brilano_myoffer_ad_local_logo = 2131363737;
      public static final int brilano_myoffer_ad_logo = 2131363738;
      public static final int brilano_myoffer_ad_logo_container = 2131363739;
      public static final int brilano_myoffer_banner_ad_desc = 2131363740;
      public static final int brilano_myoffer_banner_ad_from = 2131363741;
      public static final int brilano_myoffer_banner_ad_install_btn = 2131363742;
      public static final int brilano_myoffer_banner_ad_logo_container = 2131363743;
      public static final int brilano_myoffer_banner_ad_title = 2131363744;
      public static final int brilano_myoffer_banner_center_line = 2131363745;
      public static final int brilano_myoffer_banner_center_line2 = 2131363746;
      public static final int brilano_myoffer_banner_close = 2131363747;
      public static final int brilano_myoffer_banner_desc = 2131363748;
      public static final int brilano_myoffer_banner_icon = 2131363749;
      public static final int brilano_myoffer_banner_icon_container = 2131363750;
      public static final int brilano_myoffer_banner_root = 2131363751;
      public static final int brilano_myoffer_banner_self_ad_logo = 2131363752;
      public static final int brilano_myoffer_banner_self_ad_logo_label = 2131363753;
      public static final int brilano_myoffer_banner_template_view = 2131363754;
      public static final int brilano_myoffer_banner_view_id = 2131363755;
      public static final int brilano_myoffer_btn_close_id = 2131363756;
      public static final int brilano_myoffer_btn_close_shade_id = 2131363757;
      public static final int brilano_myoffer_btn_mute_id = 2131363758;
      public static final int brilano_myoffer_button_group = 2131363759;
      public static final int brilano_myoffer_center_line1 = 2131363760;
      public static final int brilano_myoffer_center_line2 = 2131363761;
      public static final int brilano_myoffer_count_down_view_id = 2131363762;
      public static final int brilano_myoffer_feedback_ll_id = 2131363763;
      public static final int brilano_myoffer_fl_invalid_btn = 2131363764;
      public static final int brilano_myoffer_four_element_container = 2131363765;
      public static final int brilano_myoffer_four_element_container_subinfo = 2131363766;
      public static final int brilano_myoffer_function_manage = 2131363767;
      public static final int brilano_myoffer_guide2click_container = 2131363768;
      public static final int brilano_myoffer_guide2click_mask = 2131363769;
      public static final int brilano_myoffer_guide_to_click_finger = 2131363770;
      public static final int brilano_myoffer_include_4_element = 2131363771;
      public static final int brilano_myoffer_invalid_btn = 2131363772;
      public static final int brilano_myoffer_iv_banner_icon = 2131363773;
      public static final int brilano_myoffer_ll_ad_mute = 2131363774;
      public static final int brilano_myoffer_ll_title_desc_container = 2131363775;
      public static final int brilano_myoffer_ll_top_content = 2131363776;
      public static final int brilano_myoffer_main_resouce_container = 2131363777;
      public static final int brilano_myoffer_media_ad_bg_blur = 2131363778;
      public static final int brilano_myoffer_media_ad_container = 2131363779;
      public static final int brilano_myoffer_media_ad_cta = 2131363780;
      public static final int brilano_myoffer_media_ad_cta_container = 2131363781;
      public static final int brilano_myoffer_media_ad_icon = 2131363782;
      public static final int brilano_myoffer_media_ad_main_image = 2131363783;
      public static final int brilano_myoffer_media_ad_main_image_container = 2131363784;
      public static final int brilano_myoffer_panel_cta_layout = 2131363785;
      public static final int brilano_myoffer_panel_view_blank = 2131363786;
      public static final int brilano_myoffer_permission_manage = 2131363787;
      public static final int brilano_myoffer_player_view_cover_icon_id = 2131363788;
      public static final int brilano_myoffer_player_view_cover_img_id = 2131363789;
      public static final int brilano_myoffer_player_view_id = 2131363790;
      public static final int brilano_myoffer_player_view_progress_bar_id = 2131363791;
      public static final int brilano_myoffer_privacy_agreement = 2131363792;
      public static final int brilano_myoffer_publisher_name = 2131363793;
      public static final int brilano_myoffer_rl = 2131363794;
      public static final int brilano_myoffer_rl_root = 2131363795;
      public static final int brilano_myoffer_rl_title = 2131363796;
      public static final int brilano_myoffer_splash_ad_bottom_container = 2131363797;
      public static final int brilano_myoffer_splash_ad_content_image_area = 2131363798;
      public static final int brilano_myoffer_splash_ad_cta_layout = 2131363799;
      public static final int brilano_myoffer_splash_ad_lable = 2131363800;
      public static final int brilano_myoffer_splash_ad_lable_area = 2131363801;
      public static final int brilano_myoffer_splash_ad_title = 2131363802;
      public static final int brilano_myoffer_splash_bg = 2131363803;
      public static final int brilano_myoffer_splash_desc = 2131363804;
      public static final int brilano_myoffer_splash_icon = 2131363805;
      public static final int brilano_myoffer_splash_skip = 2131363806;
      public static final int brilano_myoffer_splash_skip_area = 2131363807;
      public static final int brilano_myoffer_splash_skip_shade_area = 2131363808;
      public static final int brilano_myoffer_template_bg_desc = 2131363809;
      public static final int brilano_myoffer_title_desc = 2131363810;
      public static final int brilano_myoffer_tv_banner_desc = 2131363811;
      public static final int brilano_myoffer_tv_banner_title = 2131363812;
      public static final int brilano_myoffer_tv_reward_tip = 2131363813;
      public static final int brilano_myoffer_version_name = 2131363814;
      public static final int brilano_myoffer_wave_anim_image = 2131363815;
      public static final int brilano_myoffer_wave_anim_image2 = 2131363816;
      public static final int brilano_policy_agree_view = 2131363817;
      public static final int brilano_policy_content_view = 2131363818;
      public static final int brilano_policy_loading_view = 2131363819;
      public static final int brilano_policy_reject_view = 2131363820;
      public static final int brilano_policy_webview_area = 2131363821;
      public static final int brilano_tips = 2131363822;
      public static final int brilano_tips_area = 2131363823;
      public static final int brilano_web_load_fail_refresh = 2131363824;

      private id() {
      }
   }

   public static final class layout {
      public static final int brilano_base_myoffer_media_ad_view = 2131558963;
      public static final int brilano_interstitial_loading_layout = 2131558964;
      public static final int brilano_myoffer_banner_ad_layout_template = 2131558965;
      public static final int brilano_myoffer_banner_native_ad_layout_300x250 = 2131558966;
      public static final int brilano_myoffer_banner_native_ad_layout_320x50 = 2131558967;
      public static final int brilano_myoffer_banner_native_ad_layout_320x90 = 2131558968;
      public static final int brilano_myoffer_banner_native_ad_layout_728x90 = 2131558969;
      public static final int brilano_myoffer_banner_native_ad_layout_no_main_res_320x90 = 2131558970;
      public static final int brilano_myoffer_feedback_button = 2131558971;
      public static final int brilano_myoffer_half_screen_empty_info = 2131558972;
      public static final int brilano_myoffer_half_screen_horizontal = 2131558973;
      public static final int brilano_myoffer_half_screen_vertical = 2131558974;
      public static final int brilano_myoffer_include_4_element = 2131558975;
      public static final int brilano_myoffer_include_4_element_banner = 2131558976;
      public static final int brilano_myoffer_include_4_element_with_feedback = 2131558977;
      public static final int brilano_myoffer_include_guide2click_container = 2131558978;
      public static final int brilano_myoffer_include_guide2click_mask = 2131558979;
      public static final int brilano_myoffer_include_invalid_button = 2131558980;
      public static final int brilano_myoffer_include_splash_ad_layout_ad_label = 2131558981;
      public static final int brilano_myoffer_include_splash_ad_layout_skip_area = 2131558982;
      public static final int brilano_myoffer_media_ad_view = 2131558983;
      public static final int brilano_myoffer_panel_view_bottom_banner = 2131558984;
      public static final int brilano_myoffer_panel_view_bottom_banner_without_icon = 2131558985;
      public static final int brilano_myoffer_panel_view_empty_info = 2131558986;
      public static final int brilano_myoffer_panel_view_endcard_horizontal_portrait = 2131558987;
      public static final int brilano_myoffer_panel_view_endcard_landscape = 2131558988;
      public static final int brilano_myoffer_panel_view_endcard_landscape_without_icon = 2131558989;
      public static final int brilano_myoffer_panel_view_endcard_portrait_without_icon = 2131558990;
      public static final int brilano_myoffer_panel_view_endcard_vertical_portrait = 2131558991;
      public static final int brilano_myoffer_panel_view_full_screen_empty_info = 2131558992;
      public static final int brilano_myoffer_panel_view_horizontal = 2131558993;
      public static final int brilano_myoffer_panel_view_horizontal_without_icon = 2131558994;
      public static final int brilano_myoffer_panel_view_letter = 2131558995;
      public static final int brilano_myoffer_panel_view_vertical = 2131558996;
      public static final int brilano_myoffer_panel_view_vertical_without_icon = 2131558997;
      public static final int brilano_myoffer_simple_guide_to_click_cta = 2131558998;
      public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_land = 2131558999;
      public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_port = 2131559000;
      public static final int brilano_myoffer_template_left_image = 2131559001;
      public static final int brilano_myoffer_template_left_text = 2131559002;
      public static final int brilano_myoffer_template_text_float = 2131559003;
      public static final int brilano_myoffer_template_top_image = 2131559004;
      public static final int brilano_myoffer_template_top_text = 2131559005;
      public static final int brilano_myoffer_thirdparty_full_screen = 2131559006;
      public static final int brilano_privace_policy_layout = 2131559007;
      public static final int brilano_web_load_fail_refresh = 2131559008;

      private layout() {
      }
   }

   public static final class string {
      public static final int brilano_adx_sdk_check_tips_confirm = 2131952853;
      public static final int brilano_adx_sdk_check_tips_miss_adapter = 2131952854;
      public static final int brilano_adx_sdk_check_tips_miss_sdk = 2131952855;
      public static final int brilano_adx_sdk_check_tips_title = 2131952856;
      public static final int brilano_basead_ad_text = 2131952857;
      public static final int brilano_basead_click_empty = 2131952858;
      public static final int brilano_click_to_get_reward = 2131952859;
      public static final int brilano_interstitial_text_loading_default = 2131952860;
      public static final int brilano_interstitial_text_next_play = 2131952861;
      public static final int brilano_location_allow = 2131952862;
      public static final int brilano_location_ask_title = 2131952863;
      public static final int brilano_location_deny = 2131952864;
      public static final int brilano_myoffer_cta_install_now = 2131952865;
      public static final int brilano_myoffer_cta_learn_more = 2131952866;
      public static final int brilano_myoffer_intercept_web_file_download = 2131952867;
      public static final int brilano_myoffer_panel_funtion = 2131952868;
      public static final int brilano_myoffer_panel_permission = 2131952869;
      public static final int brilano_myoffer_panel_privacy = 2131952870;
      public static final int brilano_myoffer_panel_version = 2131952871;
      public static final int brilano_myoffer_shake_full_title = 2131952872;
      public static final int brilano_myoffer_shake_full_title_download_type = 2131952873;
      public static final int brilano_myoffer_splash_skip_text = 2131952874;
      public static final int brilano_reward_in_close = 2131952875;
      public static final int brilano_reward_none_for_click = 2131952876;
      public static final int brilano_splash_ad_container_error = 2131952877;
      public static final int brilano_splash_mix_inter_will_close = 2131952878;
      public static final int brilano_web_download_file_cancel = 2131952879;
      public static final int brilano_web_download_file_confirm = 2131952880;
      public static final int brilano_web_download_file_confirm_title = 2131952881;
      public static final int brilano_web_land_page_dialog_stay = 2131952882;
      public static final int brilano_web_land_page_dialog_title = 2131952883;
      public static final int brilano_web_land_page_dialog_yes = 2131952884;
      public static final int brilano_web_load_fail_hint = 2131952885;
      public static final int brilano_web_load_fail_refresh = 2131952886;

      private string() {
      }
   }

   public static final class style {
      public static final int brilano_myoffer_banner_privacy_text_style = 2132018609;
      public static final int brilano_myoffer_half_screen = 2132018610;
      public static final int brilano_myoffer_half_screen_fit_by_o = 2132018611;
      public static final int brilano_myoffer_single_line = 2132018612;
      public static final int brilano_myoffer_single_line_nofontpadding = 2132018613;
      public static final int brilano_style_full_screen_translucent_dialog = 2132018614;
      public static final int brilano_system_dialog = 2132018615;

      private style() {
      }
   }
}
