package com.brilano.sdk.sdk.core;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int brilano_color_40000000 = 2131100993;
        public static final int brilano_color_73000000 = 2131100994;
        public static final int brilano_color_99000000 = 2131100995;
        public static final int brilano_color_999999 = 2131100996;
        public static final int brilano_color__confirm_dialog_continue = 2131100997;
        public static final int brilano_color_cccccc = 2131100998;
        public static final int brilano_color_confirm_dialog_line = 2131100999;
        public static final int brilano_color_cta_text = 2131101000;
        public static final int brilano_color_d9ffffff = 2131101001;
        public static final int brilano_color_ff000000 = 2131101002;
        public static final int brilano_color_red_packet_glod = 2131101003;

        public static final int brilano_color_red_packet_glod2 = 2131101004;
        public static final int brilano_color_reload_button = 2131101005;
        public static final int brilano_color_spread = 2131101006;
        public static final int brilano_dailog_background_color = 2131101007;

        public static final int brilano_splash_background_color = 2131101008;
        public static final int brilano_splash_cta_color_single = 2131101009;

        private color() {
        }
    }

    public static final class dimen {

        /**
         * MyOffer AD标识icon 底边距
         */
        public static final int brilano_myoffer_ad_choice_margin_bottom = 2131168045;
        /**
         * MyOffer AD标识icon 侧边距
         */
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
        public static final int brilano_browser_close_icon = 2131232042;
        public static final int brilano_browser_left_icon = 2131232043;
        public static final int brilano_core_blue_corner_button_bg = 2131232044;
        public static final int brilano_core_icon_close = 2131232045;

        public static final int brilano_core_loading = 2131232046;
        public static final int brilano_core_warn_icon = 2131232047;
        public static final int brilano_interstitial_loading_default = 2131232048;


        public static final int brilano_myoffer_ad_logo_default = 2131232049;
        public static final int brilano_myoffer_arrow_down_v2 = 2131232050;
        public static final int brilano_myoffer_base_close_icon = 2131232051;
        public static final int brilano_myoffer_bg_banner = 2131232052;

        public static final int brilano_myoffer_bg_banner_native = 2131232053;

        public static final int brilano_myoffer_bg_btn_cta_banner_radius_24 = 2131232054;
        public static final int brilano_myoffer_bg_circle_white = 2131232055;
        public static final int brilano_myoffer_bg_feedback_button = 2131232056;
        public static final int brilano_myoffer_bg_shake_thumb_hint = 2131232057;
        public static final int brilano_myoffer_close_icon = 2131232058;
        public static final int brilano_myoffer_feedback_icon = 2131232059;
        public static final int brilano_myoffer_finger_white_v1 = 2131232060;

        public static final int brilano_myoffer_half_screen_bg_feedback_normal = 2131232061;
        public static final int brilano_myoffer_half_screen_bg_feedback_pressed = 2131232062;
        public static final int brilano_myoffer_invalid_button_shape = 2131232063;
        public static final int brilano_myoffer_left_white_arrow = 2131232064;

        /**
         * 描述背景色
         */
        public static final int brilano_myoffer_native_bg_desc = 2131232065;
        public static final int brilano_myoffer_panel_textview_banner = 2131232066;
        public static final int brilano_myoffer_shake_icon = 2131232067;
        public static final int brilano_myoffer_splash_ad_label_bg = 2131232068;
        public static final int brilano_myoffer_splash_bg_info = 2131232069;
        public static final int brilano_myoffer_splash_bg_rectangle_btn_cta_asseblem = 2131232070;
        public static final int brilano_myoffer_splash_bg_skip = 2131232071;
        public static final int brilano_myoffer_video_mute_icon = 2131232072;
        public static final int brilano_myoffer_video_mute_v2 = 2131232073;
        public static final int brilano_myoffer_video_no_mute_v2 = 2131232074;
        public static final int brilano_player_view_placeholder_icon = 2131232075;

        private drawable() {
        }
    }

    public static final class id {
        public static final int brilano_base_media_ad_close = 2131363658;
        public static final int brilano_base_media_view_content = 2131363659;
        public static final int brilano_gdpr_btn_area = 2131363660;
        public static final int brilano_interstitial_iv_loading = 2131363661;
        public static final int brilano_interstitial_tv_loading = 2131363662;
        public static final int brilano_ll_title_desc = 2131363663;
        public static final int brilano_myoffer_ad_lable = 2131363664;
        public static final int brilano_myoffer_ad_local_logo = 2131363665;
        public static final int brilano_myoffer_ad_logo = 2131363666;
        public static final int brilano_myoffer_ad_logo_container = 2131363667;
        /**
         * MyOffer Banner 描述信息
         */
        public static final int brilano_myoffer_banner_ad_desc = 2131363668;
        /**
         * MyOffer Banner 来源信息
         */
        public static final int brilano_myoffer_banner_ad_from = 2131363669;
        /**
         * MyOffer Banner 安装按钮
         */
        public static final int brilano_myoffer_banner_ad_install_btn = 2131363670;
        /**
         * MyOffer Banner Logo Id
         */
        public static final int brilano_myoffer_banner_ad_logo_container = 2131363671;
        /**
         * MyOffer Banner Title Id
         */
        public static final int brilano_myoffer_banner_ad_title = 2131363672;
        /**
         * banner中间线view id
         */
        public static final int brilano_myoffer_banner_center_line = 2131363673;
        /**
         * banner中间线view id 2
         */
        public static final int brilano_myoffer_banner_center_line2 = 2131363674;
        /**
         * MyOffer Banner Close Id
         */
        public static final int brilano_myoffer_banner_close = 2131363675;
        /**
         * 描述
         */
        public static final int brilano_myoffer_banner_desc = 2131363676;
        /**
         * MyOffer Banner 指定Icon资源Id
         */
        public static final int brilano_myoffer_banner_icon = 2131363677;
        /**
         * Icon 占位控件
         */
        public static final int brilano_myoffer_banner_icon_container = 2131363678;

        public static final int brilano_myoffer_banner_root = 2131363679;
        public static final int brilano_myoffer_banner_self_ad_logo = 2131363680;
        public static final int brilano_myoffer_banner_self_ad_logo_label = 2131363681;
        /**
         * 模板的根布局
         */
        public static final int brilano_myoffer_banner_template_view = 2131363682;
        public static final int brilano_myoffer_banner_view_id = 2131363683;
        public static final int brilano_myoffer_btn_close_id = 2131363684;
        public static final int brilano_myoffer_btn_close_shade_id = 2131363685;
        public static final int brilano_myoffer_btn_mute_id = 2131363686;

        public static final int brilano_myoffer_button_group = 2131363687;
        /**
         * 中轴线
         */
        public static final int brilano_myoffer_center_line1 = 2131363688;
        /**
         * 中轴线
         */
        public static final int brilano_myoffer_center_line2 = 2131363689;
        public static final int brilano_myoffer_count_down_view_id = 2131363690;
        public static final int brilano_myoffer_feedback_ll_id = 2131363691;
        public static final int brilano_myoffer_fl_invalid_btn = 2131363692;
        public static final int brilano_myoffer_four_element_container = 2131363693;
        /**
         * 底图二级描述信息容器
         */
        public static final int brilano_myoffer_four_element_container_subinfo = 2131363694;
        public static final int brilano_myoffer_function_manage = 2131363695;
        /**
         * banner引导容器
         */
        public static final int brilano_myoffer_guide2click_container = 2131363696;
        /**
         * banner引导遮罩
         */
        public static final int brilano_myoffer_guide2click_mask = 2131363697;
        public static final int brilano_myoffer_guide_to_click_finger = 2131363698;
        public static final int brilano_myoffer_include_4_element = 2131363699;
        /**
         * cta无效按钮
         */
        public static final int brilano_myoffer_invalid_btn = 2131363700;
        public static final int brilano_myoffer_iv_banner_icon = 2131363701;
        public static final int brilano_myoffer_ll_ad_mute = 2131363702;
        /**
         * 应用图标、描述等视图
         */
        public static final int brilano_myoffer_ll_title_desc_container = 2131363703;
        public static final int brilano_myoffer_ll_top_content = 2131363704;
        /**
         * 媒体ad布局<br>
         * 媒体image容器
         */
        public static final int brilano_myoffer_main_resouce_container = 2131363705;
        public static final int brilano_myoffer_media_ad_bg_blur = 2131363706;
        public static final int brilano_myoffer_media_ad_container = 2131363707;
        public static final int brilano_myoffer_media_ad_cta = 2131363708;
        public static final int brilano_myoffer_media_ad_cta_container = 2131363709;
        public static final int brilano_myoffer_media_ad_icon = 2131363710;
        public static final int brilano_myoffer_media_ad_main_image = 2131363711;
        public static final int brilano_myoffer_media_ad_main_image_container = 2131363712;
        public static final int brilano_myoffer_panel_cta_layout = 2131363713;
        public static final int brilano_myoffer_panel_view_blank = 2131363714;
        public static final int brilano_myoffer_permission_manage = 2131363715;
        public static final int brilano_myoffer_player_view_cover_icon_id = 2131363716;
        public static final int brilano_myoffer_player_view_cover_img_id = 2131363717;

        public static final int brilano_myoffer_player_view_id = 2131363718;

        public static final int brilano_myoffer_player_view_progress_bar_id = 2131363719;
        public static final int brilano_myoffer_privacy_agreement = 2131363720;
        public static final int brilano_myoffer_publisher_name = 2131363721;
        public static final int brilano_myoffer_rl = 2131363722;
        public static final int brilano_myoffer_rl_root = 2131363723;
        public static final int brilano_myoffer_rl_title = 2131363724;
        /**
         * 底部跳过、标签、容器
         */
        public static final int brilano_myoffer_splash_ad_bottom_container = 2131363725;
        /**
         * 头部标题、描述、icon、底部素材、CTA区域
         */
        public static final int brilano_myoffer_splash_ad_content_image_area = 2131363726;
        public static final int brilano_myoffer_splash_ad_cta_layout = 2131363727;
        public static final int brilano_myoffer_splash_ad_lable = 2131363728;
        /**
         * 广告标识root
         */
        public static final int brilano_myoffer_splash_ad_lable_area = 2131363729;
        public static final int brilano_myoffer_splash_ad_title = 2131363730;
        public static final int brilano_myoffer_splash_bg = 2131363731;
        public static final int brilano_myoffer_splash_desc = 2131363732;
        public static final int brilano_myoffer_splash_icon = 2131363733;
        /**
         * 跳过按钮
         */
        public static final int brilano_myoffer_splash_skip = 2131363734;
        /**
         * 跳过按钮、跳过按钮容器
         */
        public static final int brilano_myoffer_splash_skip_area = 2131363735;
        /**
         * 底部跳过区域遮罩
         */
        public static final int brilano_myoffer_splash_skip_shade_area = 2131363736;
        public static final int brilano_myoffer_template_bg_desc = 2131363737;
        /**
         * 应用图标、简介（包括应用名字、详细介绍）、CTA版块
         */
        public static final int brilano_myoffer_title_desc = 2131363738;
        /**
         * Banner文字控件id
         */
        public static final int brilano_myoffer_tv_banner_desc = 2131363739;
        /**
         * Banner标题控件Id
         */
        public static final int brilano_myoffer_tv_banner_title = 2131363740;
        public static final int brilano_myoffer_tv_reward_tip = 2131363741;
        public static final int brilano_myoffer_version_name = 2131363742;
        /**
         * banner引导图片
         */
        public static final int brilano_myoffer_wave_anim_image = 2131363743;

        public static final int brilano_myoffer_wave_anim_image2 = 2131363744;
        public static final int brilano_policy_agree_view = 2131363745;
        public static final int brilano_policy_content_view = 2131363746;
        public static final int brilano_policy_loading_view = 2131363747;
        public static final int brilano_policy_reject_view = 2131363748;
        public static final int brilano_policy_webview_area = 2131363749;
        public static final int brilano_tips = 2131363750;

        public static final int brilano_tips_area = 2131363751;
        public static final int brilano_web_load_fail_refresh = 2131363752;

        private id() {
        }
    }

    public static final class layout {
        public static final int brilano_base_myoffer_media_ad_view = 2131558948;
        public static final int brilano_interstitial_loading_layout = 2131558949;
        /**
         * banner广告模板
         */
        public static final int brilano_myoffer_banner_ad_layout_template = 2131558950;

        public static final int brilano_myoffer_banner_native_ad_layout_300x250 = 2131558951;
        public static final int brilano_myoffer_banner_native_ad_layout_320x50 = 2131558952;

        public static final int brilano_myoffer_banner_native_ad_layout_320x90 = 2131558953;
        public static final int brilano_myoffer_banner_native_ad_layout_728x90 = 2131558954;

        /**
         * 320x90纯文本模板
         */
        public static final int brilano_myoffer_banner_native_ad_layout_no_main_res_320x90 = 2131558955;
        public static final int brilano_myoffer_feedback_button = 2131558956;
        public static final int brilano_myoffer_half_screen_empty_info = 2131558957;
        public static final int brilano_myoffer_half_screen_horizontal = 2131558958;
        public static final int brilano_myoffer_half_screen_vertical = 2131558959;
        /**
         * 包含4元素模块，模块带有title的部分：icon、title、desc、cta
         */
        public static final int brilano_myoffer_include_4_element = 2131558960;
        /**
         * 包含4元素模块，模块带有title的部分：logo、title、desc、cta
         */
        public static final int brilano_myoffer_include_4_element_banner = 2131558961;

        public static final int brilano_myoffer_include_4_element_with_feedback = 2131558962;
        /**
         * 包含banner的引导容器
         */
        public static final int brilano_myoffer_include_guide2click_container = 2131558963;
        /**
         * 包含banner的引导遮罩
         */
        public static final int brilano_myoffer_include_guide2click_mask = 2131558964;

        public static final int brilano_myoffer_include_invalid_button = 2131558965;
        public static final int brilano_myoffer_include_splash_ad_layout_ad_label = 2131558966;
        public static final int brilano_myoffer_include_splash_ad_layout_skip_area = 2131558967;
        /**
         * MyOffer 媒体view
         */
        public static final int brilano_myoffer_media_ad_view = 2131558968;
        public static final int brilano_myoffer_panel_view_bottom_banner = 2131558969;
        public static final int brilano_myoffer_panel_view_bottom_banner_without_icon = 2131558970;
        public static final int brilano_myoffer_panel_view_empty_info = 2131558971;
        public static final int brilano_myoffer_panel_view_endcard_horizontal_portrait = 2131558972;
        public static final int brilano_myoffer_panel_view_endcard_landscape = 2131558973;
        public static final int brilano_myoffer_panel_view_endcard_landscape_without_icon = 2131558974;
        public static final int brilano_myoffer_panel_view_endcard_portrait_without_icon = 2131558975;
        public static final int brilano_myoffer_panel_view_endcard_vertical_portrait = 2131558976;
        public static final int brilano_myoffer_panel_view_full_screen_empty_info = 2131558977;
        public static final int brilano_myoffer_panel_view_horizontal = 2131558978;
        public static final int brilano_myoffer_panel_view_horizontal_without_icon = 2131558979;
        public static final int brilano_myoffer_panel_view_letter = 2131558980;
        public static final int brilano_myoffer_panel_view_vertical = 2131558981;
        public static final int brilano_myoffer_panel_view_vertical_without_icon = 2131558982;
        public static final int brilano_myoffer_simple_guide_to_click_cta = 2131558983;
        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_land = 2131558984;
        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_port = 2131558985;
        public static final int brilano_myoffer_template_left_image = 2131558986;
        public static final int brilano_myoffer_template_left_text = 2131558987;
        public static final int brilano_myoffer_template_text_float = 2131558988;
        public static final int brilano_myoffer_template_top_image = 2131558989;

        /**
         * banner文字模板
         */
        public static final int brilano_myoffer_template_top_text = 2131558990;
        public static final int brilano_myoffer_thirdparty_full_screen = 2131558991;
        public static final int brilano_privace_policy_layout = 2131558992;
        public static final int brilano_web_load_fail_refresh = 2131558993;

        private layout() {
        }
    }

    public static final class string {
        public static final int brilano_adx_sdk_check_tips_confirm = 2131952793;
        public static final int brilano_adx_sdk_check_tips_miss_adapter = 2131952794;
        public static final int brilano_adx_sdk_check_tips_miss_sdk = 2131952795;
        public static final int brilano_adx_sdk_check_tips_title = 2131952796;

        public static final int brilano_basead_ad_text = 2131952797;
        public static final int brilano_basead_click_empty = 2131952798;
        public static final int brilano_click_to_get_reward = 2131952799;
        public static final int brilano_interstitial_text_loading_default = 2131952800;
        public static final int brilano_interstitial_text_next_play = 2131952801;
        public static final int brilano_location_allow = 2131952802;
        public static final int brilano_location_ask_title = 2131952803;
        public static final int brilano_location_deny = 2131952804;
        public static final int brilano_myoffer_cta_install_now = 2131952805;

        public static final int brilano_myoffer_cta_learn_more = 2131952806;
        public static final int brilano_myoffer_intercept_web_file_download = 2131952807;

        public static final int brilano_myoffer_panel_funtion = 2131952808;
        public static final int brilano_myoffer_panel_permission = 2131952809;
        public static final int brilano_myoffer_panel_privacy = 2131952810;
        public static final int brilano_myoffer_panel_version = 2131952811;
        public static final int brilano_myoffer_shake_full_title = 2131952812;

        public static final int brilano_myoffer_shake_full_title_download_type = 2131952813;

        public static final int brilano_myoffer_splash_skip_text = 2131952814;
        public static final int brilano_reward_in_close = 2131952815;
        public static final int brilano_reward_none_for_click = 2131952816;
        public static final int brilano_splash_ad_container_error = 2131952817;
        public static final int brilano_splash_mix_inter_will_close = 2131952818;
        public static final int brilano_web_download_file_cancel = 2131952819;
        public static final int brilano_web_download_file_confirm = 2131952820;
        public static final int brilano_web_download_file_confirm_title = 2131952821;

        public static final int brilano_web_land_page_dialog_stay = 2131952822;
        public static final int brilano_web_land_page_dialog_title = 2131952823;
        public static final int brilano_web_land_page_dialog_yes = 2131952824;
        /**
         * 网络加载失败hint
         */
        public static final int brilano_web_load_fail_hint = 2131952825;
        public static final int brilano_web_load_fail_refresh = 2131952826;

        private string() {
        }
    }

    public static final class style {
        /**
         * banner文字内容样式 文字类型、多行
         */
        public static final int brilano_myoffer_banner_privacy_text_style = 2132018603;
        public static final int brilano_myoffer_half_screen = 2132018604;

        public static final int brilano_myoffer_half_screen_fit_by_o = 2132018605;
        /**
         * 模板 item中设置单行显示的样式
         */
        public static final int brilano_myoffer_single_line = 2132018606;
        /**
         * 设置单行不设置fontPadding,用于解决垂直居中布局
         */
        public static final int brilano_myoffer_single_line_nofontpadding = 2132018607;
        public static final int brilano_style_full_screen_translucent_dialog = 2132018608;

        public static final int brilano_system_dialog = 2132018609;

        private style() {
        }
    }
}
