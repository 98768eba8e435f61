package com.example.myapplication;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_foreground = 2131230721;
        public static int ic_launcher_round = 2131230722;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131296257;
        public static int dummy_resource_trigger = 2131296271;

        private string() {
        }
    }

    public static final class color {
        public static int black = 2130837506;
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int teal_200 = 2130837514;
        public static int teal_700 = 2130837515;
        public static int white = 2130837518;

        private color() {
        }
    }

    public static final class style {
        public static int Theme_MyApplication = 2131361801;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;

        private xml() {
        }
    }

    public static final class drawable {
        public static int banner = 2130968578;
        public static int contact_qr_code_final = 2130968579;
        public static int ic_launcher_background = 2130968586;
        public static int ic_launcher_foreground = 2130968587;
        public static int logo = 2130968588;
        public static int master_000 = 2130968589;
        public static int master_001 = 2130968590;
        public static int master_002 = 2130968591;
        public static int master_003 = 2130968592;
        public static int master_004 = 2130968593;
        public static int master_005 = 2130968594;
        public static int master_006 = 2130968595;
        public static int master_007 = 2130968596;
        public static int master_008 = 2130968597;
        public static int master_009 = 2130968598;
        public static int master_010 = 2130968599;
        public static int wx1 = 2130968613;
        public static int wx2 = 2130968614;
        public static int wx3 = 2130968615;
        public static int wx4 = 2130968616;
        public static int wx5 = 2130968617;

        private drawable() {
        }
    }
}
