/*
 * Draws a vertical line along the view's left edge, from the top to the measured height, with
 * PaintFactory's stroke paint.
 */
package app.keypad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.LinearLayout;

import app.calc.PaintFactory;

public class DividerView extends LinearLayout
{
	private Paint paint;

	public DividerView(Context context)
	{
		super(context);
		// A LinearLayout skips onDraw by default; without this the line would never appear.
		setWillNotDraw(false);
		paint = PaintFactory.createStrokePaint();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float startX = 0;
		float startY = 0;
		float stopX = 0;
		float stopY = this.getMeasuredHeight();
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}
}
