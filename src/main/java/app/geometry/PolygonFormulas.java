/*
 * Builds display formulas for the side, diagonal, area, perimeter and radii of a square, as token
 * rows a renderer can show with or without numbers put in. Each quantity is keyed by its
 * RegularPolygonQuantity ordinal. createSymbols maps those ordinals to a symbol and colour,
 * getDescriptions maps them to names, and every formula marks its operand slot with the same
 * ordinal. A formula method appends tokens to a StepBuilder over the inherited source store, then
 * calls renderWithSubstitutions with a map holding the optional value under that slot's ordinal.
 * Most builders are built on first use and cached in fields; the two radius methods build a fresh
 * one on each call.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.FormulaFormatter;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry.DisplayMode;

/**
 * Each public formula method comes as a pair: the no-argument overload delegates with null, so no
 * substitution map is built.
 */
public class PolygonFormulas extends FormulaFormatter {


	/**
	 * Cached builders, null until their method first runs and reused afterwards. Each keeps the
	 * store that was in source when it was built.
	 */
	StepBuilder areaFromSideFormula;
	StepBuilder areaFromDiagonalFormula;
	StepBuilder perimeterFormula;
	StepBuilder diagonalFormula;

	/**
	 * sideFromAreaFormula is filled by sideFromDiagonal and sideFromDiagonalFormula by
	 * sideFromArea, so a change to one formula must be made in the method that actually builds it.
	 */
	StepBuilder sideFromDiagonalFormula;
	StepBuilder sideFromAreaFormula;
	StepBuilder sideFromPerimeterFormula;
	

	/**
	 * Starts from a new store from createSymbols, so every quantity has its symbol and colour
	 * without the caller supplying them.
	 */
	public PolygonFormulas(){
		this(createSymbols());
	}
	
	public PolygonFormulas(CellStore cells){
		this.source = cells;
	}
	
	/**
	 * Like the one-argument constructor, but also sets the inherited labels map, such as the one
	 * getDescriptions returns.
	 */
	public PolygonFormulas(CellStore cells, LinkedHashMap<Integer, String> nazwy){
		this.source = cells;
		this.labels = nazwy;
	}
	
	
	

	/**
	 * Stores one symbol per quantity under its ordinal, so the keys stay in line with the slots
	 * the formulas use as long as the enum's order does. The symbols for side, diagonal, area and
	 * perimeter go through Translator, while "r" and "R" are stored as literals.
	 */
	public static CellStore createSymbols(){

		CellStore ref = new CellStore();
		
		ref.setValuesWithFormat(RegularPolygonQuantity.Side.ordinal(), new String[]{Translator.translate("a")}, 
				FigureStyles.getOrangeColor () );
		ref.setValuesWithFormat(RegularPolygonQuantity.Diagonal.ordinal(), new String[]{Translator.translate("d")}, 
				FigureStyles.getDefaultColor() );
		ref.setValuesWithFormat(RegularPolygonQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, 
				FigureStyles.getRed2Color ());
		ref.setValuesWithFormat(RegularPolygonQuantity.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, 
				FigureStyles.getFallbackColor ());
		ref.setValuesWithFormat(RegularPolygonQuantity.Inradius.ordinal(), new String[]{"r"}, 
				FigureStyles.getBaseColor () );
		ref.setValuesWithFormat(RegularPolygonQuantity.Circumradius.ordinal(), new String[]{"R"}, 
				FigureStyles.getBaseColor () );
	

		return ref;
	}
	
