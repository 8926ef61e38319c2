package androidx.viewpager;

public final class R {

    public static final class attr {
        public static final int alpha = 2130968632;
        public static final int font = 2130969178;
        public static final int fontProviderAuthority = 2130969180;
        public static final int fontProviderCerts = 2130969181;
        public static final int fontProviderFetchStrategy = 2130969183;
        public static final int fontProviderFetchTimeout = 2130969184;
        public static final int fontProviderPackage = 2130969185;
        public static final int fontProviderQuery = 2130969186;
        public static final int fontStyle = 2130969188;
        public static final int fontVariationSettings = 2130969189;
        public static final int fontWeight = 2130969190;
        public static final int ttcIndex = 2130970017;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131101016;
        public static final int notification_icon_bg_color = 2131101017;
        public static final int ripple_material_light = 2131101032;
        public static final int secondary_text_default_material_light = 2131101034;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165282;
        public static final int compat_button_inset_vertical_material = 2131165283;
        public static final int compat_button_padding_horizontal_material = 2131165284;
        public static final int compat_button_padding_vertical_material = 2131165285;
        public static final int compat_control_corner_material = 2131165286;
        public static final int compat_notification_large_icon_max_height = 2131165287;
        public static final int compat_notification_large_icon_max_width = 2131165288;
        public static final int notification_action_icon_size = 2131166073;
        public static final int notification_action_text_size = 2131166074;
        public static final int notification_big_circle_margin = 2131166075;
        public static final int notification_content_margin_start = 2131166076;
        public static final int notification_large_icon_height = 2131166077;
        public static final int notification_large_icon_width = 2131166078;
        public static final int notification_main_column_padding_top = 2131166079;
        public static final int notification_media_narrow_margin = 2131166080;
        public static final int notification_right_icon_size = 2131166081;
        public static final int notification_right_side_padding_top = 2131166082;
        public static final int notification_small_icon_background_padding = 2131166083;
        public static final int notification_small_icon_size_as_large = 2131166084;
        public static final int notification_subtext_size = 2131166085;
        public static final int notification_top_pad = 2131166086;
        public static final int notification_top_pad_large_text = 2131166087;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231049;
        public static final int notification_bg = 2131231050;
        public static final int notification_bg_low = 2131231051;
        public static final int notification_bg_low_normal = 2131231052;
        public static final int notification_bg_low_pressed = 2131231053;
        public static final int notification_bg_normal = 2131231054;
        public static final int notification_bg_normal_pressed = 2131231055;
        public static final int notification_icon_background = 2131231056;
        public static final int notification_template_icon_bg = 2131231058;
        public static final int notification_template_icon_low_bg = 2131231059;
        public static final int notification_tile_bg = 2131231060;
        public static final int notify_panel_notification_icon_bg = 2131231061;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296317;
        public static final int action_divider = 2131296319;
        public static final int action_image = 2131296320;
        public static final int action_text = 2131296332;
        public static final int actions = 2131296333;
        public static final int async = 2131296361;
        public static final int blocking = 2131296384;
        public static final int chronometer = 2131296443;
        public static final int forever = 2131296590;
        public static final int icon = 2131296634;
        public static final int icon_group = 2131296639;
        public static final int info = 2131296672;
        public static final int italic = 2131296678;
        public static final int line1 = 2131296696;
        public static final int line3 = 2131296698;
        public static final int normal = 2131296875;
        public static final int notification_background = 2131296877;
        public static final int notification_main_column = 2131296878;
        public static final int notification_main_column_container = 2131296879;
        public static final int right_icon = 2131296980;
        public static final int right_side = 2131296981;
        public static final int tag_transition_group = 2131297086;
        public static final int tag_unhandled_key_event_manager = 2131297087;
        public static final int tag_unhandled_key_listeners = 2131297088;
        public static final int text = 2131297093;
        public static final int text2 = 2131297094;
        public static final int time = 2131297130;
        public static final int title = 2131297131;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361863;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493031;
        public static final int notification_action_tombstone = 2131493032;
        public static final int notification_template_custom_big = 2131493039;
        public static final int notification_template_icon_group = 2131493040;
        public static final int notification_template_part_chronometer = 2131493044;
        public static final int notification_template_part_time = 2131493045;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131886816;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131952163;
        public static final int TextAppearance_Compat_Notification_Info = 2131952164;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131952166;
        public static final int TextAppearance_Compat_Notification_Time = 2131952169;
        public static final int TextAppearance_Compat_Notification_Title = 2131952171;
        public static final int Widget_Compat_NotificationActionContainer = 2131952534;
        public static final int Widget_Compat_NotificationActionText = 2131952535;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, R.attr.alpha, 2130969302};
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts, 2130969182, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery, 2130969187};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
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
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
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
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;

        private styleable() {
        }
    }

    private R() {
    }
}
