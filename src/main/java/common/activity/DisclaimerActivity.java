package common.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.AppResources;
import lib.calc.AppInfo;
import app.calc.PaintFactory;
import app.core.AppSettings;
import app.text.Translator;
import ui.widget.ColumnGridView;
import ui.widget.ImageLabelView;

import java.util.ArrayList;

public class DisclaimerActivity extends BaseActivity {

	/**
	 * Null unless onCreate builds the other-apps grid, which is what the null check in
	 * onConfigurationChanged depends on.
	 */
	private ColumnGridView moreAppsGrid;
	/**
	 * Starts true and is cleared only when the showOtherApps extra equals 2.
	 */
	private Boolean showMoreApps = true;

	/**
	 * Expects the launching intent to carry an extras Bundle, since every read goes through
	 * getExtras() without a null check; Bundle.getInt yields 0 for a missing key, so an absent
	 * background, topBackground or logo extra counts as set, because only -1 skips them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.Layouts.disclaimerlayout);
		
		showGraphic = false;
		LinearLayout mainLayout = (LinearLayout) findViewById(AppResources.Ids.mainLayout);
		final LinearLayout root = (LinearLayout) findViewById(AppResources.Ids.root);
		final Context context = getApplicationContext();

		// The header is added here, before getHeader() receives the top background and before
		// showPromoDialog fills it with the menu bar.
		addHeader(Translator.translate("O programie"), root, mainLayout);
		
		final int topBackground = getIntent().getExtras().getInt("topBackground");
		final int background = getIntent().getExtras().getInt("background");
		int showOtherApps = getIntent().getExtras().getInt("showOtherApps");
		int showLogo = getIntent().getExtras().getInt("logo");
		
		// Only the exact value 2 hides the other-apps section; 0 from a missing key, or any other
		// value, keeps it.
		if (showOtherApps == 2){
			showMoreApps = false;
		}
		
		if (background != -1) {
			root.setBackgroundResource(background);
		}
		if (topBackground != -1) {
			getHeader().setBackgroundResource(topBackground);
		}
		
		showPromoDialog(context);
		
		ViewGroup.LayoutParams fp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// A logo of -1 means no logo; any other value is used as the image resource shown above
		// the cards.
		if (showLogo != -1) {
			ImageView logoView = new ImageView(context);
			logoView.setPadding(0, PaintFactory.scalePixels(10), 0, 0);
			logoView.setImageResource(showLogo);
			logoView.setLayoutParams(fp);
			
			mainLayout.addView(logoView);
		}
		
		LinearLayout contentLayout = new LinearLayout(context);
		
		LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsContent.setMargins(PaintFactory.scalePixels(18), PaintFactory.scalePixels(15), PaintFactory.scalePixels(16), 0);
		
		contentLayout.setLayoutParams(paramsContent);
		contentLayout.setBackgroundResource(AppResources.Drawables.graybackground);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(contentLayout);

		// Despite its name this view is the card's bold title, showing the configured app id.
		TextView separator = new TextView(context);
		
		separator.setPadding(0, 0, 0,  PaintFactory.scalePixels(15));
		separator.setTextColor(Color.rgb(132, 141, 145));
		separator.setTypeface(null, Typeface.BOLD);
		separator.setGravity(Gravity.CENTER_HORIZONTAL);
		separator.setLayoutParams(fp);
		separator.setTextSize(PaintFactory.scaleLine(26));
		separator.setText(AppSettings.getConfig().getAppId());
		
		contentLayout.addView(separator);

		TextView description = new TextView(context);
		description.setTextColor(Color.rgb(132, 141, 145));
		description.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		description.setLayoutParams(fp);
		description.setTextSize(PaintFactory.scaleLine(14));
		description.setText(Translator.translate("Copyright © NaN Solvers"));
		contentLayout.addView(description);
			
		TextView more = new TextView(context);
		more.setTextColor(Color.rgb(132, 141, 145));
		more.setPadding(PaintFactory.scalePixels(0), PaintFactory.scalePixels(0), PaintFactory.scalePixels(0),  PaintFactory.scalePixels(3));
		
		more.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		more.setTextSize(PaintFactory.scaleLine(14));
		more.setLayoutParams(fp);
		more.setText(Translator.translate("Wszelkie prawa zastrzeżone."));
		contentLayout.addView(more);
		
		// Red warning card, added to mainLayout after the gray card.
		LinearLayout warningLayout = new LinearLayout(context);
		
		LinearLayout.LayoutParams paramsWarning = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsWarning.setMargins(PaintFactory.scalePixels(18), PaintFactory.scalePixels(10), PaintFactory.scalePixels(16), 0);
				
		warningLayout.setLayoutParams(paramsWarning);
		warningLayout.setBackgroundResource(AppResources.Drawables.redbackground);
		// Only horizontal padding is set; top and bottom are read back so their current values
		// survive the call.
		warningLayout.setPadding(PaintFactory.scalePixels(10), warningLayout.getPaddingTop(), PaintFactory.scalePixels(10), warningLayout.getPaddingBottom());
		
		warningLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(warningLayout);
		
		TextView warning = new TextView(context);
		warning.setTextColor(Color.rgb(195, 128, 119));
		warning.setGravity(Gravity.CENTER_HORIZONTAL);
		warning.setPadding(0, 0, 0,  PaintFactory.scalePixels(15));
		warning.setTypeface(null, Typeface.BOLD_ITALIC);
		warning.setTextSize(PaintFactory.scaleLine(14));
		warning.setText(Translator.translate("Używasz aplikacji na własne ryzyko."));
		warningLayout.addView(warning);
		
		TextView responsibility = new TextView(context);
		responsibility.setTextColor(Color.rgb(132, 141, 145));
		responsibility.setGravity(Gravity.CENTER_HORIZONTAL);
		responsibility.setLayoutParams(fp);
		responsibility.setTextSize(PaintFactory.scaleLine(12));
		// Html.fromHtml renders the fixed bold name prefix; the translated sentence is appended
		// inside the same markup string, so it is parsed as HTML too.
		responsibility.setText(Html.fromHtml("<b>Sample Works</b>" + Translator.translate(" nie ponosi odpowiedzialności za szkody wynikłe z korzystania z aplikacji.")));
		warningLayout.addView(responsibility);
		
		TextView accuracy = new TextView(context);
		accuracy.setTextColor(Color.rgb(132, 141, 145));
		accuracy.setGravity(Gravity.CENTER_HORIZONTAL);
		accuracy.setLayoutParams(fp);
		accuracy.setTextSize(PaintFactory.scaleLine(12));
		accuracy.setPadding(0, 0, 0,  PaintFactory.scalePixels(10));
		accuracy.setText(Html.fromHtml("<b>Sample Works</b>" + Translator.translate(" nie odpowiada za poprawność i kompletność obliczeń.")));
		warningLayout.addView(accuracy);
		
		// Heading, grid and tiles are only created inside this branch, which is why moreAppsGrid
		// can stay null.
		if (showMoreApps){
			TextView moreApps = new TextView(context);
			moreApps.setTextColor(Color.rgb(115, 123, 207));
			moreApps.setGravity(Gravity.CENTER_HORIZONTAL);
			moreApps.setTypeface(null, Typeface.BOLD);
			moreApps.setLayoutParams(fp);
			moreApps.setTextSize(PaintFactory.scaleLine(16));
			moreApps.setPadding(0, PaintFactory.scalePixels(5), 0,  PaintFactory.scalePixels(3));
			moreApps.setText(Translator.translate("Inne nasze aplikacje:"));
			mainLayout.addView(moreApps);
			
			moreAppsGrid = new ColumnGridView(getApplicationContext());
			moreAppsGrid.setInScroll(true);
			
			// Display size in pixels, read from the window's default display, drives the landscape
			// column count.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			// In landscape the column count grows with the screen's aspect ratio
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Example: a 1920x1080 landscape screen gives 1920/1080 = 1.78, times 3 = 5.33,
				// truncated to 5 columns; a 4:3 screen gives exactly 4.
				int columns = (int) (((float) metrics.widthPixels / (float) metrics.heightPixels) * 3f);
				moreAppsGrid.setColumnCount(columns);
			} else {
				// Portrait always uses 3 columns, whatever the screen size.
				moreAppsGrid.setColumnCount(3);
			}
			
			moreAppsGrid.setVerticalPadding(PaintFactory.scalePixels(15));
			moreAppsGrid.setPadding(PaintFactory.scalePixels(7), PaintFactory.scalePixels(5), PaintFactory.scalePixels(3), PaintFactory.scalePixels(5));
			mainLayout.addView(moreAppsGrid);		
			
			// A fresh list of ten fixed entries; the running app's own entry is filtered out
			// below.
			ArrayList<AppInfo> appList = buildAppList();
			String currentPackage = context.getPackageName();
			
			for (AppInfo app : appList) {
				// Package names are compared ignoring case; running as nan.mathstudio, for
				// example, skips that tile and leaves nine.
				if (app.getPackageName().equalsIgnoreCase(currentPackage)) {
					continue;
				}
				
				// Copied into a final local so the click listener below can capture this tile's
				// package.
				final String appPackage = app.getPackageName();
				ImageLabelView il = new ImageLabelView(context);
				
				il.setTextAndColor(app.getName(), Color.rgb(115, 123, 207));
				il.setMinimumHeight(84);
				il.setImageAndSelectedImage(app.getImage());
				moreAppsGrid.addView(il);
				
				il.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens the store details page for the tile's package through the market
						// URI scheme.
						Uri uri = Uri.parse("market://details?id=" + appPackage);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						// When no activity can handle the market URI, the exception is caught and
						// the tap does nothing.
						try {
							startActivity(i);
						} catch (ActivityNotFoundException e) {
							
						}
					}
				});
			}
		}
	}
    
	/**
	 * Chooses the header menu items, installs the MenuBar as header content and handles
	 * selections; intent extras are read both now and later inside the listener.
	 */
	private void showPromoDialog(final Context context) {
		MenuItem[] enabledActions = null;
		
		// The containsKey check matters because getInt returns 0 for a missing key, which would
		// otherwise hide WhatsNew; only an explicit 0 removes it.
		if (getIntent().getExtras().containsKey("showWhatsNew") && getIntent().getExtras().getInt("showWhatsNew") == 0){	
			enabledActions = new MenuItem[] {MenuItem.Rate, MenuItem.Settings};
		} else {
			enabledActions = new MenuItem[] {MenuItem.Rate, MenuItem.Settings, MenuItem.WhatsNew};
		}
		
		// Built with the application context passed in from onCreate.
		MenuBar menu = new MenuBar(context, enabledActions);

		setHeaderContent(menu);

		// Each selection builds its own intent; Activity-bound calls use DisclaimerActivity.this
		// because the listener is an inner class.
		menu.setListener(new MenuListener() {
			@Override
			public void onMenuItemSelected(MenuItem action, String data) {
				Uri uri;
				Intent i;

				switch (action) {
				
				// Rate opens this app's own store page, built from the running package name.
				case Rate:
					uri = Uri.parse("market://details?id=" + context.getPackageName());
					i = new Intent(Intent.ACTION_VIEW, uri);

					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						
					}

					break;
				case Facebook:
					try {
						// The lookup only tests whether the package is installed: if so, the page
						// URL is wrapped in that app's URI scheme, otherwise NameNotFoundException
						// falls back to the plain web address.
						getPackageManager().getPackageInfo("com.facebook.katana", 0);
						uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/pages/Sample-Page/100000000000000");
					} catch (NameNotFoundException e) {
						uri = Uri.parse("https://www.facebook.com/pages/Sample-Page/100000000000000");
					}
					
					// Either URI goes to ACTION_VIEW; a missing handler is caught and ignored.
					i = new Intent(Intent.ACTION_VIEW, uri);
					
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						
					}
					
					// Facebook also notifies the callback, as WhatsNew does
					if (AppSettings.getActivityCallback() != null){
						AppSettings.getActivityCallback().onActivityReady(DisclaimerActivity.this);
					}
					break;
				case Settings:	
					i = new Intent(DisclaimerActivity.this, SettingsActivity.class);
					// Forwards the same three display extras; any missing key is forwarded as 0,
					// not -1, because getInt defaults to 0.
					final int topBackground = getIntent().getExtras().getInt("topBackground");
					final int background = getIntent().getExtras().getInt("background");
					final int logo = getIntent().getExtras().getInt("logo");
					
					i.putExtra("topBackground", topBackground);
					i.putExtra("background", background);
					i.putExtra("logo", logo);
					
					// showTutorial is copied only when present, so its absence reaches
					// SettingsActivity as absence instead of becoming 0.
					if (getIntent().getExtras().containsKey("showTutorial")){
						i.putExtra("showTutorial", getIntent().getExtras().getInt("showTutorial"));
					}
					
					startActivity(i);
					break;
				// WhatsNew does nothing itself beyond passing this activity to the activity
				// callback, when one is set; as the last case it needs no break.
				case WhatsNew:
					if (AppSettings.getActivityCallback() != null){
						AppSettings.getActivityCallback().onActivityReady(DisclaimerActivity.this);
					}
				}
			}
		});
    }
	
	/**
	 * Returns a new list on each call, in fixed order; each entry holds a display name, a package
	 * name and a drawable resource for its tile.
	 */
	private ArrayList<AppInfo> buildAppList() {
		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
		appList.add(new AppInfo("Math Step by Step", "nan.mathstudio.step", AppResources.Drawables.nmathstudio));
		appList.add(new AppInfo("Math Studio", "nan.mathstudio", AppResources.Drawables.nmathstudiopro));
		appList.add(new AppInfo("Geometry Solver", "main.common.mathlab", AppResources.Drawables.ngeometry));
		appList.add(new AppInfo("Geometry Solver Pro", "main.common.mathlab.pro", AppResources.Drawables.ngeometrypro));
		appList.add(new AppInfo("Sample Quadratic Function","main.nan.quadraticfunction", AppResources.Drawables.nquadratic));
		appList.add(new AppInfo("Sample Quadratic Function Pro", "main.nan.quadraticfunction.pro", AppResources.Drawables.nquadraticpro));
		appList.add(new AppInfo("Math Sequences","main.nan.sequencesolver", AppResources.Drawables.nsequence));
		appList.add(new AppInfo("Math Sequences Pro", "main.nan.sequencesolver.pro", AppResources.Drawables.nsequencepro));
		appList.add(new AppInfo("Linear System","main.nan.linearsystem", AppResources.Drawables.nlinear));
		appList.add(new AppInfo("Linear System Pro", "main.nan.linearsystem.pro", AppResources.Drawables.nlinearpro));
		
		return appList;
	}
	/**
	 * Repeats the column rule from onCreate for the new orientation, reading the activity's
	 * current resources configuration and display metrics rather than newConfig.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The grid only exists when the other apps are shown
		if (moreAppsGrid == null) {
			return;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Same formula as onCreate: a 2560x1440 screen, for example, gives 1.78 x 3 = 5.33, so 5
		// columns; portrait resets to 3.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    int columns = (int) (((float) metrics.widthPixels / (float) metrics.heightPixels) * 3f);
		    moreAppsGrid.setColumnCount(columns);
		} else {
		    moreAppsGrid.setColumnCount(3);
		}
	}
	
	/**
	 * After the superclass teardown, the root view tree is handed to recycleViews and then a
	 * garbage collection is requested.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleViews(findViewById(AppResources.Ids.root));
		System.gc();
	}
}
