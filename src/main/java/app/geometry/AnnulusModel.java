/*
 * Holds the four quantities of a ring between two circles (outer radius, inner radius, perimeter,
 * area) and works out the missing ones from those entered. A value entered through createResult is
 * first range-checked in computeValue against whatever the other known quantities allow, and it is
 * stored only if no error is found. invalidate then calls tryDerive repeatedly, and each derive
 * method writes a step-by-step formula trail into the row's result between beginEdit and endEdit.
 * Perimeter and area live in the inherited first and second fields, and the radii live in their
 * own fields; every id used here is an AnnulusQuantity ordinal.
 */
package app.geometry;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import app.text.Translator;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import symbolic.algebra.Variable;

/**
 * Model danych dla pierścienia kołowego
 * 
 */
public class AnnulusModel extends ShapeTaskBase {

	/**
	 * Quantities are indexed by AnnulusQuantity ordinals; first holds the perimeter and second
	 * holds the area.
	 */
	private AnnulusFormulas formulas;

	/**
	 * A null value means the quantity is unknown. setCell, clearCaches and the derive methods
	 * write these fields directly without change notification; only the public setters report
	 * changes.
	 */
	Expression radiusLarge;
	Expression radiusSmall;

	/**
	 * Builds its CellStore from AnnulusFormulas.createSymbolMap and its labels from
	 * AnnulusFormulas.createLabelMap, by way of the next constructor.
	 */
	public AnnulusModel() {
		this(AnnulusFormulas.createSymbolMap());
	}
	
	public AnnulusModel(CellStore data)
	{
		this(data, AnnulusFormulas.createLabelMap());
	}

	/**
	 * data and labels must be assigned before the formulas object is built, because it is created
	 * from these same two fields.
	 */
	public AnnulusModel(CellStore data, LinkedHashMap<Integer, String> labels) {
		this.data = data;
		this.labels = labels;
		formulas = new AnnulusFormulas(this.data, this.labels);
	}

	@Override
	public String getTitle() {
		return Translator.translate("Pierścień kołowy");
	}

	@Override
	public ShapeType getKeys() {
		return ShapeType.Annulus;
	}
	
	public Expression getRadiusLarge() {
		return radiusLarge;
	}

	/**
	 * Remembers the old value so setInputWithChange can receive both the old and the new value
	 * under the RadiusLarge id.
	 */
	public void setRadiusLarge(Expression radiusLarge) {
		Expression old = this.radiusLarge;
		this.radiusLarge = radiusLarge;
		setInputWithChange(AnnulusQuantity.RadiusLarge.ordinal(), this.radiusLarge, old);
	}

	public Expression getRadiusSmall() {
		return radiusSmall;
	}

	public void setRadiusSmall(Expression radiusSmall) {
		Expression old = this.radiusSmall;
		this.radiusSmall = radiusSmall;
		setInputWithChange(AnnulusQuantity.RadiusSmall.ordinal(), this.radiusSmall, old);
	}

	/**
	 * first is the perimeter slot, so a change is reported under the Perimeter id.
	 */
	@Override
	public void setFirst(Expression value) {
		Expression old = first;
		super.setFirst(value);
		setInputWithChange(AnnulusQuantity.Perimeter.ordinal(), this.first, old);
	}

	@Override
	public void setSecond(Expression value) {
		Expression old = second;
		super.setSecond(value);
		setInputWithChange(AnnulusQuantity.Area.ordinal(), this.second, old);
	}

	/**
	 * Only the radii are cleared here; first and second are left to the base class.
	 */
	@Override
	public void clearAll() {
		radiusLarge = radiusSmall = null;
		super.clearAll();
	}
	
