package com.zf.myzxing;

public final class R {
    public static final class raw {
        public static final int baidu_beep = 2131099648;
        public static final int beep = 2131099649;
        public static final int weixin_beep = 2131099652;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837606;
        public static final int zx_code_line = 2130837917;
    }
    public static final class layout {
        public static final int activity_main = 2130903064;
        public static final int activity_show = 2130903066;
        public static final int capture = 2130903070;
    }
    public static final class menu {
        public static final int main = 2131689472;
    }
    public static final class id {
        public static final int action_settings = 2131624272;
        public static final int btn_back = 2131624048;
        public static final int btn_torch = 2131624049;
        public static final int decode = 2131623940;
        public static final int decode_failed = 2131623941;
        public static final int decode_succeeded = 2131623942;
        public static final int launch_product_query = 2131623944;
        public static final int preview_view = 2131624050;
        public static final int quit = 2131623947;
        public static final int restart_preview = 2131623948;
        public static final int return_scan_result = 2131623949;
        public static final int txt1 = 2131624027;
        public static final int viewfinder_view = 2131624051;
    }
    public static final class color {
        public static final int green = 2131558480;
        public static final int lightgreen = 2131558504;
        public static final int viewfinder_mask = 2131558619;
        public static final int title_color = 2131558612;
        public static final int transparent = 2131558616;

        public static final int gray = 2131558479;
        public static final int status_text = 2131558604;

        public static final int result_view = 2131558572;
        public static final int viewfinder_laser = 2131558618;
        public static final int possible_result_points = 2131558557;
        public static final int result_points = 2131558570;
        public static final int white = 2131558622;
        public static final int contents_text = 2131558435;
        public static final int encode_view = 2131558470;
        public static final int result_text = 2131558571;
        public static final int result_minor_text = 2131558569;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361803;
        public static final int activity_vertical_margin = 2131361834;
    }
    public static final class string {
      
        public static final int action_settings = 2131165441;
        public static final int app_name = 2131165442;
        public static final int hello_world = 2131165451;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131492866;
        public static final int AppTheme = 2131492966;

    }
}
