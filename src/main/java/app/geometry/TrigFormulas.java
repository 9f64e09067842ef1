/*
 * Builds trigonometric formulas as token sequences and renders each one into a String[] for
 * display. Every public method follows the same pattern: it creates a fresh StepBuilder over the
 * shared source table and appends literal tokens, rows taken with getRow, and the hint rows for
 * squares and cubes. Some methods also build a map from TrigQuantity ordinals to Expression values
 * and pass it, or null, to renderWithSubstitutions. The int quantity parameters are TrigQuantity
 * ordinals. The state shared between calls is the source table, the optional labels, and the two
 * hint tables.
 */
package app.geometry;

import app.calc.CellStore;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import symbolic.algebra.Expression;
import symbolic.algebra.Expression2;
import symbolic.algebra.Fraction2;
import app.calc.FormulaFormatter;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.IntervalSet;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import symbolic.algebra.Sum;
import symbolic.algebra.Variable;

/**
 * Extends FormulaFormatter, which supplies the source and labels fields and the getRow method used
 * throughout. Each formula method reads that shared state and never changes it, so one instance
 * can render any number of formulas.
 */
public class TrigFormulas extends FormulaFormatter {

	/**
	 * Hint tables keyed by TrigQuantity ordinal, each cell holding a function name, a power of 2
	 * or 3, and α. hintsSquared is filled by every constructor, because the no-argument
	 * constructor delegates to the table constructor. hintsCubed stays null until cubedHints is
	 * first called.
	 */
	private CellStore hintsSquared, hintsCubed;

	/**
	 * Chains to the table constructor with a freshly built defaultTable, so the squared hints are
	 * still prepared and labels stays at whatever FormulaFormatter gives it.
	 */
	public TrigFormulas()
	{
		this(defaultTable());
	}

	/**
	 * Stores the caller's table as source without copying it, so later edits to that table show up
	 * in every formula rendered afterwards.
	 */
	public TrigFormulas(CellStore table)
	{
		source = table;
		initSquaredHints();
	}

	/**
	 * Same as the table constructor, but also stores a label map keyed by TrigQuantity ordinal,
	 * such as the one defaultLabels returns.
	 */
	public TrigFormulas(CellStore table, LinkedHashMap<Integer, String> labels)
	{
		source = table;
		this.labels = labels;
		initSquaredHints();
	}

	/**
	 * Builds a table with one cell per TrigQuantity, keyed by ordinal. The two angle rows hold a
	 * single translated token and are colored violet. The four function rows hold a function-name
	 * token followed by α and are colored orange. Formula methods that call getRow for a function
	 * usually expect this name-then-α shape.
	 */
	public static CellStore defaultTable()
	{
		CellStore tab = new CellStore();

		// The angle cells contain one translated string instead of a name plus argument, so
		// formulas that use them show the unit in the symbol itself.
		tab.setValuesWithFormat(TrigQuantity.AngleInDegrees.ordinal(), new String[]{Translator.translate("α(°)")}, FigureStyles.getVioletColor());
		tab.setValuesWithFormat(TrigQuantity.AngleInRadians.ordinal(), new String[]{Translator.translate("α(rad)")}, FigureStyles.getVioletColor());
		// Each function cell splits into a name tag from FormulaTags and a separate α token, which
		// keeps the name apart from the argument.
		tab.setValuesWithFormat(TrigQuantity.Sine.ordinal(), new String[]{FormulaTags.sinName, "α"}, FigureStyles.getOrangeColor());
		tab.setValuesWithFormat(TrigQuantity.Cosine.ordinal(), new String[]{FormulaTags.cosName, "α"}, FigureStyles.getOrangeColor());
		tab.setValuesWithFormat(TrigQuantity.Tangent.ordinal(), new String[]{FormulaTags.tgName, "α"}, FigureStyles.getOrangeColor());
		tab.setValuesWithFormat(TrigQuantity.Cotangent.ordinal(), new String[]{FormulaTags.ctgName, "α"}, FigureStyles.getOrangeColor());

		return tab;
	}

	/**
	 * Returns human-readable captions for every quantity, translated at call time. LinkedHashMap
	 * keeps insertion order, so iterating the map yields degrees, radians, sine, cosine, tangent,
	 * cotangent.
	 */
	public static LinkedHashMap<Integer, String> defaultLabels()
	{
		LinkedHashMap<Integer, String> labels = new LinkedHashMap<Integer, String>();
		labels.put(TrigQuantity.AngleInDegrees.ordinal(), Translator.translate("Kąt (w stopniach)"));
		labels.put(TrigQuantity.AngleInRadians.ordinal(), Translator.translate("Kąt (w radianach)"));
		labels.put(TrigQuantity.Sine.ordinal(), Translator.translate("Sinus"));
		labels.put(TrigQuantity.Cosine.ordinal(), Translator.translate("Cosinus"));
		labels.put(TrigQuantity.Tangent.ordinal(), Translator.translate("Tangens"));
		labels.put(TrigQuantity.Cotangent.ordinal(), Translator.translate("Cotangens"));
		return labels;
	}

	/**
	 * Builds the squared forms used by the Pythagorean and double-angle formulas. Each cell is
	 * name, power start, "2", power end, α, so the exponent sits between the name and the
	 * argument, as in sin²α.
	 */
	private void initSquaredHints()
	{
		hintsSquared = new CellStore();
		hintsSquared.setCellValues(TrigQuantity.Sine.ordinal(), new String[]{FormulaTags.sinName, FormulaTags.powStart, "2", FormulaTags.powEnd, "α"});
		hintsSquared.setCellValues(TrigQuantity.Cosine.ordinal(), new String[]{FormulaTags.cosName, FormulaTags.powStart, "2", FormulaTags.powEnd, "α"});
		hintsSquared.setCellValues(TrigQuantity.Tangent.ordinal(), new String[]{FormulaTags.tgName, FormulaTags.powStart, "2", FormulaTags.powEnd, "α"});
		hintsSquared.setCellValues(TrigQuantity.Cotangent.ordinal(), new String[]{FormulaTags.ctgName, FormulaTags.powStart, "2", FormulaTags.powEnd, "α"});
	}

