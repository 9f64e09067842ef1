/*
 * Builds android.graphics.Paint objects for drawing: fixed stroke, fill, dashed and title paints
 * from the create methods, and text and label paints picked by a TextStyle in the getters. Most
 * sizes go through the shared static scaleFactor, by way of scalePixels, scaleText or getTextSize.
 * It must therefore be assigned before paints are requested, because while it is 0 each scaled
 * text size and dash length comes out 0. Each TextStyle getter builds a new Paint on every call
 * and stores it in a static field, replacing what that field held. Colors and stroke widths come
 * from PaintDefaults.
 */
package app.calc;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

public class PaintFactory {
        
        /**
         * Stays null until setDisplayMetrics is called, so getDisplayMetrics returns null before
         * then.
         */
        private static DisplayMetrics displayMetrics = null;

        /**
         * Each field holds the paint most recently built by one getter branch, and some fields are
         * shared by several branches. Every call assigns a brand-new Paint, so a paint returned
         * earlier is not altered by later calls; only the field stops pointing at it.
         */
        private static Paint normalTextPaint 	= null;
        private static Paint normalBoldPaint 	= null;
        private static Paint normalItalicPaint 	= null;
        private static Paint normalBoldItalicPaint = null;
        private static Paint subTextPaint 	= null;
        private static Paint smallTextPaint 	= null;
        private static Paint bigTextPaint 	= null;
        private static Paint smallestTextPaint 	= null;
        private static Paint smallBlackTextPaint 	= null;
        private static Paint smallGrayTextPaint 	= null;
        private static Paint smallBlackLabelPaint = null;
        private static Paint smallGrayLabelPaint 	= null;
        private static Paint smallBlackLabelAltPaint = null;
        private static Paint blackSmallPaint 	= null;
        private static Paint tinyTextPaint 	= null;
        private static Paint tinyGrayPaint 	= null;
        private static Paint grayTextPaint 	= null;
        private static Paint smallestGrayTextPaint 	= null;
        private static Paint grayLinePaint 	= null;
        private static Paint grayLabelPaint 	= null;
        private static Paint blackTextPaint 	= null;
        private static Paint bigBlackTextPaint 	= null;
        private static Paint blackLabelPaint 	= null;
        

        /**
         * Every member is static, so an instance carries no state of its own.
         */
        public PaintFactory() {
        }
        
        
	    //-------------------------------------------------------------------                   
	    public static void setDisplayMetrics(DisplayMetrics displayMetricsIn)
	    {
	    	PaintFactory.displayMetrics = displayMetricsIn;	    	
	    }
	     
	    public static DisplayMetrics getDisplayMetrics()
	    {	    		    		    	
	    	return PaintFactory.displayMetrics;
	    }
	    
	    // scales a pixel count by the display scale factor, truncated to int
	    public static int scalePixels(int pixels)
	    {
	    	return (int)(pixels * PaintFactory.scaleFactor);
	    }
	    
	    // scales a value by the separate float scale
	    public static float scaleLine(float value)
	    {
	    	return PaintFactory.floatScale * value;
	    }
	    //-------------------------------------------------------------------

	    public static final Paint createStrokePaint()
	    {
	    	Paint c = new Paint();	    	
	    	c.setColor(PaintDefaults.colorGray);
	    	c.setAntiAlias(true);
	    	c.setStyle(Paint.Style.STROKE);
	    	c.setStrokeWidth(PaintDefaults.strokeWidthThin);
	    	return c;	    		    	
	    }
	    
	    //-------------------------------------------------------------------	    
	    public static final Paint createFillPaint()
	    {
	    	Paint c = new Paint();	    	
	    	c.setColor(PaintDefaults.colorGray);
	    	c.setAntiAlias(true);
	    	c.setStyle(Paint.Style.FILL);
	    	c.setStrokeWidth(PaintDefaults.strokeWidthThin);
	    	return c;	    	
	    }        
	    
	    //-------------------------------------------------------------------	    
	    public static final Paint createTitlePaint()
	    {
	    	Paint c = new Paint();	    	
	    	c.setColor(PaintDefaults.colorLightBackground);
	    	c.setAntiAlias(true);
	    	c.setStyle(Paint.Style.FILL);
	    	c.setTextSize(25);
	    	return c;	    	
	    }        
	    //-------------------------------------------------------------------	    

