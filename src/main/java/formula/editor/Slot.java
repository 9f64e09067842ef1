/*
 * Vertical container that pairs a CursorView drawing a formula with a red, centred message line
 * below it, hidden until a message is set. A formula is passed straight to the cursor view, which
 * rebuilds its layout in the normal text style. The sheet's data store is fetched only when a
 * sheet is given, so a null sheet leaves it null.
 */
package formula.editor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calc.AbstractSheet;
import app.calc.CellStore;
import app.calc.PaintFactory;

public class Slot extends LinearLayout {
	private String[] formula;
	private TextView messageView;
	private AbstractSheet sheet;
	private String message;
	private CursorView cursorView;
	private CellStore store;

	public Slot(Context context, AbstractSheet sheet) {
		super(context);
		this.sheet = sheet;
		setOrientation(VERTICAL);
		setClickable(true);
		if (sheet != null) {
			store = this.sheet.getData();
		}

		messageView = new TextView(context);
		messageView.setTextColor(Color.RED);
		messageView.setGravity(Gravity.CENTER);
		// Padding and text size go through PaintFactory scaling, so they follow the display scale.
		messageView.setPadding(0, PaintFactory.scalePixels(2), 0, PaintFactory.scalePixels(2));
		messageView.setTextSize(PaintFactory.scaleLine(10));
		messageView.setVisibility(View.GONE);

		cursorView = new CursorView(context);

		// Full parent width with wrapped height, so the slot grows with the formula and the
		// message line.
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int p = (int) (PaintFactory.scaleFactor * 10);
		setLayoutParams(layoutParams);
		
		// Adding order sets vertical order: formula on top, message beneath.
		addView(cursorView);
		addView(messageView);
	}
	/**
	 * Passing null clears the text, hides the message line and resets this view's padding to zero;
	 * a non-null message sets the text and shows the message line.
	 */
	public void setMessage(String message) {
		if (message == null) {
			this.message = null;
			messageView.setText(null);
			messageView.setVisibility(View.GONE);
			setPadding(0, 0, 0, 0);
		} else {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
			this.message = message;
		}
	}
	
	public void setFormula(String[] formula){
		// Each call rebuilds the layout; an array holding a cursor tag starts the cursor blinking.
		this.formula = formula;
		cursorView.setFormula(this.formula);
	}

	public void setSelectedVariableType(int lastPrintableType) {

	}

}
