/*
 * Groups int resource ids into four nested classes: drawables, layouts, view ids and XML
 * resources. Within each class the values share one prefix: 0x7f02 for drawables, 0x7f03 for
 * layouts, 0x7f09 for view ids and 0x7f04 for XML. Screens such as WhatsNewActivity pass these
 * constants to setContentView, findViewById and setBackgroundResource. A constant only works there
 * if its value matches the resource the app actually packages.
 */
package app.resources;

public final class AppResources {


        /**
         * Entries ascend both by name and by value, but the values have gaps, so a value can't be
         * worked out from its position. For example, back is 0x7f020001 and the next entry,
         * backbutton, is 0x7f020003. A new entry must take a value that the resource table really
         * holds, not the next free number.
         */
        public static final class Drawables {

                public static final int back = 0x7f020001;
                public static final int backbutton = 0x7f020003;
                public static final int backfigurered = 0x7f020006;
                public static final int background2 = 0x7f020008;
                public static final int backgroundwhite = 0x7f02000a;
                public static final int backholodark = 0x7f02000b;
                public static final int backhololight = 0x7f02000c;
                public static final int blue = 0x7f02000f;
                public static final int bluelinepatch = 0x7f020011;
                public static final int bluelinepatchlight = 0x7f020012;
                public static final int cart = 0x7f020013;
                public static final int check = 0x7f020014;
                public static final int choices = 0x7f020015;
                public static final int choicesflat = 0x7f020016;
                public static final int clearsmall = 0x7f020018;
                public static final int clearsmallwithback = 0x7f020019;
                /**
                 * The 24 common_signin_btn entries, 12 icon and 12 text, fill one unbroken run
                 * from 0x7f02001a to 0x7f020031 with no gaps.
                 */
                public static final int common_signin_btn_icon_dark = 0x7f02001a;
                public static final int common_signin_btn_icon_disabled_dark = 0x7f02001b;
                public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f02001c;
                public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02001d;
                public static final int common_signin_btn_icon_disabled_light = 0x7f02001e;
                public static final int common_signin_btn_icon_focus_dark = 0x7f02001f;
                public static final int common_signin_btn_icon_focus_light = 0x7f020020;
                public static final int common_signin_btn_icon_light = 0x7f020021;
                public static final int common_signin_btn_icon_normal_dark = 0x7f020022;
                public static final int common_signin_btn_icon_normal_light = 0x7f020023;
                public static final int common_signin_btn_icon_pressed_dark = 0x7f020024;
                public static final int common_signin_btn_icon_pressed_light = 0x7f020025;
                public static final int common_signin_btn_text_dark = 0x7f020026;
                public static final int common_signin_btn_text_disabled_dark = 0x7f020027;
                public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020028;
                public static final int common_signin_btn_text_disabled_focus_light = 0x7f020029;
                public static final int common_signin_btn_text_disabled_light = 0x7f02002a;
                public static final int common_signin_btn_text_focus_dark = 0x7f02002b;
                public static final int common_signin_btn_text_focus_light = 0x7f02002c;
                public static final int common_signin_btn_text_light = 0x7f02002d;
                public static final int common_signin_btn_text_normal_dark = 0x7f02002e;
                public static final int common_signin_btn_text_normal_light = 0x7f02002f;
                public static final int common_signin_btn_text_pressed_dark = 0x7f020030;
                public static final int common_signin_btn_text_pressed_light = 0x7f020031;
                public static final int custom_btn_orange = 0x7f020032;
                public static final int custom_btn_orange2 = 0x7f020033;
                public static final int down = 0x7f020034;
                public static final int error = 0x7f020037;
                public static final int errorinput = 0x7f020038;
                public static final int facebooksmall = 0x7f020039;
                public static final int flatbutton = 0x7f02003c;
                public static final int fxblack = 0x7f02003f;
                public static final int fxsmall = 0x7f020040;
                public static final int fxsmallwithback = 0x7f020041;
                public static final int googleplay = 0x7f020042;
                public static final int gray = 0x7f020043;
                public static final int grayback = 0x7f020044;
                public static final int grayback2 = 0x7f020045;
                public static final int graybackgr = 0x7f020046;
                /**
                 * WhatsNewActivity sets this as the background of every card it builds, so
                 * replacing it changes the look of each item on that screen.
                 */
                public static final int graybackground = 0x7f020047;
                public static final int green = 0x7f020048;
                public static final int header = 0x7f020049;
                public static final int header2 = 0x7f02004a;
                public static final int headerflat = 0x7f02004b;
                public static final int headergreen = 0x7f02004c;
                public static final int headeryellow = 0x7f02004d;
                /**
                 * This value and every other entry that AltResources.AltDrawables repeats are
                 * duplicated there with the same number, so edits must be made in both classes.
                 */
                public static final int ic_launcher = 0x7f02004e;
                public static final int ic_plusone_medium_off_client = 0x7f02004f;
                public static final int ic_plusone_small_off_client = 0x7f020050;
                public static final int ic_plusone_standard_off_client = 0x7f020051;
                public static final int ic_plusone_tall_off_client = 0x7f020052;
                public static final int infoonesmall = 0x7f020055;
                public static final int infoonesmallwithback = 0x7f020056;
                public static final int inputok = 0x7f020057;
                public static final int lightblue = 0x7f020058;
                public static final int lightgreen = 0x7f020059;
                public static final int lightgreen2 = 0x7f02005a;
                public static final int list_selector_background = 0x7f02005b;
                public static final int listbackalternative = 0x7f02005c;
                public static final int listbackyellow = 0x7f02005d;
                /**
                 * The n-prefixed color entries share their names with the plain color entries
                 * above, but each has its own distinct value. For example, blue is 0x7f02000f and
                 * nblue is 0x7f020064.
                 */
                public static final int nback = 0x7f020063;
                public static final int nblue = 0x7f020064;
                public static final int newsmall = 0x7f02006f;
                public static final int ngeometry = 0x7f020070;
                public static final int ngeometrypro = 0x7f020071;
                public static final int ngray = 0x7f020072;
                public static final int ngreen = 0x7f020073;
                public static final int nkeyback = 0x7f02007e;
                public static final int nkeyback2 = 0x7f02007f;
                public static final int nkeybackselected = 0x7f020080;
                public static final int nlightblue = 0x7f020082;
                public static final int nlightgreen = 0x7f020083;
                public static final int nlightgreen2 = 0x7f020084;
                public static final int nlinear = 0x7f020085;
                public static final int nlinearpro = 0x7f020086;
                public static final int nmathstudio = 0x7f020087;
                public static final int nmathstudiopro = 0x7f020088;
                public static final int norange = 0x7f02008d;
                public static final int npink = 0x7f020092;
                public static final int nquadratic = 0x7f020093;
                public static final int nquadraticpro = 0x7f020094;
                public static final int nred = 0x7f020096;
                public static final int nred2 = 0x7f020097;
                public static final int nsequence = 0x7f020099;
                public static final int nsequencepro = 0x7f02009a;
                public static final int nviolet = 0x7f0200b5;
                public static final int nyellow = 0x7f0200b6;
                /**
                 * The entries from ok onward keep the same ascending order, and the run ends with
                 * yellow at 0x7f0200d2, the highest drawable value listed.
                 */
                public static final int ok = 0x7f0200b7;
                public static final int optionsmall = 0x7f0200b8;
                public static final int orange = 0x7f0200b9;
                public static final int panelpro = 0x7f0200ba;
                public static final int pencil = 0x7f0200bc;
                public static final int penciloff = 0x7f0200bd;
                public static final int pink = 0x7f0200be;
                public static final int powered_by_google_dark = 0x7f0200bf;
                public static final int powered_by_google_light = 0x7f0200c0;
                public static final int prosmall = 0x7f0200c1;
                public static final int ratesmall = 0x7f0200c3;
                public static final int red = 0x7f0200c4;
                public static final int red2 = 0x7f0200c5;
                public static final int redakuku = 0x7f0200c6;
                public static final int redback = 0x7f0200c7;
                public static final int redbackground = 0x7f0200c8;
                public static final int sigma = 0x7f0200cc;
                public static final int up = 0x7f0200cf;
                public static final int violet = 0x7f0200d0;
                public static final int yellow = 0x7f0200d2;

        }
        
        
        /**
         * Values run 0x7f030001, 02, 06, 08, 0a and 0b, so the missing numbers in between are not
         * listed here. WhatsNewActivity passes whatsnewlayout to setContentView. That layout must
         * therefore contain LinearLayouts with the ids Ids.mainLayout and Ids.root, or the casts
         * there fail.
         */
        public static final class Layouts {

