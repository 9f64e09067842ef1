/*
 * Builds step-by-step formulas for circle measures on top of FormulaFormatter: area, perimeter,
 * diameter, the radius from several inputs, arc length, central angle, sector and segment area,
 * chord and apothem. Each formula method appends a fixed token sequence to a StepBuilder: the
 * label row of the computed measure from getRow, an equals sign, then operators and FormulaTags
 * markers. Some tokens are tied to a GeometryMeasure ordinal so that a value for that measure can
 * take that place. Optional Expression arguments go into a map keyed by those same ordinals, which
 * is passed to renderWithSubstitutions. Most builders are created on the first call and kept in
 * fields for reuse, while chord, radiusFromChord and apothem build a new one on every call.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.FormulaFormatter;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Istnieja 2 mozliwosci pracy z generatorem wzorow: z wypelnionymi danymi
 * oraz bez.
 */
public class CircleFormulas extends FormulaFormatter
{
    /**
     * Cached builders, one per formula, each null until its method first runs. The method then
     * appends the tokens once, and later calls only render with new substitutions. Tokens are
     * never appended again, so the label row read from getRow at that first call stays in the
     * builder's token list.
     */
    private StepBuilder areaFormula;
    private StepBuilder perimeterFormula;
    private StepBuilder diameterFormula;

    /**
     * Builders for formulas that solve for the radius, angle, arc or sector from other measures.
     * They follow the same first-call rule as the fields above.
     */
    private StepBuilder radiusFromDiameterFormula;
    private StepBuilder radiusFromPerimeterFormula;
    private StepBuilder radiusFromAreaFormula;
    private StepBuilder arcLengthFormula;
    private StepBuilder radiusFromArcFormula;
    private StepBuilder alphaFromArcFormula;
    private StepBuilder sectorAreaFormula;
    private StepBuilder alphaFromSectorFormula;
    private StepBuilder radiusFromSectorFormula;
    private StepBuilder segmentAreaFormula;
    private StepBuilder sectorFromArcFormula;
    private StepBuilder arcFromSectorFormula;
    private StepBuilder radiusFromSectorArcFormula;
    /**
     * Read from FormulaTags.piSymbol when the object is created and appended wherever a formula
     * needs π, so every formula of one instance uses the same marker.
     */
    private String piSymbol = symbolic.algebra.FormulaTags.piSymbol;

    /**
     * Every StepBuilder this instance creates receives this store as its source; labels is not
     * assigned here.
     */
    public CircleFormulas(CellStore source)
    {
        this.source = source;
    }

    /**
     * Same as the one-argument form, but also sets labels, a map from GeometryMeasure ordinal to
     * text such as the map polishLabels returns.
     */
    public CircleFormulas(CellStore source, LinkedHashMap<Integer, String> labels)
    {
        this.source = source;
        this.labels = labels;
    }

    /**
     * createLabels returns a CellStore, so this delegates to the single-store constructor with a
     * fresh symbol store as the source, and labels is left unassigned.
     */
    public CircleFormulas()
    {
        this(CircleFormulas.createLabels());
    }

