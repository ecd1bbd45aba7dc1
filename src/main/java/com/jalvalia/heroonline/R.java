package com.jalvalia.heroonline;

public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f020052;
		public static final int icon=0x7f02005d;
	}
	public static final class id {
		public static final int menu_settings=0x7f07009b;
	}
	public static final class menu {
		public static final int activity_main=0x7f0d0000;
		public static final int ccccc=0x7f0d0001;
	}
	public static final class string {
		public static final int ShowWxTips=0x7f0a0056;
		public static final int ShowWxTipsTitle=0x7f0a0057;
		public static final int app_name=0x7f0a003c;
		public static final int determine=0x7f0a0058;
		public static final int menu_settings=0x7f0a0052;
		public static final int title_activity_gtmain=0x7f0a0051;
		
		public static final int Continue=0x7f0a0055;
		public static final int Quit=0x7f0a0054;
		public static final int ShowExitTips=0x7f0a0053;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f0b000a;
	}
}
