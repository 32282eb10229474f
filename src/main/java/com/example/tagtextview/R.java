package com.example.tagtextview;

public final class R {

	public static final class style {
		public static final int AppBaseTheme = 0x7f0b0001;
		public static final int AppTheme = 0x7f0b0002;
	}

	public static final class string {
		public static final int app_name = 0x7f0a0003;
		public static final int hello_world = 0x7f0a0027;
		public static final int title_activity_main = 0x7f0a0070;
	}

	public static final class drawable {
		public static final int icon = 0x7f0203ab;
		public static final int comment_bg = 0x7f020021;
		public static final int tagtextview_tv_bg = 0x7f02041a;
	}

	public static final class color {
		public static final int black = 0x7f070004;
		public static final int cell_diver = 0x7f070031;
		public static final int orange = 0x7f07001f;
		public static final int white = 0x7f070030;
	}
}