	/**
	 * Returns the squared-form tokens for a function ordinal. The angle ordinals have no cell
	 * here, so what comes back for them depends on CellStore.getCell.
	 */
	public String[] squaredHints(int quantity)
	{
		// Under every constructor the table already exists. The null test only matters if the
		// method runs before construction finishes.
		return hintsSquared != null ? hintsSquared.getCell(quantity) : null;
	}

	/**
	 * Mirrors initSquaredHints with exponent "3". It is built on demand because only tripleAngle
	 * uses cubes.
	 */
	private void initCubedHints()
	{
		hintsCubed = new CellStore();
		hintsCubed.setCellValues(TrigQuantity.Sine.ordinal(), new String[]{FormulaTags.sinName, FormulaTags.powStart, "3", FormulaTags.powEnd, "α"});
		hintsCubed.setCellValues(TrigQuantity.Cosine.ordinal(), new String[]{FormulaTags.cosName, FormulaTags.powStart, "3", FormulaTags.powEnd, "α"});
		hintsCubed.setCellValues(TrigQuantity.Tangent.ordinal(), new String[]{FormulaTags.tgName, FormulaTags.powStart, "3", FormulaTags.powEnd, "α"});
		hintsCubed.setCellValues(TrigQuantity.Cotangent.ordinal(), new String[]{FormulaTags.ctgName, FormulaTags.powStart, "3", FormulaTags.powEnd, "α"});
	}

	/**
	 * Builds the cube table on the first call and reuses it afterwards. tripleAngle reaches it
	 * through this method, so that formula never sees a null table.
	 */
	public String[] cubedHints(int quantity)
	{
		if(hintsCubed == null)
			initCubedHints();

		return hintsCubed.getCell(quantity);
	}

	/**
	 * Renders the conversion symbolically. Passing null means renderWithSubstitutions gets no
	 * substitution map.
	 */
	public String[] radiansToDegrees()
	{
		return radiansToDegrees((Expression) null);
	}

