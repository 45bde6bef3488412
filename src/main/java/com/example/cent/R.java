package com.example.cent;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
        public static int molong = 2131558402;

        private mipmap() {
        }
    }

    public static final class style {
        public static int NoStatusBarTheme = 2131689633;

        private style() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034186;
        public static int purple_500 = 2131034187;
        public static int purple_700 = 2131034188;
        public static int teal_200 = 2131034201;
        public static int teal_700 = 2131034202;
        public static int white = 2131034205;

        private color() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165271;

        private drawable() {
        }
    }

    public static final class id {
        public static int web_view = 2131230898;

        private id() {
        }
    }
}
