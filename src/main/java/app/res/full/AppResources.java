/*
 * Republishes resource ids from the package's R class in three nested holders: Drawable copies
 * R.drawable entries, Id copies R.id entries and Layout copies R.layout entries, each field taking
 * the R field of the same name. Nothing is computed, and each value is read once when its nested
 * class is initialized. The Drawable holder contains every name declared in
 * app.res.basic.AppResources.Drawable plus many more, so code limited to the shared names can move
 * between the two packages by changing only its import. Because R is named without an import, it
 * resolves to the R type of app.res.full, and a renamed or removed resource breaks compilation
 * here.
 */
package app.res.full;

/**
 * Only a namespace: it has no fields or methods of its own, and the three nested classes are
 * independent, so using one does not initialize the others. Its simple name clashes with
 * app.res.basic.AppResources, so a file that needs both must qualify at least one of them.
 */
public final class AppResources {

	/**
	 * Holds drawable ids, each copied from R.drawable. A field is a compile-time constant, inlined
	 * into callers and usable as a switch case label, only if the matching R field is a constant
	 * variable. When it is inlined, a changed resource value reaches callers only after they are
	 * recompiled, not after this class alone is rebuilt.
	 */
	public static final class Drawable
	{
		/**
		 * These two entries exist only in this holder; the basic holder has no field named
		 * bluelinepatch or bluelinepatchlight, so code that uses them cannot build against the
		 * basic package.
		 */
		public static final int bluelinepatch = R.drawable.bluelinepatch;
		public static final int bluelinepatchlight = R.drawable.bluelinepatchlight;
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
		/**
		 * backfig, back12, backf and bluebutton, like cart a few lines below, have no counterpart
		 * in the basic holder, while the entries around them do.
		 */
		public static final int backfig = R.drawable.backfig;
		public static final int back12 = R.drawable.back12;
		public static final int backf = R.drawable.backf;
		public static final int bluebutton = R.drawable.bluebutton;
		public static final int pencil = R.drawable.pencil;
		public static final int penciloff = R.drawable.penciloff;
		public static final int cart = R.drawable.cart;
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
		/**
		 * ngeometrypro sits among entries the basic holder shares, but it is not shared itself.
		 * Code meant to build against both packages may use only names that app.res.basic also
		 * declares.
		 */
		public static final int ngeometrypro = R.drawable.ngeometrypro;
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
		/**
		 * From ngeometry to the end of this holder, every entry except header2 is specific to this
		 * package. header2 is the one name in this stretch that the basic holder also declares.
		 */
		public static final int ngeometry = R.drawable.ngeometry;
		/**
		 * The ordinal names run from first to nine and then jump to eleven, so no field named ten
		 * exists, and a reference to it will not compile.
		 */
		public static final int first = R.drawable.first;
		public static final int second = R.drawable.second;
		public static final int third = R.drawable.third;
		public static final int fourth = R.drawable.fourth;
		public static final int fifth = R.drawable.fifth;
		public static final int sixth = R.drawable.sixth;
		public static final int seven = R.drawable.seven;
		public static final int eight = R.drawable.eight;
		public static final int nine = R.drawable.nine;
		public static final int eleven = R.drawable.eleven;
		public static final int header2 = R.drawable.header2;
		/**
		 * Each variant here is its own field, bound to its own R entry, and names must be written
		 * exactly as declared because the suffixes are not applied uniformly. The octagon entries
		 * use noctagonnew and noctagonnewpro, while the hexagon-pyramid entries use
		 * nhexagonpyramidnew and nhexagonpyramidpronew.
		 */
		public static final int nannulus = R.drawable.nannulus;
		public static final int nhexagonpyramid = R.drawable.nhexagonpyramid;
		public static final int nhexagonpyramidpro = R.drawable.nhexagonpyramidpro;
		public static final int nhexagonpyramidnew = R.drawable.nhexagonpyramidnew;
		public static final int nhexagonpyramidpronew = R.drawable.nhexagonpyramidpronew;
		public static final int nhexagonprism = R.drawable.nhexagonprism;
		public static final int nhexagonprismpro = R.drawable.nhexagonprismpro;
		public static final int nhexagonprismnew = R.drawable.nhexagonprismnew;
		public static final int nhexagonprismpronew = R.drawable.nhexagonprismpronew;
		public static final int nhexagon = R.drawable.nhexagon;
		public static final int nrhombus = R.drawable.nrhombus;
		public static final int nsphere = R.drawable.nsphere;
		public static final int ntrapezoid = R.drawable.ntrapezoid;
		public static final int ntrapezoidisosceles = R.drawable.ntrapezoidisosceles;
		public static final int ntrapezoidright = R.drawable.ntrapezoidright;
		public static final int ntriangle = R.drawable.ntriangle;
		public static final int ntriangleequilateral = R.drawable.ntriangleequilateral;
		public static final int ntriangleisosceles = R.drawable.ntriangleisosceles;
		public static final int ntriangleright = R.drawable.ntriangleright;
		public static final int ntriangleright6090 = R.drawable.ntriangleright6090;
		public static final int ntrianglesel = R.drawable.ntrianglesel;
		public static final int nrectangle = R.drawable.nrectangle;
		public static final int nquadratic = R.drawable.nquadratic;
		public static final int nquadraticpro = R.drawable.nquadraticpro;
		public static final int nsequence = R.drawable.nsequence;
		public static final int nsequencepro = R.drawable.nsequencepro;
		public static final int nellipse = R.drawable.nellipse;
		public static final int nmathstudio = R.drawable.nmathstudio;
		public static final int nmathstudiopro = R.drawable.nmathstudiopro;
		/**
		 * barrel and barrelpro lack the n prefix carried by most entries in this stretch. Field
		 * names here copy the R names one to one, whatever their form.
		 */
		public static final int barrel = R.drawable.barrel;
		public static final int barrelpro = R.drawable.barrelpro;
		public static final int ncircle = R.drawable.ncircle;
		public static final int ncone = R.drawable.ncone;
		public static final int ncylinder = R.drawable.ncylinder;
		public static final int ncube = R.drawable.ncube;
		public static final int ncuboid = R.drawable.ncuboid;
		public static final int nlinear = R.drawable.nlinear;
		public static final int nlinearpro = R.drawable.nlinearpro;
		public static final int nsquare = R.drawable.nsquare;
		/**
		 * The entries from backgroundwhite onward also keep their R names unchanged, so the field
		 * to use is always the exact R resource name, letter for letter.
		 */
		public static final int backgroundwhite = R.drawable.backgroundwhite;
		public static final int newsmall = R.drawable.newsmall;
		public static final int backgroundsolver = R.drawable.backgroundsolver;
		public static final int background2 = R.drawable.background2;
		public static final int grayback = R.drawable.grayback;
		public static final int grayback2 = R.drawable.grayback2;
		public static final int facebooksmall = R.drawable.facebooksmall;
		public static final int fxsmall = R.drawable.fxsmall;
		public static final int fxsmallwithback = R.drawable.fxsmallwithback;
		public static final int infoonesmall = R.drawable.infoonesmall;
		public static final int infoonesmallwithback = R.drawable.infoonesmallwithback;
		public static final int clear = R.drawable.clear;
		public static final int clearsmall = R.drawable.clearsmall;
		public static final int clearsmallwithback = R.drawable.clearsmallwithback;
		public static final int fx5 = R.drawable.fx5;
		public static final int bacgroundmain = R.drawable.bacgroundmain;
		public static final int nthales = R.drawable.nthales;
		public static final int nthalespro = R.drawable.nthalespro;
		public static final int nparallel = R.drawable.nparallel;
		public static final int ntriangularprism = R.drawable.ntriangularprism;
		public static final int ntriangularprismpro = R.drawable.ntriangularprismpro;
		public static final int npentagonalprismpro = R.drawable.npentagonalprismpro;
		public static final int npentagonalprism = R.drawable.npentagonalprism;
		public static final int ntetrahedron = R.drawable.ntetrahedron;
		public static final int ntetrahedronpro = R.drawable.ntetrahedronpro;
		public static final int noctagon = R.drawable.noctagon;
		public static final int noctagonpro = R.drawable.noctagonpro;
		public static final int npentagon = R.drawable.npentagon;
		public static final int nunregulartriangularprism = R.drawable.nunregulartriangularprism;
		public static final int nunregulartriangularprismpro = R.drawable.nunregulartriangularprismpro;
		public static final int nsquarepyramid = R.drawable.nsquarepyramid;
		public static final int ndodecagon = R.drawable.ndodecagon;
		public static final int ndodecagonpro = R.drawable.ndodecagonpro;
		public static final int nsquareprism = R.drawable.nsquareprism;
		public static final int nsquarepyramidpro = R.drawable.nsquarepyramidpro;
		public static final int nkite = R.drawable.nkite;
		public static final int ntrigonometry = R.drawable.ntrigonometry;
		public static final int ntruncatedcone = R.drawable.ntruncatedcone;
		public static final int ntruncatedconepro = R.drawable.ntruncatedconepro;
		public static final int noctagonnew = R.drawable.noctagonnew;
		public static final int noctagonnewpro = R.drawable.noctagonnewpro;
		public static final int ndodecagonnnew = R.drawable.ndodecagonnnew;
		public static final int ndodecagonnewpro = R.drawable.ndodecagonnewpro;
		/**
		 * The ic_plusone, common_signin_btn and powered_by_google entries are copied like any
		 * other. Because they go through this package's R, those resources must be present in its
		 * resource table at build time, or this holder will not compile.
		 */
		public static final int ic_plusone_standard_off_client = R.drawable.ic_plusone_standard_off_client;
		public static final int ic_plusone_small_off_client = R.drawable.ic_plusone_small_off_client;
		public static final int ic_plusone_medium_off_client = R.drawable.ic_plusone_medium_off_client;
		public static final int ic_plusone_tall_off_client = R.drawable.ic_plusone_tall_off_client;
		public static final int logoactionbar = R.drawable.logoactionbar;
		public static final int paneltop = R.drawable.paneltop;
		public static final int panelpro = R.drawable.panelpro;
		/**
		 * These four base sign-in entries each exist in a dark and a light form, one field per
		 * combination. Choosing a theme means choosing the _dark or _light field in the calling
		 * code.
		 */
		public static final int common_signin_btn_text_dark = R.drawable.common_signin_btn_text_dark;
		public static final int common_signin_btn_text_light = R.drawable.common_signin_btn_text_light;
		public static final int common_signin_btn_icon_dark = R.drawable.common_signin_btn_icon_dark;
		public static final int common_signin_btn_icon_light = R.drawable.common_signin_btn_icon_light;
		public static final int powered_by_google_dark = R.drawable.powered_by_google_dark;
		public static final int powered_by_google_light = R.drawable.powered_by_google_light;
		public static final int infoone = R.drawable.infoone;
		public static final int ratesmall = R.drawable.ratesmall;
		/**
		 * The disabled, disabled_focus, focus, normal and pressed variants likewise give one field
		 * per state and theme. For example, a pressed icon in the light theme is
		 * common_signin_btn_icon_pressed_light.
		 */
		public static final int common_signin_btn_text_disabled_dark = R.drawable.common_signin_btn_text_disabled_dark;
		public static final int common_signin_btn_text_disabled_light = R.drawable.common_signin_btn_text_disabled_light;
		public static final int common_signin_btn_text_disabled_focus_dark = R.drawable.common_signin_btn_text_disabled_focus_dark;
		public static final int common_signin_btn_text_disabled_focus_light = R.drawable.common_signin_btn_text_disabled_focus_light;
		public static final int common_signin_btn_text_focus_dark = R.drawable.common_signin_btn_text_focus_dark;
		public static final int common_signin_btn_text_focus_light = R.drawable.common_signin_btn_text_focus_light;
		public static final int common_signin_btn_text_normal_dark = R.drawable.common_signin_btn_text_normal_dark;
		public static final int common_signin_btn_text_normal_light = R.drawable.common_signin_btn_text_normal_light;
		public static final int common_signin_btn_text_pressed_dark = R.drawable.common_signin_btn_text_pressed_dark;
		public static final int common_signin_btn_text_pressed_light = R.drawable.common_signin_btn_text_pressed_light;
		public static final int common_signin_btn_icon_disabled_dark = R.drawable.common_signin_btn_icon_disabled_dark;
		public static final int common_signin_btn_icon_disabled_light = R.drawable.common_signin_btn_icon_disabled_light;
		public static final int common_signin_btn_icon_focus_dark = R.drawable.common_signin_btn_icon_focus_dark;
		public static final int common_signin_btn_icon_focus_light = R.drawable.common_signin_btn_icon_focus_light;
		public static final int common_signin_btn_icon_normal_dark = R.drawable.common_signin_btn_icon_normal_dark;
		public static final int common_signin_btn_icon_normal_light = R.drawable.common_signin_btn_icon_normal_light;
		public static final int common_signin_btn_icon_pressed_dark = R.drawable.common_signin_btn_icon_pressed_dark;
		public static final int common_signin_btn_icon_pressed_light = R.drawable.common_signin_btn_icon_pressed_light;
		public static final int common_signin_btn_icon_disabled_focus_dark = R.drawable.common_signin_btn_icon_disabled_focus_dark;
		public static final int common_signin_btn_icon_disabled_focus_light = R.drawable.common_signin_btn_icon_disabled_focus_light;
		/**
		 * graybackground and graybackgr are distinct fields bound to distinct R entries, as are
		 * redbackground and redback. Swapping one for the other changes which resource id the
		 * caller receives.
		 */
		public static final int graybackground = R.drawable.graybackground;
		public static final int graybackgr = R.drawable.graybackgr;
		public static final int infobackground = R.drawable.infobackground;
		public static final int prosmall = R.drawable.prosmall;
		public static final int optionsmall = R.drawable.optionsmall;
		public static final int redbackground = R.drawable.redbackground;
		public static final int redback = R.drawable.redback;
		public static final int ntutorial = R.drawable.ntutorial;
		public static final int shapeback = R.drawable.shapeback;
		/**
		 * wzory5 is the last Drawable entry. A drawable added to R is not reachable through this
		 * holder until a matching field is added here.
		 */
		public static final int wzory5 = R.drawable.wzory5;
	}
	
