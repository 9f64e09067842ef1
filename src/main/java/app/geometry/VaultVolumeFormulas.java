/*
 * Builds display token arrays for the volume of a solid given by a base radius, a widest radius
 * and a height, whose side arc is part of an ellipse or a parabola. There is a radius form and a
 * diameter form of each formula. Each build method appends the formula's tokens to a StepBuilder
 * bound to the shared CellStore, keyed by VaultParameter ordinals. It then renders them, replacing
 * any parameter for which an expression was given. createDefaultSettings and getDescriptions
 * supply symbols, colours and labels keyed the same way, and each get method is its build method
 * with no substitutions.
 */
package app.geometry;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.calc.CellStore;
import app.calc.FormulaFormatter;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.Expression;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import app.text.Translator;

/**
 * The source and labels fields and getRow come from FormulaFormatter; every build method reads
 * source when it creates its StepBuilder.
 */
public class VaultVolumeFormulas extends FormulaFormatter
{

	/**
	 * Uses createDefaultSettings, so all seven parameter cells get a symbol; labels is left as the
	 * superclass sets it.
	 */
	public VaultVolumeFormulas()
	{
		this(createDefaultSettings());
	}

	/**
	 * Leaves labels untouched; only the three-argument constructor assigns it.
	 */
	public VaultVolumeFormulas(CellStore source)
	{
		super();

		this.source = source;
	}

	/**
	 * The only constructor that sets labels; getDescriptions yields a map keyed to match the
	 * cells.
	 */
	public VaultVolumeFormulas(CellStore source, LinkedHashMap<Integer, String> descriptions)
	{
		super();

		this.source = source;
		this.labels = descriptions;
	}

	/**
	 * Each call returns a new CellStore, so changing one does not alter another's cells. Radii and
	 * diameters share the base colour, height gets the light blue one and both volumes the warning
	 * colour. Only r and R skip Translator.
	 */
	public static CellStore createDefaultSettings()
	{
		CellStore source = new CellStore();
		source.setValuesWithFormat(VaultParameter.RadiusSmall.ordinal(), new String[] { "r" }, FigureStyles.getBaseColor());
		source.setValuesWithFormat(VaultParameter.RadiusLarge.ordinal(), new String[] { "R" }, FigureStyles.getBaseColor());
		source.setValuesWithFormat(VaultParameter.DiameterSmall.ordinal(), new String[] { Translator.translate("d") }, FigureStyles.getBaseColor());
		source.setValuesWithFormat(VaultParameter.DiameterLarge.ordinal(), new String[] { Translator.translate("D") }, FigureStyles.getBaseColor());
		source.setValuesWithFormat(VaultParameter.Height.ordinal(), new String[] { Translator.translate("H") }, FigureStyles.getLightBlueColor());
		source.setValuesWithFormat(VaultParameter.VolumeFromEllipse.ordinal(), new String[] { Translator.translate("V₁") }, FigureStyles.getWarningColor());
		source.setValuesWithFormat(VaultParameter.VolumeFromParabola.ordinal(), new String[] { Translator.translate("V₂") }, FigureStyles.getWarningColor());
		return source;
	}

	/**
	 * LinkedHashMap keeps insertion order, which here follows the enum order; the keys must stay
	 * the same ordinals as in createDefaultSettings.
	 */
	public static LinkedHashMap<Integer, String> getDescriptions()
	{
		LinkedHashMap<Integer, String> descriptions = new LinkedHashMap<Integer, String>();
		descriptions.put(VaultParameter.RadiusSmall.ordinal(), Translator.translate("Promień podstawy"));
		descriptions.put(VaultParameter.RadiusLarge.ordinal(), Translator.translate("Promień w najszerszym punkcie"));
		descriptions.put(VaultParameter.DiameterSmall.ordinal(), Translator.translate("Średnica podstawy"));
		descriptions.put(VaultParameter.DiameterLarge.ordinal(), Translator.translate("Średnica w najszerszym punkcie"));
		descriptions.put(VaultParameter.Height.ordinal(), Translator.translate("Wysokość"));
		descriptions.put(VaultParameter.VolumeFromEllipse.ordinal(), Translator.translate("Objętość, gdy łuk jest fragmentem elipsy"));
		descriptions.put(VaultParameter.VolumeFromParabola.ordinal(), Translator.translate("Objętość, gdy łuk jest fragmentem paraboli"));
		return descriptions;
	}

