/*
 * Assembles displayable formula lines as String arrays of tokens from three kinds of input: rows
 * looked up by id in the CellStore held in source, lines rendered from Expression objects, and
 * literal strings. The overloaded format methods funnel into a few workers. One places an
 * expression beside a relation symbol and its labels and may append a decimal approximation. One
 * joins two rows around an equals sign, and one fills StepBuilder slots. Every id-based format
 * overload needs source to be set first.
 */
package app.calc;

import java.util.ArrayList;
import java.util.HashMap;

import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;

public class FormulaFormatter {
	/**
	 * Row lookup table, assigned by subclass constructors such as StandardFormulas.
	 */
	protected CellStore source;
	protected HashMap<Integer, String> labels;

	/**
	 * Maps a relation to its symbol with one space on each side, or to the empty string for any
	 * other value. The expression worker pads it again, so its separator carries two spaces per
	 * side.
	 */
	public static String operatorSymbol(ComparisonOperator op) {
		switch (op) {
		case Equal:
			return " = ";
		case LessThan:
			return " < ";
		case LessThanOrEqual:
			return " \u2264 ";
		case GreaterThan:
			return " > ";
		case GreaterThanOrEqual:
			return " \u2265 ";
		case NotEqual:
			return " \u2260 ";
		case ApproximatelyEqual:
			return " \u2248 ";
		case PlusMinus:
			return " \u00b1 ";
		default:
			return "";
		}
	}


	/**
	 * Unlike the format overloads, this returns null instead of failing when no source is set.
	 */
	public String[] getRow(int index) {
		return source != null ? source.lookup(index) : null;
	}


	public String[] format(int index, Expression sol) {
		return format(index, sol, null);
	}

	public String[] format(String[] exprLines, Expression sol) {
		return format(exprLines, sol, null, true);
	}
	
	public String[] format(CellData exprLines, Expression sol) {
		return format(exprLines.resolveValues(), sol, null, true);
	}


	public String[] format(int index, Expression sol, String label) {
		return format(index, sol, label, true);
	}

	public String[] format(int index, Expression sol, String label, ComparisonOperator equality) {
		return format(index, sol, label, true, equality);
	}

	public String[] format(int index, Expression sol, String label, boolean approxEqual) {
		return format(source.lookup(index), sol, label, approxEqual, ComparisonOperator.Equal);
	}
	
	public String[] format(int groupId, Expression sol, String label, boolean approxEqual, ComparisonOperator equality) {
		return format(source.lookup(groupId), sol, label, approxEqual, equality);
	}


	public String[] format(String[] exprLines, Expression sol, String label, boolean approxEqual) {
		return format(exprLines, sol, label, approxEqual, ComparisonOperator.Equal);
	}

	public String[] format(String[] exprLines, Expression sol, String label, boolean approxEqual, ComparisonOperator equality) {
		return format(exprLines, sol, label, approxEqual, equality, false);
	}

	/**
	 * With appendToEnd false the result is label, exprLines, separator, solution lines; with true
	 * it is solution lines, separator, label, exprLines. For example exprLines {"x"}, solution
	 * {"5"}, no label and appendToEnd false give {"x", "  =  ", "5"}.
	 */
	public String[] format(String[] exprLines, Expression sol, String label, boolean approxEqual, ComparisonOperator equality, boolean appendToEnd) {
		ArrayList<String> out = new ArrayList<String>();

		ArrayList<String> solLines = sol.getLines();
		out.ensureCapacity(solLines.size());
		out.addAll(solLines);

		if (appendToEnd) {
			out.add(" " + operatorSymbol(equality) + " ");
			if (label != null && label.length() > 0)
				out.add(label);
			for (int k = 0; k <= exprLines.length - 1; k++)
				out.add(exprLines[k]);
		} else {
			// Inserting at index 0 in reverse order keeps exprLines in their original order ahead
			// of the separator.
			out.add(0, " " + operatorSymbol(equality) + " ");
			for (int k = exprLines.length - 1; k >= 0; k--)
			{
				out.add(0, exprLines[k]);
			}
			if (label != null && label.length() > 0)
				out.add(0, label);
		}

		// append the decimal approximation when it differs from the exact form
		if (approxEqual && !sol.isZero()) {
			// A NaN evaluation means no numeric value, so the approximation step is skipped.
			double val = sol.evaluate();

			if (!Double.isNaN(val)) {
				// The visible flag is switched on only while reading the approximate form and set
				// back to false right after.
				sol.setVisible(true);
				ArrayList<String> approxLines = sol.getLines();
				sol.setVisible(false);

				boolean differ = false;
				// The approximation is added when the exact form spans more than two lines, when a
				// single line differs from the first approximate line, when a minus sign is
				// followed by text whose negation differs from the approximation, or when either
				// of two lines is the pi symbol. So an exact {"4"} against an approximate {"4"}
				// adds nothing.
				if (solLines.size() > 2) {
					differ = true;
				} else if ((solLines.size() == 1 && !solLines.get(0).equals(approxLines.get(0))) || (solLines.size() == 2 && solLines.get(0).trim().equals("-") && !approxLines.get(0).equals("-" + solLines.get(1)))
						|| (solLines.size() == 2 && (solLines.get(0).trim().equals(FormulaTags.piSymbol) || solLines.get(1).trim().equals(FormulaTags.piSymbol))))
				{
					differ = true;
				}
				

				if (differ) {
					// The first approximate line is parsed back to a number. If it matches the
					// evaluated value within epsilon and plain equality was requested, "=" joins
					// it, otherwise "≈", each with single padding only.
					if (MathUtils.equalsWithinEpsilon(MathUtils.parseNumber(approxLines.get(0)), val) && equality == ComparisonOperator.Equal)
						out.add(operatorSymbol(ComparisonOperator.Equal));
					else
						out.add(operatorSymbol(ComparisonOperator.ApproximatelyEqual));
					out.ensureCapacity(out.size() + approxLines.size());
					out.addAll(approxLines);
				}
			}
		}

		String[] result = new String[out.size()];
		out.toArray(result);
		return result;
	}

