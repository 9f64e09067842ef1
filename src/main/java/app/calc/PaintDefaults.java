/*
 * Holds shared colors, stroke widths and an operator character set used by the drawing code.
 */
package app.calc;

import android.graphics.Color;
import symbolic.algebra.FormulaTags;

public class PaintDefaults
{
	public static final int colorLightBackground 	= Color.rgb(251,237,231);		
	public static final int colorGray				= Color.rgb(132,141,145);
	public static final int colorDarkGray 			= Color.rgb(132,141,145);	
	public static final int colorLightAccent		= Color.rgb(247,220,206);
	
	/**
	 * These are computed once, when this class is initialized, from PaintFactory.scaleFactor; if
	 * it is still 0 then, all four stay 0. With a scale of 2, thin is 2, hairline 1 and thick 4.
	 */
	public static final float strokeWidthThin			= PaintFactory.scaleFactor * 1.0f;
	public static final float strokeWidthHairline		= PaintFactory.scaleFactor * 0.5f;
	public static final float strokeWidthNormal		= PaintFactory.scaleFactor * 1.0f;
	public static final float strokeWidthThick		= PaintFactory.scaleFactor * 2.0f;
	
	public static final String operatorSymbols = "+-/*" + FormulaTags.multiplyDot;
}
