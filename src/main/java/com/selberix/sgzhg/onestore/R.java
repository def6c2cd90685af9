package com.selberix.sgzhg.onestore;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int app_banner = 2131165270;
        public static final int app_icon = 2131165271;

        private drawable() {
        }
    }

    public static final class id {
        public static final int unitySurfaceView = 2131230979;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558427;
        public static final int game_view_content_description = 2131558476;

        private string() {
        }
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131624100;
        public static final int UnityThemeSelector = 2131624225;
        public static final int UnityThemeSelector_Translucent = 2131624226;

        private style() {
        }
    }
}