	/**
	 * Insertion order follows the enum order written here, because LinkedHashMap keeps it for
	 * anyone iterating the descriptions.
	 */
	public static LinkedHashMap<Integer, String> getDescriptions(){

		LinkedHashMap<Integer, String> dict = new LinkedHashMap<>();
		
		dict.put(RegularPolygonQuantity.Side.ordinal(), Translator.translate("Bok"));
		dict.put(RegularPolygonQuantity.Diagonal.ordinal(), Translator.translate("Przekątna"));
		dict.put(RegularPolygonQuantity.Area.ordinal(), Translator.translate("Pole"));
		dict.put(RegularPolygonQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
		dict.put(RegularPolygonQuantity.Inradius.ordinal(), Translator.translate("Promień okręgu wpisanego"));	
		dict.put(RegularPolygonQuantity.Circumradius.ordinal(), Translator.translate("Promień okręgu opisanego"));	

		return dict;
	}
	

	public String [] areaFromSide(){
		return areaFromSide(null);
	}
	
	
	/**
	 * Renders P = a², with the side's slot attached to the " = " token in IfNotNaturalOrPI mode.
	 * For example, passing an expression for 3 puts it under the Side ordinal before rendering.
	 */
	public String [] areaFromSide(Expression a){
		
		if (areaFromSideFormula == null) {
			// Pole kwadratu:
			areaFromSideFormula = new StepBuilder(source);
			areaFromSideFormula.appendTokens(getRow(RegularPolygonQuantity.Area.ordinal()));
			areaFromSideFormula.appendToken(" = ", RegularPolygonQuantity.Side.ordinal(), DisplayMode.IfNotNaturalOrPI);
			areaFromSideFormula.appendToken(FormulaTags.powStart);
			areaFromSideFormula.appendToken("2");
			areaFromSideFormula.appendToken(FormulaTags.powEnd);
		}
		
		// This map stays null when no value is given, and only the slot this formula uses gets an
		// entry when one is.
		HashMap<Integer, Expression> data = null;

		if (a != null) {
			data = new HashMap<>();
			data.put(RegularPolygonQuantity.Side.ordinal(), a);
		}
		
		return areaFromSideFormula.renderWithSubstitutions(data);
	}
	
	public String [] areaFromDiagonal(){
		return areaFromDiagonal(null);
	}
	
	/**
	 * Renders P = d²/2 as a fraction whose numerator opens with the diagonal's slot. The value
	 * given goes under the Diagonal ordinal, not the Side ordinal.
	 */
	public String [] areaFromDiagonal(Expression a){
		
		if (areaFromDiagonalFormula == null) {
			// Pole kwadratu:
			areaFromDiagonalFormula = new StepBuilder(source);
			areaFromDiagonalFormula.appendTokens(getRow(RegularPolygonQuantity.Area.ordinal()));
			areaFromDiagonalFormula.appendToken(" = ");
			areaFromDiagonalFormula.appendToken(FormulaTags.fractionStart);
			areaFromDiagonalFormula.appendToken(FormulaTags.counterStart, RegularPolygonQuantity.Diagonal.ordinal(), DisplayMode.IfNotNaturalOrPI);
			areaFromDiagonalFormula.appendToken(FormulaTags.powStart);
			areaFromDiagonalFormula.appendToken("2");
			areaFromDiagonalFormula.appendToken(FormulaTags.powEnd);
			areaFromDiagonalFormula.appendToken(FormulaTags.counterEnd);
			areaFromDiagonalFormula.appendToken(FormulaTags.denominatorStart);
			areaFromDiagonalFormula.appendToken("2");
			areaFromDiagonalFormula.appendToken(FormulaTags.denominatorEnd);
			areaFromDiagonalFormula.appendToken(FormulaTags.fractionEnd);
		}
		
		HashMap<Integer, Expression> data = null;

		if (a != null) {
			data = new HashMap<>();
			data.put(RegularPolygonQuantity.Diagonal.ordinal(), a);
		}
		
		return areaFromDiagonalFormula.renderWithSubstitutions(data);
	}
	
	public String [] perimeter(){
		return perimeter(null);
	}
	
	/**
	 * Renders Obw = 4*a, with the side slot carried on the "*" token in IfNotSimpleOrRoot mode.
	 */
	public String [] perimeter(Expression a){
		
		if (perimeterFormula == null) {
			// Obwód kwadratu: Obw = 4*a
			perimeterFormula = new StepBuilder(source);
			perimeterFormula.appendTokens(getRow(RegularPolygonQuantity.Perimeter.ordinal()));
			perimeterFormula.appendToken(" = ");
			perimeterFormula.appendToken("4");
			perimeterFormula.appendToken("*", RegularPolygonQuantity.Side.ordinal(), DisplayMode.IfNotSimpleOrRoot);
		}
		
		HashMap<Integer, Expression> data = null;

		if (a != null) {
			data = new HashMap<>();
			data.put(RegularPolygonQuantity.Side.ordinal(), a);
		}
		
		return perimeterFormula.renderWithSubstitutions(data);
	}

	
	
	public String [] diagonal(){
		return diagonal(null);
	}
	
	/**
	 * Renders d = a*√2, with the side slot on " = " followed by a literal √2. The value given
	 * fills the Side slot.
	 */
	public String [] diagonal(Expression a){
		
		if (diagonalFormula == null) {
			// Przekątna kwadratu: d = a*√2
			diagonalFormula = new StepBuilder(source);
			diagonalFormula.appendTokens(getRow(RegularPolygonQuantity.Diagonal.ordinal()));
			diagonalFormula.appendToken(" = ", RegularPolygonQuantity.Side.ordinal(), DisplayMode.IfNotSimpleOrRoot);
			diagonalFormula.appendToken("*");
			diagonalFormula.appendToken(FormulaTags.sqrtStart);
			diagonalFormula.appendToken("2");
			diagonalFormula.appendToken(FormulaTags.sqrtEnd);
		}
		
		HashMap<Integer, Expression> data = null;

		if (a != null) {
			data = new HashMap<>();
			data.put(RegularPolygonQuantity.Side.ordinal(), a);
		}
		
		return diagonalFormula.renderWithSubstitutions(data);
	}


	
	public String [] sideFromDiagonal(){
		return sideFromDiagonal(null);
	}
	
	/**
	 * Builds the square root of the area slot (NotDisplay mode) into sideFromAreaFormula. The
	 * value given goes under the Area ordinal.
	 */
	public String [] sideFromDiagonal(Expression a){
		
		if (sideFromAreaFormula == null) {
		// a = √P
			sideFromAreaFormula = new StepBuilder(source);
			sideFromAreaFormula.appendTokens(getRow(RegularPolygonQuantity.Side.ordinal()));
			sideFromAreaFormula.appendToken(" = ");
			sideFromAreaFormula.appendToken(FormulaTags.sqrtStart, RegularPolygonQuantity.Area.ordinal(), DisplayMode.NotDisplay);
			sideFromAreaFormula.appendToken(FormulaTags.sqrtEnd);

		}
		
		HashMap<Integer, Expression> data = null;

		if (a != null) {
			data = new HashMap<>();
			data.put(RegularPolygonQuantity.Area.ordinal(), a);
		}
		
		return sideFromAreaFormula.renderWithSubstitutions(data);
	}

	public String [] sideFromArea(){
		return sideFromArea(null);
	}
	
	/**
	 * Builds a = d*√2 / 2 into sideFromDiagonalFormula, with the diagonal slot opening the
	 * numerator. The value given is keyed by the Diagonal ordinal.
	 */
	public String [] sideFromArea(Expression a){
		
		if (sideFromDiagonalFormula == null) {
			
			// a = d*√2 / 2
			sideFromDiagonalFormula = new StepBuilder(source);
			sideFromDiagonalFormula.appendTokens(getRow(RegularPolygonQuantity.Side.ordinal()));
			sideFromDiagonalFormula.appendToken(" = ");

			sideFromDiagonalFormula.appendToken(FormulaTags.fractionStart);
			sideFromDiagonalFormula.appendToken(FormulaTags.counterStart, RegularPolygonQuantity.Diagonal.ordinal(), DisplayMode.IfNotSimpleOrRoot);
			sideFromDiagonalFormula.appendToken("*");
			sideFromDiagonalFormula.appendToken(FormulaTags.sqrtStart);
			sideFromDiagonalFormula.appendToken("2");
			sideFromDiagonalFormula.appendToken(FormulaTags.sqrtEnd);
			sideFromDiagonalFormula.appendToken(FormulaTags.counterEnd);
			sideFromDiagonalFormula.appendToken(FormulaTags.denominatorStart);
			sideFromDiagonalFormula.appendToken("2");
			sideFromDiagonalFormula.appendToken(FormulaTags.denominatorEnd);
			sideFromDiagonalFormula.appendToken(FormulaTags.fractionEnd);

		}
		
		HashMap<Integer, Expression> data = null;

		if (a != null) {
			data = new HashMap<>();
			data.put(RegularPolygonQuantity.Diagonal.ordinal(), a);
		}
		
		return sideFromDiagonalFormula.renderWithSubstitutions(data);
	}
	
	public String [] sideFromPerimeter(){
		return sideFromPerimeter(null);
	}
	
	/**
	 * Renders a = Obw / 4, with the perimeter slot in a numerator that holds no other tokens and
	 * the literal 4 below it.
	 */
	public String [] sideFromPerimeter(Expression a){
		
		if (sideFromPerimeterFormula == null) {
			
			// a = Obw / (4)
			sideFromPerimeterFormula = new StepBuilder(source);
			sideFromPerimeterFormula.appendTokens(getRow(RegularPolygonQuantity.Side.ordinal()));
			sideFromPerimeterFormula.appendToken(" = ");
			sideFromPerimeterFormula.appendToken(FormulaTags.fractionStart);
			sideFromPerimeterFormula.appendToken(FormulaTags.counterStart, RegularPolygonQuantity.Perimeter.ordinal(), DisplayMode.NotDisplay);
			sideFromPerimeterFormula.appendToken(FormulaTags.counterEnd);
			sideFromPerimeterFormula.appendToken(FormulaTags.denominatorStart);
			sideFromPerimeterFormula.appendToken("4");
			sideFromPerimeterFormula.appendToken(FormulaTags.denominatorEnd);
			sideFromPerimeterFormula.appendToken(FormulaTags.fractionEnd);
			
		}
		
		HashMap<Integer, Expression> data = null;

		if (a != null) {
			data = new HashMap<>();
			data.put(RegularPolygonQuantity.Perimeter.ordinal(), a);
		}
		
		return sideFromPerimeterFormula.renderWithSubstitutions(data);
	}
	
	
	/**
	 * The argument is the ordinal of the radius shown on the left-hand side, and it is passed
	 * through as both the row label and the choice of numerator.
	 */
	public String [] radiusFormula(int radius){
		return radiusFormula(radius, null);
	}
	
	/* Promień okręgu wpisanego w kwadrat : r = a/2, opisanego : R = d/2 */
	public String [] radiusFormula(int radius, Expression a){
		
		// The numerator defaults to the diagonal. Only the Inradius ordinal switches it to the
		// side, so Circumradius gives R = d/2, Inradius gives r = a/2, and any other ordinal also
		// gets the diagonal.
		int skos = RegularPolygonQuantity.Diagonal.ordinal();
		
		if (radius == RegularPolygonQuantity.Inradius.ordinal()) {
			skos = RegularPolygonQuantity.Side.ordinal();
		}
		
		// Not cached: a new builder is made on every call because the formula depends on the
		// argument. It builds a radius despite its local name.
		StepBuilder sideFromPerimeter = new StepBuilder(source);
		sideFromPerimeter.appendTokens(getRow(radius));
		sideFromPerimeter.appendToken(" = ");
		sideFromPerimeter.appendToken(FormulaTags.fractionStart);
		sideFromPerimeter.appendToken(FormulaTags.counterStart, skos, DisplayMode.NotDisplay);
		sideFromPerimeter.appendToken(FormulaTags.counterEnd);
		sideFromPerimeter.appendToken(FormulaTags.denominatorStart);
		sideFromPerimeter.appendToken("2");
		sideFromPerimeter.appendToken(FormulaTags.denominatorEnd);
		sideFromPerimeter.appendToken(FormulaTags.fractionEnd);

		
		
		HashMap<Integer, Expression> data = null;

		if (a != null) {
			data = new HashMap<>();
			data.put(skos, a);
		}
		
		return sideFromPerimeter.renderWithSubstitutions(data);
	}
	
	
	
	/**
	 * The argument is the ordinal of the quantity on the left-hand side.
	 */
	public String [] circumradiusFormula(int radius){
		return circumradiusFormula(radius, null);
	}
	
	/* Bok z promienia okręgu wpisanego : a = 2*r, w przeciwnym razie z promienia opisanego : 2*R */
	public String [] circumradiusFormula(int radius, Expression a){
		
		// Only the Side ordinal makes the operand the inradius (a = 2*r). Every other argument
		// uses the circumradius, so passing Diagonal yields d = 2*R.
		int skos = RegularPolygonQuantity.Circumradius.ordinal();
		
		if (radius == RegularPolygonQuantity.Side.ordinal()) {
			skos = RegularPolygonQuantity.Inradius.ordinal();
		}
		
		StepBuilder sideFromPerimeter = new StepBuilder(source);
		sideFromPerimeter.appendTokens(getRow(radius));
		sideFromPerimeter.appendToken(" = ");
		sideFromPerimeter.appendToken("2");
		// The chosen radius slot rides on the "*" token, and the value given is stored under that
		// same ordinal, so substitution fills the operand that is shown.
		sideFromPerimeter.appendToken("*", skos, DisplayMode.IfNotSimpleOrRoot);
		
		HashMap<Integer, Expression> data = null;

		if (a != null) {
			data = new HashMap<>();
			data.put(skos, a);
		}
		
		return sideFromPerimeter.renderWithSubstitutions(data);
	}
	

	
	
	
	
	

	
}
