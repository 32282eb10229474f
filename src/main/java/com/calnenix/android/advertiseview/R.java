package com.calnenix.android.advertiseview;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020399;
        public static final int keep=0x7f0203bf;
        public static final int shape_ad_info_bg=0x7f020400;
    }
    public static final class id {
        public static final int view_advertise_descriptionTV=0x7f090118;
        public static final int view_advertise_indecatorView=0x7f090119;
        public static final int view_advertise_loadingController=0x7f09011a;
        public static final int view_advertise_maskBarLayout=0x7f090117;
        public static final int view_advertise_progressBar=0x7f09011b;
        public static final int view_advertise_tipsTV=0x7f09011c;
        public static final int view_advertise_viewPager=0x7f090116;
    }
    public static final class layout {
        public static final int view_advertise=0x7f030053;
    }
    public static final class string {
        public static final int app_name=0x7f0a0003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0001;
        public static final int AppTheme=0x7f0b0002;
    }
}