	/**
	 * Holds values copied from R.id, read when Id is first initialized. Only the field name links
	 * each value to its resource.
	 */
	public static final class Id
	{
		/**
		 * Id.main and Layout.main share a simple name but copy R.id.main and R.layout.main, which
		 * are different resource types. The nested class name must always be written out to get
		 * the intended one.
		 */
		public static final int main = R.id.main;
		public static final int scrollView1 = R.id.scrollView1;

		public static final int rootLayout = R.id.rootLayout;

		public static final int holo_light = R.id.holo_light;
		public static final int holo_dark = R.id.holo_dark;
		public static final int root = R.id.root;
		public static final int rootdialog = R.id.rootdialog;
		public static final int mainLayout = R.id.mainLayout;
		public static final int firstCategory = R.id.firstCategory;
		public static final int secondCategory = R.id.secondCategory;
		public static final int thirdCategory = R.id.thirdCategory;
		/**
		 * wrap_content and match_parent here are R.id entries, not layout sizes. Each holds
		 * whatever id the resource table assigns, so passing one where a width or height is
		 * expected does not request wrap or match behaviour.
		 */
		public static final int wrap_content = R.id.wrap_content;
		public static final int match_parent = R.id.match_parent;
		public static final int selectionDetails = R.id.selectionDetails;
		public static final int buyButton = R.id.buyButton;

