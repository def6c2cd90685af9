package cn.thinkingdata.android;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int thinking_analytics_tag_view_fragment_name = 2131230946;
        public static final int thinking_analytics_tag_view_id = 2131230947;
        public static final int thinking_analytics_tag_view_ignored = 2131230948;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 2131230949;
        public static final int thinking_analytics_tag_view_properties = 2131230950;
        public static final int thinking_analytics_tag_view_value = 2131230951;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558427;

        private string() {
        }
    }
}
