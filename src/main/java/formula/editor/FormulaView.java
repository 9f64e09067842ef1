/*
 * Paints a laid-out formula onto an Android canvas and sizes its host view to fit. setFormula
 * hands the expressions to a FormulaLayout, grows the view's bottom padding for plain matrices
 * once, sets the minimum height and asks for a redraw and re-measure. draw then centres the
 * content horizontally and walks the layout's box tree, drawing text and hand-built strokes for
 * fraction bars, roots, matrix and column rules, horizontal lines and equation braces.
 */
package formula.editor;

import static app.calc.PaintFactory.scaleFactor;
import static app.calc.PaintFactory.scalePixels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.calc.PaintFactory;
import app.calc.TextStyle;
import formula.layout.element.ColumnBox;
import formula.layout.element.HLineBox;
import formula.layout.element.LayoutBox;

import java.util.List;

public class FormulaView {

	private Context context;
	private View view;

	private Paint textPaint;
	private Paint linePaint;

	private FormulaLayout layout;

	private static int baseSize = 50;

	private String[] expressions;
	/**
	 * Guards the one-time padding increase, so repeated setFormula calls do not keep growing the
	 * view.
	 */
	private boolean hasPadding = false;
	int height;
	
	/**
	 * Column separators sit this far left of a stretched column and run verticalGap below it.
	 */
	private int horizontalGap = scalePixels(5);
	private int verticalGap = scalePixels(2);

	public FormulaView(Context context, View view) {
		this.context = context;
		this.view = view;

		linePaint = PaintFactory.createBlackStrokePaint();

		layout = new FormulaLayout(context, textPaint);
	}

	/**
	 * Centres the content when it is narrower than the bounds. Width 300 with content 200 gives a
	 * shift of 50. Wider content is drawn left-aligned with no shift.
	 */
	public void draw(Rect bounds, Canvas canvas) {
		int middleShift = 0;
		if (layout.getContentWidth() < bounds.width()) {
			middleShift = (int) ((bounds.width() - layout.getContentWidth()) / 2.0f);
		}
		drawElements(canvas, middleShift, layout.getNodes());
	}
	
