/*
 * Shows a formula drawn by a FormulaView and makes its cursor blink. Setting a formula rebuilds
 * the renderer's layout at the view's current width, then starts or stops a repeating task that
 * flips the highlight paint's alpha between 0 and 255 every 800 ms and redraws. onDraw hands the
 * clip bounds and the canvas to the renderer, and onMeasure sizes the view from the renderer's
 * height.
 */
package formula.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import app.calc.PaintFactory;
import app.calc.TextStyle;

public class CursorView extends View {
	private FormulaView renderer;
	private String[] formula;
	/**
	 * Reused on every draw, so onDraw fills it in place instead of allocating a Rect.
	 */
	private Rect clipRect;
	private int lineWidth = 1;
	private boolean blinking;
	private Runnable blinkTask = new Runnable() {

		@Override
		public void run() {
			// The paint toggled here is the cursor box's paint from the latest build, which is
			// null when the tokens hold no cursor tag; setFormula only posts this task when a
			// cursor exists.
			if (renderer.getLayout().getHighlightPaint().getAlpha() == 255) {
				renderer.getLayout().getHighlightPaint().setAlpha(0);
			} else {
				renderer.getLayout().getHighlightPaint().setAlpha(255);
			}
			invalidate();
			// Reposting itself keeps one cycle running until setFormula calls removeCallbacks.
			postDelayed(blinkTask, 800);
		}
	};

	public CursorView(Context context) {
		super(context);
		renderer = new FormulaView(context, this);
		clipRect = new Rect();
	}

	public void setFormula(String[] newFormula) {
		setFormula(newFormula, TextStyle.Normal);
	}

	public void setFormula(String[] newFormula, TextStyle textStyle) {
		formula = newFormula;
		// getWidth returns 0 until the view has been laid out once.
		renderer.setFormula(formula,getWidth(),textStyle);
		if (renderer.getLayout().hasCursorPosition()) {
			// Posts only when not already blinking, so one toggle loop runs.
			if (!blinking) {
				post(blinkTask);
				blinking = true;
			}
		} else {
			removeCallbacks(blinkTask);
			blinking = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.getClipBounds(clipRect);
		renderer.draw(clipRect,canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width is the size the spec offers; height is the renderer's height plus 5 scaled
		// pixels.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				renderer.getHeight() + PaintFactory.scalePixels(5));
	}

}
