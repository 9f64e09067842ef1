/*
 * One tutorial page laid out vertically: a centred, grey, bold italic caption on top and the page
 * image below, both filling the parent's width.
 */
package common.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.calc.PaintFactory;

public class TutorialPageView extends LinearLayout
{	
	/**
	 * Kept as a field; the views are built from it only once, in the constructor.
	 */
	private TutorialPage page;
	
	public TutorialPageView(Context context,TutorialPage page)
	{		
		super(context);
		
		LayoutParams containerLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(containerLayout);
		
		this.page=page;
		setOrientation(VERTICAL);
        
		TextView header=new TextView(context);
		// Caption padding and text size pass through PaintFactory scaling from 15 and 20.
		header.setPadding(0, PaintFactory.scalePixels(15), 0, PaintFactory.scalePixels(15));
		header.setTextColor(Color.rgb(132, 141, 145));		
		header.setGravity(Gravity.CENTER);
		header.setTypeface(null, Typeface.BOLD_ITALIC);
		header.setTextSize(PaintFactory.scaleLine(20));
		header.setText(page.getText());
		addView(header);
		
		ImageView imageView=new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT));
		imageView.setAdjustViewBounds(true);
        // FIT_XY stretches the image to fill the view, so its aspect ratio is not kept.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(page.getImageResource());
        addView(imageView);
	}
}
