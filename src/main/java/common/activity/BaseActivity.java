/*
 * Base activity that builds a title row and, when ads are allowed, a banner container at the top
 * of the given layouts. Subclasses set adsEnabled, proUser and showGraphic before calling
 * addHeader, addHeaderWithColor or addHeaderGraphic. The header stored there is then used by
 * getHeader, setHeaderContent and configuration changes. onDestroy releases the banner, and
 * recycleViews lets subclasses tear down a view tree.
 */
package common.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import app.core.AdManager;
import app.core.AppSettings;
import ui.widget.FieldRow;
import ui.widget.RowStyle;
import app.resources.AppResources;

public class BaseActivity extends Activity
{
	protected boolean adsEnabled=true;
	protected boolean proUser=false;
	protected boolean showGraphic=true;
	protected FieldRow header;
	private com.google.android.gms.ads.d_2 adView;
	private LinearLayout adContainer;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);					
	}
	
	public FieldRow getHeader()
	{
		return header;
	}
	
	public void addHeader(CharSequence title,ViewGroup vg,ViewGroup rootLayout)
	{		
		// A colour of 0 means the title row keeps its default text colour.
		addHeaderWithColor(title,vg,rootLayout,0);		
	}
	
	public void addHeaderWithColor(CharSequence title,ViewGroup vg,ViewGroup rootLayout,int colorResource)
	{	
		
		header=null;
		
		if(title!=null)
		{
			header=new FieldRow(this,RowStyle.Title);
		
			if(colorResource!=0)
				header.setTextColor(colorResource);
		
			header.setTextValue(title.toString());
		
			header.setBackgroundResource(AppResources.Drawables.headerflat);
	
		}
		
		// No banner when ads are off globally or for this screen, or for a pro user on a small
		// screen; a pro user on a large screen still gets one.
		if(AdManager.isAdsEnabled() && adsEnabled && (!proUser || !AppSettings.isSmallScreen()))
		{				
			adContainer=new LinearLayout(getApplicationContext());
			adContainer.setOrientation(LinearLayout.VERTICAL);
			adView=AdManager.createBanner(this, adContainer,getApplicationContext());			 
			// The ad container goes to index 0 first and the header to index 0 after, so when vg
			// and rootLayout are the same layout the order is header, banner, then the old
			// content.
			rootLayout.addView(adContainer, 0);
		}
		
		if(header!=null)
			vg.addView(header,0);
		
	}
	
	public void addHeaderGraphic(int resourceId,ViewGroup vg,ViewGroup rootLayout)
	{		
		header=null;		
		header=new FieldRow(this,RowStyle.WithBackgroundAndGraphic,resourceId,showGraphic);		
		
		if(AdManager.isAdsEnabled() && adsEnabled && (!proUser || !AppSettings.isSmallScreen()))
		{				
			adContainer=new LinearLayout(getApplicationContext());
			adContainer.setOrientation(LinearLayout.VERTICAL);
			adView=AdManager.createBanner(this, adContainer,getApplicationContext());			 
			rootLayout.addView(adContainer, 0);
		}
		
		if(header!=null)
			vg.addView(header,0);
		
	}
	
	

	
	protected void setHeaderContent(View v)
	{
		if(header!=null)
			header.addContentView(v);
	}
	

	
	/**
	 * Recurses into children before emptying their parent, and clears each background's callback
	 * on the way down.
	 */
	protected void recycleViews(View v)
	{
		if(v.getBackground()!=null)
			v.getBackground().setCallback(null);
		
		
		// AdapterView is left alone because its removeAllViews throws
		// UnsupportedOperationException.
		if(v instanceof ViewGroup && !(v instanceof AdapterView<?>))
		{
			for (int i=0; i<((ViewGroup)v).getChildCount(); i++)
				recycleViews(((ViewGroup)v).getChildAt(i));
			((ViewGroup)v).removeAllViews();
		}	
	
	   
	}
	
	@Override
	protected void onDestroy()
	{
		if(adView!=null)
			adView.a();
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() { 
	    finish();	    
	    super.onBackPressed();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig){
		if(header!=null)
			header.refreshMaxWidth(newConfig);
		// The header's width is refreshed before the framework handles the new configuration.
		super.onConfigurationChanged(newConfig);
			
	}
}