	/**
	 * Symbolic form only, with every parameter left as its cell symbol.
	 */
	public String[] getEllipseVolumeFormula()
	{
		return buildEllipseVolumeFormula((Expression) null, (Expression) null, (Expression) null);
	}

	/**
	 * Renders V₁ = π·H·(2R² + r²)/3, and each non-null argument is substituted for its parameter.
	 * For example, r = 1, R = 2, H = 3 gives π·3·(8 + 1)/3 = 9π.
	 */
	public String[] buildEllipseVolumeFormula(Expression dr, Expression dR, Expression dH)
	{
		StepBuilder builder = new StepBuilder(source);
		// The left side is read from the volume's row in the CellStore, so it shows whatever
		// symbol that cell holds.
		builder.appendTokens(getRow(VaultParameter.VolumeFromEllipse.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken(FormulaTags.piSymbol);
		// The three-argument form ties the sign to a parameter's cell with a display mode.
		// Throughout this class, squared terms use IfNotNaturalOrPI and plain factors use
		// IfNotSimpleOrRoot.
		builder.appendToken("*", VaultParameter.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("(");
		builder.appendToken("2");
		builder.appendToken("*", VaultParameter.RadiusLarge.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);
		builder.appendToken("+", VaultParameter.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);
		builder.appendToken(")");
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("3");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);

		// Stays null when every argument is null, so the get variants pass null rather than an
		// empty map.
		HashMap<Integer, Expression> substitutionDictionary = null;
		if (dr != null || dR != null || dH != null)
		{
			substitutionDictionary = new HashMap<Integer, Expression>();
			if (dr != null)
			{
				substitutionDictionary.put(VaultParameter.RadiusSmall.ordinal(), dr);
			}
			if (dR != null)
			{
				substitutionDictionary.put(VaultParameter.RadiusLarge.ordinal(), dR);
			}
			if (dH != null)
			{
				substitutionDictionary.put(VaultParameter.Height.ordinal(), dH);
			}
		}

		return builder.renderWithSubstitutions(substitutionDictionary);
	}

	/**
	 * Symbolic form only, with no substitutions.
	 */
	public String[] getParabolaVolumeFormula()
	{
		return buildParabolaVolumeFormula((Expression) null, (Expression) null, (Expression) null);
	}

	/**
	 * Renders V₂ = π·H·(8R² + 4Rr + 3r²)/15. With r = 1, R = 2, H = 3 the bracket is 32 + 8 + 3 =
	 * 43, so V₂ = 3·43π/15 = 8.6π.
	 */
	public String[] buildParabolaVolumeFormula(Expression dr, Expression dR, Expression dH)
	{
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(VaultParameter.VolumeFromParabola.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken(FormulaTags.piSymbol);
		builder.appendToken("*", VaultParameter.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("(");
		builder.appendToken("8");
		builder.appendToken("*", VaultParameter.RadiusLarge.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);
		// A bare sign here, because the next term starts with the literal 4 and its parameters
		// follow as multiplication tokens.
		builder.appendToken("+");
		builder.appendToken("4");
		// R and r are chained as two multiplication tokens to form the mixed term 4·R·r.
		builder.appendToken("*", VaultParameter.RadiusLarge.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("*", VaultParameter.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("+");
		builder.appendToken("3");
		builder.appendToken("*", VaultParameter.RadiusSmall.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);
		builder.appendToken(")");
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("15");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);

		HashMap<Integer, Expression> substitutionDictionary = null;
		if (dr != null || dR != null || dH != null)
		{
			substitutionDictionary = new HashMap<Integer, Expression>();
			if (dr != null)
			{
				substitutionDictionary.put(VaultParameter.RadiusSmall.ordinal(), dr);
			}
			if (dR != null)
			{
				substitutionDictionary.put(VaultParameter.RadiusLarge.ordinal(), dR);
			}
			if (dH != null)
			{
				substitutionDictionary.put(VaultParameter.Height.ordinal(), dH);
			}
		}

		return builder.renderWithSubstitutions(substitutionDictionary);
	}

	/**
	 * Symbolic diameter form, with no substitutions.
	 */
	public String[] getEllipseDiameterFormula()
	{
		return buildEllipseDiameterFormula(null, null, null);
	}

	/**
	 * Gives the same volume as buildEllipseVolumeFormula written with diameters. Putting R = D/2
	 * and r = d/2 into (2R² + r²)/3 gives (2D² + d²)/12. With d = 2, D = 4, H = 3 it yields
	 * π·3·36/12 = 9π, matching the radius form for r = 1, R = 2.
	 */
	public String[] buildEllipseDiameterFormula(Expression dd, Expression dD, Expression dH)
	{
		StepBuilder builder = new StepBuilder(source);
		// Uses the same V₁ cell as the radius form, since both give one volume.
		builder.appendTokens(getRow(VaultParameter.VolumeFromEllipse.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken(FormulaTags.piSymbol);
		builder.appendToken("*", VaultParameter.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("(");
		builder.appendToken("2");
		builder.appendToken("*", VaultParameter.DiameterLarge.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);
		builder.appendToken("+", VaultParameter.DiameterSmall.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);
		builder.appendToken(")");
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		// 12 = 3·4, where the 4 comes from squaring the halved diameters.
		builder.appendToken("12");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);

		// Keys here are DiameterSmall and DiameterLarge, so the radius cells are never substituted
		// by this method.
		HashMap<Integer, Expression> substitutionDictionary = null;
		if (dd != null || dD != null || dH != null)
		{
			substitutionDictionary = new HashMap<Integer, Expression>();
			if (dd != null)
			{
				substitutionDictionary.put(VaultParameter.DiameterSmall.ordinal(), dd);
			}
			if (dD != null)
			{
				substitutionDictionary.put(VaultParameter.DiameterLarge.ordinal(), dD);
			}
			if (dH != null)
			{
				substitutionDictionary.put(VaultParameter.Height.ordinal(), dH);
			}
		}

		return builder.renderWithSubstitutions(substitutionDictionary);
	}

	/**
	 * Symbolic diameter form, with no substitutions.
	 */
	public String[] getParabolaDiameterFormula()
	{
		return buildParabolaDiameterFormula(null, null, null);
	}

	/**
	 * Diameter form of buildParabolaVolumeFormula. With R = D/2 and r = d/2, every term of 8R² +
	 * 4Rr + 3r² gains a factor 1/4, so 15 becomes 60. For d = 2, D = 4, H = 3 the bracket is 128 +
	 * 32 + 12 = 172, and 3·172π/60 = 8.6π, as in the radius form.
	 */
	public String[] buildParabolaDiameterFormula(Expression dd, Expression dD, Expression dH)
	{
		StepBuilder builder = new StepBuilder(source);
		// Shares the V₂ cell with the radius form, so both render with the same left side.
		builder.appendTokens(getRow(VaultParameter.VolumeFromParabola.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken(FormulaTags.piSymbol);
		builder.appendToken("*", VaultParameter.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("(");
		builder.appendToken("8");
		builder.appendToken("*", VaultParameter.DiameterLarge.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);
		builder.appendToken("+");
		builder.appendToken("4");
		// The mixed term 4·D·d halves both diameters, so it gains the same 1/4 factor as the
		// squared terms.
		builder.appendToken("*", VaultParameter.DiameterLarge.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("*", VaultParameter.DiameterSmall.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("+");
		builder.appendToken("3");
		builder.appendToken("*", VaultParameter.DiameterSmall.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);
		builder.appendToken(")");
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("60");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);

		// Built only when at least one argument is non-null, mirroring the other three build
		// methods.
		HashMap<Integer, Expression> substitutionDictionary = null;
		if (dd != null || dD != null || dH != null)
		{
			substitutionDictionary = new HashMap<Integer, Expression>();
			if (dd != null)
			{
				substitutionDictionary.put(VaultParameter.DiameterSmall.ordinal(), dd);
			}
			if (dD != null)
			{
				substitutionDictionary.put(VaultParameter.DiameterLarge.ordinal(), dD);
			}
			if (dH != null)
			{
				substitutionDictionary.put(VaultParameter.Height.ordinal(), dH);
			}
		}

		return builder.renderWithSubstitutions(substitutionDictionary);
	}
}
