/*
 * Keypad key button that stores a display tag and the value it sends. The KeyStyle given to the
 * constructor decides whether the button shows the tag and reports the value to a KeyClickListener
 * on click. Its touch handler switches to the pressed background on touch-down and restores the
 * normal one on release or cancel.
 */
package app.keypad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.calc.PaintFactory;
import app.res.basic.AppResources;

/**
 * Represents a key with a tag and a string value
 */
public class KeyButton extends Button {
	
	public KeyButton(Context context, KeyStyle style, String tag, String param) {
		super(context);
		this.tag = tag;
		value = param;
		
		setTextColor(Color.rgb(132, 141, 145));
		setPadding(0,PaintFactory.scalePixels(1),0,0);
		// Weight 1 with fill-parent sizes gives each key an equal share of its row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
		layoutParams.setMargins(PaintFactory.scalePixels(1), PaintFactory.scalePixels(0), PaintFactory.scalePixels(1), PaintFactory.scalePixels(1));
		setLayoutParams(layoutParams);		
		setBackgroundResource(AppResources.Drawable.nkeyback2);
		
		// Get into the style
		applyStyle(style);
		
		
	}

	/**
	 * Read when the key is clicked, so it can be set after construction.
	 */
	private KeyClickListener listener;
	
	String tag;
	String value;
	
	/**
	 * Custom sets neither text nor a click handler, so such a key never reports its value by
	 * itself.
	 */
	private void applyStyle(KeyStyle style) {
		
		switch (style) {
		case Standard:
			bindLabel();
			break;
			
		case Italic:
			applyItalic();
			break;
			
		case Custom:
			break;

		default:
			break;
		}
		
	}
	
	
	public void setOnKeyClickListener(KeyClickListener listener) {
		this.listener = listener;
	}
	
	private void bindLabel() {
		
		setText(tag);
		setTextSize(PaintFactory.scaleLine(16.0f));
		
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Key was pressed
				if (listener != null)
	    			listener.onKeyClick(value);					                        
					
			}
		});	

	}
	
	/**
	 * Italic reuses the standard label and click handling, then only changes the typeface.
	 */
	private void applyItalic() {
		
		// First bind the label
		bindLabel();
		
		// Italize the button
		setTypeface(null, Typeface.ITALIC);
	}

	public Button getButton() {
		return this;
	}
	
	 @Override
	 public boolean onTouchEvent(MotionEvent event) {

		// Only clickable keys change background. The super call still runs, so normal click
		// handling fires the onClick set in bindLabel.
		if (this.isClickable()) {
		 	if (event.getAction() == MotionEvent.ACTION_DOWN) {
		 		this.setBackgroundResource(AppResources.Drawable.nkeybackselected);		 		
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {				
				this.setBackgroundResource(AppResources.Drawable.nkeyback2);
			}
		}

	    return super.onTouchEvent(event);
	 }
	
}
