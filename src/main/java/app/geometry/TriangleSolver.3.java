package app.geometry;

import java.util.ArrayList;
import symbolic.algebra.Expression;

public class TriangleSolver extends PrismTaskBase
{
	private SolverPart firstPart;
	private SolverPart secondPart;
	private Expression sideA;
	private Expression sideB;
	private Expression sideC;
	private Expression sideD;
	private Expression diagonal1;
	private Expression diagonal2;
	private Expression alpha;
	private Expression beta;
	private Expression height;
	private Expression segmentX;
	private Expression segmentY;

	/**
	 * Resets the cached expressions of the changed rows, then the cached state of the base class.
	 */
	@Override
	public void clearCaches()
	{
		// Reset the cached result of each changed row
		for (int position : dirtyRows)
		{
			// The position is used as an ordinal of GeometryQuantity, so every dirty row must lie
			// between 0 and the number of constants minus 1, or the array lookup throws.
			GeometryQuantity field = GeometryQuantity.values()[position];

			// Depending on the row number
			switch (field)
			{
				case SideA:
					sideA = null;
					break;
				case SideB:
					sideB = null;
					break;
				case SideC:
					sideC = null;
					break;
				case SideD:
					sideD = null;
					break;
				case Diagonal1:
					diagonal1 = null;
					break;
				case Diagonal2:
					diagonal2 = null;
					break;
				case Alpha:
					alpha = null;
					break;
				case Beta:
					beta = null;
					break;
				case Height:
					height = null;
					break;
				case SegmentX:
					segmentX = null;
					break;
				case SegmentY:
					segmentY = null;
					break;
				case Second:
					second = null;
					break;
				case First:
					first = null;
					break;
			}
		}
		// The base caches are cleared after this class's fields are reset.
		super.clearCaches();
	}

	@Override
	public Expression getCell(int row)
	{
		// Get the quantity from the row
		GeometryQuantity field = GeometryQuantity.values()[row];

		// Depending on the quantity
		Expression result = null;
		// A row with no case here, such as Area or Perimeter, leaves result as null.
		switch (field)
		{
			case SideA:
				result = getSideA();
				break;
			case SideB:
				result = getSideB();
				break;
			case SideC:
				result = getSideC();
				break;
			case SideD:
				result = getSideD();
				break;
			case Height:
				result = getHeight();
				break;
			case Second:
				result = getSecond();
				break;
			case First:
				result = getFirst();
				break;
			case Diagonal1:
				result = getDiagonal1();
				break;
			case Diagonal2:
				result = getDiagonal2();
				break;
			case Alpha:
				result = getAlpha();
				break;
			case Beta:
				result = getBeta();
				break;
			case SegmentX:
				result = getSegmentX();
				break;
			case SegmentY:
				result = getSegmentY();
				break;

		}

		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void invalidate() {
		// Parse all of the inputs
		recomputeInputs();

		// Create a list of inputs and cloned dirty rows to mutate while deriving
		// any unambiguously implied values.
		ArrayList<Integer> derived = (ArrayList<Integer>) inputRows.clone();
		// Dirty rows are appended after the input rows, so a row can appear twice in the list;
		// each pass later appends the whole dirty set again, so the list only grows.
		derived.addAll((ArrayList<Integer>) dirtyRows.clone());

		// State handed from one shared deduction step to the next, also across passes
		boolean pending = false;
		// Whether any quantity was deduced during the current pass
		boolean changed;

		// Each pass runs every deduction in a fixed order, so a value found early in a pass is
		// visible to the steps after it in that pass. The loop stops only after a pass in which no
		// deduceFrom call reports a change.
		do
		{
			// Deduce alpha
			pending = applyDeductions(pending, derived);
			// The first deduction of a pass assigns changed directly, which resets the flag left
			// over from the previous pass; later steps only ever set it to true.
			changed = deduceFrom(GeometryQuantity.Alpha, derived);
			if (changed)
				markDirty(GeometryQuantity.Alpha.ordinal());

			// Deduce beta
			pending = applyDeductions(pending, derived);
			if (deduceFrom(GeometryQuantity.Beta, derived))
			{
				markDirty(GeometryQuantity.Beta.ordinal());
				changed = true;
			}

			// Deduce a
			pending = applyDeductions(pending, derived);
			if (deduceFrom(GeometryQuantity.SideA, derived))
			{
				markDirty(GeometryQuantity.SideA.ordinal());
				changed = true;
			}

			// Deduce b
			pending = applyDeductions(pending, derived);
			if (deduceFrom(GeometryQuantity.SideB, derived))
			{
				markDirty(GeometryQuantity.SideB.ordinal());
				changed = true;
			}

			// Deduce c
			pending = applyDeductions(pending, derived);
			if (deduceFrom(GeometryQuantity.SideC, derived))
			{
				markDirty(GeometryQuantity.SideC.ordinal());
				changed = true;
			}

			// Deduce d
			pending = applyDeductions(pending, derived);
			if (deduceFrom(GeometryQuantity.SideD, derived))
			{
				markDirty(GeometryQuantity.SideD.ordinal());
				changed = true;
			}

			// Deduce x
			pending = applyDeductions(pending, derived);
			if (deduceFrom(GeometryQuantity.SegmentX, derived))
			{
				markDirty(GeometryQuantity.SegmentX.ordinal());
				changed = true;
			}

			// Deduce y
			pending = applyDeductions(pending, derived);
			if (deduceFrom(GeometryQuantity.SegmentY, derived))
			{
				markDirty(GeometryQuantity.SegmentY.ordinal());
				changed = true;
			}

			// Area and Perimeter are deduced and marked dirty here, but clearCaches has no case
			// for them and getCell returns null for their rows.
			pending = applyDeductions(pending, derived);
			if (deduceFrom(GeometryQuantity.Area, derived))
			{
				markDirty(GeometryQuantity.Area.ordinal());
				changed = true;
			}

			pending = applyDeductions(pending, derived);
			if (deduceFrom(GeometryQuantity.Perimeter, derived))
			{
				markDirty(GeometryQuantity.Perimeter.ordinal());
				changed = true;
			}

			// Deduce h
			pending = applyDeductions(pending, derived);
			if (deduceFrom(GeometryQuantity.Height, derived))
			{
				markDirty(GeometryQuantity.Height.ordinal());
				changed = true;
			}

			// Deduce d1
			pending = applyDeductions(pending, derived);
			if (deduceFrom(GeometryQuantity.Diagonal1, derived))
			{
				markDirty(GeometryQuantity.Diagonal1.ordinal());
				changed = true;
			}

			// Deduce d2
			pending = applyDeductions(pending, derived);
			if (deduceFrom(GeometryQuantity.Diagonal2, derived))
			{
				markDirty(GeometryQuantity.Diagonal2.ordinal());
				changed = true;
			}

			// A last applyDeductions call after Diagonal2, so its result is kept in pending for
			// the first step of the next pass.
			pending = applyDeductions(pending, derived);

			// Add the rows changed so far so that later passes can use them
            derived.addAll((ArrayList<Integer>) dirtyRows.clone());
		}
		// Repeat while the pass deduced any quantity
		while (changed);
	}

}
