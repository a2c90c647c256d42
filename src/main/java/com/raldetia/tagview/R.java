package com.raldetia.tagview;

public final class R {
    public static final class attr {
        public static final int tagBorderRadius = 2130772239;
        public static final int tagCircleColor = 2130772241;
        public static final int tagCircleRadius = 2130772240;
        public static final int tagColor = 2130772237;
        public static final int tagTextColor = 2130772242;
        public static final int tagType = 2130772236;
        public static final int tagUpperCase = 2130772238;
    }

    public static final class id {
        public static final int classic = 2131623995;
        public static final int modern = 2131623996;
        public static final int modern_reversed = 2131623997;
        public static final int modern_trapezium = 2131623998;
        public static final int modern_trapezium_reversed = 2131623999;
        public static final int trapezium = 2131624000;
        public static final int trapezium_reversed = 2131624001;
    }

    public static final class string {
        public static final int app_name = 2131165221;
    }

    public static final class styleable {
        public static final int[] TagView = {R.attr.tagType, R.attr.tagColor, R.attr.tagUpperCase, R.attr.tagBorderRadius, R.attr.tagCircleRadius, R.attr.tagCircleColor, R.attr.tagTextColor};
        public static final int TagView_tagBorderRadius = 3;
        public static final int TagView_tagCircleColor = 5;
        public static final int TagView_tagCircleRadius = 4;
        public static final int TagView_tagColor = 1;
        public static final int TagView_tagTextColor = 6;
        public static final int TagView_tagType = 0;
        public static final int TagView_tagUpperCase = 2;
    }
}