	    //-------------------------------------------------------------------	    
	    public static final Paint createAltTitlePaint()
	    {
	    	Paint c = new Paint();	    	
	    	c.setColor(PaintDefaults.colorLightAccent);
	    	c.setAntiAlias(true);
	    	c.setStyle(Paint.Style.FILL);
	    	c.setTextSize(25);
	    	return c;	    	
	    }        
	    //-------------------------------------------------------------------	    

	    //-------------------------------------------------------------------	    
	    public static final Paint createStrokeTitlePaint()
	    {
	    	Paint c = new Paint();	    	
	    	c.setColor(PaintDefaults.colorLightBackground);
	    	c.setAntiAlias(true);
	    	c.setStyle(Paint.Style.STROKE);
	    	c.setTextSize(25);
	    	c.setStrokeWidth(PaintDefaults.strokeWidthThick);	    	
	    	return c;	    	
	    }        
	    //-------------------------------------------------------------------	    

	    //-------------------------------------------------------------------	    
	    public static final Paint createAltStrokeTitlePaint()
	    {
	    	Paint c = new Paint();	    	
	    	c.setColor(PaintDefaults.colorLightAccent);
	    	c.setAntiAlias(true);
	    	c.setStyle(Paint.Style.STROKE);
	    	c.setTextSize(25);
	    	c.setStrokeWidth(PaintDefaults.strokeWidthThick);	    	
	    	return c;	    	
	    }        
	    //-------------------------------------------------------------------	    
	    
	    //-------------------------------------------------------------------	    
	    public static final Paint createThinStrokePaint()
	    {
	    	Paint c = new Paint();	    	
	    	c.setColor(PaintDefaults.colorGray);
	    	c.setAntiAlias(true);
	    	c.setStyle(Paint.Style.STROKE);
	    	c.setStrokeWidth(PaintDefaults.strokeWidthHairline);	    	
	    	return c;	    	
	    }        
        //-------------------------------------------------------------------	    

	    //-------------------------------------------------------------------	    
	    public static final Paint createBlackStrokePaint()
	    {
	    	Paint c = new Paint();	    	
	    	    	
	    	c.setColor(Color.BLACK);
	    	c.setAntiAlias(true);
	    	c.setStyle(Paint.Style.STROKE);
	    	c.setStrokeWidth(PaintDefaults.strokeWidthNormal);	    	
	    	return c;	    	
	    }        
	    //-------------------------------------------------------------------	    

        // -------------------------------------------------------------------	    
	    public static final Paint createDashedPaint()
	    {
	    	Paint c = new Paint();	    	
	    	    	
	    	c.setColor(PaintDefaults.colorGray);
	    	c.setAntiAlias(true);
	    	c.setStyle(Paint.Style.STROKE);
        	// Unlike the PaintDefaults widths, the intervals read scaleFactor at call time. With
        	// scale 2 this gives 6-pixel dashes and 6-pixel gaps, with the pattern started 1 pixel
        	// in by the phase.
        	c.setPathEffect(new DashPathEffect(new float[] {3*scaleFactor, 3*scaleFactor}, 1));
        	
	    	c.setStrokeWidth(PaintDefaults.strokeWidthNormal);	    	
	    	return c;	    	
	    } 
	    
	    // -------------------------------------------------------------------	    
	    public static final Paint createOrangeDashedPaint()
	    {
	    	Paint c = new Paint();	    	
	    	    	
	    	c.setColor(Color.rgb(232,78,15));
	    	c.setAntiAlias(true);
	    	c.setStyle(Paint.Style.STROKE);
        	c.setPathEffect(new DashPathEffect(new float[] {3*scaleFactor, 3*scaleFactor}, 1));
	    	c.setStrokeWidth(PaintDefaults.strokeWidthThick);	    	
	    	return c;	    	
	    } 	    
	    
	    //-------------------------------------------------------------------	    
	    public static final Paint createOrangeStrokePaint()
	    {
	    	Paint c = new Paint();	    	
	    	    	
	    	c.setColor(Color.rgb(232,78,15));
	    	c.setAntiAlias(true);
	    	c.setStyle(Paint.Style.STROKE);
	    	c.setStrokeWidth(PaintDefaults.strokeWidthThick);	    	
	    	return c;	    	
	    } 
	    
