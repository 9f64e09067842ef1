/*
 * Holds a subset of the drawable constants, each with the same name and the same int value as its
 * entry in app.resources.AppResources.Drawables. Code that selects drawables through this class
 * therefore gets the same ids as code using Drawables.
 */
package app.res;

public final class AltResources {

	/**
	 * Lists plain color entries first, then backbutton, the n-prefixed entries and backfigurered,
	 * so the listing order is neither by name nor by value. When an id changes in
	 * AppResources.Drawables, the matching entry here must change with it, or the two classes will
	 * disagree.
	 */
	public static final class AltDrawables {
		public static final int back = 0x7f020001;
		public static final int backholodark = 0x7f02000b;
		public static final int backhololight = 0x7f02000c;
		public static final int blue = 0x7f02000f;
		public static final int gray = 0x7f020043;
		public static final int green = 0x7f020048;
		public static final int ic_launcher = 0x7f02004e;
		public static final int lightblue = 0x7f020058;
		public static final int lightgreen = 0x7f020059;
		public static final int lightgreen2 = 0x7f02005a;
		public static final int nback = 0x7f020063;
		public static final int orange = 0x7f0200b9;
		public static final int pink = 0x7f0200be;
		public static final int red = 0x7f0200c4;
		public static final int red2 = 0x7f0200c5;
		public static final int violet = 0x7f0200d0;
		public static final int yellow = 0x7f0200d2;
		public static final int backbutton = 0x7f020003;
		public static final int nblue = 0x7f020064;
		public static final int ngray = 0x7f020072;
		public static final int ngreen = 0x7f020073;
		public static final int nlightblue = 0x7f020082;
		public static final int nlightgreen = 0x7f020083;
		public static final int nlightgreen2 = 0x7f020084;
		public static final int norange = 0x7f02008d;
		public static final int npink = 0x7f020092;
		public static final int nred = 0x7f020096;
		public static final int nred2 = 0x7f020097;
		public static final int nviolet = 0x7f0200b5;
		public static final int nyellow = 0x7f0200b6;
		public static final int backfigurered = 0x7f020006;
		
	}
}