    /**
     * Returns a new store in which each circle measure, keyed by its GeometryMeasure ordinal,
     * holds a one-element string array with its symbol plus a colour from FigureStyles. Related
     * measures share colours: area, sector and segment use the second red, and arc, chord and
     * apothem use orange. Each call builds a separate store, so changing one result does not
     * affect another instance.
     */
    public static CellStore createLabels()
    {
        CellStore labels = new CellStore();
        // The radius symbol is the only one set directly rather than through Translator.translate.
        labels.setValuesWithFormat(GeometryMeasure.Radius.ordinal(), new String[]{"r"}, FigureStyles.getBaseColor());
        labels.setValuesWithFormat(GeometryMeasure.Diameter.ordinal(), new String[]{Translator.translate("d")}, FigureStyles.getBaseColor());
        labels.setValuesWithFormat(GeometryMeasure.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
        labels.setValuesWithFormat(GeometryMeasure.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());
        // Alpha is the Greek letter alpha given by its Unicode escape. The sector and segment
        // symbols below are P with subscript one and two, which keeps them apart from the
        // whole-circle area P.
        labels.setValuesWithFormat(GeometryMeasure.Alpha.ordinal(), new String[]{Translator.translate("\u03B1")}, FigureStyles.getVioletColor());
        labels.setValuesWithFormat(GeometryMeasure.Arc.ordinal(), new String[]{Translator.translate("L")}, FigureStyles.getOrangeColor());
        labels.setValuesWithFormat(GeometryMeasure.Sector.ordinal(), new String[]{Translator.translate("P\u2081")}, FigureStyles.getRed2Color());
        labels.setValuesWithFormat(GeometryMeasure.Segment.ordinal(), new String[]{Translator.translate("P\u2082")}, FigureStyles.getRed2Color());
        labels.setValuesWithFormat(GeometryMeasure.Chord.ordinal(), new String[]{Translator.translate("c")}, FigureStyles.getOrangeColor());
        labels.setValuesWithFormat(GeometryMeasure.Apothem.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
        return labels;
    }

    /**
     * Returns descriptive Polish names for the same measures, keyed by the same ordinals as
     * createLabels, each passed through Translator.translate. A LinkedHashMap keeps insertion
     * order, so iteration runs from radius first to the apothem description last.
     */
    public static LinkedHashMap<Integer, String> polishLabels()
    {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(GeometryMeasure.Radius.ordinal(), Translator.translate("Promień"));
        labels.put(GeometryMeasure.Diameter.ordinal(), Translator.translate("Średnica"));
        labels.put(GeometryMeasure.Area.ordinal(), Translator.translate("Pole"));
        labels.put(GeometryMeasure.Perimeter.ordinal(), Translator.translate("Obwód"));
        labels.put(GeometryMeasure.Alpha.ordinal(), Translator.translate("Kąt środkowy"));
        labels.put(GeometryMeasure.Arc.ordinal(), Translator.translate("Długość łuku"));
        labels.put(GeometryMeasure.Sector.ordinal(), Translator.translate("Pole wycinka koła"));
        labels.put(GeometryMeasure.Segment.ordinal(), Translator.translate("Pole odcinka koła"));
        labels.put(GeometryMeasure.Chord.ordinal(), Translator.translate("Cięciwa"));
        labels.put(GeometryMeasure.Apothem.ordinal(), Translator.translate("Odległość między środkiem okręgu a cięciwą"));

        return labels;
    }

    /**
     * Passes null, so no radius value enters the substitution map.
     */
    public String[] area()
    {
        return area(null);
    }

    /**
     * Builds area = π*r squared. The multiplication token carries the radius slot, so a
     * substituted radius goes after π. With r = 3 this reads π times 3 squared, which is 9π.
     */
    public String[] area(Expression r)
    {
        // The tokens are appended only while the field is still null, so a change here has no
        // effect on an instance that has already rendered this formula.
        if(null == this.areaFormula)
        {
            this.areaFormula = new StepBuilder(this.source);
            // The label row of the measure being computed comes first, so the line opens with its
            // symbol before the equals sign.
            this.areaFormula.appendTokens(this.getRow(GeometryMeasure.Area.ordinal()));
            this.areaFormula.appendToken(" = ");
            this.areaFormula.appendToken(piSymbol);
            // In this file, a slot followed by a power (radius squared here) uses
            // IfNotNaturalOrPI, and a slot in a plain product uses IfNotSimpleOrRoot. A slot that
            // alone makes up a numerator or denominator uses NotDisplay, and new formulas that
            // follow this pairing stay consistent with the rest.
            this.areaFormula.appendToken("*", GeometryMeasure.Radius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            this.areaFormula.appendToken(FormulaTags.powStart);
            this.areaFormula.appendToken("2");
            this.areaFormula.appendToken(FormulaTags.powEnd);
        }
        // The map stays null when no value is given, so renderWithSubstitutions receives null in
        // the no-argument form and a one-entry map keyed by the radius ordinal otherwise.
        HashMap<Integer, Expression> map = null;
        if(null != r)
        {
            map = new HashMap<>();
            map.put(GeometryMeasure.Radius.ordinal(), r);
        }
        return this.areaFormula.renderWithSubstitutions(map);
    }

    public String[] perimeter()
    {
        return perimeter(null);
    }

    /**
     * Builds perimeter = 2π*r, where the 2 and π are fixed tokens and only the radius slot takes a
     * value. With r = 3 this is 6π.
     */
    public String[] perimeter(Expression r)
    {
        if(null == this.perimeterFormula)
        {
            this.perimeterFormula = new StepBuilder(this.source);
            this.perimeterFormula.appendTokens(this.getRow(GeometryMeasure.Perimeter.ordinal()));
            this.perimeterFormula.appendToken(" = ");
            this.perimeterFormula.appendToken("2");
            this.perimeterFormula.appendToken(piSymbol);
            this.perimeterFormula.appendToken("*", GeometryMeasure.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        }
        HashMap<Integer, Expression> map = null;
        if(null != r)
        {
            map = new HashMap<>();
            map.put(GeometryMeasure.Radius.ordinal(), r);
        }
        return this.perimeterFormula.renderWithSubstitutions(map);
    }

    public String[] diameter()
    {
        return diameter(null);
    }

    /**
     * Builds d = 2*r, so r = 3 gives 6. The radius slot sits in a plain product and so uses
     * IfNotSimpleOrRoot.
     */
    public String[] diameter(Expression r)
    {
        if(null == this.diameterFormula)
        {
            this.diameterFormula = new StepBuilder(this.source);
            this.diameterFormula.appendTokens(this.getRow(GeometryMeasure.Diameter.ordinal()));
            this.diameterFormula.appendToken(" = ");
            this.diameterFormula.appendToken("2");
            this.diameterFormula.appendToken("*", GeometryMeasure.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        }
        HashMap<Integer, Expression> map = null;
        if(null != r)
        {
            map = new HashMap<>();
            map.put(GeometryMeasure.Radius.ordinal(), r);
        }
        return this.diameterFormula.renderWithSubstitutions(map);
    }

    public String[] radiusFromDiameter()
    {
        return radiusFromDiameter(null);
    }

    /**
     * Builds r = d/2 as a fraction. The diameter slot sits on the counter start token and is the
     * whole numerator, and the denominator is the fixed 2. With d = 6 the result is 3. The map key
     * here is the diameter ordinal, not the radius.
     */
    public String[] radiusFromDiameter(Expression d)
    {
        if(null == this.radiusFromDiameterFormula)
        {
            this.radiusFromDiameterFormula = new StepBuilder(this.source);
            this.radiusFromDiameterFormula.appendTokens(this.getRow(GeometryMeasure.Radius.ordinal()));
            this.radiusFromDiameterFormula.appendToken(" = ");
            this.radiusFromDiameterFormula.appendToken(FormulaTags.fractionStart);
            this.radiusFromDiameterFormula.appendToken(FormulaTags.counterStart, GeometryMeasure.Diameter.ordinal(), StepEntry.DisplayMode.NotDisplay);
            this.radiusFromDiameterFormula.appendToken(FormulaTags.counterEnd);
            this.radiusFromDiameterFormula.appendToken(FormulaTags.denominatorStart);
            this.radiusFromDiameterFormula.appendToken("2");
            this.radiusFromDiameterFormula.appendToken(FormulaTags.denominatorEnd);
            this.radiusFromDiameterFormula.appendToken(FormulaTags.fractionEnd);
        }
        HashMap<Integer, Expression> map = null;
        if(null != d)
        {
            map = new HashMap<>();
            map.put(GeometryMeasure.Diameter.ordinal(), d);
        }
        return this.radiusFromDiameterFormula.renderWithSubstitutions(map);
    }

    public String[] radiusFromPerimeter()
    {
        return radiusFromPerimeter(null);
    }

    /**
     * Builds r = perimeter/(2π), with the perimeter slot as the whole numerator, so a perimeter of
     * 6π gives 3. The parameter l fills the Perimeter slot, not the Arc slot.
     */
    public String[] radiusFromPerimeter(Expression l)
    {
        if(null == this.radiusFromPerimeterFormula)
        {
            this.radiusFromPerimeterFormula = new StepBuilder(this.source);
            this.radiusFromPerimeterFormula.appendTokens(this.getRow(GeometryMeasure.Radius.ordinal()));
            this.radiusFromPerimeterFormula.appendToken(" = ");
            this.radiusFromPerimeterFormula.appendToken(FormulaTags.fractionStart);
            this.radiusFromPerimeterFormula.appendToken(FormulaTags.counterStart, GeometryMeasure.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
            this.radiusFromPerimeterFormula.appendToken(FormulaTags.counterEnd);
            this.radiusFromPerimeterFormula.appendToken(FormulaTags.denominatorStart);
            this.radiusFromPerimeterFormula.appendToken("2");
            this.radiusFromPerimeterFormula.appendToken(piSymbol);
            this.radiusFromPerimeterFormula.appendToken(FormulaTags.denominatorEnd);
            this.radiusFromPerimeterFormula.appendToken(FormulaTags.fractionEnd);
        }
        HashMap<Integer, Expression> map = null;
        if(null != l)
        {
            map = new HashMap<>();
            map.put(GeometryMeasure.Perimeter.ordinal(), l);
        }
        return this.radiusFromPerimeterFormula.renderWithSubstitutions(map);
    }

    public String[] radiusFromArea()
    {
        return radiusFromArea(null);
    }

    /**
     * Builds r = √(area/π), with the fraction nested inside sqrtStart and sqrtEnd. The closing
     * tags therefore come in reverse order of the opening ones. With an area of 9π the fraction is
     * 9 and the root is 3.
     */
    public String[] radiusFromArea(Expression s)
    {
        if(null == this.radiusFromAreaFormula)
        {
            this.radiusFromAreaFormula = new StepBuilder(this.source);
            this.radiusFromAreaFormula.appendTokens(this.getRow(GeometryMeasure.Radius.ordinal()));
            this.radiusFromAreaFormula.appendToken(" = ");
            this.radiusFromAreaFormula.appendToken(FormulaTags.sqrtStart);
            this.radiusFromAreaFormula.appendToken(FormulaTags.fractionStart);
            this.radiusFromAreaFormula.appendToken(FormulaTags.counterStart, GeometryMeasure.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
            this.radiusFromAreaFormula.appendToken(FormulaTags.counterEnd);
            this.radiusFromAreaFormula.appendToken(FormulaTags.denominatorStart);
            this.radiusFromAreaFormula.appendToken(piSymbol);
            this.radiusFromAreaFormula.appendToken(FormulaTags.denominatorEnd);
            this.radiusFromAreaFormula.appendToken(FormulaTags.fractionEnd);
            this.radiusFromAreaFormula.appendToken(FormulaTags.sqrtEnd);
        }
        HashMap<Integer, Expression> map = null;
        if(null != s)
        {
            map = new HashMap<>();
            map.put(GeometryMeasure.Area.ordinal(), s);
        }
        return this.radiusFromAreaFormula.renderWithSubstitutions(map);
    }

    public String[] radiusFromArc()
    {
        return radiusFromArc(null, null);
    }

    /**
     * Builds r = 180*L/(α*π). With L = π and α = 60 the fraction is 180π/(60π) = 3.
     */
    public String[] radiusFromArc(Expression l, Expression alphaMinutes)
    {
        if(null == this.radiusFromArcFormula)
        {
            this.radiusFromArcFormula = new StepBuilder(this.source);
            this.radiusFromArcFormula.appendTokens(this.getRow(GeometryMeasure.Radius.ordinal()));
            this.radiusFromArcFormula.appendToken(" = ");
            this.radiusFromArcFormula.appendToken(FormulaTags.fractionStart);
            this.radiusFromArcFormula.appendToken(FormulaTags.counterStart);
            // 180 in the numerator is the degree-to-radian factor, so this formula takes α in
            // degrees.
            this.radiusFromArcFormula.appendToken("180");
            this.radiusFromArcFormula.appendToken("*", GeometryMeasure.Arc.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.radiusFromArcFormula.appendToken(FormulaTags.counterEnd);
            // The alpha slot is on the denominator start token, so α opens the denominator ahead
            // of the fixed * and π.
            this.radiusFromArcFormula.appendToken(FormulaTags.denominatorStart, GeometryMeasure.Alpha.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.radiusFromArcFormula.appendToken("*");
            this.radiusFromArcFormula.appendToken(piSymbol);
            this.radiusFromArcFormula.appendToken(FormulaTags.denominatorEnd);
            this.radiusFromArcFormula.appendToken(FormulaTags.fractionEnd);
        }
        HashMap<Integer, Expression> map = null;
        // The map is created only if at least one argument is non-null. A null argument leaves its
        // ordinal out of the map instead of mapping it to null.
        if(l != null || alphaMinutes != null)
        {
            map = new HashMap<>();
            if(l != null)
                map.put(GeometryMeasure.Arc.ordinal(), l);
            if(alphaMinutes != null)
                map.put(GeometryMeasure.Alpha.ordinal(), alphaMinutes);
        }
        return this.radiusFromArcFormula.renderWithSubstitutions(map);
    }

    public String[] radiusFromSector()
    {
        return radiusFromSector(null, null);
    }

    /**
     * Builds r = √(360*P₁/(α*π)), the sector area formula solved for r. With P₁ = π and α = 90 the
     * fraction is 360π/(90π) = 4 and the root is 2. p1 fills the Sector slot and alphaMinutes the
     * Alpha slot, and either may be null.
     */
    public String[] radiusFromSector(Expression p1, Expression alphaMinutes)
    {
        if(null == this.radiusFromSectorFormula)
        {
            this.radiusFromSectorFormula = new StepBuilder(this.source);
            this.radiusFromSectorFormula.appendTokens(this.getRow(GeometryMeasure.Radius.ordinal()));
            this.radiusFromSectorFormula.appendToken(" = ");
            this.radiusFromSectorFormula.appendToken(FormulaTags.sqrtStart);
            this.radiusFromSectorFormula.appendToken(FormulaTags.fractionStart);
            this.radiusFromSectorFormula.appendToken(FormulaTags.counterStart);
            this.radiusFromSectorFormula.appendToken("360");
            this.radiusFromSectorFormula.appendToken("*", GeometryMeasure.Sector.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.radiusFromSectorFormula.appendToken(FormulaTags.counterEnd);
            this.radiusFromSectorFormula.appendToken(FormulaTags.denominatorStart, GeometryMeasure.Alpha.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.radiusFromSectorFormula.appendToken("*");
            this.radiusFromSectorFormula.appendToken(piSymbol);
            this.radiusFromSectorFormula.appendToken(FormulaTags.denominatorEnd);
            this.radiusFromSectorFormula.appendToken(FormulaTags.fractionEnd);
            this.radiusFromSectorFormula.appendToken(FormulaTags.sqrtEnd);
        }
        HashMap<Integer, Expression> map = null;
        if(null != p1 || null != alphaMinutes)
        {
            map = new HashMap<>();
            if(null != p1)
                map.put(GeometryMeasure.Sector.ordinal(), p1);
            if(null != alphaMinutes)
                map.put(GeometryMeasure.Alpha.ordinal(), alphaMinutes);
        }
        return this.radiusFromSectorFormula.renderWithSubstitutions(map);
    }

    public String[] radiusFromSectorArc()
    {
        return radiusFromSectorArc(null, null);
    }

    /**
     * Builds r = 2*P₁/L, which comes from P₁ = r*L/2. Mind the order: length fills the Arc slot in
     * the denominator and area fills the Sector slot in the numerator. With length = π and area =
     * π the result is 2.
     */
    public String[] radiusFromSectorArc(Expression length, Expression area)
    {
        if(null == this.radiusFromSectorArcFormula)
        {
            this.radiusFromSectorArcFormula = new StepBuilder(this.source);
            this.radiusFromSectorArcFormula.appendTokens(this.getRow(GeometryMeasure.Radius.ordinal()));
            this.radiusFromSectorArcFormula.appendToken(" = ");
            this.radiusFromSectorArcFormula.appendToken(FormulaTags.fractionStart);
            this.radiusFromSectorArcFormula.appendToken(FormulaTags.counterStart);
            this.radiusFromSectorArcFormula.appendToken("2");
            this.radiusFromSectorArcFormula.appendToken("*", GeometryMeasure.Sector.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.radiusFromSectorArcFormula.appendToken(FormulaTags.counterEnd);
            // The arc slot alone makes up the denominator, hence NotDisplay on the denominator
            // start token, as with the numerator-only slots elsewhere.
            this.radiusFromSectorArcFormula.appendToken(FormulaTags.denominatorStart, GeometryMeasure.Arc.ordinal(), StepEntry.DisplayMode.NotDisplay);
            this.radiusFromSectorArcFormula.appendToken(FormulaTags.denominatorEnd);
            this.radiusFromSectorArcFormula.appendToken(FormulaTags.fractionEnd);
        }
        HashMap<Integer, Expression> map = null;
        if(length != null || area != null)
        {
            map = new HashMap<>();
            if(length != null)
                map.put(GeometryMeasure.Arc.ordinal(), length);
            if(area != null)
                map.put(GeometryMeasure.Sector.ordinal(), area);
        }
        return this.radiusFromSectorArcFormula.renderWithSubstitutions(map);
    }

    public String[] arcLength()
    {
        return arcLength(null, null);
    }

    /**
     * Builds L = α*π*r/180, with r filling the Radius slot and alphaMinutes the Alpha slot. With r
     * = 3 and α = 60 this gives 60π*3/180 = π.
     */
    public String[] arcLength(Expression r, Expression alphaMinutes)
    {
        if(null == this.arcLengthFormula)
        {
            this.arcLengthFormula = new StepBuilder(this.source);
            this.arcLengthFormula.appendTokens(this.getRow(GeometryMeasure.Arc.ordinal()));
            this.arcLengthFormula.appendToken(" = ");
            this.arcLengthFormula.appendToken(FormulaTags.fractionStart);
            this.arcLengthFormula.appendToken(FormulaTags.counterStart, GeometryMeasure.Alpha.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.arcLengthFormula.appendToken("*");
            this.arcLengthFormula.appendToken(piSymbol);
            this.arcLengthFormula.appendToken("*", GeometryMeasure.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.arcLengthFormula.appendToken(FormulaTags.counterEnd);
            this.arcLengthFormula.appendToken(FormulaTags.denominatorStart);
            this.arcLengthFormula.appendToken("180");
            this.arcLengthFormula.appendToken(FormulaTags.denominatorEnd);
            this.arcLengthFormula.appendToken(FormulaTags.fractionEnd);
        }
        HashMap<Integer, Expression> map = null;
        if(r != null || alphaMinutes != null)
        {
            map = new HashMap<>();
            if(r != null)
                map.put(GeometryMeasure.Radius.ordinal(), r);
            if(alphaMinutes != null)
                map.put(GeometryMeasure.Alpha.ordinal(), alphaMinutes);
        }
        return this.arcLengthFormula.renderWithSubstitutions(map);
    }

    public String[] arcFromSector()
    {
        return arcFromSector(null, null);
    }

    /**
     * Builds L = 2*P₁/r, the same relation as radiusFromSectorArc with r and L swapped. r fills
     * the Radius slot in the denominator and area the Sector slot in the numerator. With r = 2 and
     * area = π the result is π.
     */
    public String[] arcFromSector(Expression r, Expression area)
    {
        if(null == this.arcFromSectorFormula)
        {
            this.arcFromSectorFormula = new StepBuilder(this.source);
            this.arcFromSectorFormula.appendTokens(this.getRow(GeometryMeasure.Arc.ordinal()));
            this.arcFromSectorFormula.appendToken(" = ");
            this.arcFromSectorFormula.appendToken(FormulaTags.fractionStart);
            this.arcFromSectorFormula.appendToken(FormulaTags.counterStart);
            this.arcFromSectorFormula.appendToken("2");
            this.arcFromSectorFormula.appendToken("*", GeometryMeasure.Sector.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.arcFromSectorFormula.appendToken(FormulaTags.counterEnd);
            this.arcFromSectorFormula.appendToken(FormulaTags.denominatorStart, GeometryMeasure.Radius.ordinal(), StepEntry.DisplayMode.NotDisplay);
            this.arcFromSectorFormula.appendToken(FormulaTags.denominatorEnd);
            this.arcFromSectorFormula.appendToken(FormulaTags.fractionEnd);
        }
        HashMap<Integer, Expression> map = null;
        if(r != null || area != null)
        {
            map = new HashMap<>();
            if(r != null)
                map.put(GeometryMeasure.Radius.ordinal(), r);
            if(area != null)
                map.put(GeometryMeasure.Sector.ordinal(), area);
        }
        return this.arcFromSectorFormula.renderWithSubstitutions(map);
    }

    public String[] alphaFromArc()
    {
        return alphaFromArc(null, null);
    }

    /**
     * Builds α = 180*L/(r*π), the arc length formula solved for the angle in degrees. With L = π
     * and r = 3 it gives 180π/(3π) = 60.
     */
    public String[] alphaFromArc(Expression l, Expression r)
    {
        if(null == this.alphaFromArcFormula)
        {
            this.alphaFromArcFormula = new StepBuilder(this.source);
            this.alphaFromArcFormula.appendTokens(this.getRow(GeometryMeasure.Alpha.ordinal()));
            this.alphaFromArcFormula.appendToken(" = ");
            this.alphaFromArcFormula.appendToken(FormulaTags.fractionStart);
            this.alphaFromArcFormula.appendToken(FormulaTags.counterStart);
            this.alphaFromArcFormula.appendToken("180");            
            this.alphaFromArcFormula.appendToken("*", GeometryMeasure.Arc.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.alphaFromArcFormula.appendToken(FormulaTags.counterEnd);
            this.alphaFromArcFormula.appendToken(FormulaTags.denominatorStart, GeometryMeasure.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.alphaFromArcFormula.appendToken("*");
            this.alphaFromArcFormula.appendToken(piSymbol);
            this.alphaFromArcFormula.appendToken(FormulaTags.denominatorEnd);
            this.alphaFromArcFormula.appendToken(FormulaTags.fractionEnd);
        }
        HashMap<Integer, Expression> map = null;
        if(l != null || r != null)
        {
            map = new HashMap<>();
            if(l != null)
                map.put(GeometryMeasure.Arc.ordinal(), l);
            if(r != null)
                map.put(GeometryMeasure.Radius.ordinal(), r);
        }
        return this.alphaFromArcFormula.renderWithSubstitutions(map);
    }

    public String[] alphaFromSector()
    {
        return alphaFromSector(null, null);
    }

    /**
     * Builds α = 360*P₁/(r²*π). With P₁ = π and r = 2 the denominator is 4π and the angle is 90.
     */
    public String[] alphaFromSector(Expression p1, Expression r)
    {
        if(null == this.alphaFromSectorFormula)
        {
            this.alphaFromSectorFormula = new StepBuilder(this.source);
            this.alphaFromSectorFormula.appendTokens(this.getRow(GeometryMeasure.Alpha.ordinal()));
            this.alphaFromSectorFormula.appendToken(" = ");
            this.alphaFromSectorFormula.appendToken(FormulaTags.fractionStart);
            this.alphaFromSectorFormula.appendToken(FormulaTags.counterStart);
            this.alphaFromSectorFormula.appendToken("360");
            this.alphaFromSectorFormula.appendToken("*", GeometryMeasure.Sector.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.alphaFromSectorFormula.appendToken(FormulaTags.counterEnd);
            // The radius slot opens the denominator but is followed by a power, so it uses
            // IfNotNaturalOrPI rather than NotDisplay.
            this.alphaFromSectorFormula.appendToken(FormulaTags.denominatorStart, GeometryMeasure.Radius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            this.alphaFromSectorFormula.appendToken(FormulaTags.powStart);
            this.alphaFromSectorFormula.appendToken("2");
            this.alphaFromSectorFormula.appendToken(FormulaTags.powEnd);
            this.alphaFromSectorFormula.appendToken("*");
            this.alphaFromSectorFormula.appendToken(piSymbol);
            this.alphaFromSectorFormula.appendToken(FormulaTags.denominatorEnd);
            this.alphaFromSectorFormula.appendToken(FormulaTags.fractionEnd);
        }
        HashMap<Integer, Expression> map = null;
        if(p1 != null || r != null)
        {
            map = new HashMap<>();
            if(p1 != null)
                map.put(GeometryMeasure.Sector.ordinal(), p1);
            if(r != null)
                map.put(GeometryMeasure.Radius.ordinal(), r);
        }
        return this.alphaFromSectorFormula.renderWithSubstitutions(map);
    }

    public String[] sectorArea()
    {
        return sectorArea(null, null);
    }

    /**
     * Builds P₁ = α*π*r²/360. With r = 2 and α = 90 the numerator is 90π*4 = 360π, giving π. The
     * second argument is named alpha here but fills the same Alpha slot as alphaMinutes elsewhere.
     */
    public String[] sectorArea(Expression r, Expression alpha)
    {
        if(null == this.sectorAreaFormula)
        {
            this.sectorAreaFormula = new StepBuilder(this.source);
            this.sectorAreaFormula.appendTokens(this.getRow(GeometryMeasure.Sector.ordinal()));
            this.sectorAreaFormula.appendToken(" = ");
            this.sectorAreaFormula.appendToken(FormulaTags.fractionStart);
            this.sectorAreaFormula.appendToken(FormulaTags.counterStart, GeometryMeasure.Alpha.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.sectorAreaFormula.appendToken("*");
            this.sectorAreaFormula.appendToken(piSymbol);
            this.sectorAreaFormula.appendToken("*", GeometryMeasure.Radius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            this.sectorAreaFormula.appendToken(FormulaTags.powStart);
            this.sectorAreaFormula.appendToken("2");
            this.sectorAreaFormula.appendToken(FormulaTags.powEnd);
            this.sectorAreaFormula.appendToken(FormulaTags.counterEnd);
            this.sectorAreaFormula.appendToken(FormulaTags.denominatorStart);
            this.sectorAreaFormula.appendToken("360");
            this.sectorAreaFormula.appendToken(FormulaTags.denominatorEnd);
            this.sectorAreaFormula.appendToken(FormulaTags.fractionEnd);
        }
        HashMap<Integer, Expression> map = null;
        if(r != null || alpha != null)
        {
            map = new HashMap<>();
            if(r != null)
                map.put(GeometryMeasure.Radius.ordinal(), r);
            if(alpha != null)
                map.put(GeometryMeasure.Alpha.ordinal(), alpha);
        }
        return this.sectorAreaFormula.renderWithSubstitutions(map);
    }

    public String[] sectorFromArc()
    {
        return sectorFromArc(null, null);
    }

    /**
     * Builds P₁ = r*L/2, with the radius slot on the counter start token and the arc slot on the
     * multiplication after it. With r = 2 and L = π the result is π, matching sectorArea with α =
     * 90 for the same circle.
     */
    public String[] sectorFromArc(Expression r, Expression l)
    {
        if(null == this.sectorFromArcFormula)
        {
            this.sectorFromArcFormula = new StepBuilder(this.source);
            this.sectorFromArcFormula.appendTokens(this.getRow(GeometryMeasure.Sector.ordinal()));
            this.sectorFromArcFormula.appendToken(" = ");
            this.sectorFromArcFormula.appendToken(FormulaTags.fractionStart);
            this.sectorFromArcFormula.appendToken(FormulaTags.counterStart, GeometryMeasure.Radius.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.sectorFromArcFormula.appendToken("*", GeometryMeasure.Arc.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.sectorFromArcFormula.appendToken(FormulaTags.counterEnd);
            this.sectorFromArcFormula.appendToken(FormulaTags.denominatorStart);
            this.sectorFromArcFormula.appendToken("2");
            this.sectorFromArcFormula.appendToken(FormulaTags.denominatorEnd);
            this.sectorFromArcFormula.appendToken(FormulaTags.fractionEnd);
        }
        HashMap<Integer, Expression> map = null;
        if(r != null || l != null)
        {
            map = new HashMap<>();
            if(r != null)
                map.put(GeometryMeasure.Radius.ordinal(), r);
            if(l != null)
                map.put(GeometryMeasure.Arc.ordinal(), l);
        }
        return this.sectorFromArcFormula.renderWithSubstitutions(map);
    }
    
    public String[] segmentArea()
    {
        return segmentArea(null, null);
    }

    /**
     * Builds the segment area as the sector area minus the triangle: α*π*r²/360 - r²*sin α/2. With
     * r = 2 and α = 90 the first fraction is π and the second is 4*1/2 = 2, giving π - 2. Both
     * ordinals appear twice in the tokens, while the map holds one entry for each.
     */
    public String[] segmentArea(Expression r, Expression alpha)
    {
        if(null == this.segmentAreaFormula)
        {
            this.segmentAreaFormula = new StepBuilder(this.source);
            this.segmentAreaFormula.appendTokens(this.getRow(GeometryMeasure.Segment.ordinal()));
            this.segmentAreaFormula.appendToken(" = ");
            this.segmentAreaFormula.appendToken(FormulaTags.fractionStart);
            this.segmentAreaFormula.appendToken(FormulaTags.counterStart, GeometryMeasure.Alpha.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.segmentAreaFormula.appendToken("*");
            this.segmentAreaFormula.appendToken(piSymbol);
            this.segmentAreaFormula.appendToken("*", GeometryMeasure.Radius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            this.segmentAreaFormula.appendToken(FormulaTags.powStart);
            this.segmentAreaFormula.appendToken("2");
            this.segmentAreaFormula.appendToken(FormulaTags.powEnd);
            this.segmentAreaFormula.appendToken(FormulaTags.counterEnd);
            this.segmentAreaFormula.appendToken(FormulaTags.denominatorStart);
            this.segmentAreaFormula.appendToken("360");
            this.segmentAreaFormula.appendToken(FormulaTags.denominatorEnd);
            this.segmentAreaFormula.appendToken(FormulaTags.fractionEnd);
            // The minus is a plain token between two complete fraction groups. The second
            // fraction's numerator opens with the radius slot on its counter start token.
            this.segmentAreaFormula.appendToken(" - ");
            this.segmentAreaFormula.appendToken(FormulaTags.fractionStart);
            this.segmentAreaFormula.appendToken(FormulaTags.counterStart, GeometryMeasure.Radius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            this.segmentAreaFormula.appendToken(FormulaTags.powStart);
            this.segmentAreaFormula.appendToken("2");
            this.segmentAreaFormula.appendToken(FormulaTags.powEnd);
            this.segmentAreaFormula.appendToken("*");
            // The sin token carries the alpha slot, so the angle goes right after sin. The 360 in
            // the first fraction means α is in degrees here as well.
            this.segmentAreaFormula.appendToken("sin", GeometryMeasure.Alpha.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            this.segmentAreaFormula.appendToken(FormulaTags.counterEnd);
            this.segmentAreaFormula.appendToken(FormulaTags.denominatorStart);
            this.segmentAreaFormula.appendToken("2");
            this.segmentAreaFormula.appendToken(FormulaTags.denominatorEnd);
            this.segmentAreaFormula.appendToken(FormulaTags.fractionEnd);
        }
        HashMap<Integer, Expression> map = null;
        // The same optional-argument rule as the other two-value formulas applies: the map is
        // created only if r or alpha is non-null.
        if(r != null || alpha != null)
        {
            map = new HashMap<>();
            if(r != null)
                map.put(GeometryMeasure.Radius.ordinal(), r);
            if(alpha != null)
                map.put(GeometryMeasure.Alpha.ordinal(), alpha);
        }
        return this.segmentAreaFormula.renderWithSubstitutions(map);
    }
    
    public String[] chord()
    {
        return chord(null, null);
    }
    
    /**
     * Builds c = 2*√(r² - a²), where a fills the Apothem slot. With r = 5 and a = 3 the root is
     * √(25 - 9) = 4 and c = 8.
     */
    public String[] chord(Expression r, Expression a)
    {
        // This builder is built locally on each call rather than kept in a field. It therefore
        // takes the current source and label row every time, but repeats the full token setup.
        StepBuilder chordFormula = new StepBuilder(this.source);
        chordFormula.appendTokens(this.getRow(GeometryMeasure.Chord.ordinal()));
        chordFormula.appendToken(" = ");
        chordFormula.appendToken("2");
        chordFormula.appendToken("*");
        // The radius slot is on the square-root opening tag, so r comes first under the root,
        // followed by its power. The apothem slot sits on the minus token.
        chordFormula.appendToken(FormulaTags.sqrtStart, GeometryMeasure.Radius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        chordFormula.appendToken(FormulaTags.powStart);
        chordFormula.appendToken("2");
        chordFormula.appendToken(FormulaTags.powEnd);
        chordFormula.appendToken(" - ", GeometryMeasure.Apothem.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        chordFormula.appendToken(FormulaTags.powStart);
        chordFormula.appendToken("2");
        chordFormula.appendToken(FormulaTags.powEnd);
        chordFormula.appendToken(FormulaTags.sqrtEnd);
        
        HashMap<Integer, Expression> map = null;
        if(r != null || a != null)
        {
            map = new HashMap<>();
            if(r != null)
                map.put(GeometryMeasure.Radius.ordinal(), r);
            if(a != null)
                map.put(GeometryMeasure.Apothem.ordinal(), a);
        }
        return chordFormula.renderWithSubstitutions(map);
    }
    
    public String[] radiusFromChord()
    {
        return radiusFromChord(null, null);
    }
    
    /**
     * Builds r = √(c² + 4*a²)/2, the chord formula solved for r, and like chord it is rebuilt on
     * every call. With c = 8 and a = 3 the root is √(64 + 36) = 10 and r = 5.
     */
    public String[] radiusFromChord(Expression c, Expression a)
    {
        StepBuilder radiusFormula = new StepBuilder(this.source);
        radiusFormula.appendTokens(this.getRow(GeometryMeasure.Radius.ordinal()));
        radiusFormula.appendToken(" = ");
        radiusFormula.appendToken(FormulaTags.fractionStart);
        radiusFormula.appendToken(FormulaTags.counterStart);
        // The root lies inside the numerator and closes before counterEnd, so the division by 2
        // applies to the whole root.
        radiusFormula.appendToken(FormulaTags.sqrtStart, GeometryMeasure.Chord.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        radiusFormula.appendToken(FormulaTags.powStart);
        radiusFormula.appendToken("2");
        radiusFormula.appendToken(FormulaTags.powEnd);
        radiusFormula.appendToken(" + ");
        radiusFormula.appendToken("4");
        radiusFormula.appendToken("*", GeometryMeasure.Apothem.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        radiusFormula.appendToken(FormulaTags.powStart);
        radiusFormula.appendToken("2");
        radiusFormula.appendToken(FormulaTags.powEnd);
        radiusFormula.appendToken(FormulaTags.sqrtEnd);
        radiusFormula.appendToken(FormulaTags.counterEnd);
        radiusFormula.appendToken(FormulaTags.denominatorStart);
        radiusFormula.appendToken("2");
        radiusFormula.appendToken(FormulaTags.denominatorEnd);
        radiusFormula.appendToken(FormulaTags.fractionEnd);
        
        HashMap<Integer, Expression> map = null;
        if(c != null || a != null)
        {
            map = new HashMap<>();
            if(c != null)
                map.put(GeometryMeasure.Chord.ordinal(), c);
            if(a != null)
                map.put(GeometryMeasure.Apothem.ordinal(), a);
        }
        return radiusFormula.renderWithSubstitutions(map);
    }

    public String[] apothem()
    {
        return apothem(null, null);
    }
    
    /**
     * Builds a = √(4*r² - c²)/2. With r = 5 and c = 8 it is √(100 - 64)/2 = 3, which agrees with
     * chord and radiusFromChord. The parameters come radius first, then chord, unlike
     * radiusFromChord, which takes chord, then apothem.
     */
    public String[] apothem(Expression r, Expression c)
    {
        StepBuilder apothemFormula = new StepBuilder(this.source);
        apothemFormula.appendTokens(this.getRow(GeometryMeasure.Apothem.ordinal()));
        apothemFormula.appendToken(" = ");
        apothemFormula.appendToken(FormulaTags.fractionStart);
        apothemFormula.appendToken(FormulaTags.counterStart);
        apothemFormula.appendToken(FormulaTags.sqrtStart);
        apothemFormula.appendToken("4");
        apothemFormula.appendToken("*", GeometryMeasure.Radius.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        apothemFormula.appendToken(FormulaTags.powStart);
        apothemFormula.appendToken("2");
        apothemFormula.appendToken(FormulaTags.powEnd);
        apothemFormula.appendToken(" - ", GeometryMeasure.Chord.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        apothemFormula.appendToken(FormulaTags.powStart);
        apothemFormula.appendToken("2");
        apothemFormula.appendToken(FormulaTags.powEnd);
        apothemFormula.appendToken(FormulaTags.sqrtEnd);
        apothemFormula.appendToken(FormulaTags.counterEnd);
        apothemFormula.appendToken(FormulaTags.denominatorStart);
        apothemFormula.appendToken("2");
        apothemFormula.appendToken(FormulaTags.denominatorEnd);
        apothemFormula.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> map = null;
        // The chord entry is added first here, but the HashMap keys are ordinals, so the order of
        // insertion does not change which slot each value is stored for.
        if(c != null || r != null)
        {
            map = new HashMap<>();
            if(c != null)
                map.put(GeometryMeasure.Chord.ordinal(), c);
            if(r != null)
                map.put(GeometryMeasure.Radius.ordinal(), r);
        }
        return apothemFormula.renderWithSubstitutions(map);
    }
}
