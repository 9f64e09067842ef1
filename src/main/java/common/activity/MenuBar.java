/*
 * A row of icon buttons, one for each MenuItem in the given array and in its order, each reporting
 * its click to the registered MenuListener. All buttons are built once in the constructor. Clicks
 * read the listener field when they happen, so setListener can come later and still receives every
 * click.
 */
package common.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import app.calc.PaintFactory;
import ui.widget.TouchImageButton;
import app.resources.AppResources.Drawables;

public class MenuBar extends LinearLayout
{
	/**
	 * Each holds the last button built for its item; the other items keep their buttons only as
	 * locals captured by their click listeners.
	 */
	private ImageButton cartButton,formulasButton,infoButton,clearButton;
	private TouchImageButton rateButton;
	private MenuListener listener;
	private Context context;	
	/**
	 * Shared padding for every button, scaled through PaintFactory.scalePixels from 5 and 3.
	 */
	private final int paddingHorizontal=PaintFactory.scalePixels(5);
	private final int paddingVertical=PaintFactory.scalePixels(3);
	
	public MenuBar(Context context,MenuItem[] menuItems) 
	{
		super(context);
		
		// Stored because addItem builds every button with this context.
		this.context=context;
		// LinearLayout is horizontal by default, so the buttons line up in array order and pack
		// toward the right edge.
		setGravity(Gravity.RIGHT);
		addItems(menuItems);
	}
	
	/**
	 * Can be set or replaced at any time; every button reads this field on each click.
	 */
	public void setListener(MenuListener listener)
	{
		this.listener=listener;
	}
	
	
	/**
	 * Duplicate items in the array give duplicate buttons; Custom has no case in addItem, so it
	 * adds nothing.
	 */
	private void addItems(MenuItem[] menuItems)
	{
		for(MenuItem item:menuItems)
			addItem(item);
	}
	
		
	/**
	 * Each case makes a TouchImageButton with no background, its own icon and the shared padding,
	 * then attaches a click listener and appends the button. The final item captured by that
	 * listener is what the click reports.
	 */
	private void addItem(final MenuItem item)
	{
		
		switch(item)
		{
			case Information:
				infoButton=new TouchImageButton(context);							
				infoButton.setBackgroundDrawable(null);
				infoButton.setImageResource(Drawables.infoonesmall);
				infoButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
				infoButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						notifyListener(item,infoButton);
						
					}
				});
				
				addView(infoButton);				
				
				
				break;
			case ClearAll:
				clearButton=new TouchImageButton(context);
				// Cases that omit setClickable still become clickable, since setOnClickListener
				// sets that flag as well.
				clearButton.setClickable(true);
				clearButton.setBackgroundDrawable(null);
				clearButton.setImageResource(Drawables.clearsmall);			
				clearButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
				clearButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						notifyListener(item,clearButton);
						
					}
				});
				
				addView(clearButton);
				break;
				
			case Formulas:
				formulasButton=new TouchImageButton(context);
				formulasButton.setBackgroundDrawable(null);
				formulasButton.setImageResource(Drawables.fxsmall);				
				formulasButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
				formulasButton.setClickable(true);			
				formulasButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						notifyListener(item,formulasButton);						
					}
				});
				
				addView(formulasButton);
				
				break;
				
			case Rate:	
						
				rateButton=new TouchImageButton(context);
				rateButton.setBackgroundDrawable(null);
				rateButton.setImageResource(Drawables.ratesmall);				
				rateButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
				rateButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						notifyListener(item,rateButton);						
					}
				});
				
				addView(rateButton);				
				break;
			case Pro:
				
				// Kept only as a local; the click listener captures it and the bar's child list
				// holds the view.
				TouchImageButton proButton=new TouchImageButton(context);
				proButton.setBackgroundDrawable(null);
				proButton.setImageResource(Drawables.prosmall);
				proButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
				proButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						notifyListener(item,proButton);						
					}
				});
				
				addView(proButton);
				break;
				
			case Settings:
				TouchImageButton settings=new TouchImageButton(context);
				settings.setBackgroundDrawable(null);
				settings.setImageResource(Drawables.optionsmall);				
				settings.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
				settings.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						notifyListener(item,settings);
						
					}
				});
				
				addView(settings);				
				
				break;
				
			case Facebook:
				
				TouchImageButton facebook=new TouchImageButton(context);
				facebook.setBackgroundDrawable(null);
				facebook.setImageResource(Drawables.facebooksmall);				
				facebook.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
				facebook.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						notifyListener(item,facebook);
						
					}
				});
				
				addView(facebook);
				
				break;				
				
			case Cart:											
				cartButton=new TouchImageButton(context);
				cartButton.setBackgroundDrawable(null);
				cartButton.setImageResource(Drawables.cart);
				cartButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
				cartButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						notifyListener(item,cartButton);
						
					}
				});
				
				addView(cartButton);				

				break;
				
			case WhatsNew:
				TouchImageButton news=new TouchImageButton(context);
				news.setBackgroundDrawable(null);
				news.setImageResource(Drawables.newsmall);				
				news.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
				news.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						notifyListener(item,news);
						
					}
				});
				
				addView(news);				
				break;			
		}
	}
	
	/**
	 * Clicks are dropped while no listener is set; the listener gets the item with a null
	 * parameter, and the button argument is not passed on.
	 */
	private void notifyListener(MenuItem selectedItem,ImageButton menuItemButton)
	{
		if(listener!=null)
			listener.onMenuItemSelected(selectedItem, null);
	}
}
