/*
 * Turns a token array into a tree of LayoutBox nodes, sizes it and gives each node screen
 * coordinates. build reads the tokens once: opening tags create a box under the current parent and
 * make it the new parent, closing tags lay out the finished group and climb back up, and mode
 * flags for power, subscript, text, phrase and colour number change how the next tokens are read.
 * Then the root Start box is laid out, its size recorded, and placeNodes walks the tree with one
 * shared offset point that each case moves and restores. The getters report the results of the
 * latest build.
 */
package formula.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import app.calc.PaintFactory;
import app.calc.TextStyle;
import formula.layout.element.BoxFactory;
import formula.layout.element.ColumnBox;
import formula.layout.element.HLineBox;
import formula.layout.element.LayoutBox;
import formula.layout.element.MatrixBox;
import formula.layout.element.SubScriptBox;
import formula.layout.element.TokenType;
import symbolic.algebra.FormulaTags;

import java.util.ArrayList;
import java.util.List;

public class FormulaLayout {
	/**
	 * The box most recently created or closed; it moves through the tree while building and is the
	 * root once build finishes.
	 */
	private LayoutBox currentNode;
	private List<LayoutBox> nodes;
	private Paint paint;
	private Context context;

	/**
	 * Size of the root box, set by measure after the root's layout.
	 */
	private float contentHeight, contentWidth;
	private PointF origin;
	private boolean inPow;
	private boolean inTextMode;
	private boolean inSubScript;
	/**
	 * Colour number read after a colour-number tag; -1 means none. Plain boxes created while it is
	 * set take it as their colour, and the colour end tag clears it.
	 */
	private int pendingNumber = -1;
	private boolean inPhrase;
	private boolean hasMatrix,hasHLine;
	private boolean inColor;
	/**
	 * When true, the next token is read with Integer.parseInt, so a non-numeric token throws
	 * NumberFormatException.
	 */
	private boolean expectingNumber;
	/**
	 * Paint of the cursor box from the latest build, or null when the tokens held no cursor tag.
	 */
	private Paint highlightPaint;
	private boolean hasCursorPos = false;

	public List<LayoutBox> getNodes() {
		return nodes;
	}

	public FormulaLayout(Context context, Paint paint) {
		this.context = context;
		nodes = new ArrayList<LayoutBox>();
		this.paint = paint;
	}