                public static final int btnlayout = 0x7f030001;
                public static final int disclaimerlayout = 0x7f030002;
                public static final int main = 0x7f030006;
                public static final int settingslayout = 0x7f030008;
                public static final int tutoriallayout = 0x7f03000a;
                /**
                 * WhatsNewActivity inflates this layout and then appends its cards to the
                 * mainLayout view found inside it.
                 */
                public static final int whatsnewlayout = 0x7f03000b;
                
        }
        
        
        /**
         * Values are unique but not listed in numeric order. For example, hybrid is 0x7f090000 but
         * appears after holo_dark at 0x7f090005. When adding an id, check the whole list for
         * clashes rather than only the neighboring entries. findViewById with one of these returns
         * null if the current layout has no view with that id.
         */
        public static final class Ids {

                public static final int holo_dark = 0x7f090005;
                public static final int holo_light = 0x7f090006;
                public static final int hybrid = 0x7f090000;
                public static final int none = 0x7f090001;
                public static final int normal = 0x7f090002;
                public static final int satellite = 0x7f090003;
                public static final int terrain = 0x7f090004;
                public static final int production = 0x7f090007;
                public static final int sandbox = 0x7f090008;
                public static final int strict_sandbox = 0x7f090009;
                public static final int classic = 0x7f090011;
                public static final int grayscale = 0x7f090012;
                public static final int monochrome = 0x7f090013;
                /**
                 * WhatsNewActivity casts the view with this id to LinearLayout and uses it as its
                 * root. It sets the optional background on it and, in onDestroy, passes it to
                 * recycleViews.
                 */
                public static final int root = 0x7f090016;
                /**
                 * This is a different value from root, 0x7f09001a against 0x7f090016. The
                 * activity's local variable named rootLayout is looked up with Ids.root, not with
                 * this constant.
                 */
                public static final int rootLayout = 0x7f09001a;
                public static final int secondCategory = 0x7f09001e;
                public static final int thirdCategory = 0x7f09001f;
                public static final int firstCategory = 0x7f09001d;
                public static final int buyButton = 0x7f09000a;
                public static final int selectionDetails = 0x7f09000b;
                /**
                 * These two ints are view ids in the 0x7f09 run, not the LayoutParams size
                 * constants of the same names. The activity's layout params use
                 * LayoutParams.FILL_PARENT and WRAP_CONTENT from the platform instead.
                 */
                public static final int match_parent = 0x7f09000c;
                public static final int wrap_content = 0x7f09000d;
                public static final int book_now = 0x7f09000e;
                public static final int buy_now = 0x7f09000f;
                public static final int buy_with_google = 0x7f090010;
                public static final int viewFlipper = 0x7f09001c;
                /**
                 * WhatsNewActivity looks this up twice, once for the header and once for the item
                 * cards, so both must resolve to the same LinearLayout in whatsnewlayout.
                 */
                public static final int mainLayout = 0x7f090014;
                public static final int scrollView1 = 0x7f090017;
                
        }
        
        
        /**
         * Holds a single entry, preferences, which is the only value in the 0x7f04 run listed
         * here.
         */
        public static final class XmlResources {

                public static final int preferences = 0x7f040000;
               
        }
}
