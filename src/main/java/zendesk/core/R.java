package zendesk.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130968629;
        public static final int font = 2130969177;
        public static final int fontProviderAuthority = 2130969179;
        public static final int fontProviderCerts = 2130969180;
        public static final int fontProviderFetchStrategy = 2130969182;
        public static final int fontProviderFetchTimeout = 2130969183;
        public static final int fontProviderPackage = 2130969184;
        public static final int fontProviderQuery = 2130969185;
        public static final int fontStyle = 2130969187;
        public static final int fontVariationSettings = 2130969188;
        public static final int fontWeight = 2130969189;
        public static final int ttcIndex = 2130970059;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100892;
        public static final int notification_icon_bg_color = 2131100893;
        public static final int ripple_material_light = 2131100942;
        public static final int secondary_text_default_material_light = 2131101012;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165371;
        public static final int compat_button_inset_vertical_material = 2131165372;
        public static final int compat_button_padding_horizontal_material = 2131165373;
        public static final int compat_button_padding_vertical_material = 2131165374;
        public static final int compat_control_corner_material = 2131165375;
        public static final int compat_notification_large_icon_max_height = 2131165376;
        public static final int compat_notification_large_icon_max_width = 2131165377;
        public static final int notification_action_icon_size = 2131167966;
        public static final int notification_action_text_size = 2131167967;
        public static final int notification_big_circle_margin = 2131167968;
        public static final int notification_content_margin_start = 2131167969;
        public static final int notification_large_icon_height = 2131167970;
        public static final int notification_large_icon_width = 2131167971;
        public static final int notification_main_column_padding_top = 2131167972;
        public static final int notification_media_narrow_margin = 2131167973;
        public static final int notification_right_icon_size = 2131167974;
        public static final int notification_right_side_padding_top = 2131167975;
        public static final int notification_small_icon_background_padding = 2131167976;
        public static final int notification_small_icon_size_as_large = 2131167977;
        public static final int notification_subtext_size = 2131167978;
        public static final int notification_top_pad = 2131167979;
        public static final int notification_top_pad_large_text = 2131167980;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231722;
        public static final int notification_bg = 2131231723;
        public static final int notification_bg_low = 2131231724;
        public static final int notification_bg_low_normal = 2131231725;
        public static final int notification_bg_low_pressed = 2131231726;
        public static final int notification_bg_normal = 2131231727;
        public static final int notification_bg_normal_pressed = 2131231728;
        public static final int notification_icon_background = 2131231729;
        public static final int notification_template_icon_bg = 2131231732;
        public static final int notification_template_icon_low_bg = 2131231733;
        public static final int notification_tile_bg = 2131231734;
        public static final int notify_panel_notification_icon_bg = 2131231735;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131361856;
        public static final int action_divider = 2131361858;
        public static final int action_image = 2131361859;
        public static final int action_text = 2131361866;
        public static final int actions = 2131361867;
        public static final int async = 2131361984;
        public static final int blocking = 2131362007;
        public static final int chronometer = 2131362086;
        public static final int forever = 2131362320;
        public static final int icon = 2131362398;
        public static final int icon_group = 2131362401;
        public static final int info = 2131362418;
        public static final int italic = 2131362435;
        public static final int line1 = 2131362580;
        public static final int line3 = 2131362581;
        public static final int normal = 2131362953;
        public static final int notification_background = 2131362955;
        public static final int notification_main_column = 2131362956;
        public static final int notification_main_column_container = 2131362957;
        public static final int right_icon = 2131363144;
        public static final int right_side = 2131363146;
        public static final int tag_transition_group = 2131363876;
        public static final int tag_unhandled_key_event_manager = 2131363877;
        public static final int tag_unhandled_key_listeners = 2131363878;
        public static final int text = 2131363888;
        public static final int text2 = 2131363890;
        public static final int time = 2131363910;
        public static final int title = 2131363913;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427417;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131558765;
        public static final int notification_action_tombstone = 2131558766;
        public static final int notification_template_custom_big = 2131558773;
        public static final int notification_template_icon_group = 2131558774;
        public static final int notification_template_part_chronometer = 2131558778;
        public static final int notification_template_part_time = 2131558779;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131952860;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2132017721;
        public static final int TextAppearance_Compat_Notification_Info = 2132017722;
        public static final int TextAppearance_Compat_Notification_Line2 = 2132017724;
        public static final int TextAppearance_Compat_Notification_Time = 2132017727;
        public static final int TextAppearance_Compat_Notification_Title = 2132017729;
        public static final int Widget_Compat_NotificationActionContainer = 2132018133;
        public static final int Widget_Compat_NotificationActionText = 2132018134;

        private style() {
        }
    }

    public static final class xml {
        public static final int zendesk_user_attachments = 2132148233;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968629, 2130969301};
        public static final int[] FontFamily = new int[]{2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969177, 2130969187, 2130969188, 2130969189, 2130970059};
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};

        private styleable() {
        }
    }
}