	    //-------------------------------------------------------------------	    
	    public static final Paint createOrangeFillPaint()
	    {
	    	Paint c = new Paint();	    	
	    	    	
	    	c.setColor(Color.rgb(232,78,15));
	    	c.setAntiAlias(true);
	    	c.setStyle(Paint.Style.FILL);
	    	c.setStrokeWidth(PaintDefaults.strokeWidthThick);	    	
	    	return c;	    	
	    } 	        	    
	    
	    //-------------------------------------------------------------------	    
	    public static final Paint createOrangeLabelPaint()
	    {
	    	Paint c = new Paint();	    	
	    	    	
	    	c.setColor(Color.rgb(232,78,15));
	    	c.setAntiAlias(true);
	    	c.setStyle(Paint.Style.FILL);
	    	c.setTextSize(scalePixels(12));
	    	c.setTextAlign(Paint.Align.CENTER);	    	
	    	return c;	    	
	    } 	        
	    	    
		// -------------------------------------------------------------------
	    
	    public static final Paint getTextPaint(TextStyle style)
	    {
	    	if (style == TextStyle.Normal)
	    	{
	    		// The new paint is assigned to the field before it is configured, and that same
	    		// object is the one returned.
	    		PaintFactory.normalTextPaint = new Paint();	    	
	    		PaintFactory.normalTextPaint.setColor(PaintDefaults.colorDarkGray);
	    		PaintFactory.normalTextPaint.setAntiAlias(true);
	    		PaintFactory.normalTextPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.normalTextPaint.setTextSize(scalePixels(16));	    	    		    	
	    		return PaintFactory.normalTextPaint;
	    	}
	    	else if (style == TextStyle.NormalBold)
	    	{
	    		PaintFactory.normalBoldPaint = new Paint();	    	
	    		PaintFactory.normalBoldPaint.setColor(PaintDefaults.colorDarkGray);
	    		PaintFactory.normalBoldPaint.setAntiAlias(true);
	    		PaintFactory.normalBoldPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.normalBoldPaint.setTextSize(scalePixels(16));	    		    	
	    		// Bold comes from the default bold typeface, not from a stroke effect.
	    		normalBoldPaint.setTypeface(Typeface.DEFAULT_BOLD);
	    		return PaintFactory.normalBoldPaint;
	    	}
	    	else if (style == TextStyle.NormalItalic)
	    	{
	    		PaintFactory.normalItalicPaint = new Paint();	    	
	    		PaintFactory.normalItalicPaint.setColor(PaintDefaults.colorDarkGray);
	    		PaintFactory.normalItalicPaint.setAntiAlias(true);
	    		PaintFactory.normalItalicPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.normalItalicPaint.setTextSize(scalePixels(16));	    		    	
	    		// The slant is produced by skewing the glyphs, with no italic typeface selected.
	    		PaintFactory.normalItalicPaint.setTextSkewX(-0.25f); //Italic
	    		return PaintFactory.normalItalicPaint;
	    	}
	    	else if (style == TextStyle.NormalBoldItalic)
	    	{
	    		PaintFactory.normalBoldItalicPaint = new Paint();	    	
	    		PaintFactory.normalBoldItalicPaint.setColor(PaintDefaults.colorDarkGray);
	    		PaintFactory.normalBoldItalicPaint.setAntiAlias(true);
	    		PaintFactory.normalBoldItalicPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.normalBoldItalicPaint.setTextSize(scalePixels(16));	    		    	
	    		// Combines the bold typeface with the same -0.25 skew as the italic branch.
	    		normalBoldItalicPaint.setTypeface(Typeface.DEFAULT_BOLD);
	    		PaintFactory.normalBoldItalicPaint.setTextSkewX(-0.25f); //Italic
	    		return PaintFactory.normalBoldItalicPaint;
	    	}
	    	else if (style == TextStyle.Small)
	    	{
	    		PaintFactory.smallTextPaint = new Paint();	    	
	    		PaintFactory.smallTextPaint.setColor(PaintDefaults.colorDarkGray);
	    		PaintFactory.smallTextPaint.setAntiAlias(true);
	    		PaintFactory.smallTextPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.smallTextPaint.setTextSize(scalePixels(10));	    	    		    	
	    		return PaintFactory.smallTextPaint;
	    	}
	    	else if (style == TextStyle.Big)
	    	{
	    		// Big is the only branch here that draws in black instead of a PaintDefaults gray.
	    		PaintFactory.bigTextPaint = new Paint();	    	
	    		PaintFactory.bigTextPaint.setColor(Color.BLACK);
	    		PaintFactory.bigTextPaint.setAntiAlias(true);
	    		PaintFactory.bigTextPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.bigTextPaint.setTextSize(scalePixels(22));	    	    		    	
	    		return PaintFactory.bigTextPaint;
	    	}
	    	else
	    	{
	    		// Reached for every style not tested above, and also for null.
	    		PaintFactory.smallestTextPaint =new Paint();	    	
	    		PaintFactory.smallestTextPaint.setColor(PaintDefaults.colorGray);
	    		PaintFactory.smallestTextPaint.setAntiAlias(true);
	    		PaintFactory.smallestTextPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.smallestTextPaint.setTextSize(scalePixels(9));	    	    		    	
	    		return PaintFactory.smallestTextPaint;
	    	}	    		    	
	    }
	            	
