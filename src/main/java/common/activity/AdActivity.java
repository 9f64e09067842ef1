/*
 * Base for screens that can show an interstitial ad. It also builds its header without the
 * graphic. The interstitial exists only after loadInterstitial has run with ads enabled and a unit
 * id set. It is then checked when the user presses back.
 */
package common.activity;

import android.os.Bundle;
import app.core.AdManager;
import app.core.AppSettings;

public class AdActivity extends BaseActivity 
{
	private com.google.android.gms.ads.e_2 interstitial;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate, so a later addHeaderGraphic builds its row with
		// showGraphic false.
		showGraphic=false;
		super.onCreate(savedInstanceState);
	}	
	
	
	@Override
	public void onBackPressed() {
		
		// Skipped until loadInterstitial has created the object; if a() returns true, b() runs
		// before BaseActivity finishes the screen.
		if(AppSettings.getConfig().isAdsEnabled() && interstitial!=null)
			if(interstitial.a())
				interstitial.b();
		
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();	
	}
	
		
	protected void loadInterstitial()
	{
		AdManager.loadInterstitial(this);
		
		if(AppSettings.getConfig().isAdsEnabled() && AppSettings.getConfig().getInterstitialUnitId()!=null)
		{
			interstitial=new com.google.android.gms.ads.e_2(getApplicationContext());
			interstitial.a(AppSettings.getConfig().getInterstitialUnitId());
		}
	}	
}