	public String[] format(int groupId, String inputRow, ComparisonOperator equals) {
		return format(source.lookup(groupId), new String[]{inputRow}, equals);
	}

	/**
	 * The result is exprLines, the relation symbol with single padding, then inputRow, with each
	 * part kept in its order.
	 */
	public String[] format(String[] exprLines, String[] inputRow, ComparisonOperator equals) {
		ArrayList<String> out = new ArrayList<String>();

		for (int k = inputRow.length - 1; k >= 0; k--)
			out.add(0, inputRow[k]);

		out.add(0, operatorSymbol(equals));

		for (int k = exprLines.length - 1; k >= 0; k--)
			out.add(0, exprLines[k]);

		String[] result = new String[out.size()];
		out.toArray(result);
		return result;
	}

	/**
	 * The looked-up row goes before the equals sign and sol after it; the format(String[], int)
	 * overload below swaps these sides.
	 */
	public String[] format(int inputRowId, String[] sol) {
		String[] in = source.lookup(inputRowId);
		return join(in, sol);
	}


	public String[] format(String[] sol, int solutionRowId) {
		String[] in = source.lookup(solutionRowId);
		return join(sol, in);
	}

	public String[] format(CellData row, int index) {
		return format(row.resolveValues(), index);
	}
	
	public String[] format(CellData sol, CellData formula) {
		return join(sol.resolveValues(), formula.resolveValues());
	}

	/**
	 * Renders the row at targetId, then " = " with slot numberId and " - " with slot squareId.
	 * Only non-null expressions are substituted, and a null map is passed when both are null.
	 */
	public String[] format(int targetId, int numberId, Expression number, int squareId, Expression square) {
		StepBuilder builder = new StepBuilder(source);
		String[] labelValues = source.lookup(targetId);
		builder.appendTokens(labelValues);
		builder.appendToken(" = ", numberId, StepEntry.DisplayMode.NotDisplay);
		builder.appendToken(" - ", squareId, StepEntry.DisplayMode.IfNotSimpleOrRoot);
		HashMap<Integer, Expression> substitutions = null;

		if (number != null || square != null) {
			substitutions = new HashMap<Integer, Expression>();
			if (number != null) {
				substitutions.put(numberId, number);
			}

			if (square != null) {
				substitutions.put(squareId, square);
			}
		}

		return builder.renderWithSubstitutions(substitutions);
	}

	public String[] join(String[] sol, String[] labelValues) {
		return join(sol, labelValues, null);
	}

	/**
	 * The result order is sol, " = ", labelValues, then, when a comment is given, " ", "//", ":"
	 * and the comment. For example sol {"a"}, labels {"b"} and comment {"c"} give {"a", " = ",
	 * "b", " ", "//", ":", "c"}.
	 */
	public String[] join(String[] sol, String[] labelValues, String[] comment) {
		ArrayList<String> out = new ArrayList<String>();

		if (comment != null) {
			for (int k = comment.length - 1; k >= 0; k--)
				out.add(0, comment[k]);
			out.add(0, ":");
			out.add(0, "//");
			out.add(0, " ");
		}

		for (int k = labelValues.length - 1; k >= 0; k--)
			out.add(0, labelValues[k]);

		out.add(0, operatorSymbol(ComparisonOperator.Equal));

		for (int k = sol.length - 1; k >= 0; k--)
			out.add(0, sol[k]);

		String[] result = new String[out.size()];
		out.toArray(result);
		return result;
	}

}
