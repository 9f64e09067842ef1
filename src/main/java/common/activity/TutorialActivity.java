/*
 * Abstract tutorial screen: a subclass supplies pages through getPages, and each is shown as a
 * TutorialPageView in a ViewFlipper under a title row with no banner. The flipper advances by
 * itself every 3500 ms until the first fling. After that, each swipe moves one page.
 */
package common.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;
import app.calc.PaintFactory;
import app.text.Translator;
import app.resources.AppResources;

import java.util.List;

public abstract class TutorialActivity extends BaseActivity 
{
	private GestureDetector gestureDetector;
	private ViewFlipper flipper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppResources.Layouts.tutoriallayout);		
		// Cleared before addHeader so the header methods add no banner.
		adsEnabled=false;
		
		LinearLayout rootLayout=(LinearLayout)findViewById(AppResources.Ids.root);
			
		Context context=getApplicationContext();
	
		// The same layout is passed as both targets, so the header lands at index 0 of rootLayout.
		addHeader(Translator.translate("Przewodnik"),rootLayout,rootLayout);	
		
		int topBackground=getIntent().getExtras().getInt("topBackground");
			
		rootLayout.setBackgroundColor(Color.WHITE);
	
		if(topBackground!=-1)
			getHeader().setBackgroundResource(topBackground);
		
		flipper = (ViewFlipper)findViewById(AppResources.Ids.viewFlipper);		
		flipper.setPadding(PaintFactory.scalePixels(10), PaintFactory.scalePixels(0), PaintFactory.scalePixels(10), PaintFactory.scalePixels(20));
				
		
		// getPages runs during onCreate, after the flipper exists, and pages appear in list order.
		List<TutorialPage> pages=getPages();		
		addPages(pages,context);
		
		
		FlingListener gestureListener=new FlingListener();
		gestureDetector = new GestureDetector(this, gestureListener);
	}
	
	private void addPages(List<TutorialPage> pages,Context context)
	{
		for(TutorialPage page:pages)
		{
			TutorialPageView pageView=new TutorialPageView(context, page);
			flipper.addView(pageView);
		}
		
		flipper.setFlipInterval(3500);
		flipper.startFlipping();	
	
	}
	
	protected abstract List<TutorialPage> getPages();
	 
	
	// a fling stops the automatic flipping and moves one page in the swipe direction
	class FlingListener extends GestureDetector.SimpleOnGestureListener {        
	    @Override
	    public boolean onFling( MotionEvent e1, MotionEvent e2,float velocityX, float velocityY ) {
	       
	    	if(flipper.isFlipping())
				  flipper.stopFlipping();
	    	
	    	// A fling to the left shows the next page and a fling to the right the previous one,
	    	// each stopping at the ends; equal x positions move nothing.
	    	if(e1.getX()>e2.getX())
	    	{      
	    		if (flipper.getDisplayedChild()!= flipper.getChildCount()-1) 
	    			flipper.showNext();
	    	}
	    	if (e1.getX()<e2.getX())
	    	{      

	    		if (flipper.getDisplayedChild()!= 0) 	    			
	    			flipper.showPrevious();
	    	}
	        return super.onFling(e1, e2, velocityX, velocityY);
	    }
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

	      // Every touch that reaches the activity goes through the detector first so flings are
	      // seen, and the default handling still runs afterwards.
	      gestureDetector.onTouchEvent(event);

	      return super.onTouchEvent(event);
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Runs after super.onDestroy, clearing background callbacks and emptying the whole layout
		// tree.
		recycleViews(findViewById(AppResources.Ids.root));
		System.gc();
	}	
}
