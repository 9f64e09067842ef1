/*
 * Base for shape task sheets that keep two expressions, first and second, next to the inherited
 * sheet state; getData builds a CellStore from getKeys through FigureStyles.createFigure.
 */
package app.geometry;

import app.calc.AbstractSheet;
import app.calc.CellStore;
import symbolic.algebra.Expression;

public abstract class ShapeTaskBase extends AbstractSheet implements FormulaSource {
	protected Expression first;
	protected Expression second;

	public Expression getFirst() {
		return first;
	}

	public void setFirst(Expression first) {
		this.first = first;
	}

	public Expression getSecond() {
		return second;
	}

	public void setSecond(Expression second) {
		this.second = second;
	}

	@Override
	public void clearAll() {
		// Both expressions are reset before the inherited clear runs.
		this.second = null;
		this.first = null;
		super.clearAll();
	}

	@Override
	public CellStore getData() {
		return FigureStyles.createFigure(this.getKeys());
	}

}