	/**
	 * Stores the value with no change notification, unlike the public setters. An id outside the
	 * AnnulusQuantity range throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void setCell(int id, Expression value)
	{
		AnnulusQuantity q = AnnulusQuantity.values()[id];
		switch (q)
		{
		case RadiusLarge:
			radiusLarge = value;
			break;
		case RadiusSmall:
			radiusSmall = value;
			break;
		case Area:
			second = value;
			break;
		case Perimeter:
			first = value;
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null when the value is accepted and stored through the notifying setter. It returns
	 * the Validation with its messages when computeValue finds errors, and in that case nothing is
	 * stored.
	 */
	@Override
	public Validation createResult(int id, Expression par) {
		AnnulusQuantity q = AnnulusQuantity.values()[id];
		// The row is recalculated before validation, so the bounds in computeValue are taken from
		// the other quantities as they stand after that recalculation.
		recalculateRow(id);
		Validation result = computeValue(id, par);
		if (!result.hasErrors())
		{
			switch (q)
			{
			case RadiusLarge:
				setRadiusLarge(par);
				result = null;
				break;
			case RadiusSmall:
				setRadiusSmall(par);
				result = null;
				break;
			case Area:
				setSecond(par);
				result = null;
				break;
			case Perimeter:
				setFirst(par);
				result = null;
				break;
			default:
				result = null;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Builds the allowed range for the entered value from geometry: R ≥ r, area = π(R² − r²) and
	 * perimeter = 2π(R + r). A null par produces a Validation with no range check.
	 */
	private Validation computeValue(int id, Expression par)
	{
		AnnulusQuantity q = AnnulusQuantity.values()[id];
		Validation result = new Validation(id, data.getCell(id));
	
		if (par != null)
		{
			Bounds minMax = new Bounds(par.evaluate());
			// An evaluation that is NaN or infinite only receives an error message and skips
			// checkRange.
			if (Double.isNaN(minMax.getScale()) || Double.isInfinite(minMax.getScale()))
			{
				result.addMessage(new Message(Message.Severity.Error, 
						Translator.translate("Niepoprawna wartość")));
			}
			else
			{
				// A non-positive value gets an inclusive lower bound of 0.
				if (minMax.getScale() <= 0)
				{
					minMax.setMin(0);
					minMax.setMinInclusive(true);
				}
				// zawężenie dopuszczalnego zakresu na podstawie pozostałych znanych wielkości
				switch (q)
				{
				// Example: with r = 3, the lower bound for R rises to 3. With area 16π, R ≥ √16 =
				// 4. A bound is changed only when both the scale and the current bound satisfy the
				// comparison.
				case RadiusLarge:
					if (radiusSmall != null)
					{
						double areaVal = radiusSmall.evaluate();
						if (minMax.getScale() <= areaVal && minMax.getMin() <= areaVal)
						{
							minMax.setMin(areaVal);
							minMax.setMinInclusive(true);
						}
					}
					if (second != null)
					{
						double areaVal = MathUtils.power(second.evaluate() / Math.PI, 0.5);
						if (minMax.getScale() <= areaVal && minMax.getMin() <= areaVal)
						{
							minMax.setMin(areaVal);
							minMax.setMinInclusive(true);
						}
					}
					if (first != null)
					{
						// Example: with perimeter 20π, R + r = 10, so R ≤ 10. After halving, R ≥
						// 5, because R cannot be smaller than r.
						double perimeterVal = first.evaluate() / (2 * Math.PI);
						if (minMax.getScale() >= perimeterVal && minMax.getMax() >= perimeterVal)
						{
							minMax.setMax(perimeterVal);
							minMax.setMaxInclusive(true);
						}
						perimeterVal /= 2;
						if (minMax.getScale() <= perimeterVal && minMax.getMin() <= perimeterVal)
						{
							minMax.setMin(perimeterVal);
							minMax.setMinInclusive(true);
						}
					}
					break;
				case RadiusSmall:
					if (radiusLarge != null)
					{
						double areaVal = radiusLarge.evaluate();
						if (minMax.getScale() >= areaVal && minMax.getMax() >= areaVal)
						{
							minMax.setMax(areaVal);
							minMax.setMaxInclusive(true);
						}
					}
					if (first != null)
					{
						// Because r ≤ R, r is at most half of R + r. For example, perimeter 20π
						// gives r ≤ 5.
						double perimeterVal = first.evaluate() / (4 * Math.PI);
						if (minMax.getScale() >= perimeterVal && minMax.getMax() >= perimeterVal)
						{
							minMax.setMax(perimeterVal);
							minMax.setMaxInclusive(true);
						}
					}
					break;
				case Area:
					if (radiusLarge != null)
					{
						// The area can be no more than the full outer disc. For example, R = 2
						// gives area ≤ 4π.
						double areaVal = MathUtils.power(radiusLarge.evaluate(), 2.0) * Math.PI;
						if (minMax.getScale() >= areaVal && minMax.getMax() >= areaVal)
						{
							minMax.setMax(areaVal);
							minMax.setMaxInclusive(true);
						}
					}
					break;
				case Perimeter:
					if (radiusLarge != null)
					{
						// Example: with R = 5, the perimeter lies in [10π, 20π], because r lies
						// between 0 and R.
						double perimeterVal = (radiusLarge.evaluate() * 2) * Math.PI;
						if (minMax.getScale() <= perimeterVal && minMax.getMin() <= perimeterVal)
						{
							minMax.setMin(perimeterVal);
							minMax.setMinInclusive(true);
						}
						perimeterVal *= 2;
						if (minMax.getScale() >= perimeterVal && minMax.getMax() >= perimeterVal)
						{
							minMax.setMax(perimeterVal);
							minMax.setMaxInclusive(true);
						}
					}
					if (radiusSmall != null)
					{
						// With r known, R ≥ r gives perimeter ≥ 4πr. For example, r = 2 gives at
						// least 8π.
						double perimeterVal = (radiusSmall.evaluate() * 2) * Math.PI * 2;
						if (minMax.getScale() <= perimeterVal && minMax.getMin() <= perimeterVal)
						{
							minMax.setMin(perimeterVal);
							minMax.setMinInclusive(true);
						}
					}
					break;
				}
				// The bounds built above are handed to the inherited checkRange, which adds any
				// messages to result.
				checkRange(result, minMax.getMin(), minMax.isMinInclusive(), 
						minMax.getMax(), minMax.isMaxInclusive());
			}
		}
		return result;	
	}
	

	/**
	 * Each row in dirtyRows holds a derived value, so its field is set back to unknown before the
	 * base class clears its own caches.
	 */
	@Override
	public void clearCaches()
	{
		for (int id : dirtyRows)
		{
			AnnulusQuantity q = AnnulusQuantity.values()[id];
			switch (q)
			{
			case RadiusLarge:
				radiusLarge = null;
				break;
			case RadiusSmall:
				radiusSmall = null;
				break;
			case Area:
				second = null;
				break;
			case Perimeter:
				first = null;
				break;
			}
		}
		super.clearCaches();
	}

	@Override
	public Expression getCell(int id) {
		AnnulusQuantity q = AnnulusQuantity.values()[id];
		switch (q)
		{
		case RadiusLarge:
			return getRadiusLarge();
		case RadiusSmall:
			return getRadiusSmall();
		case Area:
			return getSecond();
		case Perimeter:
			return getFirst();
		default:
			return null;
		}
	}

	/**
	 * Example: with perimeter and r entered, the first pass derives R. Area cannot be derived in
	 * that pass because R reaches available only at the end of the pass. The second pass derives
	 * the area, and the third finds nothing new, which ends the loop.
	 */
	@Override
	protected void invalidate() {
		recomputeInputs();
		// Works on a copy, so the additions made during the loop do not change inputRows itself.
		ArrayList<Integer> available = (ArrayList<Integer>) inputRows.clone();
		available.addAll((ArrayList<Integer>) dirtyRows.clone());
		boolean wasDerived;
		// wyznaczanie brakujących wielkości, dopóki udaje się coś wyliczyć
		do
		{
			wasDerived = false;
			if (tryDerive(AnnulusQuantity.RadiusLarge, available))
			{
				markDirty(AnnulusQuantity.RadiusLarge.ordinal());
				wasDerived = true;
			}
			if (tryDerive(AnnulusQuantity.RadiusSmall, available))
			{
				markDirty(AnnulusQuantity.RadiusSmall.ordinal());
				wasDerived = true;
			}
			if (tryDerive(AnnulusQuantity.Area, available))
			{
				markDirty(AnnulusQuantity.Area.ordinal());
				wasDerived = true;
			}
			if (tryDerive(AnnulusQuantity.Perimeter, available))
			{
				markDirty(AnnulusQuantity.Perimeter.ordinal());
				wasDerived = true;
			}
			// Newly dirtied rows become usable only here, after all four attempts in the pass.
			// Adding the same id twice does no harm, since only contains is checked.
			available.addAll((ArrayList<Integer>) dirtyRows.clone());
		} while (wasDerived);
	}

	/**
	 * Returns true only when q was not already available and a rule for it had both of its inputs
	 * available. Quantities that are entered or already derived are never recomputed.
	 */
	private boolean tryDerive(AnnulusQuantity q, ArrayList<Integer> available) {
		boolean newRow = false;
		if (!available.contains(q.ordinal()))
		{
			switch (q)
			{
			case RadiusLarge:
				// When both perimeter and area are available, the perimeter route is used.
				if (available.contains(AnnulusQuantity.Perimeter.ordinal()) &&
						available.contains(AnnulusQuantity.RadiusSmall.ordinal()))
				{
					deriveLargeRadiusFromPerimeter();
					newRow = true;
				}
				else if (available.contains(AnnulusQuantity.Area.ordinal()) &&
						available.contains(AnnulusQuantity.RadiusSmall.ordinal()))
				{
					deriveLargeRadiusFromArea();
					newRow = true;
				}
				break;
			case RadiusSmall:
				if (available.contains(AnnulusQuantity.Perimeter.ordinal()) &&
						available.contains(AnnulusQuantity.RadiusLarge.ordinal()))
				{
					deriveSmallRadiusFromPerimeter();
					newRow = true;
				}
				else if (available.contains(AnnulusQuantity.Area.ordinal()) &&
						available.contains(AnnulusQuantity.RadiusLarge.ordinal()))
				{
					deriveSmallRadiusFromArea();
					newRow = true;
				}
				break;
			case Area:
				if (available.contains(AnnulusQuantity.RadiusLarge.ordinal()) &&
					available.contains(AnnulusQuantity.RadiusSmall.ordinal()))
				{
					deriveArea();
					newRow = true;
				}
				break;
			case Perimeter:
				if (available.contains(AnnulusQuantity.RadiusLarge.ordinal()) &&
					available.contains(AnnulusQuantity.RadiusSmall.ordinal()))
				{
					derivePerimeter();
					newRow = true;
				}
				break;
			}
		}
		return newRow;
	}

	/**
	 * Every derive method follows the same order: beginEdit, the general formula, resetFormulas
	 * naming the source rows, the formula with values filled in, then the computed expression
	 * formatted into the row, and endEdit. The result is R = P / (2·Variable) − r.
	 */
	public void deriveLargeRadiusFromPerimeter()
	{
		// The method returns without opening an edit when an input is missing.
		if (first == null || radiusSmall == null) return;
		int id = AnnulusQuantity.RadiusLarge.ordinal();
		this.beginEdit(id);
		this.getResult(id).addNode(new TokenNode(formulas.radiusLargeFromPerimeter()));
		this.resetFormulas(id, new int[] {AnnulusQuantity.Perimeter.ordinal(), AnnulusQuantity.RadiusSmall.ordinal()} );
		this.getResult(id).addNode(new TokenNode(formulas.radiusLargeFromPerimeter(first, radiusSmall)));
		Expression radiusSymbol = Sum.product(new Variable(), new Fraction2(2));
		Sum token = new Sum(first.copy(), Sum.Operator.Division);
		token.addOperand(radiusSymbol);
		token.simplify();
		radiusLarge = Sum.sum(token, Sum.product(radiusSmall, new Fraction2(-1)));
		this.getResult(id).addNode(new TokenNode(formulas.format(id, radiusLarge)));
		this.endEdit(id);
	}
	
	/**
	 * The area is divided by a new Variable and r is scaled by 2; their sum is then scaled by 1/2
	 * to give R.
	 */
	public void deriveLargeRadiusFromArea()
	{
		if (second == null || radiusSmall == null) return;
		int id = AnnulusQuantity.RadiusLarge.ordinal();
		this.beginEdit(id);
		this.getResult(id).addNode(new TokenNode(formulas.radiusLargeFromArea()));
		this.resetFormulas(id, new int[] {AnnulusQuantity.Area.ordinal(), AnnulusQuantity.RadiusSmall.ordinal()} );
		this.getResult(id).addNode(new TokenNode(formulas.radiusLargeFromArea(second, radiusSmall)));
		Sum token = new Sum(second.copy(), Sum.Operator.Division);
		token.addOperand(new Variable());
		token.simplify();
		radiusLarge = Sum.scale(Sum.sum(token, Sum.scale(radiusSmall, new Fraction(2))), new Fraction(1, 2));
		this.getResult(id).addNode(new TokenNode(formulas.format(id, radiusLarge)));
		this.endEdit(id);
	}

	/**
	 * Mirrors deriveLargeRadiusFromPerimeter with the radii swapped: r = P / (2·Variable) − R.
	 */
	public void deriveSmallRadiusFromPerimeter()
	{
		if (first == null || radiusLarge == null) return;
		int id = AnnulusQuantity.RadiusSmall.ordinal();
		this.beginEdit(id);
		this.getResult(id).addNode(new TokenNode(formulas.radiusSmallFromPerimeter()));
		this.resetFormulas(id, new int[] {AnnulusQuantity.Perimeter.ordinal(), AnnulusQuantity.RadiusLarge.ordinal()} );
		this.getResult(id).addNode(new TokenNode(formulas.radiusSmallFromPerimeter(first, radiusLarge)));
		Expression radiusSymbol = Sum.product(new Variable(), new Fraction2(2));
		Sum token = new Sum(first.copy(), Sum.Operator.Division);
		token.addOperand(radiusSymbol);
		token.simplify();
		radiusSmall = Sum.sum(token, Sum.product(radiusLarge, new Fraction2(-1)));
		this.getResult(id).addNode(new TokenNode(formulas.format(id, radiusSmall)));
		this.endEdit(id);
	}

	public void deriveSmallRadiusFromArea()
	{
		if (second == null || radiusLarge == null) return;
		int id = AnnulusQuantity.RadiusSmall.ordinal();
		this.beginEdit(id);
		this.getResult(id).addNode(new TokenNode(formulas.radiusSmallFromArea()));
		this.resetFormulas(id, new int[] {AnnulusQuantity.Area.ordinal(), AnnulusQuantity.RadiusLarge.ordinal()} );
		this.getResult(id).addNode(new TokenNode(formulas.radiusSmallFromArea(second, radiusLarge)));
		
		Sum token = new Sum(second.copy(), Sum.Operator.Division);
		token.addOperand(new Variable());
		token.simplify();
		// The scaled R minus the area quotient is scaled by 1/2 to give r.
		radiusSmall = Sum.sum(Sum.scale(radiusLarge, new Fraction(2)), Sum.product(token, new Fraction2(-1)));
		radiusSmall = Sum.scale(radiusSmall, new Fraction(1, 2));
		this.getResult(id).addNode(new TokenNode(formulas.format(id, radiusSmall)));
		this.endEdit(id);
	}

	/**
	 * Stores the area in second. R and r are each scaled by 2, r's result is negated, and the
	 * difference is multiplied by a new Variable.
	 */
	public void deriveArea()
	{
		if (radiusLarge == null || radiusSmall == null) return;
		int id = AnnulusQuantity.Area.ordinal();
		this.beginEdit(id);
		this.getResult(id).addNode(new TokenNode(formulas.areaFromRadii()));
		this.resetFormulas(id, new int[] {AnnulusQuantity.RadiusLarge.ordinal(), AnnulusQuantity.RadiusSmall.ordinal()} );
		this.getResult(id).addNode(new TokenNode(formulas.areaFromRadii(radiusLarge, radiusSmall)));
		second = Sum.product(Sum.sum(Sum.scale(radiusLarge, new Fraction(2)),
				Sum.product(Sum.scale(radiusSmall, new Fraction(2)), new Fraction2(-1))),
				new Variable());
		this.getResult(id).addNode(new TokenNode(formulas.format(id, second)));
		this.endEdit(id);
	}

	/**
	 * Stores the perimeter in first as (R + r) multiplied by 2 times a new Variable.
	 */
	public void derivePerimeter()
	{
		if (radiusLarge == null || radiusSmall == null) return;
		int id = AnnulusQuantity.Perimeter.ordinal();
		this.beginEdit(id);
		this.getResult(id).addNode(new TokenNode(formulas.perimeterFromRadii()));
		this.resetFormulas(id, new int[] {AnnulusQuantity.RadiusLarge.ordinal(), AnnulusQuantity.RadiusSmall.ordinal()} );
		this.getResult(id).addNode(new TokenNode(formulas.perimeterFromRadii(radiusLarge, radiusSmall)));
		Expression resultToken = Sum.product(new Variable(), new Fraction2(2));
		first = Sum.product(Sum.sum(radiusLarge, radiusSmall), resultToken);
		this.getResult(id).addNode(new TokenNode(formulas.format(id, first)));
		this.endEdit(id);
	}

	/**
	 * Builds a new list on each call: a basic group with the area and perimeter formulas from the
	 * radii, then a supplementary group with the four formulas for the radii.
	 */
	@Override
	public ArrayList<NodeGroup> getSummaryCells() {
		ArrayList<NodeGroup> tokens = new ArrayList<NodeGroup>();
		NodeGroup basic = new NodeGroup();
		basic.setName(Translator.translate("Wzory podstawowe"));
		basic.addNode(new TokenNode(formulas.areaFromRadii()));
		basic.addNode(new TokenNode(formulas.perimeterFromRadii()));
		tokens.add(basic);
		NodeGroup extra = new NodeGroup();
		extra.setName(Translator.translate("Wzory uzupełniające"));
		extra.addNode(new TokenNode(formulas.radiusLargeFromArea()));
		extra.addNode(new TokenNode(formulas.radiusLargeFromPerimeter()));
		extra.addNode(new TokenNode(formulas.radiusSmallFromArea()));
		extra.addNode(new TokenNode(formulas.radiusSmallFromPerimeter()));
		tokens.add(extra);
		return tokens;
	}
}
