/*
 * Republishes drawable resource ids from the package's R class under AppResources.Drawable. Each
 * field is a public static final int that copies the R.drawable field of the same name. R is named
 * without an import, so it resolves to the R type in this package. Every name listed here must
 * therefore exist in R.drawable, or this class will not compile.
 */
package app.res.basic;

/**
 * Only a namespace: it has no fields or methods of its own, and its single nested class is the
 * only member, so references read as AppResources.Drawable.name. Another class called AppResources
 * exists in app.res.full, so a file that imports both must qualify one of them by package.
 */
public final class AppResources {

	/**
	 * Each field is set from R.drawable when this nested class is initialized and never changes
	 * after that. If the matching R field is a constant variable, the copy is also a compile-time
	 * constant: javac inlines it into callers, and it can serve as a switch case label. If the R
	 * field is not constant, neither is the copy, and a switch over it will not compile.
	 */
	public static final class Drawable
	{		
		/**
		 * Every name from here down also appears, spelled the same way, in
		 * app.res.full.AppResources.Drawable. Code that uses only these names therefore compiles
		 * against either package by changing just its import.
		 */
		public static final int choices = R.drawable.choices;
		public static final int choicesflat = R.drawable.choicesflat;
		public static final int header = R.drawable.header;
		public static final int headerflat = R.drawable.headerflat;
		public static final int back = R.drawable.back;
		public static final int backholodark = R.drawable.backholodark;
		public static final int backhololight = R.drawable.backhololight;
		public static final int backfigurered = R.drawable.backfigurered;
		public static final int errorinput = R.drawable.errorinput;
		public static final int error = R.drawable.error;
		public static final int ok = R.drawable.ok;
		public static final int check = R.drawable.check;
		public static final int ic_launcher = R.drawable.ic_launcher;
		public static final int custom_btn_orange = R.drawable.custom_btn_orange;
		public static final int custom_btn_orange2 = R.drawable.custom_btn_orange2;
		public static final int inputok = R.drawable.inputok;
		public static final int sigma = R.drawable.sigma;
		public static final int googleplay = R.drawable.googleplay;
		public static final int pencil = R.drawable.pencil;
		public static final int penciloff = R.drawable.penciloff;
		public static final int nkeyback = R.drawable.nkeyback;
		public static final int nkeyback2 = R.drawable.nkeyback2;
		public static final int nkeybackselected = R.drawable.nkeybackselected;
		public static final int nback = R.drawable.nback;
		public static final int orange = R.drawable.orange;
		public static final int ngreen = R.drawable.ngreen;
		public static final int norange = R.drawable.norange;
		public static final int ngray = R.drawable.ngray;
		public static final int lightblue = R.drawable.lightblue;
		public static final int nlightblue = R.drawable.nlightblue;
		public static final int nblue = R.drawable.nblue;
		public static final int nlightgreen = R.drawable.nlightgreen;
		public static final int nlightgreen2 = R.drawable.nlightgreen2;
		public static final int lightgreen = R.drawable.lightgreen;
		public static final int lightgreen2 = R.drawable.lightgreen2;
		public static final int up = R.drawable.up;
		public static final int down = R.drawable.down;
		public static final int backbutton = R.drawable.backbutton;
		public static final int list_selector_background = R.drawable.list_selector_background;
		public static final int listbackalternative = R.drawable.listbackalternative;
		public static final int listbackyellow = R.drawable.listbackyellow;
		public static final int flatbutton = R.drawable.flatbutton;
		public static final int nyellow = R.drawable.nyellow;
		public static final int pink = R.drawable.pink;
		public static final int npink = R.drawable.npink;
		public static final int gray = R.drawable.gray;
		public static final int nviolet = R.drawable.nviolet;
		public static final int violet = R.drawable.violet;
		public static final int nred2 = R.drawable.nred2;
		public static final int nred = R.drawable.nred;
		public static final int red = R.drawable.red;
		public static final int red2 = R.drawable.red2;
		public static final int redakuku = R.drawable.redakuku;
		public static final int green = R.drawable.green;
		public static final int blue = R.drawable.blue;
		public static final int fxblack = R.drawable.fxblack;
		public static final int yellow = R.drawable.yellow;
		public static final int headeryellow = R.drawable.headeryellow;
		public static final int headergreen = R.drawable.headergreen;
		public static final int header2 = R.drawable.header2;
	}

}