	    /**
	     * Sizes are smaller than getTextPaint's: Normal, NormalBold and Small use 9, Big uses 12
	     * in black, and anything else, including null, uses 6. Both Normal and NormalBold write
	     * into subTextPaint, so that field holds whichever of the two ran last.
	     */
	    public static final Paint getSubTextPaint(TextStyle style)
	    {
	        if (style == TextStyle.Normal)
	        {
	            PaintFactory.subTextPaint = new Paint();
	            PaintFactory.subTextPaint.setColor(PaintDefaults.colorDarkGray);
	            PaintFactory.subTextPaint.setAntiAlias(true);
	            PaintFactory.subTextPaint.setStyle(Paint.Style.FILL);
	            PaintFactory.subTextPaint.setTextSize(scalePixels(9));	    		    	
	            return PaintFactory.subTextPaint;
	        }
	        else if (style == TextStyle.NormalBold)
	        {
	            PaintFactory.subTextPaint = new Paint();
	            PaintFactory.subTextPaint.setColor(PaintDefaults.colorDarkGray);
	            PaintFactory.subTextPaint.setAntiAlias(true);
	            PaintFactory.subTextPaint.setStyle(Paint.Style.FILL);
	            PaintFactory.subTextPaint.setTextSize(scalePixels(9));	    		    	
	            subTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
	            return PaintFactory.subTextPaint;
	        }
	        else if (style == TextStyle.Big)
	        {
	            // With scaleFactor 2 this yields text size 24, matching
	            // getTextSize(POWTEXTBIGSIZE).
	            PaintFactory.bigBlackTextPaint = new Paint();
	            PaintFactory.bigBlackTextPaint.setColor(Color.BLACK);
	            PaintFactory.bigBlackTextPaint.setAntiAlias(true);
	            PaintFactory.bigBlackTextPaint.setStyle(Paint.Style.FILL);
	            PaintFactory.bigBlackTextPaint.setTextSize(PaintFactory.scalePixels(12));	    		    	
	            return PaintFactory.bigBlackTextPaint;
	        }
	        else if (style == TextStyle.Small)
	        {
	            PaintFactory.smallGrayTextPaint = new Paint();
	            PaintFactory.smallGrayTextPaint.setColor(PaintDefaults.colorDarkGray);
	            PaintFactory.smallGrayTextPaint.setAntiAlias(true);
	            PaintFactory.smallGrayTextPaint.setStyle(Paint.Style.FILL);
	            PaintFactory.smallGrayTextPaint.setTextSize(scalePixels(9));	    		    	
	            return PaintFactory.smallGrayTextPaint;
	        }
	        else
	        {
	            // The fallback for every other style, and for null, is the smallest size, 6
	            // scaled.
	            PaintFactory.tinyTextPaint = new Paint();
	            PaintFactory.tinyTextPaint.setColor(PaintDefaults.colorDarkGray);
	            PaintFactory.tinyTextPaint.setAntiAlias(true);
	            PaintFactory.tinyTextPaint.setStyle(Paint.Style.FILL);
	            PaintFactory.tinyTextPaint.setTextSize(scalePixels(6));	    		    	
	            return PaintFactory.tinyTextPaint;
	        }	    		    	
	    }
	    	    
	    // -------------------------------------------------------------------
	    
