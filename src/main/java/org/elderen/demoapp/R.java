package org.elderen.demoapp;

/**
 * 系统自动生成
 * 
 */
public final class R {
	public static final class drawable {
		public static final int icon=0x7f02006c;
		public static final int notification=0x7f020082;
	}
	public static final class id {
		public static final int btn_settings=0x7f0a0078;
	}
	public static final class layout {
		public static final int main=0x7f030027;
	}
	public static final class raw {
		public static final int elderen=0x7f050000;
	}
	public static final class string {
		public static final int app_name=0x7f0b000d;
		public static final int hello=0x7f0b000e;
		public static final int settings=0x7f0b000f;
	}
}
