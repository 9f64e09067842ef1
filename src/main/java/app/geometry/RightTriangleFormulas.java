/*
 * Builds the displayed formulas for a right triangle whose right angle can sit at any of three
 * vertices, along with the cell templates and label maps that go with them. The constructor maps
 * the role fields (hypotenuse, two legs, two acute angles, altitude) to concrete TriangleQuantity
 * rows, and every build method writes its formula against those roles, so one set of formulas
 * serves all three orientations. Each build method appends text tokens to a StepBuilder over the
 * cell store given to the constructor, and some tokens are tagged with a row ordinal. A map from
 * that ordinal to an Expression supplies the values, and renderWithSubstitutions turns the builder
 * into the returned string array. The get wrappers pass no values.
 */
package app.geometry;

import app.calc.CellStore;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import symbolic.algebra.Sum;
import symbolic.algebra.TrigFunction;
import symbolic.algebra.TrigFunction.FunctionKind;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class RightTriangleFormulas extends GeneralTriangleFormulas {

	/**
	 * Role fields, filled once by the constructor from the vertex that holds the right angle. The
	 * alpha field is the acute angle facing legA and beta is the one facing legB. The formulas
	 * below depend on that pairing, for example legA = hypotenuse * sin(alpha).
	 */
	private TriangleQuantity hypotenuse;
	private TriangleQuantity legA;
	private TriangleQuantity legB;
	private TriangleQuantity alpha;
	private TriangleQuantity beta;
	private TriangleQuantity altitude;
	
	/**
	 * The vertex carrying the right angle: Gamma, Beta or Alpha. getHeightSide reads it to pick
	 * legs for heights that are not the altitude.
	 */
	private TriangleQuantity referenceVertex;
	
	/**
	 * Puts the right angle at Gamma, which makes c the hypotenuse and a, b the legs.
	 */
	public RightTriangleFormulas(CellStore setter) {
		this(TriangleQuantity.Gamma, setter);
	}
	
	/**
	 * Any vertex other than the three tested below leaves every role field null, so every formula
	 * method that reads a role needs one of those three vertices.
	 */
	public RightTriangleFormulas(TriangleQuantity vertex, CellStore setter) {
		setReferenceVertex(vertex);
		source = setter;
		// With the right angle at Gamma, the hypotenuse is the side opposite it, SideC, and the
		// altitude is the one drawn onto that side, HeightC. Alpha faces SideA, which is legA.
		if (vertex == TriangleQuantity.Gamma) {
			hypotenuse = TriangleQuantity.SideC;
			legA = TriangleQuantity.SideA;
			legB = TriangleQuantity.SideB;
			alpha = TriangleQuantity.Alpha;
			beta = TriangleQuantity.Beta;
			altitude = TriangleQuantity.HeightC;
		} else if (vertex == TriangleQuantity.Beta) {
			hypotenuse = TriangleQuantity.SideB;
			legA = TriangleQuantity.SideA;
			legB = TriangleQuantity.SideC;
			alpha = TriangleQuantity.Alpha;
			beta = TriangleQuantity.Gamma;
			altitude = TriangleQuantity.HeightB;
		} else if (vertex == TriangleQuantity.Alpha) {
			hypotenuse = TriangleQuantity.SideA;
			legA = TriangleQuantity.SideB;
			legB = TriangleQuantity.SideC;
			alpha = TriangleQuantity.Beta;
			beta = TriangleQuantity.Gamma;
			altitude = TriangleQuantity.HeightA;
		}
	}
	
	/**
	 * Template without the computed rows: no heights equal to legs, no right angle and no
	 * HalfPerimeter.
	 */
	public static CellStore createEmptyTemplate(TriangleQuantity vertex) {
		return createTemplate(vertex, false);
	}
	
	/**
	 * Builds a template for the given vertex, then fills its rows with the entries returned by
	 * source.getEntry for the same quantities, so side, area and perimeter rows are always
	 * carried over.
	 */
	public static CellStore copyTemplate(TriangleQuantity vertex, boolean copyComputed, CellStore source) {
		// The template supplies every row's label and colour first, and the copies below then
		// place source entries at those same ordinal indexes.
		CellStore setter = createTemplate(vertex, copyComputed);
		setter.putEntry(TriangleQuantity.SideA.ordinal(), source.getEntry(TriangleQuantity.SideA.ordinal()));			
		setter.putEntry(TriangleQuantity.SideB.ordinal(), source.getEntry(TriangleQuantity.SideB.ordinal()));			
		setter.putEntry(TriangleQuantity.SideC.ordinal(), source.getEntry(TriangleQuantity.SideC.ordinal()));			
		setter.putEntry(TriangleQuantity.Area.ordinal(), source.getEntry(TriangleQuantity.Area.ordinal()));
		setter.putEntry(TriangleQuantity.Perimeter.ordinal(), source.getEntry(TriangleQuantity.Perimeter.ordinal()));
		// getLabel on the source acts as a flag for the radius rows. When it is true the entry is
		// copied; otherwise the row's value is reset to the bare symbol R, or r below, the same
		// text createTemplate wrote.
		if (source.getLabel(TriangleQuantity.Circumradius.ordinal())) {
			setter.putEntry(TriangleQuantity.Circumradius.ordinal(), source.getEntry(TriangleQuantity.Circumradius.ordinal()));
		} else {
			setter.setCellValues(TriangleQuantity.Circumradius.ordinal(), new String[]{"R"});
		}	
		if (source.getLabel(TriangleQuantity.Inradius.ordinal())) {
			setter.putEntry(TriangleQuantity.Inradius.ordinal(), source.getEntry(TriangleQuantity.Inradius.ordinal()));
		} else {
			setter.setCellValues(TriangleQuantity.Inradius.ordinal(), new String[]{"r"});		
		}
		// Only the two acute angles are copied unconditionally. The altitude to the hypotenuse is
		// never copied, so it keeps the template's h entry.
		if (vertex == TriangleQuantity.Gamma) {
			setter.putEntry(TriangleQuantity.Alpha.ordinal(), source.getEntry(TriangleQuantity.Alpha.ordinal()));
			setter.putEntry(TriangleQuantity.Beta.ordinal(), source.getEntry(TriangleQuantity.Beta.ordinal()));
			
			// The height to one leg is the other leg, so HeightA takes SideB's entry and HeightB
			// takes SideA's, matching the b and a labels createTemplate gives these rows. The
			// right angle row is copied only in this branch.
			if (copyComputed) {
				setter.putEntry(TriangleQuantity.HeightA.ordinal(), source.getEntry(TriangleQuantity.SideB.ordinal()));
				setter.putEntry(TriangleQuantity.HeightB.ordinal(), source.getEntry(TriangleQuantity.SideA.ordinal()));
				setter.putEntry(TriangleQuantity.Gamma.ordinal(), source.getEntry(TriangleQuantity.Gamma.ordinal()));
			}
		} else if (vertex == TriangleQuantity.Beta) {
			setter.putEntry(TriangleQuantity.Alpha.ordinal(), source.getEntry(TriangleQuantity.Alpha.ordinal()));
			setter.putEntry(TriangleQuantity.Gamma.ordinal(), source.getEntry(TriangleQuantity.Gamma.ordinal()));
			
			// Right angle at Beta: the height to a is leg c and the height to c is leg a, so those
			// rows take SideC and SideA.
			if (copyComputed) {
				setter.putEntry(TriangleQuantity.Beta.ordinal(), source.getEntry(TriangleQuantity.Beta.ordinal()));
				setter.putEntry(TriangleQuantity.HeightA.ordinal(), source.getEntry(TriangleQuantity.SideC.ordinal()));
				setter.putEntry(TriangleQuantity.HeightC.ordinal(), source.getEntry(TriangleQuantity.SideA.ordinal()));
			}
		} else if (vertex == TriangleQuantity.Alpha) {
			setter.putEntry(TriangleQuantity.Beta.ordinal(), source.getEntry(TriangleQuantity.Beta.ordinal()));
			setter.putEntry(TriangleQuantity.Gamma.ordinal(), source.getEntry(TriangleQuantity.Gamma.ordinal()));
			
			// Right angle at Alpha: the heights to b and c take the entries of legs c and b, and
			// the right angle Alpha itself is copied.
			if (copyComputed) {
				setter.putEntry(TriangleQuantity.HeightB.ordinal(), source.getEntry(TriangleQuantity.SideC.ordinal()));
				setter.putEntry(TriangleQuantity.HeightC.ordinal(), source.getEntry(TriangleQuantity.SideB.ordinal()));
				setter.putEntry(TriangleQuantity.Alpha.ordinal(), source.getEntry(TriangleQuantity.Alpha.ordinal()));
			}
		}
		return setter;
	}
	
	/**
	 * Fills a new CellStore row by row, keyed by TriangleQuantity ordinal. Each row gets a
	 * translated symbol and a colour. Sides come first, then the vertex-specific altitude, area,
	 * perimeter and acute angles, and finally both radii.
	 */
	public static CellStore createTemplate(TriangleQuantity vertex, boolean includeComputed) {
		CellStore setter = new CellStore();
		setter.setValuesWithFormat(TriangleQuantity.SideA.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
		setter.setValuesWithFormat(TriangleQuantity.SideB.ordinal(), new String[]{Translator.translate("b")}, FigureStyles.getOrangeColor());
		setter.setValuesWithFormat(TriangleQuantity.SideC.ordinal(), new String[]{Translator.translate("c")}, FigureStyles.getOrangeColor());			
		// Right angle at Gamma: HeightC is the altitude shown as h, and the two angle rows are
		// Alpha and Beta.
		if (vertex == TriangleQuantity.Gamma) {
			setter.setValuesWithFormat(TriangleQuantity.HeightC.ordinal(), new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());
			setter.setValuesWithFormat(TriangleQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
			setter.setValuesWithFormat(TriangleQuantity.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());
			setter.setValuesWithFormat(TriangleQuantity.Alpha.ordinal(), new String[]{Translator.translate("\u03B1")}, FigureStyles.getVioletColor());
			setter.setValuesWithFormat(TriangleQuantity.Beta.ordinal(), new String[]{Translator.translate("\u03B2")}, FigureStyles.getVioletColor());
			
			// The computed rows reuse leg symbols because each of these heights equals the
			// opposite leg. The right angle gets its own symbol.
			if (includeComputed) {
				setter.setValuesWithFormat(TriangleQuantity.HeightA.ordinal(), new String[]{Translator.translate("b")}, FigureStyles.getLightBlueColor());
				setter.setValuesWithFormat(TriangleQuantity.HeightB.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getLightBlueColor());
				setter.setValuesWithFormat(TriangleQuantity.Gamma.ordinal(), new String[]{Translator.translate("\u03B3")}, FigureStyles.getVioletColor());
			}
		} else if (vertex == TriangleQuantity.Beta) {
			// Right angle at Beta: HeightB is the altitude, and Alpha and Gamma are the acute
			// angles shown.
			setter.setValuesWithFormat(TriangleQuantity.HeightB.ordinal(), new String[]{Translator.translate("h")}, FigureStyles.getOrangeColor());
			setter.setValuesWithFormat(TriangleQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
			setter.setValuesWithFormat(TriangleQuantity.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());
			setter.setValuesWithFormat(TriangleQuantity.Alpha.ordinal(), new String[]{Translator.translate("\u03B1")}, FigureStyles.getVioletColor());
			setter.setValuesWithFormat(TriangleQuantity.Gamma.ordinal(), new String[]{Translator.translate("\u03B3")}, FigureStyles.getVioletColor());
			
			if (includeComputed) {
				setter.setValuesWithFormat(TriangleQuantity.Beta.ordinal(), new String[]{Translator.translate("\u03B2")}, FigureStyles.getVioletColor());
				// HeightA is labelled c and HeightC is labelled a, the legs they coincide with.
				setter.setValuesWithFormat(TriangleQuantity.HeightA.ordinal(), new String[]{Translator.translate("c")}, FigureStyles.getLightBlueColor());
				setter.setValuesWithFormat(TriangleQuantity.HeightC.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getLightBlueColor());
			}
		} else if (vertex == TriangleQuantity.Alpha) {
			// Right angle at Alpha: HeightA is the altitude, and Beta and Gamma are the acute
			// angles.
			setter.setValuesWithFormat(TriangleQuantity.HeightA.ordinal(), new String[]{Translator.translate("h")}, FigureStyles.getOrangeColor());
			setter.setValuesWithFormat(TriangleQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
			setter.setValuesWithFormat(TriangleQuantity.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());
			setter.setValuesWithFormat(TriangleQuantity.Beta.ordinal(), new String[]{Translator.translate("\u03B2")}, FigureStyles.getVioletColor());
			setter.setValuesWithFormat(TriangleQuantity.Gamma.ordinal(), new String[]{Translator.translate("\u03B3")}, FigureStyles.getVioletColor());
			
			if (includeComputed) {
				// HeightB shows c and HeightC shows b. Alpha, the right angle, is added only with
				// the computed rows.
				setter.setValuesWithFormat(TriangleQuantity.HeightB.ordinal(), new String[]{Translator.translate("c")}, FigureStyles.getLightBlueColor());
				setter.setValuesWithFormat(TriangleQuantity.HeightC.ordinal(), new String[]{Translator.translate("b")}, FigureStyles.getLightBlueColor());
				setter.setValuesWithFormat(TriangleQuantity.Alpha.ordinal(), new String[]{Translator.translate("\u03B1")}, FigureStyles.getVioletColor());
			}
		}
		// The radius symbols are written untranslated and in the base colour for every vertex,
		// after the vertex branch.
		setter.setValuesWithFormat(TriangleQuantity.Inradius.ordinal(), new String[]{"r"}, FigureStyles.getBaseColor());
		setter.setValuesWithFormat(TriangleQuantity.Circumradius.ordinal(), new String[]{"R"}, FigureStyles.getBaseColor());
		
		// HalfPerimeter is filled only when computed rows are requested.
		if (includeComputed) {
			setter.setValuesWithFormat(TriangleQuantity.HalfPerimeter.ordinal(), new String[]{Translator.translate("s")}, FigureStyles.getFallbackColor());
		}
		
		return setter;
	}
	
	/**
	 * Only the three side rows, with the same symbols and colour createTemplate uses for them.
	 */
	public static CellStore createSideTemplate() {
		CellStore setter = new CellStore();
		setter.setValuesWithFormat(TriangleQuantity.SideA.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
		setter.setValuesWithFormat(TriangleQuantity.SideB.ordinal(), new String[]{Translator.translate("b")}, FigureStyles.getOrangeColor());
		setter.setValuesWithFormat(TriangleQuantity.SideC.ordinal(), new String[]{Translator.translate("c")}, FigureStyles.getOrangeColor());			

		return setter;
	}

	/**
	 * Display names keyed by ordinal. LinkedHashMap keeps insertion order, so iteration gives
	 * first leg, second leg, hypotenuse, altitude, area, perimeter and the two acute angles, then
	 * both radii, whatever the ordinals are. The right angle, HalfPerimeter and the heights that
	 * equal legs get no entry.
	 */
	public static LinkedHashMap<Integer,String> getLabels(TriangleQuantity vertex) {
		LinkedHashMap<Integer,String> setter = new LinkedHashMap<Integer,String>();
		if (vertex == TriangleQuantity.Gamma) {
			setter.put(TriangleQuantity.SideA.ordinal(), Translator.translate("Przyprostokątna") + " I");
			setter.put(TriangleQuantity.SideB.ordinal(), Translator.translate("Przyprostokątna") + " II");
			setter.put(TriangleQuantity.SideC.ordinal(), Translator.translate("Przeciwprostokątna"));
			setter.put(TriangleQuantity.HeightC.ordinal(), Translator.translate("Wysokość"));
			setter.put(TriangleQuantity.Area.ordinal(), Translator.translate("Pole"));
			setter.put(TriangleQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
			setter.put(TriangleQuantity.Alpha.ordinal(), Translator.translate("Kąt I"));
			setter.put(TriangleQuantity.Beta.ordinal(), Translator.translate("Kąt II"));
		} else if (vertex == TriangleQuantity.Beta) {
			// Legs a and c are inserted before SideB so that the order stays leg, leg, hypotenuse
			// even though SideB's ordinal sits between them.
			setter.put(TriangleQuantity.SideA.ordinal(), Translator.translate("Przyprostokątna") + " I");
			setter.put(TriangleQuantity.SideC.ordinal(), Translator.translate("Przyprostokątna") + " II");
			setter.put(TriangleQuantity.SideB.ordinal(), Translator.translate("Przeciwprostokątna"));
			setter.put(TriangleQuantity.HeightB.ordinal(), Translator.translate("Wysokość"));
			setter.put(TriangleQuantity.Area.ordinal(), Translator.translate("Pole"));
			setter.put(TriangleQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
			setter.put(TriangleQuantity.Alpha.ordinal(), Translator.translate("Kąt I"));
			setter.put(TriangleQuantity.Gamma.ordinal(), Translator.translate("Kąt II"));	
		} else if (vertex == TriangleQuantity.Alpha) {
			// For Alpha the first leg is b. The Beta angle is labelled first because it faces that
			// leg.
			setter.put(TriangleQuantity.SideB.ordinal(), Translator.translate("Przyprostokątna") + " I");
			setter.put(TriangleQuantity.SideC.ordinal(), Translator.translate("Przyprostokątna") + " II");
			setter.put(TriangleQuantity.SideA.ordinal(), Translator.translate("Przeciwprostokątna"));
			setter.put(TriangleQuantity.HeightA.ordinal(), Translator.translate("Wysokość"));
			setter.put(TriangleQuantity.Area.ordinal(), Translator.translate("Pole"));
			setter.put(TriangleQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
			setter.put(TriangleQuantity.Beta.ordinal(), Translator.translate("Kąt I"));
			setter.put(TriangleQuantity.Gamma.ordinal(), Translator.translate("Kąt II"));				
		}
		// The radius labels are added after the vertex branch, so they come last in iteration
		// order.
		setter.put(TriangleQuantity.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));
		setter.put(TriangleQuantity.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));		
		return setter;
	}
	
	/**
	 * Fixed to the Gamma layout: a and b are named as legs and c as the hypotenuse, with no vertex
	 * argument.
	 */
	public static LinkedHashMap<Integer,String> getSideLabels() {
		LinkedHashMap<Integer,String> setter = new LinkedHashMap<Integer,String>();
		setter.put(TriangleQuantity.SideA.ordinal(), Translator.translate("Przyprostokątna") + " I");
		setter.put(TriangleQuantity.SideB.ordinal(), Translator.translate("Przyprostokątna") + " II");
		setter.put(TriangleQuantity.SideC.ordinal(), Translator.translate("Przeciwprostokątna"));
		return setter;
	}

	public TriangleQuantity getReferenceVertex() {
		return referenceVertex;
	}

	protected void setReferenceVertex(TriangleQuantity referenceVertex) {
		this.referenceVertex = referenceVertex;
	}
	
	public TriangleQuantity getHypotenuse() {
		return hypotenuse;
	}

	public TriangleQuantity getLegA() {
		return legA;
	}

	/**
	 * The protected setters change leg or angle roles after construction. Builders already cached
	 * by getPythagorasFormula and buildHypotenuseFormula keep the rows they captured on first use.
	 */
	protected void setLegA(TriangleQuantity legA) {
		this.legA = legA;
	}

	public TriangleQuantity getLegB() {
		return legB;
	}

	protected void setLegB(TriangleQuantity legB) {
		this.legB = legB;
	}
	
	public TriangleQuantity getAlpha() {
		return alpha;
	}

	protected void setAlpha(TriangleQuantity alpha) {
		this.alpha = alpha;
	}

	public TriangleQuantity getBeta() {
		return beta;
	}

	protected void setBeta(TriangleQuantity beta) {
		this.beta = beta;
	}
	
	public TriangleQuantity getAltitude() {
		return altitude;
	}

	/**
	 * For the altitude this returns the hypotenuse it is drawn to. For a height that is not the
	 * altitude it returns the leg that coincides with it: with the right angle at Gamma, HeightA
	 * gives SideB. Any other quantity gives null.
	 */
	public TriangleQuantity getHeightSide(TriangleQuantity height) {
		TriangleQuantity setter;
		if (height == getAltitude()) {
			setter = getHypotenuse();
		} else {
			switch (height) {
			case HeightA:
				// HeightA reaches this case only when the right angle is at Gamma or Beta, where
				// the leg is b or c respectively.
				setter = (getReferenceVertex() == TriangleQuantity.Gamma) ? TriangleQuantity.SideB : TriangleQuantity.SideC;
			break;
			case HeightB:
				setter = (getReferenceVertex() == TriangleQuantity.Gamma) ? TriangleQuantity.SideA : TriangleQuantity.SideC;
			break;
			case HeightC:
				// HeightC is the altitude for Gamma, so only Alpha (leg b) and Beta (leg a) are
				// left here.
				setter = (getReferenceVertex() == TriangleQuantity.Alpha) ? TriangleQuantity.SideB : TriangleQuantity.SideA;
			break;
			default:
				setter = null;
			break;
			}
		}
		return setter;
	}
	
	/**
	 * Returns beta for legA and alpha for legB, and null for any other quantity. The tangent of
	 * the returned angle times the leg gives the other leg, the same relation the Tg case below
	 * writes (legB = legA * tg beta). The area formulas depend on this.
	 */
	public TriangleQuantity getOppositeAngle(TriangleQuantity side) {
		return (side == legA) ? beta : (side == legB) ? alpha : null;
	}

	/**
	 * Built on the first call and reused afterwards. The formula has no substitutions, so one
	 * builder serves every call.
	 */
	private StepBuilder pythagorasBuilder;
	public String[] getPythagorasFormula() {
		if (pythagorasBuilder == null) {		
			pythagorasBuilder = new StepBuilder(source);
			// Each term is the leg's row tokens followed by an exponent of 2 between powStart and
			// powEnd. The three terms give a² + b² = c² for Gamma.
			pythagorasBuilder.appendTokens(getRow(legA.ordinal()));
			pythagorasBuilder.appendToken(FormulaTags.powStart);
			pythagorasBuilder.appendToken("2");
			pythagorasBuilder.appendToken(FormulaTags.powEnd);
			pythagorasBuilder.appendToken(" + ");
			pythagorasBuilder.appendTokens(getRow(legB.ordinal()));
			pythagorasBuilder.appendToken(FormulaTags.powStart);
			pythagorasBuilder.appendToken("2");
			pythagorasBuilder.appendToken(FormulaTags.powEnd);
			pythagorasBuilder.appendToken(" = ");
			pythagorasBuilder.appendTokens(getRow(hypotenuse.ordinal()));
			pythagorasBuilder.appendToken(FormulaTags.powStart);
			pythagorasBuilder.appendToken("2");
			pythagorasBuilder.appendToken(FormulaTags.powEnd);
		}		
		// No substitution map is passed, so the formula stays in symbols.
		return pythagorasBuilder.renderWithSubstitutions(null);
	}
	
	/**
	 * Symbolic form of buildSideFormula, with no values given.
	 */
	public String[] getSideFormula(int side) {
		return buildSideFormula(side, null, null);
	}
	
	/**
	 * Shared by buildSideFormula and buildSideFormulaAlt. Each call replaces it with a new
	 * builder, so it holds only the last formula built.
	 */
	private StepBuilder sideFormulaBuilder;
	/**
	 * Renders a leg as the square root of hypotenuse squared minus the other leg squared. With
	 * Gamma and side SideB this gives b = √(c² − a²), and values 5 and 3 give √(25 − 9) = 4.
	 */
	public String[] buildSideFormula(int side, Expression substitueLeg, Expression substitueHypot) {
		// The other leg is picked by comparing with legA only, so any side that is not legA
		// resolves to legA as the other leg.
		int paramSide = (side == legA.ordinal()) ? legB.ordinal() : legA.ordinal();
		
		sideFormulaBuilder = new StepBuilder(source);
		sideFormulaBuilder.appendTokens(getRow(side));
		sideFormulaBuilder.appendToken(" = ");		
		// Tokens carrying a row ordinal mark where a value from the substitution map belongs. Here
		// the hypotenuse row is tagged on the square-root opener and the other leg on the minus
		// sign.
		sideFormulaBuilder.appendToken(FormulaTags.sqrtStart, hypotenuse.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
		sideFormulaBuilder.appendToken(FormulaTags.powStart);
		sideFormulaBuilder.appendToken("2");
		sideFormulaBuilder.appendToken(FormulaTags.powEnd);
		sideFormulaBuilder.appendToken(" - ", paramSide, StepEntry.DisplayMode.IfNotNaturalOrPI);
		sideFormulaBuilder.appendToken(FormulaTags.powStart);
		sideFormulaBuilder.appendToken("2");
		sideFormulaBuilder.appendToken(FormulaTags.powEnd);
		sideFormulaBuilder.appendToken(FormulaTags.sqrtEnd);
		
		// The map stays null unless a value is given. A hypotenuse value is keyed by the
		// hypotenuse row and a leg value by the other leg's row, matching the tagged tokens above.
		HashMap<Integer,Expression> substitutions = null;
		if (substitueLeg != null || substitueHypot != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitueHypot != null) {
				substitutions.put(hypotenuse.ordinal(), substitueHypot);
			}
			if (substitueLeg != null) {
				substitutions.put(paramSide, substitueLeg);
			}
		}
		
		return sideFormulaBuilder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of buildSideFormulaAlt.
	 */
	public String[] getSideFormulaAlt(int side) {
		return buildSideFormulaAlt(side, null, null);
	}
	
	/**
	 * Same terms as buildSideFormula without the root: side² = hypotenuse² − other leg². With c =
	 * 5 and a = 3, b² = 25 − 9 = 16.
	 */
	public String[] buildSideFormulaAlt(int side, Expression substitueLeg, Expression substitueHypot) {
		int paramSide = (side == legA.ordinal()) ? legB.ordinal() : legA.ordinal();
		sideFormulaBuilder = new StepBuilder(source);
		
		sideFormulaBuilder.appendTokens(getRow(side));
		sideFormulaBuilder.appendToken(FormulaTags.powStart);
		sideFormulaBuilder.appendToken("2");
		sideFormulaBuilder.appendToken(FormulaTags.powEnd);
		// The hypotenuse row is tagged on the equals token here because nothing else stands before
		// its square.
		sideFormulaBuilder.appendToken(" = ", hypotenuse.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
		sideFormulaBuilder.appendToken(FormulaTags.powStart);
		sideFormulaBuilder.appendToken("2");
		sideFormulaBuilder.appendToken(FormulaTags.powEnd);
		sideFormulaBuilder.appendToken(" - ", paramSide, StepEntry.DisplayMode.IfNotNaturalOrPI);
		sideFormulaBuilder.appendToken(FormulaTags.powStart);
		sideFormulaBuilder.appendToken("2");
		sideFormulaBuilder.appendToken(FormulaTags.powEnd);		
		
		HashMap<Integer,Expression> substitutions = null;
		if (substitueLeg != null || substitueHypot != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitueHypot != null) {
				substitutions.put(hypotenuse.ordinal(), substitueHypot);
			}
			if (substitueLeg != null) {
				substitutions.put(paramSide, substitueLeg);
			}
		}
		return sideFormulaBuilder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of buildHypotenuseFormula.
	 */
	public String[] getHypotenuseFormula() {
		return buildHypotenuseFormula(null, null);
	}
	
	private StepBuilder hypotenuseBuilder;
	/**
	 * Renders hypotenuse = √(legA² + legB²): with legs 3 and 4, √(9 + 16) = 5. Only the token list
	 * is cached; the substitution map is rebuilt on every call, so cached tokens and fresh values
	 * are combined.
	 */
	public String[] buildHypotenuseFormula(Expression substitueLeg, Expression substitueYLeg) {
		if (hypotenuseBuilder == null) {
			hypotenuseBuilder =  new StepBuilder(source);			
			hypotenuseBuilder.appendTokens(getRow(hypotenuse.ordinal()));
			hypotenuseBuilder.appendToken(" = ");
			hypotenuseBuilder.appendToken(FormulaTags.sqrtStart, legA.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
			hypotenuseBuilder.appendToken(FormulaTags.powStart);
			hypotenuseBuilder.appendToken("2");
			hypotenuseBuilder.appendToken(FormulaTags.powEnd);
			hypotenuseBuilder.appendToken(" + ", legB.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
			hypotenuseBuilder.appendToken(FormulaTags.powStart);
			hypotenuseBuilder.appendToken("2");
			hypotenuseBuilder.appendToken(FormulaTags.powEnd);	
			hypotenuseBuilder.appendToken(FormulaTags.sqrtEnd);
		}
		
		HashMap<Integer,Expression> substitutions = null;
		// substitueLeg fills legA and substitueYLeg fills legB.
		if (substitueYLeg != null || substitueLeg != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitueLeg != null) {
				substitutions.put(legA.ordinal(), substitueLeg);
			}
			if (substitueYLeg != null) {
				substitutions.put(legB.ordinal(), substitueYLeg);
			}
		}
		return hypotenuseBuilder.renderWithSubstitutions(substitutions);
	}

	/**
	 * Symbolic form with no values, and no exact-value replacement because complement is false.
	 */
	public String[] getTrigFormula(int side, FunctionKind F) {
		return buildTrigFormula(side, F, null, null);
	}
	
	/**
	 * Passes complement as false, so the angle is never replaced by an exact function value.
	 */
	public String[] buildTrigFormula(int side, FunctionKind F, Expression substitueSide, Expression substitueAngle) {
		return buildTrigFormulaWithSolution(side, F, substitueSide, substitueAngle, false);
	}
	
	private StepBuilder trigFormulaBuilder;
	/**
	 * Writes a leg as another side times a trig function of an acute angle. F and the leg choose
	 * both: for legA, Sin gives hypotenuse*sin(alpha), Cos gives hypotenuse*cos(beta), Tg gives
	 * legB*tg(alpha) and Ctg gives legB*ctg(beta). With Gamma, a = c·sin α. If side is neither
	 * leg, computed and amgle stay -1 and fname stays empty.
	 */
	public String[] buildTrigFormulaWithSolution(int side, FunctionKind F, Expression substitueSide, Expression substitueAngle, boolean complement) {
		int computed = -1;
		int amgle = -1;
		String fname = "";
		trigFormulaBuilder = new StepBuilder(source);
		trigFormulaBuilder.appendTokens(getRow(side));
		boolean flag = false;
		Expression re = null;
		// when the function value of the angle is known exactly, it replaces the angle
		if (complement && substitueAngle != null) {
			// Angle substitutions are in degrees and are converted to radians before the
			// TrigFunction of kind F is built. A null from reciprocal() leaves the angle
			// substitution untouched and flag false.
			Sum rad = TrigFunction.degreesToRadians(substitueAngle);
			TrigFunction trig = new TrigFunction(F, rad);
			re = trig.reciprocal();
			if (re != null) { 
				flag = true;
				substitueAngle = re;
			}
		}
		// This runs after the exact-value step, so the angle row chosen here is the key for the
		// replaced expression when flag is set.
		if (side == legA.ordinal()) {
			switch (F) {
			case Sin:
				computed = hypotenuse.ordinal();
				amgle = alpha.ordinal();
				fname = "sin";
				break;
			case Cos:
				computed = hypotenuse.ordinal();
				amgle = beta.ordinal();
				fname = "cos";
				break;
			case Tg:
				computed = legB.ordinal();
				amgle = alpha.ordinal();
				fname = "tg";
				break;
			case Ctg:
				computed = legB.ordinal();
				amgle = beta.ordinal();
				fname = "ctg";
				break;
			}
		} else if (side == legB.ordinal()) {
			// legB mirrors legA: Sin and Tg use beta, while Cos and Ctg use alpha. Tg and Ctg
			// multiply legA instead of legB.
			switch (F) {
			case Sin:
				computed = hypotenuse.ordinal();
				amgle = beta.ordinal();
				fname = "sin";
				break;
			case Cos:
				computed = hypotenuse.ordinal();
				amgle = alpha.ordinal();
				fname = "cos";
				break;
			case Tg:
				computed = legA.ordinal();
				amgle = beta.ordinal();
				fname = "tg";
				break;
			case Ctg:
				computed = legA.ordinal();
				amgle = alpha.ordinal();
				fname = "ctg";
				break;
			}
		}	
		// The equals token carries the row of the known side, so its value appears right after the
		// equals sign.
		trigFormulaBuilder.appendToken(" = ", computed);
		// When flag is set, the function name is left out and the angle row is tagged on the
		// multiplication token itself, so the exact value takes the place of fname(angle).
		// Otherwise the function name token carries the angle row.
		if (flag) {
			trigFormulaBuilder.appendToken("*", amgle, StepEntry.DisplayMode.IfNotSimpleOrRoot);
		} else {
			trigFormulaBuilder.appendToken("*");
			trigFormulaBuilder.appendToken(fname, amgle, StepEntry.DisplayMode.NotDisplay);
		}	
		
		// The side value is keyed by the computed row and the angle value by the angle row. When
		// flag is set, the angle value is already the exact function value.
		HashMap<Integer,Expression> substitutions = null;
		if (substitueSide != null || substitueAngle != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitueSide != null) {
				substitutions.put(computed, substitueSide);
			}
			if (substitueAngle != null) {
				substitutions.put(amgle, substitueAngle);
			}
		}
		return trigFormulaBuilder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the hypotenuse-from-leg formula.
	 */
	public String[] getTrigRatioFormula(int side, int opparam) {
		return buildTrigRatioFormula(side, opparam, null, null);
	}
	
	/**
	 * Like sideFormulaBuilder, this is recreated on each call of buildTrigRatioFormulaWithSolution
	 * and keeps only the last formula.
	 */
	private StepBuilder trigRatioBuilder;
	/**
	 * Passes complement as false, so the denominator always shows the function name.
	 */
	public String[] buildTrigRatioFormula(int side, int opparam, Expression substitueSide, Expression substitueAngle) {
		return buildTrigRatioFormulaWithSolution(side, opparam, substitueSide, substitueAngle, false);
	}
	
	/**
	 * Renders hypotenuse = side / func(opparam). Example with Gamma: side SideB and opparam Alpha
	 * give c = b / cos α, and b = 4 with cos α = 0.8 gives 5.
	 */
	public String[] buildTrigRatioFormulaWithSolution(int side, int opparam, Expression substitueSide, Expression substitueAngle, boolean complement) {
		trigRatioBuilder = new StepBuilder(source);
		trigRatioBuilder.appendTokens(getRow(hypotenuse.ordinal()));
		trigRatioBuilder.appendToken(" = ");
		trigRatioBuilder.appendToken(FormulaTags.fractionStart);
		trigRatioBuilder.appendToken(FormulaTags.counterStart, side, StepEntry.DisplayMode.NotDisplay);
		trigRatioBuilder.appendToken(FormulaTags.counterEnd);		
		String func = "";
		// Cosine is used when the angle lies next to the given leg (legB with alpha, legA with
		// beta). Every other pairing, including an opparam that is neither acute angle, falls to
		// sine.
		if ((side == legB.ordinal() && opparam == alpha.ordinal()) || (side == legA.ordinal() && opparam == beta.ordinal())) {
			func = "cos";
		} else {
			func = "sin";
		}
		Expression re = null;
		boolean flag = false;
		// when the function value of the angle is known exactly, it replaces the angle
		if (complement && substitueAngle != null) {
			Sum rad = TrigFunction.degreesToRadians(substitueAngle);
			TrigFunction trig = new TrigFunction(func.equals("sin") ? TrigFunction.FunctionKind.Sin : TrigFunction.FunctionKind.Cos, rad);
			re = trig.reciprocal();
			if (re != null) { 
				flag = true;
				// With an exact value, the angle row is tagged on the denominator opener and no
				// function name is written, so the value fills the denominator directly.
				trigRatioBuilder.appendToken(FormulaTags.denominatorStart, opparam, StepEntry.DisplayMode.NotDisplay);
				substitueAngle = re;
			}
		}
		// Without an exact value the denominator is the function name token tagged with the angle
		// row.
		if (!flag) {
			trigRatioBuilder.appendToken(FormulaTags.denominatorStart);
			trigRatioBuilder.appendToken(func, opparam, StepEntry.DisplayMode.NotDisplay);
		}
		trigRatioBuilder.appendToken(FormulaTags.denominatorEnd);
		trigRatioBuilder.appendToken(FormulaTags.fractionEnd);
		
		HashMap<Integer,Expression> substitutions = null;
		if (substitueSide != null || substitueAngle != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitueSide != null) {
				substitutions.put(side, substitueSide);
			}
			if (substitueAngle != null) {
				substitutions.put(opparam, substitueAngle);
			}
		}
		return trigRatioBuilder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the angle-from-sides ratio.
	 */
	public String[] getInverseTrigFormula(int angle, FunctionKind F) {
		return buildInverseTrigFormula(angle, F, null, null);
	}
	
	private StepBuilder inverseTrigBuilder;
	/**
	 * Writes F(angle) as a ratio of two sides. The branches below pick numerator and denominator
	 * rows so that, with Gamma, tg α = a/b, ctg α = b/a, sin α = a/c and cos α = b/c, with the
	 * mirrored pairs for beta.
	 */
	public String[] buildInverseTrigFormula(int angle, FunctionKind F, Expression substitueAdjacent, Expression substitueOpposite) {
		inverseTrigBuilder = new StepBuilder(source);
		// The function name comes before the angle's row tokens, which gives a form like "sin α =
		// …".
		switch (F) {
		case Cos:
			inverseTrigBuilder.appendToken("cos");
			break;
		case Sin:
			inverseTrigBuilder.appendToken("sin");
			break;
		case Tg:
			inverseTrigBuilder.appendToken("tg");
			break;
		case Ctg:
			inverseTrigBuilder.appendToken("ctg");
			break;
		}
		inverseTrigBuilder.appendTokens(getRow(angle));
		inverseTrigBuilder.appendToken(" = ");
				
		// Despite their names, adjacent holds the numerator row and opposite the denominator row.
		// Both stay -1 when no branch matches, for example when angle is not one of the two acute
		// angles.
		int adjacent = -1;
		int opposite = -1;
		if ((F == TrigFunction.FunctionKind.Tg && angle == alpha.ordinal()) || (F == TrigFunction.FunctionKind.Ctg && angle == beta.ordinal())) {
			adjacent = legA.ordinal();
			opposite = legB.ordinal();
		} else if ((F == TrigFunction.FunctionKind.Ctg && angle == alpha.ordinal()) || (F == TrigFunction.FunctionKind.Tg && angle == beta.ordinal())) {
			adjacent = legB.ordinal();
			opposite = legA.ordinal();
		} else if ((F == TrigFunction.FunctionKind.Sin && angle == alpha.ordinal()) ||(F == TrigFunction.FunctionKind.Cos && angle == beta.ordinal())) {
			adjacent = legA.ordinal();
			opposite = hypotenuse.ordinal();
		} else if ((F == TrigFunction.FunctionKind.Cos && angle == alpha.ordinal()) || (F == TrigFunction.FunctionKind.Sin && angle == beta.ordinal())) {
			adjacent = legB.ordinal();
			opposite = hypotenuse.ordinal();
		}
		// Both tagged rows use NotDisplay on the numerator and denominator openers. The
		// substitution map below keys them by the same numerator and denominator rows.
		inverseTrigBuilder.appendToken(FormulaTags.fractionStart);
		inverseTrigBuilder.appendToken(FormulaTags.counterStart, adjacent, StepEntry.DisplayMode.NotDisplay);
		inverseTrigBuilder.appendToken(FormulaTags.counterEnd);
		inverseTrigBuilder.appendToken(FormulaTags.denominatorStart, opposite, StepEntry.DisplayMode.NotDisplay);
		inverseTrigBuilder.appendToken(FormulaTags.denominatorEnd);
		inverseTrigBuilder.appendToken(FormulaTags.fractionEnd);
		
		HashMap<Integer,Expression> substitutions = null;
		if (substitueAdjacent != null || substitueOpposite != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitueAdjacent != null) {
				substitutions.put(adjacent, substitueAdjacent);
			}
			if (substitueOpposite != null) {
				substitutions.put(opposite, substitueOpposite);
			}
		}
		return inverseTrigBuilder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the complement formula.
	 */
	public String[] getAngleComplementFormula(int angle) {
		return buildAngleComplementFormula(angle, null);
	}
	
	private StepBuilder complementBuilder;
	/**
	 * Writes one acute angle as 90 minus the other, in degrees. With β = 30, α = 90 − 30 = 60.
	 */
	public String[] buildAngleComplementFormula(int angle, Expression substitueComplement) {
		// Any angle that is not alpha resolves to alpha as the other angle, so passing beta gives
		// beta = 90 − alpha.
		int agleparam = (angle == alpha.ordinal()) ? beta.ordinal() : alpha.ordinal();
		complementBuilder = new StepBuilder(source);
		complementBuilder.appendTokens(getRow(angle));
		complementBuilder.appendToken(" = ");
		complementBuilder.appendToken("90");
		complementBuilder.appendToken(" - ", agleparam, StepEntry.DisplayMode.NotDisplay);
		
		HashMap<Integer,Expression> substitutions = null;
		// Only the other angle can take a value, because the constant 90 needs no substitution.
		if (substitueComplement != null) {
			substitutions =  new HashMap<Integer,Expression>();
			substitutions.put(agleparam, substitueComplement);
		}
		return complementBuilder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the inradius-from-sides formula.
	 */
	public String[] getInradiusFromSidesFormula() {
		return buildInradiusFromSidesFormula(null, null, null);
	}
	
	/**
	 * Renders r = (legA + legB − hypotenuse) / 2. For legs 3 and 4 with hypotenuse 5, r = (3 + 4 −
	 * 5) / 2 = 1. substitutions0 fills the hypotenuse, substitutions1 legA and substitutions2
	 * legB.
	 */
	public String[] buildInradiusFromSidesFormula(Expression substitutions0, Expression substitutions1, Expression substitutions2) {
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(TriangleQuantity.Inradius.ordinal()));
		builder.appendToken(" = ");	
		
		builder.appendToken(FormulaTags.fractionStart);
		// The first term is tagged on the numerator opener and the next two on their operator
		// tokens, so each side value lands after its sign.
		builder.appendToken(FormulaTags.counterStart, legA.ordinal(), StepEntry.DisplayMode.NotDisplay);		
		builder.appendToken(" + ", legB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);		
		builder.appendToken(" - ", hypotenuse.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);		
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		HashMap<Integer,Expression> substitutions = null;
		if (substitutions1 != null || substitutions2 != null || substitutions0 != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitutions1 != null) {
				substitutions.put(legA.ordinal(), substitutions1);
			}
			if (substitutions2 != null) {
				substitutions.put(legB.ordinal(), substitutions2);
			}
			if (substitutions0 != null) {
				substitutions.put(hypotenuse.ordinal(), substitutions0);
			}
		}
		return builder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of buildSideFromInradius.
	 */
	public String[] getSideFromInradius(int side, int opside) {
		return buildSideFromInradius(side, opside, null, null);
	}

	/**
	 * Solves for one side from the inradius r and a second side opside. It combines r = (a + b −
	 * c)/2 with a² + b² = c². substitutions1 fills the inradius and substitutions2 fills opside.
	 */
	public String[] buildSideFromInradius(int side, int opside, Expression substitutions1, Expression substitutions2) {
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(side));
		// Hypotenuse from a leg a and r: c = (a² − 2ar + 2r²)/(a − 2r). With a = 3 and r = 1, (9 −
		// 6 + 2)/(3 − 2) = 5.
		if (side == hypotenuse.ordinal()) {
			builder.appendToken(" = ");
			builder.appendToken(FormulaTags.fractionStart);
			builder.appendToken(FormulaTags.counterStart, opside, StepEntry.DisplayMode.IfNotNaturalOrPI);
			builder.appendToken(FormulaTags.powStart);
			builder.appendToken("2");
			builder.appendToken(FormulaTags.powEnd);
			
			builder.appendToken(" - ");			
			builder.appendToken("2");
			builder.appendToken("*", opside, StepEntry.DisplayMode.IfNotSimpleOrRoot);
			builder.appendToken("*", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
			
			builder.appendToken(" + ");		
			builder.appendToken("2");
			builder.appendToken("*", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
			builder.appendToken(FormulaTags.powStart);
			builder.appendToken("2");
			builder.appendToken(FormulaTags.powEnd);
			builder.appendToken(FormulaTags.counterEnd);			
			builder.appendToken(FormulaTags.denominatorStart, opside, StepEntry.DisplayMode.NotDisplay);
			builder.appendToken(" - ");		
			builder.appendToken("2");
			builder.appendToken("*", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
			builder.appendToken(FormulaTags.denominatorEnd);
			builder.appendToken(FormulaTags.fractionEnd);
		} else if (opside == hypotenuse.ordinal()) {
			builder.appendToken(" = ");
			
			builder.appendToken(FormulaTags.fractionStart);
			builder.appendToken(FormulaTags.counterStart, opside, StepEntry.DisplayMode.IfNotSimpleOrRoot);
			builder.appendToken(" + ");			
			builder.appendToken("2");
			builder.appendToken("*", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);		

			// The sign before the root is the only thing that separates the legs: plus for legA,
			// and minus for legB or any other side.
			if (side == legA.ordinal()) {
				builder.appendToken(" + ");	
			} else {
				builder.appendToken(" - ");	
			}
			builder.appendToken(FormulaTags.sqrtStart, opside, StepEntry.DisplayMode.IfNotNaturalOrPI);
			builder.appendToken(FormulaTags.powStart);
			builder.appendToken("2");
			builder.appendToken(FormulaTags.powEnd);
			
			builder.appendToken(" - ");			
			builder.appendToken("4");
			builder.appendToken("*", opside, StepEntry.DisplayMode.IfNotSimpleOrRoot);
			builder.appendToken("*", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
			
			builder.appendToken(" - ");		
			builder.appendToken("4");
			builder.appendToken("*", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
			builder.appendToken(FormulaTags.powStart);
			builder.appendToken("2");
			builder.appendToken(FormulaTags.powEnd);
			builder.appendToken(FormulaTags.sqrtEnd);
			
			builder.appendToken(FormulaTags.counterEnd);
			builder.appendToken(FormulaTags.denominatorStart);
			builder.appendToken("2");
			builder.appendToken(FormulaTags.denominatorEnd);
			builder.appendToken(FormulaTags.fractionEnd);
		} else {
			builder.appendToken(" = ");			
			builder.appendToken(FormulaTags.fractionStart);
			builder.appendToken(FormulaTags.counterStart);			
			builder.appendToken("2");
			builder.appendToken("*", opside, StepEntry.DisplayMode.IfNotSimpleOrRoot);
			builder.appendToken("*", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);			
			builder.appendToken(" - ");		
			builder.appendToken("2");
			builder.appendToken("*", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
			builder.appendToken(FormulaTags.powStart);
			builder.appendToken("2");
			builder.appendToken(FormulaTags.powEnd);
			builder.appendToken(FormulaTags.counterEnd);			
			builder.appendToken(FormulaTags.denominatorStart, opside, StepEntry.DisplayMode.NotDisplay);			
			builder.appendToken(" - ");		
			builder.appendToken("2");
			builder.appendToken("*", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
			builder.appendToken(FormulaTags.denominatorEnd);
			builder.appendToken(FormulaTags.fractionEnd);
		}
		// Every branch tags the same two rows, opside and Inradius, so one map serves all three
		// shapes.
		HashMap<Integer,Expression> substitutions = null;
		if (substitutions2 != null || substitutions1 != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitutions2 != null) {
				substitutions.put(opside, substitutions2);
			}
			if (substitutions1 != null) {
				substitutions.put(TriangleQuantity.Inradius.ordinal(), substitutions1);
			}
		}
		return builder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the inradius-from-area formula.
	 */
	public String[] getInradiusFromAreaFormula() {
		return buildInradiusFromAreaFormula(null, null);
	}
	
	/**
	 * Renders r = 2·Area / Perimeter. For the 3-4-5 triangle, 2·6/12 = 1. substitutions0 fills the
	 * area and substitutions1 the perimeter.
	 */
	public String[] buildInradiusFromAreaFormula(Expression substitutions0, Expression substitutions1) {
		StepBuilder builder = new StepBuilder(source);
		
		builder.appendTokens(getRow(TriangleQuantity.Inradius.ordinal()));
		builder.appendToken(" = ");		
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken("2");
		builder.appendToken("*", TriangleQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart, TriangleQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		HashMap<Integer,Expression> substitutions = null;
		if (substitutions0 != null || substitutions1 != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitutions0 != null) {
				substitutions.put(TriangleQuantity.Area.ordinal(), substitutions0);
			}
			if (substitutions1 != null) {
				substitutions.put(TriangleQuantity.Perimeter.ordinal(), substitutions1);
			}
		}
		return builder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the area-from-inradius formula.
	 */
	public String[] getAreaFromInradiusFormula() {
		return buildAreaFromInradiusFormula(null, null);
	}
	
	/**
	 * Renders Area = r·Perimeter / 2, the same relation as above solved for area: 1·12/2 = 6.
	 * substitutions0 fills the inradius and substitutions1 the perimeter.
	 */
	public String[] buildAreaFromInradiusFormula(Expression substitutions0, Expression substitutions1) {
		StepBuilder builder = new StepBuilder(source);
		
		builder.appendTokens(getRow(TriangleQuantity.Area.ordinal()));
		builder.appendToken(" = ");		
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart, TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken("*", TriangleQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		HashMap<Integer,Expression> substitutions = null;
		if (substitutions0 != null || substitutions1 != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitutions0 != null) {
				substitutions.put(TriangleQuantity.Inradius.ordinal(), substitutions0);
			}
			if (substitutions1 != null) {
				substitutions.put(TriangleQuantity.Perimeter.ordinal(), substitutions1);
			}
		}
		return builder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the perimeter-from-inradius formula.
	 */
	public String[] getPerimeterFromInradiusFormula() {
		return buildPerimeterFromInradiusFormula(null, null);
	}
	
	/**
	 * Renders Perimeter = 2·Area / r: 2·6/1 = 12. The argument order is reversed compared with the
	 * area formula: substitutions0 fills the inradius and substitutions1 the area.
	 */
	public String[] buildPerimeterFromInradiusFormula(Expression substitutions0, Expression substitutions1) {
		StepBuilder builder = new StepBuilder(source);
		
		builder.appendTokens(getRow(TriangleQuantity.Perimeter.ordinal()));
		builder.appendToken(" = ");		
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken("2");
		builder.appendToken("*", TriangleQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart, TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.NotDisplay);
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		
		HashMap<Integer,Expression> substitutions = null;
		if (substitutions1 != null || substitutions0 != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitutions1 != null) {
				substitutions.put(TriangleQuantity.Area.ordinal(), substitutions1);
			}
			if (substitutions0 != null) {
				substitutions.put(TriangleQuantity.Inradius.ordinal(), substitutions0);
			}
		}
		return builder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the circumradius formula.
	 */
	public String[] getCircumradiusFormula() {
		return buildCircumradiusFormula(null);
	}

	/**
	 * Renders R = hypotenuse / 2, because the hypotenuse of a right triangle is a diameter of its
	 * circumcircle: 5/2 = 2.5.
	 */
	public String[] buildCircumradiusFormula(Expression substitutions0) {
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(TriangleQuantity.Circumradius.ordinal()));
		builder.appendToken(" = ");
		
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart, hypotenuse.ordinal(), StepEntry.DisplayMode.NotDisplay);
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.denominatorEnd);		
		builder.appendToken(FormulaTags.fractionEnd);		
		
		HashMap<Integer,Expression> substitutions = null;
		if (substitutions0 != null) {
			substitutions =  new HashMap<Integer,Expression>();
			substitutions.put(hypotenuse.ordinal(), substitutions0);
		}
		return builder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the hypotenuse-from-circumradius formula.
	 */
	public String[] getHypotenuseFromCircumradius() {
		return buildHypotenuseFromCircumradius(null);
	}

	/**
	 * Renders hypotenuse = 2·R, the inverse of buildCircumradiusFormula: 2·2.5 = 5.
	 */
	public String[] buildHypotenuseFromCircumradius(Expression substitutions0) {
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(hypotenuse.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken("2");
		builder.appendToken("*", TriangleQuantity.Circumradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		
		HashMap<Integer,Expression> substitutions = null;
		if (substitutions0 != null) {
			substitutions =  new HashMap<Integer,Expression>();
			substitutions.put(TriangleQuantity.Circumradius.ordinal(), substitutions0);
		}
		return builder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the area-from-radii formula.
	 */
	public String[] getAreaFromRadiiFormula() {
		return buildAreaFromRadiiFormula(null, null);
	}
	
	/**
	 * Renders Area = r·(2R + r). With r = 1 and R = 2.5, 1·(5 + 1) = 6, the 3-4-5 area.
	 * substitutions0 fills the inradius and substitutions1 the circumradius. The inradius row is
	 * tagged twice, so one value fills both places.
	 */
	public String[] buildAreaFromRadiiFormula(Expression substitutions0, Expression substitutions1) {
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(TriangleQuantity.Area.ordinal()));
		builder.appendToken(" = ", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);	
		
		builder.appendToken("*");
		builder.appendToken("(");
		builder.appendToken("2");
		builder.appendToken("*", TriangleQuantity.Circumradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);	
		builder.appendToken(" + ", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);	
		builder.appendToken(")");
		HashMap<Integer,Expression> substitutions = null;
		if (substitutions1 != null || substitutions0 != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitutions1 != null) {
				substitutions.put(TriangleQuantity.Circumradius.ordinal(), substitutions1);
			}
			if (substitutions0 != null) {
				substitutions.put(TriangleQuantity.Inradius.ordinal(), substitutions0);
			}
		}
		return builder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the circumradius-from-area formula.
	 */
	public String[] getCircumradiusFromAreaFormula() {
		return buildCircumradiusFromAreaFormula(null, null);
	}
	
	/**
	 * Renders R = (Area − r²) / (2r), which comes from solving the area-from-radii relation for R:
	 * (6 − 1)/2 = 2.5. substitutions0 fills the inradius and substitutions1 the area.
	 */
	public String[] buildCircumradiusFromAreaFormula(Expression substitutions0, Expression substitutions1) {
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(TriangleQuantity.Circumradius.ordinal()));
		builder.appendToken(" = ");		
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart, TriangleQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
		builder.appendToken(" - ", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);		
		builder.appendToken(FormulaTags.powStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("2");
		builder.appendToken("*", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken(FormulaTags.denominatorEnd);		
		builder.appendToken(FormulaTags.fractionEnd);
		
		HashMap<Integer,Expression> substitutions = null;
		if (substitutions1 != null || substitutions0 != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitutions1 != null) {
				substitutions.put(TriangleQuantity.Area.ordinal(), substitutions1);
			}
			if (substitutions0 != null) {
				substitutions.put(TriangleQuantity.Inradius.ordinal(), substitutions0);
			}
		}
		return builder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the perimeter-from-radii formula.
	 */
	public String[] getPerimeterFromRadiiFormula() {
		return buildPerimeterFromRadiiFormula(null, null);
	}
	
	/**
	 * Renders Perimeter = 4R + 2r, because the legs sum to 2R + 2r and the hypotenuse is 2R: 10 +
	 * 2 = 12. substitutions0 fills the inradius and substitutions1 the circumradius.
	 */
	public String[] buildPerimeterFromRadiiFormula(Expression substitutions0, Expression substitutions1) {
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(TriangleQuantity.Perimeter.ordinal()));
		builder.appendToken(" = ");		
		builder.appendToken("4");
		builder.appendToken("*", TriangleQuantity.Circumradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken(" + ");
		builder.appendToken("2");
		builder.appendToken("*", TriangleQuantity.Inradius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		
		HashMap<Integer,Expression> substitutions = null;
		if (substitutions1 != null || substitutions0 != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitutions1 != null) {
				substitutions.put(TriangleQuantity.Circumradius.ordinal(), substitutions1);
			}
			if (substitutions0 != null) {
				substitutions.put(TriangleQuantity.Inradius.ordinal(), substitutions0);
			}
		}
		return builder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the perimeter-from-hypotenuse formula.
	 */
	public String[] getPerimeterFromHypotenuseFormula() {
		return buildPerimeterFromHypotenuseFormula(null, null);
	}
	
	/**
	 * Renders Perimeter = √(c² + 4·Area) + c, since (a + b)² = c² + 2ab and 2ab = 4·Area. With c =
	 * 5 and Area = 6, √49 + 5 = 12. substitutions0 fills the hypotenuse and substitutions1 the
	 * area.
	 */
	public String[] buildPerimeterFromHypotenuseFormula(Expression substitutions0, Expression substitutions1) {
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(TriangleQuantity.Perimeter.ordinal()));
		builder.appendToken(" = ");		
		builder.appendToken(FormulaTags.sqrtStart, hypotenuse.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);	
		builder.appendToken(" + ");
		builder.appendToken("4");
		builder.appendToken("*", TriangleQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken(FormulaTags.sqrtEnd);
		builder.appendToken(" + ", hypotenuse.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);		
		
		HashMap<Integer,Expression> substitutions = null;
		if (substitutions0 != null || substitutions1 != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitutions0 != null) {
				substitutions.put(hypotenuse.ordinal(), substitutions0);
			}
			if (substitutions1 != null) {
				substitutions.put(TriangleQuantity.Area.ordinal(), substitutions1);
			}
		}
		return builder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the area-from-leg formula.
	 */
	public String[] getAreaFormula(int side) {
		return buildAreaFormula(side, null, null);
	}
	
	/**
	 * Renders Area = side²·tg(angle)/2. Here the angle is the one getOppositeAngle returns, whose
	 * tangent turns this leg into the other leg. With a = 3 and tg β = 4/3, 9·(4/3)/2 = 6.
	 */
	public String[] buildAreaFormula(int side, Expression substitueSide, Expression substitueOppositeAngle) {
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(TriangleQuantity.Area.ordinal()));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart, side, StepEntry.DisplayMode.IfNotNaturalOrPI);
		builder.appendToken(FormulaTags.powStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.powEnd);
		builder.appendToken("*");
		// side is an ordinal, so it must lie inside TriangleQuantity's range and name one of the
		// two legs. getOppositeAngle gives null for any other quantity, and its ordinal is read
		// right below.
		TriangleQuantity sider = TriangleQuantity.values()[side];
		builder.appendToken(FormulaTags.tgName, getOppositeAngle(sider).ordinal(), StepEntry.DisplayMode.NotDisplay);
		builder.appendToken(FormulaTags.counterEnd);
		builder.appendToken(FormulaTags.denominatorStart);
		builder.appendToken("2");
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		
		HashMap<Integer,Expression> substitutions = null;
		if (substitueSide != null || substitueOppositeAngle != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitueSide != null) {
				substitutions.put(side, substitueSide);
			}
			if (substitueOppositeAngle != null) {
				substitutions.put(getOppositeAngle(sider).ordinal(), substitueOppositeAngle);
			}
		}
		return builder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of the leg-from-area formula.
	 */
	public String[] getTangentAreaFormula(int side) {
		return buildTangentAreaFormula(side, null, null);
	}
	
	/**
	 * Passes complement as false, so the denominator always shows the tangent name.
	 */
	public String[] buildTangentAreaFormula(int side, Expression substitueArea, Expression substitueOppositeAngle) {
		return buildTangentAreaFormulaWithSolution(side, substitueArea, substitueOppositeAngle, false);
	}
	
	/**
	 * Inverts buildAreaFormula: side = √(2·Area / tg(angle)). With Area = 6 and tg β = 4/3, √(12 /
	 * (4/3)) = √9 = 3. The same leg-only rule for side applies.
	 */
	public String[] buildTangentAreaFormulaWithSolution(int side, Expression substitueArea, Expression substitueOppositeAngle, boolean complement) {
		boolean flag = false;
		Expression re = null;
		// when the tangent of the angle is known exactly, it replaces the angle
		if (complement && substitueOppositeAngle != null) {
			// Only the tangent is tried for an exact value here. When one is found it replaces the
			// angle substitution and the tangent name is left out.
			Sum rad = TrigFunction.degreesToRadians(substitueOppositeAngle);
			TrigFunction trig = new TrigFunction(TrigFunction.FunctionKind.Tg, rad);
			re = trig.reciprocal();
			if (re != null) { 
				flag = true;
				substitueOppositeAngle = re;
			}
		}
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(side));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.sqrtStart);
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart);
		builder.appendToken("2");
		builder.appendToken("*", TriangleQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		builder.appendToken(FormulaTags.counterEnd);
		TriangleQuantity sider = TriangleQuantity.values()[side];
		// With an exact tangent the angle row is tagged on the denominator opener. Otherwise a
		// separate tangent-name token carries it.
		if (flag) {
			builder.appendToken(FormulaTags.denominatorStart, getOppositeAngle(sider).ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
		} else {
			builder.appendToken(FormulaTags.denominatorStart);
			builder.appendToken(FormulaTags.tgName, getOppositeAngle(sider).ordinal(), StepEntry.DisplayMode.NotDisplay);
		}			
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		builder.appendToken(FormulaTags.sqrtEnd);
		
		HashMap<Integer,Expression> substitutions = null;
		if (substitueArea != null || substitueOppositeAngle != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substitueArea != null) {
				substitutions.put(TriangleQuantity.Area.ordinal(), substitueArea);
			}
			if (substitueOppositeAngle != null) {
				substitutions.put(getOppositeAngle(sider).ordinal(), substitueOppositeAngle);
			}
		}
		return builder.renderWithSubstitutions(substitutions);
	}
	
	/**
	 * Symbolic form of buildRadiusFormula.
	 */
	public String[] getRadiusFormula(int side) {
		return buildRadiusFormula(side, null, null);
	}
	
	/**
	 * Solves Perimeter = 4R + 2r for either radius. Inradius gives r = (Perimeter − 4R)/2 and any
	 * other side gives R = (Perimeter − 2r)/4. With Perimeter 12: r = (12 − 10)/2 = 1 and R = (12
	 * − 2)/4 = 2.5.
	 */
	public String[] buildRadiusFormula(int side, Expression substitueRadius, Expression substituePerimeter) {
		// param is the radius that is not being solved for. substitueRadius is keyed to it and
		// substituePerimeter to the perimeter row.
		int param = (side == TriangleQuantity.Inradius.ordinal()) ? TriangleQuantity.Circumradius.ordinal() : TriangleQuantity.Inradius.ordinal();
		StepBuilder builder = new StepBuilder(source);
		builder.appendTokens(getRow(side));
		builder.appendToken(" = ");
		builder.appendToken(FormulaTags.fractionStart);
		builder.appendToken(FormulaTags.counterStart, TriangleQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
		// The two branches differ only in the constants: 4 times R over 2 for the inradius, and 2
		// times r over 4 for the circumradius.
		if (side == TriangleQuantity.Inradius.ordinal()) {		
			builder.appendToken(" - ");
			builder.appendToken("4");
			builder.appendToken("*", param, StepEntry.DisplayMode.IfNotSimpleOrRoot);
			builder.appendToken(FormulaTags.counterEnd);
			builder.appendToken(FormulaTags.denominatorStart);
			builder.appendToken("2");
		} else {
			builder.appendToken(" - ");
			builder.appendToken("2");
			builder.appendToken("*", param, StepEntry.DisplayMode.IfNotSimpleOrRoot);
			builder.appendToken(FormulaTags.counterEnd);
			builder.appendToken(FormulaTags.denominatorStart);
			builder.appendToken("4");
		}		
		builder.appendToken(FormulaTags.denominatorEnd);
		builder.appendToken(FormulaTags.fractionEnd);
		
		HashMap<Integer,Expression> substitutions = null;
		if (substituePerimeter != null || substitueRadius != null) {
			substitutions =  new HashMap<Integer,Expression>();
			if (substituePerimeter != null) {
				substitutions.put(TriangleQuantity.Perimeter.ordinal(), substituePerimeter);
			}
			if (substitueRadius != null) {
				substitutions.put(param, substitueRadius);
			}
		}
		return builder.renderWithSubstitutions(substitutions);
	}
}