	    public static final Paint getGrayTextPaint(TextStyle style)
	    {
	    	if (style == TextStyle.Normal)
	    	{
	    		PaintFactory.grayLinePaint = new Paint();	    	
	    		PaintFactory.grayLinePaint.setColor(Color.GRAY);
	    		PaintFactory.grayLinePaint.setAntiAlias(true);
	    		PaintFactory.grayLinePaint.setStyle(Paint.Style.FILL);
	    		// The stroke width is a raw 1 pixel and is not scaled, unlike the PaintDefaults
	    		// widths.
	    		PaintFactory.grayLinePaint.setStrokeWidth(1);
	    		PaintFactory.grayLinePaint.setTextSize(scalePixels(16));	    		    	
	    		return PaintFactory.grayLinePaint;
	    	}
	    	else if (style == TextStyle.NormalBold)
	    	{
	    		PaintFactory.grayLinePaint = new Paint();	    	
	    		PaintFactory.grayLinePaint.setColor(Color.GRAY);
	    		PaintFactory.grayLinePaint.setAntiAlias(true);
	    		PaintFactory.grayLinePaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.grayLinePaint.setStrokeWidth(1);
	    		PaintFactory.grayLinePaint.setTextSize(scalePixels(16));	    		    	
	    		grayLinePaint.setTypeface(Typeface.DEFAULT_BOLD);
	    		return PaintFactory.grayLinePaint;
	    	}
	    	else if (style == TextStyle.Big)
	    	{
	    		PaintFactory.grayLinePaint = new Paint();	    	
	    		PaintFactory.grayLinePaint.setColor(Color.BLACK);
	    		PaintFactory.grayLinePaint.setAntiAlias(true);
	    		PaintFactory.grayLinePaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.grayLinePaint.setStrokeWidth(1);
	    		PaintFactory.grayLinePaint.setTextSize(scalePixels(22));	    		    	
	    		return PaintFactory.grayLinePaint;
	    	}
	    	else  if (style == TextStyle.Small)
	    	{
	    		// Small stores into grayTextPaint at size 10 scaled.
	    		PaintFactory.grayTextPaint =new Paint();	    	
	    		PaintFactory.grayTextPaint.setColor(Color.GRAY);
	    		PaintFactory.grayTextPaint.setAntiAlias(true);
	    		PaintFactory.grayTextPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.grayTextPaint.setTextSize(scalePixels(10));	    		    	
	    		return PaintFactory.grayTextPaint;
	    	}
	    	else 
	    	{
	    		// Any other style, including null, gives gray at 9 scaled.
	    		PaintFactory.smallestGrayTextPaint =new Paint();	    	
	    		PaintFactory.smallestGrayTextPaint.setColor(Color.GRAY);
	    		PaintFactory.smallestGrayTextPaint.setAntiAlias(true);
	    		PaintFactory.smallestGrayTextPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.smallestGrayTextPaint.setTextSize(scalePixels(9));	    		    	
	    		return PaintFactory.smallestGrayTextPaint;
	    	}		    		    	
	    }	    
	    // -------------------------------------------------------------------
	   	    
	    public static final Paint getBlackTextPaint(TextStyle style)
	    {
	    	if (style == TextStyle.Normal)
	    	{
	    		PaintFactory.blackTextPaint = new Paint();	    	
	    		PaintFactory.blackTextPaint.setColor(Color.BLACK);
	    		PaintFactory.blackTextPaint.setAntiAlias(true);
	    		PaintFactory.blackTextPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.blackTextPaint.setTextSize(scalePixels(16));	    		    	
	    		return PaintFactory.blackTextPaint;
	    	}
	    	else if (style == TextStyle.NormalBold)
	    	{
	    		PaintFactory.blackTextPaint = new Paint();	    	
	    		PaintFactory.blackTextPaint.setColor(Color.BLACK);
	    		PaintFactory.blackTextPaint.setAntiAlias(true);
	    		PaintFactory.blackTextPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.blackTextPaint.setTextSize(scalePixels(16));	    		    	
	    		blackTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
	    		return PaintFactory.blackTextPaint;
	    	}
	    	else if (style == TextStyle.Big)
	    	{
	    		PaintFactory.blackTextPaint = new Paint();	    	
	    		PaintFactory.blackTextPaint.setColor(Color.BLACK);
	    		PaintFactory.blackTextPaint.setAntiAlias(true);
	    		PaintFactory.blackTextPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.blackTextPaint.setTextSize(scalePixels(22));	    		    	
	    		return PaintFactory.blackTextPaint;
	    	}
	    	else if (style == TextStyle.Small)
	    	{
	    		PaintFactory.smallBlackTextPaint =new Paint();	    	
	    		PaintFactory.smallBlackTextPaint.setColor(Color.BLACK);
	    		PaintFactory.smallBlackTextPaint.setAntiAlias(true);
	    		PaintFactory.smallBlackTextPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.smallBlackTextPaint.setTextSize(scalePixels(10));	    		    	
	    		return PaintFactory.smallBlackTextPaint;
	    	}
	    	else
	    	{
	    		// The fallback size 9 matches TEXTSMALLESTSIZE in getTextSize.
	    		PaintFactory.blackSmallPaint = new Paint();	    	
	    		PaintFactory.blackSmallPaint.setColor(Color.BLACK);
	    		PaintFactory.blackSmallPaint.setAntiAlias(true);
	    		PaintFactory.blackSmallPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.blackSmallPaint.setTextSize(scalePixels(9));	    		    	
	    		return PaintFactory.blackSmallPaint;
	    	}		    		    	
	    }
	    