	/**
	 * Builds "α(rad) = (α(°)·π)/180", which gives the radian measure of an angle expressed in
	 * degrees. If value is not null, it is bound to the degrees ordinal. For example, value 90
	 * fills the numerator so the fraction reads (90·π)/180, that is π/2.
	 */
	public String[] radiansToDegrees(Expression value)
	{
		StepBuilder builder = new StepBuilder(source);

		// The left side comes from the radians row of source, so a custom table can change the
		// symbol shown.
		builder.appendTokens(getRow(TrigQuantity.AngleInRadians.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		// Ties the numerator token to the degrees ordinal with display mode IfNotSimpleOrRoot.
		// This token is where a degree value bound in the map is attached during rendering.
		builder.appendToken(FormulaTags.counterStart, TrigQuantity.AngleInDegrees.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("*");
		builder.appendToken(FormulaTags.piSymbol);
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("180");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);

		// Stays null when no value is given, so the symbolic call and the substituted call share
		// one code path.
		HashMap<Integer, Expression> equivalents = null;
		if(value != null)
		{
			equivalents = new HashMap<Integer, Expression>();
			equivalents.put(TrigQuantity.AngleInDegrees.ordinal(), value);
		}

		// Returns whatever StepBuilder renders. This class does not inspect or post-process the
		// strings.
		return builder.renderWithSubstitutions(equivalents);
	}

	/**
	 * Symbolic variant that passes no value to substitute.
	 */
	public String[] degreesToRadians()
	{
		return degreesToRadians(null);
	}

	/**
	 * The inverse of radiansToDegrees: it builds "α(°) = (α(rad)·180)/π". If value is not null, it
	 * is bound to the radians ordinal. For example, value π/3 gives a numerator of (π/3)·180 over
	 * π, that is 60.
	 */
	public String[] degreesToRadians(Expression value)
	{
		StepBuilder builder = new StepBuilder(source);

		builder.appendTokens(getRow(TrigQuantity.AngleInDegrees.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		// The radians ordinal is attached to the numerator opening token, mirroring the degrees
		// binding in radiansToDegrees, so the substituted value lands beside the factor 180.
		builder.appendToken(FormulaTags.counterStart, TrigQuantity.AngleInRadians.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("*");
		builder.appendToken("180");
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken(FormulaTags.piSymbol);
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> equivalents = null;
		if(value != null)
		{
			equivalents = new HashMap<Integer, Expression>();
			equivalents.put(TrigQuantity.AngleInRadians.ordinal(), value);
		}

		return builder.renderWithSubstitutions(equivalents);
	}

	/**
	 * Builds sin²α + cos²α = 1 from the squared hints. It needs no substitutions, so it renders
	 * with a null map.
	 */
	public String[] sineCosineIdentity()
	{
		StepBuilder builder = new StepBuilder(source);

		builder.appendTokens(squaredHints(TrigQuantity.Sine.ordinal()));
		builder.appendToken(" + ");
		builder.appendTokens(squaredHints(TrigQuantity.Cosine.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken("1");

		// The cast fixes which renderWithSubstitutions overload receives the null.
		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);
	}

	/**
	 * Symbolic form of pythagoreanOther, rendered without any bound value.
	 */
	public String[] pythagoreanOther(int quantity)
	{
		return pythagoreanOther(quantity, null);
	}

	/**
	 * Builds the squared function on the left, followed by "= 1 −". Without a value, the other
	 * function's square is written symbolically. With a value, that square is written as an
	 * exponent applied to the substituted value.
	 */
	public String[] pythagoreanOther(int quantity, Expression value)
	{
		// Sine pairs with cosine. Every other ordinal, tangent included, falls through to sine as
		// the partner.
		int other;
		if(quantity == TrigQuantity.Sine.ordinal())
			other = TrigQuantity.Cosine.ordinal();
		else
			other = TrigQuantity.Sine.ordinal();

		StepBuilder builder = new StepBuilder(source);

		// The left side always uses the square of the requested function, taken from hintsSquared.
		builder.appendTokens(squaredHints(quantity));
		builder.appendToken(" = ");
		builder.appendToken("1");
		// With no value there is nothing to substitute, so the other function appears by name as
		// in sin²α = 1 − cos²α.
		if(value == null)
		{
			builder.appendToken(" - ");
			builder.appendTokens(squaredHints(other));
		}
		else
		{
			// The minus token carries the other function's ordinal with mode IfNotNaturalOrPI. The
			// bound value is attached there, and the power tokens that follow square it. For
			// example, cos bound to 1/2 turns the right side into 1 − (1/2)².
			builder.appendToken(" - ", other, StepEntry.DisplayMode.IfNotNaturalOrPI);
			builder.appendToken(FormulaTags.powStart);
			builder.appendToken("2");
			builder.appendToken(FormulaTags.powEnd);
		}

		// Only the partner function is bound. The squared function on the left stays symbolic.
		HashMap<Integer, Expression> equivalents = null;
		if(value != null)
		{
			equivalents = new HashMap<Integer, Expression>();
			equivalents.put(other, value);
		}

		return builder.renderWithSubstitutions(equivalents);
	}

	/**
	 * Builds the squared function equal to the bound value of its partner, pairing sine with
	 * cosine and anything else with sine. With a null value, the map is null and the right side
	 * stays as the hidden token.
	 */
	public String[] complementRelation(int quantity, Expression value)
	{
		int other;
		if(quantity == TrigQuantity.Sine.ordinal())
			other = TrigQuantity.Cosine.ordinal();
		else
			other = TrigQuantity.Sine.ordinal();

		StepBuilder builder = new StepBuilder(source);

		builder.appendTokens(squaredHints(quantity));
		// The equals token carries the partner ordinal with mode NotDisplay, so the right side
		// appears only through the value bound to that ordinal.
		builder.appendToken(" = ", other, StepEntry.DisplayMode.NotDisplay);

		HashMap<Integer, Expression> equivalents = null;
		if(value != null)
		{
			equivalents = new HashMap<Integer, Expression>();
			equivalents.put(other, value);
		}

		return builder.renderWithSubstitutions(equivalents);
	}

	/**
	 * Forward form with no bound values, for example tgα = sinα/cosα.
	 */
	public String[] quotientIdentity(int quantity)
	{
		return quotientIdentity(quantity, false);
	}

	/**
	 * The reverse flag controls which side of the equals sign the function sits on. No values are
	 * bound.
	 */
	public String[] quotientIdentity(int quantity, boolean reverse)
	{
		return quotientIdentity(quantity, reverse, null, null, null);
	}

	/**
	 * Binds numerator and denominator values but not the function itself, and keeps the forward
	 * layout.
	 */
	public String[] quotientIdentity(int quantity, Expression num, Expression den)
	{
		return quotientIdentity(quantity, false, num, den, null);
	}

	/**
	 * Builds the quotient identity of tangent or cotangent. Any of num, den and vQuantity may be
	 * null, and only the non-null ones are bound. For example, tangent with num 1/2 and den √3/2
	 * maps sine to 1/2 and cosine to √3/2, leaving the fraction to hold those values.
	 */
	public String[] quotientIdentity(int quantity, boolean reverse, Expression num, Expression den, Expression vQuantity)
	{
		// Tangent takes sine over cosine. Any other ordinal takes cosine over sine, which is the
		// cotangent form.
		int numerator;
		if(quantity == TrigQuantity.Tangent.ordinal())
			numerator = TrigQuantity.Sine.ordinal();
		else
			numerator = TrigQuantity.Cosine.ordinal();

		int denominator;
		if(quantity == TrigQuantity.Tangent.ordinal())
			denominator = TrigQuantity.Cosine.ordinal();
		else
			denominator = TrigQuantity.Sine.ordinal();

		StepBuilder builder = new StepBuilder(source);

		// In forward order the function comes first, as "tgα = ...". Its token is an empty string,
		// so the function shows up only through a value bound to its ordinal.
		if(!reverse)
		{
			// The empty literal with NotDisplay means the token carries the quantity ordinal but
			// no text of its own.
			builder.appendToken("", quantity, StepEntry.DisplayMode.NotDisplay);
			builder.appendToken(" = ");
		}

		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart, numerator, StepEntry.DisplayMode.NotDisplay);
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart, denominator, StepEntry.DisplayMode.NotDisplay);
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);

		// In reverse order the same hidden token comes after the fraction, as "... = tgα".
		if(reverse)
			builder.appendToken(" = ", quantity, StepEntry.DisplayMode.NotDisplay);

		HashMap<Integer, Expression> equivalents = null;
		// A map is created only if at least one value exists. Otherwise null goes to the renderer,
		// as in the symbolic overloads.
		if(num != null || den != null || vQuantity != null)
		{
			equivalents = new HashMap<Integer, Expression>();
			if(num != null)
				equivalents.put(numerator, num);
			if(den != null)
				equivalents.put(denominator, den);
			if(vQuantity != null)
				equivalents.put(quantity, vQuantity);
		}

		return builder.renderWithSubstitutions(equivalents);
	}

	/**
	 * Builds tgα·ctgα = 1 from the tangent and cotangent rows of source, with no substitutions.
	 */
	public String[] reciprocalIdentity()
	{
		StepBuilder builder = new StepBuilder(source);

		builder.appendTokens(getRow(TrigQuantity.Tangent.ordinal()));
		builder.appendToken("*");
		builder.appendTokens(getRow(TrigQuantity.Cotangent.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken("1");

		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);
	}

	/**
	 * Symbolic reciprocal form with no bound value.
	 */
	public String[] reciprocalRelation(int quantity)
	{
		return reciprocalRelation(quantity, null);
	}

	/**
	 * Builds the function equal to 1 over its reciprocal partner. If value is given, it is bound
	 * to the partner, so ctgα = 1/(bound tangent value).
	 */
	public String[] reciprocalRelation(int quantity, Expression value)
	{
		// Tangent pairs with cotangent. Every other ordinal pairs with tangent.
		int other;
		if(quantity == TrigQuantity.Tangent.ordinal())
			other = TrigQuantity.Cotangent.ordinal();
		else
			other = TrigQuantity.Tangent.ordinal();

		StepBuilder builder = new StepBuilder(source);

		builder.appendTokens(getRow(quantity));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken("1");
		builder.appendToken(FormulaTags.counterEnd);
		// The denominator token carries the partner ordinal with NotDisplay, so the bound value
		// takes its place.
		builder.appendToken(FormulaTags.denominatorStart, other, StepEntry.DisplayMode.NotDisplay);
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> equivalents = null;
		if(value != null)
		{
			equivalents = new HashMap<Integer, Expression>();
			equivalents.put(other, value);
		}

		return builder.renderWithSubstitutions(equivalents);
	}

	/**
	 * Builds the function row equal to the value bound to key 1, a hidden token the same as in
	 * complementRelation. The same key must be used in both the token and the map, or the
	 * substitution will not line up.
	 */
	public String[] periodicSolution(int quantity, Expression value)
	{
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(quantity));
		// With a null value, no map exists and the equals token has nothing to show.
		builder.appendToken(" = ", 1, StepEntry.DisplayMode.NotDisplay);
		HashMap<Integer, Expression> equivalents = null;
		if(value != null)
		{
			equivalents = new HashMap<Integer, Expression>();
			equivalents.put(1, value);
			// The integer-parameter suffix, made of k, the element symbol and Z, is added only for
			// a non-NaN value. A NaN result is shown without a general-solution clause.
			if(!Expression2.isNaN(value))
			{
				builder.appendToken(Translator.translate(" dla  "));
				builder.appendToken(Translator.translate("k"));
				builder.appendToken(IntervalSet.ELEMENT_SYMBOL);
				builder.appendToken(Translator.translate("Z"));
			}
		}
		return builder.renderWithSubstitutions(equivalents);
	}

	/**
	 * Builds the angle sum or difference formula for one function. positive selects α + β, and
	 * false selects α − β. Every operator on the right is taken from the same flag, so one call
	 * always produces a consistent formula.
	 */
	public String[] sumOrDifference(int quantity, boolean positive)
	{
		StepBuilder builder = new StepBuilder(source);
		// An ordinal outside the TrigQuantity range throws ArrayIndexOutOfBoundsException here.
		TrigQuantity q = TrigQuantity.values()[quantity];

		appendFunctionName(q, builder);
		builder.appendToken("(");
		builder.appendToken("α");
		// The left-side sign is written literally, and each case below mirrors it or flips it as
		// its identity requires.
		builder.appendToken(positive ? " + " : " - ");
		builder.appendToken("β");
		builder.appendToken(")");

		builder.appendToken(" = ");

		// Angle ordinals match no case, which leaves only the left side followed by " = ".
		switch(q)
		{
			case Sine:
				builder.appendToken(FormulaTags.sinName);
				builder.appendToken("α");
				builder.appendToken("*");
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("β");
				builder.appendToken(positive ? " + " : " - ");
				builder.appendToken(FormulaTags.sinName);
				builder.appendToken("β");
				builder.appendToken("*");
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("α");
				break;
			// For cosine the middle sign is inverted. For example, positive = false gives cos(α −
			// β) = cosα·cosβ + sinα·sinβ.
			case Cosine:
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("α");
				builder.appendToken("*");
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("β");
				// This flip is what separates the cosine identity from the sine one, where the
				// sign follows the flag directly.
				builder.appendToken(positive ? " - " : " + ");
				builder.appendToken(FormulaTags.sinName);
				builder.appendToken("α");
				builder.appendToken("*");
				builder.appendToken(FormulaTags.sinName);
				builder.appendToken("β");
				break;
			// Builds (tgα ± tgβ)/(1 ∓ tgα·tgβ). The denominator sign is the opposite of the flag.
			case Tangent:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken(FormulaTags.tgName);
				builder.appendToken("α");
				builder.appendToken(positive ? " + " : " - ");
				builder.appendToken(FormulaTags.tgName);
				builder.appendToken("β");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("1");
				builder.appendToken(positive ? " - " : " + ");
				builder.appendToken(FormulaTags.tgName);
				builder.appendToken("α");
				builder.appendToken("*");
				builder.appendToken(FormulaTags.tgName);
				builder.appendToken("β");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;
			// Builds (ctgα·ctgβ ∓ 1)/(ctgβ ± ctgα). The numerator sign is inverted and the
			// denominator follows the flag.
			case Cotangent:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken(FormulaTags.ctgName);
				builder.appendToken("α");
				builder.appendToken("*");
				builder.appendToken(FormulaTags.ctgName);
				builder.appendToken("β");
				builder.appendToken(positive ? " - " : " + ");
				builder.appendToken("1");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken(FormulaTags.ctgName);
				builder.appendToken("β");
				builder.appendToken(positive ? " + " : " - ");
				builder.appendToken(FormulaTags.ctgName);
				builder.appendToken("α");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;
		}
		
		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);
	}
	
	/**
	 * Uses the sin² − cos² style form for cosine, not the 2cos² − 1 variant.
	 */
	public String[] doubleAngle(int quantity)
	{
		return doubleAngle(quantity, false);
	}
	
	/**
	 * Builds the double-angle formula for the chosen function. The fourth flag affects cosine
	 * only, where it switches to 2cos²α − 1 instead of cos²α − sin²α.
	 */
	public String[] doubleAngle(int quantity, boolean fourth)
	{
		StepBuilder builder = new StepBuilder(source);
		TrigQuantity q = TrigQuantity.values()[quantity];

		appendFunctionName(q, builder);
		// The "2" and α tokens follow the function name directly, giving the left side sin2α and
		// similar.
		builder.appendToken("2");
		builder.appendToken("α");

		builder.appendToken(" = ");

		switch(q)
		{
			case Sine:
				builder.appendToken("2");
				builder.appendToken("*");
				builder.appendTokens(getRow(TrigQuantity.Sine.ordinal()));
				builder.appendToken("*");
				builder.appendTokens(getRow(TrigQuantity.Cosine.ordinal()));
				break;
			// Cosine has several equivalent forms. This method offers two, and cosineDoubleAngle
			// supplies 1 − 2sin²α.
			case Cosine:
				// fourth = false gives cos²α − sin²α from the squared hints.
				if(!fourth)
				{
					builder.appendTokens(squaredHints(TrigQuantity.Cosine.ordinal()));
					builder.appendToken(" - ");
					builder.appendTokens(squaredHints(TrigQuantity.Sine.ordinal()));
				}
				else
				{
					builder.appendToken("2");
					builder.appendToken("*");
					builder.appendTokens(squaredHints(TrigQuantity.Cosine.ordinal()));
					builder.appendToken(" - ");
					builder.appendToken("1");
				}
				break;
			// Builds 2tgα/(1 − tg²α), mixing the tangent row of source with the squared tangent
			// hint.
			case Tangent:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken("2");
				builder.appendToken("*");
				builder.appendTokens(getRow(TrigQuantity.Tangent.ordinal()));
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("1");
				builder.appendToken(" - ");
				builder.appendTokens(squaredHints(TrigQuantity.Tangent.ordinal()));
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;
			// Builds (ctg²α − 1)/(2ctgα), so the cotangent row appears only in the denominator.
			case Cotangent:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendTokens(squaredHints(TrigQuantity.Cotangent.ordinal()));
				builder.appendToken(" - ");
				builder.appendToken("1");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
				builder.appendToken("*");
				builder.appendTokens(getRow(TrigQuantity.Cotangent.ordinal()));
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;
		}
		
		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);
	}
	
	/**
	 * Expresses sin2α and cos2α through tangent alone. Only the Sine and Cosine ordinals have a
	 * right-hand side.
	 */
	public String[] doubleAngleTangent(int quantity)
	{
		StepBuilder builder = new StepBuilder(source);
		TrigQuantity q = TrigQuantity.values()[quantity];

		appendFunctionName(q, builder);
		builder.appendToken("2");
		builder.appendToken("α");

		builder.appendToken(" = ");

		// Both cases share the denominator 1 + tg²α, built from the squared tangent hint.
		switch(q)
		{
			case Sine:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken("2");
				builder.appendToken("*");
				builder.appendTokens(getRow(TrigQuantity.Tangent.ordinal()));
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("1");
				builder.appendToken(" + ");
				builder.appendTokens(squaredHints(TrigQuantity.Tangent.ordinal()));
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;
			// For example, the Cosine ordinal produces cos2α = (1 − tg²α)/(1 + tg²α).
			case Cosine:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken("1");
				builder.appendToken(" - ");
				builder.appendTokens(squaredHints(TrigQuantity.Tangent.ordinal()));
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("1");
				builder.appendToken(" + ");
				builder.appendTokens(squaredHints(TrigQuantity.Tangent.ordinal()));
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;			
		}
		
		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);
	}
	