		public static final int viewFlipper = R.id.viewFlipper;
		public static final int bottom = R.id.bottom;
		
		/**
		 * These three lines write the modifiers as public final static, which Java treats exactly
		 * like public static final, so the fields behave the same as their neighbours.
		 */
		public final static int book_now = R.id.book_now;
		public final static int buy_now = R.id.buy_now;
		public final static int buy_with_google = R.id.buy_with_google;

		/**
		 * The entries from classic to the end of Id follow the same one-to-one copying. None of
		 * their values is defined in this class, so they change only when R changes.
		 */
		public static final int classic = R.id.classic;
		public static final int grayscale = R.id.grayscale;
		public static final int monochrome = R.id.monochrome;
		public static final int hybrid = R.id.hybrid;
		public static final int none = R.id.none;
		public static final int normal = R.id.normal;
		public static final int satellite = R.id.satellite;
		public static final int terrain = R.id.terrain;
		public static final int production = R.id.production;
		public static final int sandbox = R.id.sandbox;
		public static final int strict_sandbox = R.id.strict_sandbox;
	}

	/**
	 * Holds the int ids of layout resources copied from R.layout, so callers can name a layout
	 * through this holder rather than through R.
	 */
	public static final class Layout
	{
		public static final int btnlayout = R.layout.btnlayout;
		public static final int disclaimerlayout = R.layout.disclaimerlayout;
		/**
		 * folmulaselectionactivity and formulaactivity are separate fields bound to separate
		 * layouts. The names match R exactly, so the spelling shown is the one callers must use.
		 */
		public static final int folmulaselectionactivity = R.layout.folmulaselectionactivity;
		public static final int formulaactivity = R.layout.formulaactivity;
		public static final int helpactivity = R.layout.helpactivity;
		public static final int main = R.layout.main;
		public static final int presentationactivity = R.layout.presentationactivity;
		public static final int settingslayout = R.layout.settingslayout;
		public static final int tutorialdialog = R.layout.tutorialdialog;
		public static final int tutoriallayout = R.layout.tutoriallayout;
		public static final int whatsnewlayout = R.layout.whatsnewlayout;
	}

}