	/**
	 * Each call empties the node list and clears the matrix, line and cursor flags; the parse-mode
	 * flags are not reset here and go false only when their own closing tags are read.
	 */
	public void build(String[] tokens, TextStyle textStyle) {
		hasMatrix = false;
		highlightPaint = null;
		hasCursorPos = false;
		hasHLine = false;
		nodes.clear();
		currentNode = null;
		// The Start box is the root and the first parent; the boxes that follow hang below it.
		currentNode = new LayoutBox(NodeType.Start, null, null, false, textStyle);
		nodes.add(currentNode);
		LayoutBox parentNode = currentNode;
		for (int i = 0; i < tokens.length; i++) {
			String token = tokens[i];
			// In text mode every token up to the sqrt-power end tag sets the current box's script
			// size instead of creating a box.
			if (inTextMode && !token.equals(FormulaTags.sqrtPowEnd)) {
				((LayoutBox) currentNode).setScriptSize(token);
			} else if (inPhrase) {
				((HLineBox) currentNode).setLabel(token);
				// A phrase takes exactly one token as the label of the current HLine box, then
				// phrase mode ends.
				inPhrase = false;
			} else if (expectingNumber) {
				pendingNumber = Integer.parseInt(token);
				expectingNumber = false;
			} else {
				// Remaining tokens are classified by tag; the block flags are set before the
				// switch, so isPlainMatrix reflects every tag in the array.
				TokenType tokenType = BoxFactory.parseTag(token);
				if (tokenType == TokenType.HLINEBEGIN) {
					hasHLine = true;
				}
				if (tokenType == TokenType.MATRIXBEGIN || tokenType == TokenType.EQUATIONSBEGIN
						|| tokenType == TokenType.LINESBEGIN || tokenType == TokenType.LINESBEGIN) {
					hasMatrix = true;
				}
				switch (tokenType) {
				case FRACTIONBEGIN:
				case FRACTIONBEGINNUMBER:
				case COUNTERBEGIN:
				case DENOMINATORBEGIN:
				case SQRT:
				case ROWBEGIN:
				case COLBEGIN:
				case MATRIXBEGIN:
				case HLINEBEGIN:
				case EQUATIONSBEGIN:
				case LINESBEGIN:
				case TABLEBEGIN:
					// The fourth argument is true while inside a power or a subscript.
					currentNode = BoxFactory.createBox(tokenType.getBoxType(), (LayoutBox) parentNode, token,
							inPow || inSubScript, textStyle);
					attachNode(parentNode);
					// The row already holds the new column, so a size above 1 means an earlier
					// column exists; any column after the first in a table row is set to stretch.
					if (parentNode.getBoxType() == NodeType.Row && tokenType.getBoxType() == NodeType.Col
							&& parentNode.getParent() != null
							&& parentNode.getParent().getBoxType() == NodeType.Table
							&& ((LayoutBox) parentNode).getChildren().size() > 1) {
						((ColumnBox) currentNode).setStretch(true);
					}
					// Following tokens become children of this group until its end tag.
					parentNode = currentNode;
					break;
				case SQRTPOW: {
					inTextMode = true;
					break;
				}
				case SQRTPOWEND: {
					inTextMode = false;
					break;
				}
				// The cursor is a leaf: it is coloured blue, its paint is kept for blinking, and
				// parentNode stays unchanged.
				case CURRENTPOS:
					currentNode = BoxFactory.createBox(tokenType.getBoxType(), (LayoutBox) parentNode, token,
							inPow || inSubScript, textStyle);
					currentNode.setColor(Color.BLUE);
					highlightPaint = ((LayoutBox) currentNode).getPaint();
					hasCursorPos = true;
					attachNode(parentNode);
					break;
				case SQRTEND:
				case MATRIXEND:
				case ROWEND:
				case COLEND:
				case HLINEEND:
				case EQUATIONSEND:
				case LINESEND:
				case TABLEEND:
					((LayoutBox) currentNode).getParent().layout();
					// After the closed group is laid out, current moves up to it and parentNode to
					// the group's own parent, so later tokens become its siblings.
					currentNode = ((LayoutBox) currentNode).getParent();
					currentNode.getParent();
					currentNode.layout();
					parentNode = (LayoutBox) ((LayoutBox) currentNode).getParent();
					break;
				case POW:
					currentNode = BoxFactory.createBox(tokenType.getBoxType(), (LayoutBox) parentNode, token,
							inPow || inSubScript, textStyle);
					// Later boxes are created with the power flag on until the power end tag.
					inPow = true;
					attachNode(parentNode);
					parentNode = currentNode;
					break;
				case POWEND:
					((LayoutBox) currentNode).getParent().layout();
					currentNode = ((LayoutBox) currentNode).getParent();
					inPow = false;
					parentNode = (LayoutBox) ((LayoutBox) currentNode).getParent();
					break;
				case SUB:
					currentNode = new SubScriptBox(NodeType.SubScript, (LayoutBox) parentNode, token, textStyle);
					inSubScript = true;
					attachNode(parentNode);
					parentNode = currentNode;
					break;
				case SUBEND:
					((LayoutBox) currentNode).getParent().layout();
					currentNode = ((LayoutBox) currentNode).getParent();
					inSubScript = false;
					parentNode = (LayoutBox) ((LayoutBox) currentNode).getParent();
					break;
				// After a denominator end, current already is the fraction, so only its layout
				// runs and parentNode moves to its parent.
				case FRACTIONEND:
					((LayoutBox) currentNode).layout();
					parentNode = (LayoutBox) ((LayoutBox) currentNode).getParent();
					break;
				case COUNTEREND:
				case DENOMINATOREND:
					((LayoutBox) currentNode).getParent().layout();
					// Climbs two levels, from the last token through the part to the fraction,
					// which becomes current and parent, so the next part attaches to the fraction.
					currentNode = ((LayoutBox) currentNode).getParent().getParent();
					parentNode = currentNode;
					break;
				case DEFAULT:
					if (token == "-") {
						token = " - ";
					}
					// Plain tokens become leaf boxes under the current parent, taking the pending
					// colour when one is set.
					currentNode = BoxFactory.createBox(tokenType.getBoxType(), (LayoutBox) parentNode, token,
							inPow || inSubScript, textStyle);
					if (pendingNumber != -1)
						currentNode.setColor(pendingNumber);
					attachNode(parentNode);
					break;
				case HLINEPHRASEBEGIN: {
					inPhrase = true;
					break;
				}
				case HLINEPHRASEEND: {
					inPhrase = false;
					break;
				}
				// The colour begin tag changes nothing; the colour comes from the token after the
				// number tag and lasts until the colour end tag.
				case COLORBEGIN: {
					break;
				}
				case COLOREND: {
					pendingNumber = -1;
					inColor = false;
					break;
				}
				case COLORNUMBERBEGIN: {
					expectingNumber = true;
					break;
				}
				case COLORNUMBEREND: {
					expectingNumber = false;
					break;
				}
				}
			}
		}
		// All groups are closed by now, so laying out the root sizes the whole formula.
		currentNode = nodes.get(0);
		currentNode.layout();
		measure();
		origin = new PointF(contentWidth, contentHeight);
		// Placement starts at (0,0); the same offset object is changed through the whole
		// recursion, so each case leaves x past its own box and y on the line it came from.
		PointF offset = new PointF(0, 0);
		placeNodes(nodes, offset);
	}