	/**
	 * Draws each box and then recurses into its children with the same shift, so child origins
	 * must already be absolute coordinates.
	 */
	private void drawElements(Canvas canvas, int middleShift, List<LayoutBox> elements) {
		for (LayoutBox element: elements) {
			
			NodeType elementBoxType = element.getBoxType(); 
			if(elementBoxType == NodeType.Fraction){
				float lineX1 = middleShift + element.getOrigin().x;
				// The fraction bar sits two thirds of the text size below the box's origin; text
				// size 30 puts it 20 pixels lower.
				float lineY1 = element.getOrigin().y + ((element.getPaint().getTextSize()/3.0f)*2.0f);
				float lineX2 = middleShift + element.getEndPoint().x;
				float lineY2 = element.getEndPoint().y + element.getPaint().getTextSize()/3.0f*2.0f;
				canvas.drawLine(lineX1, lineY1, lineX2, lineY2, linePaint);
			} 
			else if (elementBoxType == NodeType.Sqrt) {
				// The root sign is an overline from 15 scaled pixels in to 3 before the end, a
				// 5-pixel tick down at its right end, and a check mark from the overline's start
				// to the bottom plus a short stroke from mid-height.
				float lineX2 = middleShift + element.getOrigin().x + (15f*scaleFactor);
				float lineY2 = element.getOrigin().y + (2f*scaleFactor);
				
				canvas.drawLine(lineX2, lineY2, middleShift + element.getEndPoint().x - (3f*scaleFactor), element.getOrigin().y + (2f*scaleFactor), linePaint);

				canvas.drawLine(middleShift + element.getEndPoint().x - (3f*scaleFactor), element.getOrigin().y + (2f*scaleFactor), middleShift + element.getEndPoint().x - (3f*scaleFactor), element.getOrigin().y + (7f*scaleFactor), linePaint);

				canvas.drawLine(middleShift + element.getOrigin().x + (15f*scaleFactor),    element.getOrigin().y + (2f*scaleFactor), middleShift + element.getOrigin().x + (8f*scaleFactor),    element.getOrigin().y + element.getHeight() - 5f, linePaint);
				canvas.drawLine(middleShift + element.getOrigin().x + (5f*scaleFactor),    element.getOrigin().y + element.getHeight()/2f, middleShift + element.getOrigin().x + (8f*scaleFactor),    element.getOrigin().y + element.getHeight() - 5f, linePaint);

				// A single-digit index from 3 to 9 sits inside the check mark. Any other index
				// except "2" is drawn slightly further left, and "2" is not drawn at all.
				if (element.getScriptSize().length() == 1 && "3456789".contains(element.getScriptSize())) {
					canvas.drawText(element.getScriptSize(), middleShift + element.getOrigin().x + (5f*scaleFactor),  element.getOrigin().y + element.getHeight()/2.0f - 3f, element.getPaint());
				} else if (!element.getScriptSize().equals("2")) {
					canvas.drawText(element.getScriptSize(), middleShift + element.getOrigin().x - (1f*scaleFactor),  element.getOrigin().y + element.getHeight()/2.0f - 3f, element.getPaint());
				}
			} else if (elementBoxType == NodeType.Default)  {
				canvas.drawText(element.getText(), middleShift + element.getOrigin().x, element.getOrigin().y, element.getPaint());
				canvas.drawText(element.getText(), middleShift + element.getOrigin().x, element.getOrigin().y, element.getPaint());
			} else if (elementBoxType == NodeType.CurrentPos)  {
				canvas.drawText(element.getText(), middleShift + element.getOrigin().x, element.getOrigin().y, element.getPaint());
			} else if (elementBoxType == NodeType.Col){				
				ColumnBox col = (ColumnBox) element;
				// Only stretched columns get a vertical separator line.
				if(col.getStretch()){
					float lineX1 = middleShift + element.getOrigin().x - horizontalGap;
					float lineY1 = element.getOrigin().y;
					float lineX2 = middleShift + element.getOrigin().x - horizontalGap;
					float lineY2 = element.getOrigin().y + element.getHeight();
					canvas.drawLine(lineX1, lineY1, lineX2, lineY2 + verticalGap, linePaint);
				}
			} else if (elementBoxType == NodeType.Matrix) {
				// A matrix gets plain vertical rules of full height at its left origin and its
				// right end.
				float lineX1 = middleShift + element.getOrigin().x;
				float lineY1 = element.getOrigin().y;
				float lineX2 = middleShift + element.getOrigin().x;
				float lineY2 = element.getOrigin().y;
				canvas.drawLine(lineX1, lineY1, lineX2, lineY2 + element.getHeight(), linePaint);

				lineX1 = middleShift + element.getEndPoint().x;
				lineY1 = element.getOrigin().y;
				lineX2 = middleShift + element.getEndPoint().x;
				lineY2 = element.getOrigin().y;
				canvas.drawLine(lineX1, lineY1, lineX2, lineY2 + element.getHeight(), linePaint);
		
			} else if (elementBoxType == NodeType.HLine) {
				float lineX1 = middleShift + element.getOrigin().x;
				float lineY1 = element.getOrigin().y;
				float lineX2 = middleShift + element.getEndPoint().x;
				float lineY2 = element.getEndPoint().y;
				canvas.drawLine(lineX1, lineY1, lineX2, lineY2, linePaint);
				HLineBox hLineElement = (HLineBox) element;
				// The optional label is drawn 5 scaled pixels above the start of the line.
				if (hLineElement.getShift() != null) {//label drawn above the line
					canvas.drawText(hLineElement.getShift(), middleShift + element.getOrigin().x, element.getOrigin().y - 5f*scaleFactor, element.getPaint());
				} 
			} else if (elementBoxType == NodeType.Equations) {
				// The equation brace is four segments: an upper and a lower vertical half that
				// stop 2 scaled pixels short of the middle, and two diagonals that meet at a point
				// 2 scaled pixels left of the middle.
				float lineX1 = middleShift + element.getOrigin().x;
				float lineY1 = element.getOrigin().y;
				float lineX2 = middleShift + element.getOrigin().x;
				float lineY2 = element.getOrigin().y + element.getHeight()/2.0f - 2*scaleFactor;
				canvas.drawLine(lineX1, lineY1, lineX2, lineY2, linePaint);

				lineX1 = middleShift + element.getOrigin().x;
				lineY1 = element.getOrigin().y + element.getHeight()/2.0f + 2*scaleFactor;
				lineX2 = middleShift + element.getOrigin().x;
				lineY2 = element.getOrigin().y + element.getHeight();
				canvas.drawLine(lineX1, lineY1, lineX2, lineY2, linePaint);

				lineX1 = middleShift + element.getOrigin().x;
				lineY1 = element.getOrigin().y + element.getHeight()/2.0f - 2*scaleFactor;
				lineX2 = middleShift + element.getOrigin().x - 2*scaleFactor;
				lineY2 = element.getOrigin().y + element.getHeight()/2.0f;
				canvas.drawLine(lineX1, lineY1, lineX2, lineY2, linePaint);
  
				lineX1 = middleShift + element.getOrigin().x - 2*scaleFactor;
				lineY1 = element.getOrigin().y + element.getHeight()/2.0f;
				lineX2 = middleShift + element.getOrigin().x;
				lineY2 = element.getOrigin().y + element.getHeight()/2.0f + 2*scaleFactor;
				canvas.drawLine(lineX1, lineY1, lineX2, lineY2, linePaint);
			}
			drawElements(canvas, middleShift, element.getChildren());
		}
	}
	
	public FormulaLayout getLayout() {
		return layout;
	}
	
	/**
	 * Uses the Normal text style.
	 */
	public FormulaLayout setFormula(String[] formula, int textSize) {
		return setFormula(formula, textSize, TextStyle.Normal);
	}

	public FormulaLayout setFormula(String[] formula, int padding, TextStyle textStyle) {
		this.expressions = formula;
		
		// The layout must be rebuilt first, since the padding and height below read its new
		// measurements.
		layout.build(expressions, textStyle);
		
		
		// The first call that needs bottom padding adds 5 scaled pixels on top of the view's
		// existing padding.
		if (layout.isPlainMatrix() && !hasPadding) {
			int newPadding = scalePixels(5);
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), newPadding + view.getPaddingBottom());
			hasPadding = true;
		}
		
		// Height is content height plus bottom padding plus 5 unscaled pixels; content 120 with
		// padding 10 gives 135.
		this.height = (int) layout.getContentHeight();
		this.height += view.getPaddingBottom();
		this.height += 5;
		
		view.setMinimumHeight(height );
		
		
		// Makes the highlight paint fully opaque when the layout reports a cursor position.
		if (layout.hasCursorPosition()) {
			layout.getHighlightPaint().setAlpha(255);
		}
		
		// invalidate schedules a repaint and requestLayout re-measures the view with the new
		// minimum height.
		view.invalidate();
		view.requestLayout();
		
		return layout;
	}
	/**
	 * Holds the value from the last setFormula call and is 0 before any call.
	 */
	public int getHeight() {
		return height;
	}
	
	
}