	    public static final Paint getGrayLabelPaint(TextStyle style)
	    {
	    	if (style == TextStyle.Normal)
	    	{
	    		PaintFactory.grayLabelPaint = new Paint();	    	
	    		PaintFactory.grayLabelPaint.setColor(Color.GRAY);
	    		PaintFactory.grayLabelPaint.setAntiAlias(true);
	    		PaintFactory.grayLabelPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.grayLabelPaint.setTextSize(scalePixels(9));	    		    	
	    		return PaintFactory.grayLabelPaint;
	    	}
	    	else if (style == TextStyle.NormalBold)
	    	{
	    		PaintFactory.grayLabelPaint = new Paint();	    	
	    		PaintFactory.grayLabelPaint.setColor(Color.GRAY);
	    		PaintFactory.grayLabelPaint.setAntiAlias(true);
	    		PaintFactory.grayLabelPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.grayLabelPaint.setTextSize(scalePixels(9));	    		    	
	    		grayLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
	    		return PaintFactory.grayLabelPaint;
	    	}
	    	else if (style == TextStyle.Big)
	    	{
	    		// This branch sets black, not gray, at 12 scaled.
	    		PaintFactory.grayLabelPaint = new Paint();	    	
	    		PaintFactory.grayLabelPaint.setColor(Color.BLACK);
	    		PaintFactory.grayLabelPaint.setAntiAlias(true);
	    		PaintFactory.grayLabelPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.grayLabelPaint.setTextSize(scalePixels(12));	    		    	
	    		return PaintFactory.grayLabelPaint;
	    	}
	    	else if (style == TextStyle.Small)
	    	{
	    		PaintFactory.smallGrayLabelPaint =new Paint();	    	
	    		PaintFactory.smallGrayLabelPaint.setColor(Color.GRAY);
	    		PaintFactory.smallGrayLabelPaint.setAntiAlias(true);
	    		PaintFactory.smallGrayLabelPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.smallGrayLabelPaint.setTextSize(scalePixels(9));	    		    	
	    		return PaintFactory.smallGrayLabelPaint;
	    	}
	    	else
	    	{
	    		// The fallback uses size 6, the same value getTextSize gives POWTEXTSMALLESSIZE.
	    		PaintFactory.tinyGrayPaint =new Paint();	    	
	    		PaintFactory.tinyGrayPaint.setColor(Color.GRAY);
	    		PaintFactory.tinyGrayPaint.setAntiAlias(true);
	    		PaintFactory.tinyGrayPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.tinyGrayPaint.setTextSize(scalePixels(6));	    		    	
	    		return PaintFactory.tinyGrayPaint;
	    	}		    		    	
	    }
	    
	    /**
	     * Applies the same multiplication as getTextSize, but to a size the caller chooses. With
	     * scaleFactor 1.5, 10 becomes 15.0, and the result is not truncated.
	     */
	    public static final float scaleText(float textSize)
	    {		    	    	
	    	return PaintFactory.scaleFactor * textSize;
	    }
	    