	/**
	 * Builds cos2α = 1 − 2sin²α, the one cosine double-angle form that doubleAngle does not
	 * produce.
	 */
	public String[] cosineDoubleAngle()
	{
		StepBuilder builder = new StepBuilder(source);

		appendFunctionName(TrigQuantity.Cosine, builder);
		builder.appendToken("2");
		builder.appendToken("α");

		builder.appendToken(" = ");

		// The right side is all literal tokens except the squared sine hint, so no map is needed.
		builder.appendToken("1");
		builder.appendToken(" - ");
		builder.appendToken("2");
		builder.appendToken("*");
		builder.appendTokens(squaredHints(TrigQuantity.Sine.ordinal()));

		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);
	}
	
	/**
	 * Builds the triple-angle formula for the chosen function. These formulas call cubedHints,
	 * which is what creates the cube table the first time.
	 */
	public String[] tripleAngle(int quantity)
	{
		StepBuilder builder = new StepBuilder(source);
		TrigQuantity q = TrigQuantity.values()[quantity];

		appendFunctionName(q, builder);
		builder.appendToken("3");
		builder.appendToken("α");

		builder.appendToken(" = ");

		// Angle ordinals match no case and leave only the left side.
		switch(q)
		{
			case Sine:
				builder.appendToken("3");
				builder.appendToken("*");
				builder.appendTokens(getRow(TrigQuantity.Sine.ordinal()));
				builder.appendToken(" - ");
				builder.appendToken("4");
				builder.appendToken("*");
				// For example, Sine produces sin3α = 3sinα − 4sin³α. The cube comes from
				// hintsCubed and the linear term from the sine row of source.
				builder.appendTokens(cubedHints(TrigQuantity.Sine.ordinal()));
				break;
			case Cosine:
				builder.appendToken("4");
				builder.appendToken("*");
				builder.appendTokens(cubedHints(TrigQuantity.Cosine.ordinal()));
				builder.appendToken(" - ");
				builder.appendToken("3");
				builder.appendToken("*");
				builder.appendTokens(getRow(TrigQuantity.Cosine.ordinal()));
				break;
			// Builds (3tgα − tg³α)/(1 − 3tg²α), using the cubed and squared tangent hints
			// together.
			case Tangent:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken("3");
				builder.appendToken("*");
				builder.appendTokens(getRow(TrigQuantity.Tangent.ordinal()));
				builder.appendToken(" - ");
				builder.appendTokens(cubedHints(TrigQuantity.Tangent.ordinal()));
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("1");
				builder.appendToken(" - ");
				builder.appendToken("3");
				builder.appendToken("*");
				builder.appendTokens(squaredHints(TrigQuantity.Tangent.ordinal()));
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;
			// Builds (ctg³α − 3ctgα)/(3ctg²α − 1).
			case Cotangent:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendTokens(cubedHints(TrigQuantity.Cotangent.ordinal()));
				builder.appendToken(" - ");
				builder.appendToken("3");
				builder.appendToken("*");
				builder.appendTokens(getRow(TrigQuantity.Cotangent.ordinal()));
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("3");
				builder.appendToken("*");
				builder.appendTokens(squaredHints(TrigQuantity.Cotangent.ordinal()));
				builder.appendToken(" - ");
				builder.appendToken("1");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;
		}
		
		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);
	}
	
	/**
	 * Builds the half-angle formula for the chosen function. The left side is the function of α/2
	 * placed between two "l" tokens. Each right side is a square root whose argument is written in
	 * terms of cosα.
	 */
	public String[] tangentHalfAngle(int quantity)
	{
		StepBuilder builder = new StepBuilder(source);
		
		TrigQuantity q = TrigQuantity.values()[quantity];
		
		// The "l" token is appended twice, here and after the α/2 fraction, enclosing the function
		// name and its argument.
		builder.appendToken("l");
		appendFunctionName(q, builder);
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken("α");
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		builder.appendToken("l");		
		
		builder.appendToken(" = ");
		
		// Every case takes cosα from the cosine row of source. Sine uses (1 − cosα)/2 and cosine
		// uses (1 + cosα)/2.
		switch(q)
		{
			case Sine:
				builder.appendToken(FormulaTags.sqrtStart);
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken("1");
				builder.appendToken(" - ");
				builder.appendTokens(getRow(TrigQuantity.Cosine.ordinal()));
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);				
				builder.appendToken(FormulaTags.sqrtEnd);
				break;
			case Cosine:
				builder.appendToken(FormulaTags.sqrtStart);
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken("1");
				builder.appendToken(" + ");
				builder.appendTokens(getRow(TrigQuantity.Cosine.ordinal()));
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);				
				builder.appendToken(FormulaTags.sqrtEnd);
				break;
			// Tangent and cotangent use the ratio of 1 ∓ cosα to 1 ± cosα, and cotangent swaps
			// which one goes on top.
			case Tangent:
				builder.appendToken(FormulaTags.sqrtStart);
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken("1");
				builder.appendToken(" - ");
				builder.appendTokens(getRow(TrigQuantity.Cosine.ordinal()));
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("1");
				builder.appendToken(" + ");
				builder.appendTokens(getRow(TrigQuantity.Cosine.ordinal()));
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);				
				builder.appendToken(FormulaTags.sqrtEnd);
				break;
			case Cotangent:
				builder.appendToken(FormulaTags.sqrtStart);
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken("1");
				builder.appendToken(" + ");
				builder.appendTokens(getRow(TrigQuantity.Cosine.ordinal()));
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("1");
				builder.appendToken(" - ");
				builder.appendTokens(getRow(TrigQuantity.Cosine.ordinal()));
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);				
				builder.appendToken(FormulaTags.sqrtEnd);
				break;
		}
		
		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);
	}
	
	/**
	 * Builds the half-angle tangent or cotangent without a root. invert picks between two
	 * equivalent fractions. For example, tangent gives (1 − cosα)/sinα when invert is false and
	 * sinα/(1 + cosα) when it is true. The switch covers Tangent and Cotangent.
	 */
	public String[] halfAngleSquare(int quantity, boolean invert)
	{
		StepBuilder builder = new StepBuilder(source);
		
		TrigQuantity q = TrigQuantity.values()[quantity];
		
		appendFunctionName(q, builder);
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken("α");
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);					
		
		builder.appendToken(" = ");
		
		// The left side is written before the switch, so ordinals without a case still produce the
		// function of α/2 followed by " = ".
		switch(q)
		{
			case Tangent:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				// Each invert branch swaps numerator and denominator layout but keeps the same
				// sine and cosine rows.
				if(!invert)
				{
					builder.appendToken("1");
					builder.appendToken(" - ");
					builder.appendTokens(getRow(TrigQuantity.Cosine.ordinal()));
				}
				else
					builder.appendTokens(getRow(TrigQuantity.Sine.ordinal()));
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				if(!invert)
					builder.appendTokens(getRow(TrigQuantity.Sine.ordinal()));
				else
				{
					builder.appendToken("1");
					builder.appendToken(" + ");
					builder.appendTokens(getRow(TrigQuantity.Cosine.ordinal()));
				}
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);				
				break;
			case Cotangent:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				if(!invert)
				{
					builder.appendToken("1");
					builder.appendToken(" + ");
					builder.appendTokens(getRow(TrigQuantity.Cosine.ordinal()));
				}
				else
					builder.appendTokens(getRow(TrigQuantity.Sine.ordinal()));
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				if(!invert)
					builder.appendTokens(getRow(TrigQuantity.Sine.ordinal()));
				else
				{
					builder.appendToken("1");
					builder.appendToken(" - ");
					builder.appendTokens(getRow(TrigQuantity.Cosine.ordinal()));
				}
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;							
		}
		
		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);
	}
	
	/**
	 * Appends only the function-name tag for the four functions. For the angle quantities it
	 * appends nothing. Callers append the argument tokens themselves, which lets one name serve α,
	 * 2α, 3α, α/2 or (α ± β).
	 */
	private void appendFunctionName(TrigQuantity quantity, StepBuilder builder)
	{
		switch(quantity)
		{
			case Sine:
				builder.appendToken(FormulaTags.sinName);
				break;
			case Cosine:
				builder.appendToken(FormulaTags.cosName);
				break;
			case Tangent:
				builder.appendToken(FormulaTags.tgName);
				break;
			case Cotangent:
				builder.appendToken(FormulaTags.ctgName);
				break;
		}
	}
	
	/**
	 * Builds the sum or difference of a function at α and at β written as a product. positive
	 * picks + or − on the left, and each case derives its own signs from that flag.
	 */
	public String[] sumToProduct(int quantity, boolean positive)
	{
		StepBuilder builder = new StepBuilder(source);
		
		TrigQuantity q = TrigQuantity.values()[quantity];
		
		appendFunctionName(q, builder);
		builder.appendToken("α");
		// The left side repeats the same function name for both terms, giving for example sinα −
		// sinβ.
		builder.appendToken(positive ? " + " : " - ");
		appendFunctionName(q, builder);
		builder.appendToken("β");
		
		builder.appendToken(" = ");
		
		switch(q)
		{
			case Sine:
				builder.appendToken("2");
				builder.appendToken("*");
				builder.appendToken(FormulaTags.sinName);
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken("α");
				builder.appendToken(positive ? " + " : " - ");
				builder.appendToken("β");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				builder.appendToken("*");
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken("α");
				builder.appendToken(positive ? " - " : " + ");
				builder.appendToken("β");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;
			// Cosine changes shape with the flag. positive gives 2·cos((α+β)/2)·cos((α−β)/2).
			// Otherwise a leading minus and sines give −2·sin((α+β)/2)·sin((α−β)/2).
			case Cosine:
				// The minus sign is a separate token placed before the 2, not folded into a
				// number.
				if(!positive)
					builder.appendToken("-");
				builder.appendToken("2");
				builder.appendToken("*");
				builder.appendToken(positive ? FormulaTags.cosName : FormulaTags.sinName);
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken("α");
				builder.appendToken(" + ");
				builder.appendToken("β");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				builder.appendToken("*");
				builder.appendToken(positive ? FormulaTags.cosName : FormulaTags.sinName);
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken("α");
				builder.appendToken(" - ");
				builder.appendToken("β");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;
			// Builds sin(α ± β)/(cosα·cosβ) for tangents.
			case Tangent:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken(FormulaTags.sinName);
				builder.appendToken("(");
				builder.appendToken("α");
				builder.appendToken(positive ? " + " : " - ");
				builder.appendToken("β");
				builder.appendToken(")");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("α");
				builder.appendToken("*");
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("β");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;
			// For cotangents the numerator takes β first, sin(β ± α), over sinα·sinβ.
			case Cotangent:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken(FormulaTags.sinName);
				builder.appendToken("(");
				builder.appendToken("β");
				builder.appendToken(positive ? " + " : " - ");
				builder.appendToken("α");
				builder.appendToken(")");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken(FormulaTags.sinName);
				builder.appendToken("α");
				builder.appendToken("*");
				builder.appendToken(FormulaTags.sinName);
				builder.appendToken("β");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;					
		}
		
		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);		
	}
	
	/**
	 * Builds the product of the same function at α and β written as a fraction of cosines. The
	 * switch has cases for Sine, Cosine and Tangent.
	 */
	public String[] productToSum(int quantity)
	{
		StepBuilder builder = new StepBuilder(source);
		
		TrigQuantity q = TrigQuantity.values()[quantity];
		
		appendFunctionName(q, builder);
		builder.appendToken("α");
		builder.appendToken("*");
		appendFunctionName(q, builder);
		builder.appendToken("β");
		
		builder.appendToken(" = ");
		
		// Sine and cosine share cos(α − β) and cos(α + β) over 2 and differ only in the middle
		// sign, − for sines and + for cosines.
		switch(q)
		{
			case Sine:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("(");
				builder.appendToken("α");
				builder.appendToken(" - ");
				builder.appendToken("β");
				builder.appendToken(")");
				builder.appendToken(" - ");
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("(");
				builder.appendToken("α");
				builder.appendToken(" + ");
				builder.appendToken("β");
				builder.appendToken(")");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;
			case Cosine:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("(");
				builder.appendToken("α");
				builder.appendToken(" - ");
				builder.appendToken("β");
				builder.appendToken(")");
				builder.appendToken(" + ");
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("(");
				builder.appendToken("α");
				builder.appendToken(" + ");
				builder.appendToken("β");
				builder.appendToken(")");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken("2");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;
			// The tangent product is the ratio of the sine-product numerator to the cosine-product
			// numerator, with the two halves cancelling.
			case Tangent:
				builder.appendToken(FormulaTags.fractionStart);
				builder.appendToken(FormulaTags.counterStart);
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("(");
				builder.appendToken("α");
				builder.appendToken(" - ");
				builder.appendToken("β");
				builder.appendToken(")");
				builder.appendToken(" - ");
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("(");
				builder.appendToken("α");
				builder.appendToken(" + ");
				builder.appendToken("β");
				builder.appendToken(")");
				builder.appendToken(FormulaTags.counterEnd);
				builder.appendToken(FormulaTags.denominatorStart);
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("(");
				builder.appendToken("α");
				builder.appendToken(" - ");
				builder.appendToken("β");
				builder.appendToken(")");
				builder.appendToken(" + ");
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("(");
				builder.appendToken("α");
				builder.appendToken(" + ");
				builder.appendToken("β");
				builder.appendToken(")");
				builder.appendToken(FormulaTags.denominatorEnd);
				builder.appendToken(FormulaTags.fractionEnd);
				break;
		}
		
		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);		
	}
	
	/**
	 * Builds sinα·cosβ = (sin(α − β) + sin(α + β))/2, the mixed product that productToSum does not
	 * cover.
	 */
	public String[] productToSumSines()
	{
		StepBuilder builder = new StepBuilder(source);
		
		appendFunctionName(TrigQuantity.Sine, builder);
		builder.appendToken("α");
		builder.appendToken("*");
		appendFunctionName(TrigQuantity.Cosine, builder);
		builder.appendToken("β");
		
		builder.appendToken(" = ");
		
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken(FormulaTags.sinName);
		builder.appendToken("(");
		builder.appendToken("α");
		builder.appendToken(" - ");
		builder.appendToken("β");
		builder.appendToken(")");
		builder.appendToken(" + ");
		builder.appendToken(FormulaTags.sinName);
		builder.appendToken("(");
		builder.appendToken("α");
		builder.appendToken(" + ");
		builder.appendToken("β");
		builder.appendToken(")");
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		
		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);		
	}
	
	/**
	 * Builds the formula for the function of −α. Sine, tangent and cotangent get a leading minus
	 * on the right, and cosine does not, since it is even.
	 */
	public String[] negativeAngle(int quantity)
	{
		StepBuilder builder = new StepBuilder(source);
		
		TrigQuantity q = TrigQuantity.values()[quantity];
		
		appendFunctionName(q, builder);
		builder.appendToken("(");
		builder.appendToken("-");
		builder.appendToken("α");
		builder.appendToken(")");
		
		builder.appendToken(" = ");
		
		// The right side reuses the row for the same ordinal from source, so it matches the
		// table's own notation.
		switch(q)
		{
			case Sine:
				builder.appendToken("-");
				builder.appendTokens(getRow(quantity));
				break;
			// The only case without a sign token.
			case Cosine:
				builder.appendTokens(getRow(quantity));
				break;
			case Tangent:
				builder.appendToken("-");
				builder.appendTokens(getRow(quantity));
				break;
			case Cotangent:
				builder.appendToken("-");
				builder.appendTokens(getRow(quantity));
				break;
		}
		
		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);		
	}
	
	/**
	 * Builds the cofunction formula: each function equals its partner evaluated at π/2 − α, with
	 * sine paired to cosine and tangent paired to cotangent.
	 */
	public String[] complementaryAngle(int quantity)
	{
		StepBuilder builder = new StepBuilder(source);
		
		TrigQuantity q = TrigQuantity.values()[quantity];
		
		// The left side comes from source, while the right side writes the partner's name and α as
		// literals.
		builder.appendTokens(getRow(quantity));
		builder.appendToken(" = ");
		// pi / 2
		Sum v = new Sum(new Variable(), Sum.Operator.Division);
		// v is built once before the switch, and only the branch that runs appends its tokens
		// through toStrings.
		v.addOperand(new Fraction2(2L));
		
		// Angle ordinals match no case, so the output stops at " = ".
		switch(q)
		{
			case Sine:
				builder.appendToken(FormulaTags.cosName);
				builder.appendToken("(");
				builder.appendTokens(v.toStrings());
				builder.appendToken(" - ");
				builder.appendToken("α");
				builder.appendToken(")");
				break;
			case Cosine:
				builder.appendToken(FormulaTags.sinName);
				builder.appendToken("(");
				builder.appendTokens(v.toStrings());
				builder.appendToken(" - ");
				builder.appendToken("α");
				builder.appendToken(")");
				break;
			case Tangent:
				builder.appendToken(FormulaTags.ctgName);
				builder.appendToken("(");
				builder.appendTokens(v.toStrings());
				builder.appendToken(" - ");
				builder.appendToken("α");
				builder.appendToken(")");
				break;
			case Cotangent:
				builder.appendToken(FormulaTags.tgName);
				builder.appendToken("(");
				builder.appendTokens(v.toStrings());
				builder.appendToken(" - ");
				builder.appendToken("α");
				builder.appendToken(")");
				break;			
		}
		
		return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);		
	}
}