	private void attachNode(LayoutBox parentNode) {
		// A null parent, as after climbing above the root, puts the box in the top-level list next
		// to the Start box.
		if (parentNode != null) {
			parentNode.addChild(currentNode);
		} else {
			nodes.add(currentNode);
		}
	}

	private void measure() {
		contentHeight = currentNode.getHeight();
		contentWidth = currentNode.getWidth();
	}

	/**
	 * Each matched node gets an origin, mostly an end point, from the offset, and its children are
	 * placed recursively; node types with no case here are skipped together with their children.
	 */
	private void placeNodes(List<LayoutBox> nodes, PointF offset) {
		for (LayoutBox node : nodes) {
			if (node.getBoxType() == NodeType.Start) {
				// With zero ascent the line is centred in the root's height; for example height 60
				// and text size 20 give y = 20. Otherwise y is the ascent minus half the text
				// size.
				if (node.getAscent() == 0) {
					node.setOrigin(0, (node.getHeight() - node.getPaint().getTextSize()) / 2);
					offset.y = (node.getHeight() - node.getPaint().getTextSize()) / 2;
				} else {
					node.setOrigin(0, node.getAscent() - node.getPaint().getTextSize() / 2);
					offset.y = node.getAscent() - node.getPaint().getTextSize() / 2;
				}
				placeNodes(node.getChildren(), offset);
			} else if (node.getBoxType() == NodeType.Matrix || node.getBoxType() == NodeType.Equations
					|| node.getBoxType() == NodeType.Lines || node.getBoxType() == NodeType.Table) {
				// centre the block on the current line
				float parentAscent = node.getAscent();
				// Example: cell width 40, offset y 30 and ascent 25 give 20 + 5 = 25.
				offset.y = (((MatrixBox) node).getCellWidth() / 2) + (offset.y - parentAscent);
				node.setOrigin(offset.x + (2 * PaintFactory.scaleFactor), offset.y);
				node.setEndPoint(offset.x + node.getWidth(), offset.y + node.getHeight());
				offset.x += 6 * PaintFactory.scaleFactor;

				placeNodes(node.getChildren(), offset);
				// x continues from where the children ended, minus 4 scaled units, plus the block
				// width; y returns to the enclosing box's origin, and an HLine parent is skipped
				// for its own parent.
				offset.x = offset.x - (4f * PaintFactory.scaleFactor) + node.getWidth();
				if(node.getParent().getBoxType()==NodeType.HLine){
					offset.y = ((LayoutBox) node.getParent().getParent()).getOrigin().y;
				}else{
					offset.y = ((LayoutBox) node.getParent()).getOrigin().y;
				}
			} else if (node.getBoxType() == NodeType.Row) {
				// Rows assume a MatrixBox parent; after each row x returns to the block's left
				// edge plus 4 scaled units and y steps down by the cell width, spacing rows
				// evenly.
				MatrixBox parent = ((MatrixBox) node.getParent());
				float height = node.getHeight();

				node.setOrigin(offset.x, offset.y);

				placeNodes(node.getChildren(), offset);
				offset.x = parent.getOrigin().x + (4f * PaintFactory.scaleFactor);
				offset.y = offset.y + parent.getCellWidth();
			} else if (node.getBoxType() == NodeType.Col) {
				// The end point lies the block's shift to the right, so after the children x jumps
				// there and every column gets the same width whatever its content.
				MatrixBox parent = ((MatrixBox) node.getParent().getParent());
				float height = node.getHeight();

				node.setOrigin(offset.x, offset.y);
				((LayoutBox) node).setEndPoint(offset.x + parent.getShift(), offset.y);
				placeNodes(node.getChildren(), offset);
				offset.x = ((LayoutBox) node).getEndPoint().x;
			} else if (node.getBoxType() == NodeType.Default) {

				float height = node.getHeight();

				// The origin sits one box height below the offset line, and x advances by the box
				// width.
				node.setOrigin(offset.x, offset.y + height);
				((LayoutBox) node).setEndPoint(offset.x + node.getWidth(), offset.y + height);
				placeNodes(node.getChildren(), offset);
				offset.x += node.getWidth();
			}

			else if (node.getBoxType() == NodeType.CurrentPos) {

				float height = node.getHeight();

				// Placed like a plain token, so the cursor takes up its own width in the line.
				node.setOrigin(offset.x, offset.y + height);
				((LayoutBox) node).setEndPoint(offset.x + node.getWidth(), offset.y + height);
				placeNodes(node.getChildren(), offset);
				offset.x += node.getWidth();
			}

			else if (node.getBoxType() == NodeType.Pow) {
				// Raised by an eighth of its height, so height 40 lifts it by 5. Afterwards y
				// returns to the saved value inside a root box, otherwise to the parent's origin,
				// and x stays where the children ended.
				float tempFloat = offset.y;
				node.setOrigin(offset.x, offset.y - ((LayoutBox) node).getHeight() / 8f);
				((LayoutBox) node).setEndPoint(offset.x + node.getWidth(), offset.y - ((LayoutBox) node).getHeight()
						/ 8f);

				offset.y = node.getOrigin().y;
				offset.x = node.getOrigin().x;
				placeNodes(node.getChildren(), offset);
				if (((LayoutBox) node.getParent()).getBoxType() == NodeType.Sqrt
						|| ((LayoutBox) node.getParent()).getBoxType() == NodeType.SqrtPow) {
					offset.y = tempFloat;
				} else {
					offset.y = ((LayoutBox) node.getParent()).getOrigin().y;
				}
			}

			else if (node.getBoxType() == NodeType.SubScript) {
				// Lowered by a third of its height plus 2 scaled units; height 30 at scale 1 gives
				// +12. y is restored the same way as for powers.
				float tempFloat = offset.y;
				node.setOrigin(offset.x, offset.y + ((LayoutBox) node).getHeight() / 3f + 2f * PaintFactory.scaleFactor);
				((LayoutBox) node).setEndPoint(offset.x + node.getWidth(),
						offset.y + ((LayoutBox) node).getHeight() / 3f + 2f * PaintFactory.scaleFactor);

				offset.y = node.getOrigin().y;
				offset.x = node.getOrigin().x;
				placeNodes(node.getChildren(), offset);
				if (((LayoutBox) node.getParent()).getBoxType() == NodeType.Sqrt
						|| ((LayoutBox) node.getParent()).getBoxType() == NodeType.SqrtPow) {
					offset.y = tempFloat;
				} else {
					offset.y = ((LayoutBox) node.getParent()).getOrigin().y;
				}
			}

			else if (node.getBoxType() == NodeType.Fraction) {

				// The fraction only anchors at the offset; the counter and denominator cases place
				// themselves from it.
				node.setOrigin(offset.x, offset.y);
				((LayoutBox) node).setEndPoint(offset.x + node.getWidth(), offset.y);
				placeNodes(node.getChildren(), offset);

			} else if (node.getBoxType() == NodeType.Counter) {

				// Sits above the line by its descent plus 4 scaled pixels, and x then goes to the
				// counter's end point.
				node.setOrigin(offset.x, offset.y - ((LayoutBox) node).getDescent() - PaintFactory.scalePixels(4));
				((LayoutBox) node).setEndPoint(offset.x + node.getWidth(), offset.y - ((LayoutBox) node).getDescent() - PaintFactory.scalePixels(4));
				offset.y = node.getOrigin().y;
				offset.x = node.getOrigin().x;
				placeNodes(node.getChildren(), offset);
				offset.x = ((LayoutBox) node).getEndPoint().x;

			} else if (node.getBoxType() == NodeType.Denominator) {
				// Placed from the fraction's origin, below it by its ascent plus 2 scaled pixels;
				// afterwards x goes to the fraction's end and y back to its line, so later tokens
				// follow the fraction.
				node.setOrigin(((LayoutBox) node.getParent()).getOrigin().x,
						((LayoutBox) node.getParent()).getOrigin().y + ((LayoutBox) node).getAscent() + PaintFactory.scalePixels(2));
				((LayoutBox) node).setEndPoint(
						((LayoutBox) node.getParent()).getOrigin().x + node.getWidth(),
						((LayoutBox) node.getParent()).getOrigin().y + ((LayoutBox) node).getAscent() + -PaintFactory.scalePixels(2));
				offset.x = node.getOrigin().x;
				offset.y = node.getOrigin().y;
				placeNodes(node.getChildren(), offset);
				offset.x = ((LayoutBox) node.getParent()).getEndPoint().x;
				offset.y = ((LayoutBox) node.getParent()).getOrigin().y;

			} else if (node.getBoxType() == NodeType.Sqrt) {
				// The baseline is half the height unless an ascent is known; children start 15
				// scaled units in, and x then jumps to the end point.
				float baseLine = node.getHeight() / 2f;
				if (node.getAscent() != 0) {
					baseLine = node.getAscent();
				}
				node.setOrigin(offset.x, offset.y - baseLine + ((LayoutBox) node).getPaint().getTextSize());
				((LayoutBox) node).setEndPoint(offset.x + node.getWidth(), offset.y + node.getDescent());
				offset.x += 15f * PaintFactory.scaleFactor;
				placeNodes(node.getChildren(), offset);
				offset.x = ((LayoutBox) node).getEndPoint().x;
			}
			else if (node.getBoxType() == NodeType.HLine) {

				// y is the box height, not the offset, so the line's vertical place does not
				// depend on the current line; after the children x is reset to 15 scaled units
				// past the origin.
				node.setOrigin(offset.x, node.getHeight());
				((LayoutBox) node).setEndPoint(offset.x + node.getWidth(), node.getHeight());
				
				offset.x += 15f * PaintFactory.scaleFactor;
				placeNodes(node.getChildren(), offset);
				offset.x = ((LayoutBox) node).getOrigin().x + 15f * PaintFactory.scaleFactor;
			}
		}
	}

	public float getContentWidth() {
		return contentWidth;
	}

	public float getContentHeight() {
		return contentHeight;
	}
	/**
	 * True when the latest build met a matrix, equations or lines tag and no horizontal-line tag.
	 */
	public boolean isPlainMatrix() {
		return this.hasMatrix && !this.hasHLine; 
	}

	public Paint getHighlightPaint() {
		return highlightPaint;
	}
	
	public boolean hasCursorPosition(){
		return hasCursorPos;
	}
}