	    public static final Paint getLabelPaint(TextStyle style)
	    {
	    	if (style == TextStyle.Normal)
	    	{
	    		PaintFactory.blackLabelPaint = new Paint();	    	
	    		PaintFactory.blackLabelPaint.setColor(Color.BLACK);
	    		PaintFactory.blackLabelPaint.setAntiAlias(true);
	    		PaintFactory.blackLabelPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.blackLabelPaint.setTextSize(scalePixels(9));	    		    	
	    		return PaintFactory.blackLabelPaint;
	    	}
	    	else if (style == TextStyle.NormalBold)
	    	{
	    		PaintFactory.blackLabelPaint = new Paint();	    	
	    		PaintFactory.blackLabelPaint.setColor(Color.BLACK);
	    		PaintFactory.blackLabelPaint.setAntiAlias(true);
	    		PaintFactory.blackLabelPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.blackLabelPaint.setTextSize(scalePixels(9));	    		    	
	    		blackLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
	    		return PaintFactory.blackLabelPaint;
	    	}
	    	else if (style == TextStyle.Big)
	    	{
	    		PaintFactory.blackLabelPaint = new Paint();	    	
	    		PaintFactory.blackLabelPaint.setColor(Color.BLACK);
	    		PaintFactory.blackLabelPaint.setAntiAlias(true);
	    		PaintFactory.blackLabelPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.blackLabelPaint.setTextSize(scalePixels(12));	    		    	
	    		return PaintFactory.blackLabelPaint;
	    	}
	    	else if (style == TextStyle.Small)
	    	{
	    		PaintFactory.smallBlackLabelPaint =new Paint();	    	
	    		PaintFactory.smallBlackLabelPaint.setColor(Color.BLACK);
	    		PaintFactory.smallBlackLabelPaint.setAntiAlias(true);
	    		PaintFactory.smallBlackLabelPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.smallBlackLabelPaint.setTextSize(scalePixels(9));	    		    	
	    		return PaintFactory.smallBlackLabelPaint;
	    	}
	    	else
	    	{
	    		// The fallback for unmatched styles and null is 6 scaled.
	    		PaintFactory.smallBlackLabelAltPaint =new Paint();	    	
	    		PaintFactory.smallBlackLabelAltPaint.setColor(Color.BLACK);
	    		PaintFactory.smallBlackLabelAltPaint.setAntiAlias(true);
	    		PaintFactory.smallBlackLabelAltPaint.setStyle(Paint.Style.FILL);
	    		PaintFactory.smallBlackLabelAltPaint.setTextSize(scalePixels(6));	    	    		    	
	    		return PaintFactory.smallBlackLabelAltPaint;
	    	}
	    }
	    
	    /**
	     * Starts at 0 and is assigned from outside this class. Paints, sizes and dash lengths
	     * built before then use 0, and the PaintDefaults widths stay 0 if that class initializes
	     * first.
	     */
	    public static float scaleFactor = 0;
	    /**
	     * Read only by scaleLine, so changing it does not affect any text size or paint built
	     * here.
	     */
	    public static float floatScale = 1.0f;
	    /**
	     * Returns the same base sizes the TextStyle getters pass to scalePixels, but as an
	     * untruncated float. With scaleFactor 1.5, POWTEXTSIZE gives 13.5 here, while
	     * scalePixels(9) gives 13.
	     */
	    public static final float getTextSize(TextSizeType textSizeType)
	    {
	    	// This starting value is overwritten on every path through the switch below.
	    	float size = 12.0f;
	    	// Switching on a null enum throws NullPointerException, so a null argument never
	    	// reaches default.
	    	switch (textSizeType)
	    	{
	    		case TEXTSIZE:
	    		{
	    			size = 16.0f;
	    			break;
	    		}
	    		case POWTEXTSIZE:
	    		{
	    			size = 9.0f;
	    			break;
	    		}
	    		
	    		case TEXTSMALLSIZE:
	    		{
	    			size = 10.0f;
	    			break;
	    		}
	    		case POWTEXTSMALLSIZE:
	    		{
	    			size = 9.0f;
	    			break;
	    		}
	    		case TEXTSMALLESTSIZE:
	    		{
	    			size = 9.0f;
	    			break;
	    		}
	    		case POWTEXTSMALLESSIZE:
	    		{
	    			size = 6.0f;
	    			break;
	    		}
	    		case TEXTBIGSIZE:
	    		{
	    			size = 22.0f;
	    			break;
	    		}
	    		case POWTEXTBIGSIZE:
	    		{
	    			size = 12.0f;
	    			break;
	    		}
                case SHAPETEXTSIZE:
                {
                    size = 12.0f;
                    break;
                }
                // The cases above cover all current TextSizeType constants, so only a constant
                // added without a case lands here and gets size 0.
                default:
                {
                    size = 0.0f;
                    break;
                }
	    	}
	    	// For example, TEXTBIGSIZE with scaleFactor 2 returns 22 × 2 = 44.0.
	    	return size * PaintFactory.scaleFactor;
	    }
	    
}
