/*
 * Builds step-by-step formula renderings for rectangle quantities (sides, area, perimeter,
 * diagonal and the side found from an angle) by laying tokens into a StepBuilder bound to the
 * shared CellStore. Each one is then rendered with optional Expression substitutions keyed by
 * RectangleValue ordinals. The static factories createSettings and createLabels produce the store
 * and label map that the constructors accept. Every steps method follows one path: build or reuse
 * a token list, map its non-null Expression arguments onto the slots that formula references, and
 * return the renderer's String array. The shorter overloads pass null for every Expression, so no
 * substitution map is built.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.FormulaFormatter;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import symbolic.algebra.Sum;
import symbolic.algebra.TrigFunction;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Zadania dla widoku prostokąta
 */
public class RectangleTask extends FormulaFormatter {
    /**
     * Built on the first areaSteps call and reused afterwards, because its token layout never
     * depends on the arguments.
     */
    private StepBuilder areaFormula;
    private StepBuilder perimeterFormula;
    /**
     * Rebuilt on every call, unlike areaFormula and perimeterFormula, because the layout depends
     * on which side is requested; the stored value is only the most recent build.
     */
    private StepBuilder sideFromDiagonalFormula;
    private StepBuilder sideFromPerimeterFormula;

    /**
     * Fills source from createSettings and leaves labels untouched.
     */
    public RectangleTask(){
        this(createSettings());
    }

    /**
     * Uses the caller's store as the source of symbols and formats for every StepBuilder this
     * instance creates.
     */
    public RectangleTask(CellStore sett)
    {
        source = sett;
    }
    /**
     * Sets both the store and the label map, so callers can pass the results of createSettings and
     * createLabels.
     */
    public RectangleTask(CellStore sett, LinkedHashMap<Integer, String> lbls)
    {
        source = sett;
        labels = lbls;
    }

    /**
     * Keys every entry by a RectangleValue ordinal, which is how the steps methods later refer to
     * each quantity through getRow and appendToken; reordering the enum would shift these keys.
     */
    public static CellStore createSettings(){
        CellStore sett  = new CellStore();
        // Each slot gets a translated symbol and a display color; both sides share one color and
        // so do both angles.
        sett.setValuesWithFormat(RectangleValue.SideA.ordinal(),new String[]{ Translator.translate("a")  }, FigureStyles.getOrangeColor());
        sett.setValuesWithFormat(RectangleValue.SideB.ordinal(),new String[]{ Translator.translate("b")  }, FigureStyles.getOrangeColor());
        sett.setValuesWithFormat(RectangleValue.Area.ordinal(),new  String[]{ Translator.translate("P")  }, FigureStyles.getRed2Color());
        sett.setValuesWithFormat(RectangleValue.Perimeter.ordinal(), new String[]{ Translator.translate("Obw")  }, FigureStyles.getFallbackColor());
        sett.setValuesWithFormat(RectangleValue.Diagonal.ordinal(), new String[]{ Translator.translate("d")  }, FigureStyles.getDefaultColor());
        sett.setValuesWithFormat(RectangleValue.Alpha.ordinal(), new String[]{ Translator.translate("α")  }, FigureStyles.getVioletColor());
        sett.setValuesWithFormat(RectangleValue.Beta.ordinal(), new String[]{ Translator.translate("β")  }, FigureStyles.getVioletColor());
        return sett;
    }

    /**
     * Gives each quantity a translated descriptive name under the same ordinal keys as
     * createSettings.
     */
    public static LinkedHashMap<Integer, String> createLabels(){
        // A LinkedHashMap keeps insertion order, so iteration runs SideA, SideB, Area, Perimeter,
        // Diagonal, Alpha, Beta, which differs from the enum's ordinal order.
        LinkedHashMap<Integer, String> lab = new LinkedHashMap<>();
        lab.put(RectangleValue.SideA.ordinal(), Translator.translate("Bok I"));
        lab.put(RectangleValue.SideB.ordinal(), Translator.translate("Bok II"));
        lab.put(RectangleValue.Area.ordinal(), Translator.translate("Pole"));
        lab.put(RectangleValue.Perimeter.ordinal(), Translator.translate("Obwód"));
        lab.put(RectangleValue.Diagonal.ordinal(), Translator.translate("Przekątna"));
        lab.put(RectangleValue.Alpha.ordinal(), Translator.translate("Kąt między przekątną a bokiem I"));
        lab.put(RectangleValue.Beta.ordinal(), Translator.translate("Kąt między przekątną a bokiem II"));
        return lab;
    }

    /**
     * Passes null for both sides, so the formula is rendered with no substitution map.
     */
    public String[] areaSteps(){
        return areaSteps(null, null);
    }
    /**
     * Renders Area = SideA * SideB, where a fills SideA and b fills SideB; for example 3 and 4
     * stand for 3 * 4 = 12.
     */
    public String[] areaSteps(Expression a, Expression b){
        // The null check makes the token list a one-time build per instance, so later calls only
        // change the substitutions.
        if(areaFormula == null){
            areaFormula = new StepBuilder(source);
            areaFormula.appendTokens(getRow(RectangleValue.Area.ordinal()));
            // The " = " and "*" tokens are also bound to the side slots, with the display mode
            // chosen per slot.
            areaFormula.appendToken(" = ", RectangleValue.SideA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            areaFormula.appendToken("*", RectangleValue.SideB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        }
        // The map stays null when neither argument is given, so the renderer receives null rather
        // than an empty map; a single non-null argument yields a one-entry map.
        HashMap<Integer, Expression> subs = null;
        if(a != null || b != null){
            subs = new HashMap<>();
            if(a != null)
                subs.put(RectangleValue.SideA.ordinal(), a);
            if(b != null)
                subs.put(RectangleValue.SideB.ordinal(), b);
        }
        // Works from the cached builder, so the token list is not rebuilt between calls.
        return areaFormula.renderWithSubstitutions(subs);
    }

    public String[] sideFromDiagonalSteps(int side){
        return sideFromDiagonalSteps(side, null, null);
    }

    /**
     * Renders side = Area / otherSide, where a fills Area and b fills the other side; for example
     * Area 12 with other side 4 gives 3.
     */
    public String[] sideFromDiagonalSteps(int side, Expression a, Expression b){
        // Only SideA's ordinal picks SideB as the other side; any other value, including SideB or
        // an out-of-range int, picks SideA.
        int secondSide = side == RectangleValue.SideA.ordinal() ? RectangleValue.SideB.ordinal() : RectangleValue.SideA.ordinal();
        // A new builder is needed on each call because getRow(side) and secondSide change the
        // layout.
        sideFromDiagonalFormula = new StepBuilder(source);
        sideFromDiagonalFormula.appendTokens(getRow(side));
        sideFromDiagonalFormula.appendToken(" = ");
        sideFromDiagonalFormula.appendToken(FormulaTags.fractionStart);
        // The slot bindings sit on the numerator and denominator start tags, so the substituted
        // Area and side land inside the fraction.
        sideFromDiagonalFormula.appendToken(FormulaTags.counterStart, RectangleValue.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        sideFromDiagonalFormula.appendToken(FormulaTags.counterEnd);
        sideFromDiagonalFormula.appendToken(FormulaTags.denominatorStart, secondSide, StepEntry.DisplayMode.NotDisplay);
        sideFromDiagonalFormula.appendToken(FormulaTags.denominatorEnd);
        sideFromDiagonalFormula.appendToken(FormulaTags.fractionEnd);


        // b is stored under whichever side was chosen as secondSide, not always under SideB.
        HashMap<Integer, Expression> subs = null;
        if(a != null || b != null){
            subs = new HashMap<>();
            if(a != null)
                subs.put(RectangleValue.Area.ordinal(), a);
            if(b != null)
                subs.put(secondSide, b);
        }
        return sideFromDiagonalFormula.renderWithSubstitutions(subs);
    }

    public String[] perimeterSteps(){
        return perimeterSteps(null, null);
    }

    /**
     * Renders Perimeter = 2*SideA + 2*SideB with a filling SideA and b filling SideB; sides 3 and
     * 4 give 6 + 8 = 14.
     */
    public String[] perimeterSteps(Expression a, Expression b){
        if(perimeterFormula == null){
            perimeterFormula = new StepBuilder(source);
            perimeterFormula.appendTokens(getRow(RectangleValue.Perimeter.ordinal()));
            perimeterFormula.appendToken(" = ");
            perimeterFormula.appendToken("2");
            // Each "*" token carries the side slot, so the substituted side follows the
            // multiplication sign.
            perimeterFormula.appendToken("*", RectangleValue.SideA.ordinal(), StepEntry.DisplayMode.NotDisplay);
            perimeterFormula.appendToken(" + ");
            perimeterFormula.appendToken("2");
            perimeterFormula.appendToken("*", RectangleValue.SideB.ordinal(), StepEntry.DisplayMode.NotDisplay);
        }

        HashMap<Integer, Expression> subs = null;
        if(a != null || b != null){
            subs = new HashMap<>();
            if(a != null)
                subs.put(RectangleValue.SideA.ordinal(), a);
            if(b != null)
                subs.put(RectangleValue.SideB.ordinal(), b);
        }
        return perimeterFormula.renderWithSubstitutions(subs);
    }

    public String[] sideFromPerimeterSteps(int side){
        return sideFromPerimeterSteps(side, null, null);
    }

    /**
     * Renders side = (Perimeter - 2*otherSide) / 2 with a filling Perimeter and b filling the
     * other side; Perimeter 14 and other side 4 give (14 - 8) / 2 = 3.
     */
    public String[] sideFromPerimeterSteps(int side, Expression a, Expression b){
        int secondSide = side == RectangleValue.SideA.ordinal() ? RectangleValue.SideB.ordinal() : RectangleValue.SideA.ordinal();

        sideFromPerimeterFormula = new StepBuilder(source);
        sideFromPerimeterFormula.appendTokens(getRow(side));
        sideFromPerimeterFormula.appendToken(" = ");
        sideFromPerimeterFormula.appendToken(FormulaTags.fractionStart);
        // The numerator start tag carries the Perimeter slot, so the substituted perimeter opens
        // the numerator before the subtraction.
        sideFromPerimeterFormula.appendToken(FormulaTags.counterStart, RectangleValue.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
        sideFromPerimeterFormula.appendToken(" - ");
        sideFromPerimeterFormula.appendToken("2");
        sideFromPerimeterFormula.appendToken("*", secondSide, StepEntry.DisplayMode.NotDisplay);
        sideFromPerimeterFormula.appendToken(FormulaTags.counterEnd);
        sideFromPerimeterFormula.appendToken(FormulaTags.denominatorStart);
        sideFromPerimeterFormula.appendToken("2");
        sideFromPerimeterFormula.appendToken(FormulaTags.denominatorEnd);
        sideFromPerimeterFormula.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> subs = null;
        if(a != null || b != null){
            subs = new HashMap<>();
            if(a != null)
                subs.put(RectangleValue.Perimeter.ordinal(), a);
            if(b != null)
                subs.put(secondSide, b);
        }
        return sideFromPerimeterFormula.renderWithSubstitutions(subs);
    }

    public String[] perimeterFromDiagonalSteps(){
        return perimeterFromDiagonalSteps(null, null);
    }

    /**
     * Renders Perimeter = 2*sqrt(Diagonal^2 + 2*Area), from (a+b)^2 = d^2 + 2ab; a fills Diagonal
     * and b fills Area, so d 5 and Area 12 give 2*sqrt(25 + 24) = 14.
     */
    public String[] perimeterFromDiagonalSteps(Expression a, Expression b){
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(RectangleValue.Perimeter.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken("2");
        builder.appendToken("*");
        // The Diagonal slot rides on the root opener so it appears first under the root, ahead of
        // its exponent.
        builder.appendToken(FormulaTags.sqrtStart, RectangleValue.Diagonal.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        builder.appendToken(FormulaTags.powStart);
        builder.appendToken("2");
        builder.appendToken(FormulaTags.powEnd);
        builder.appendToken(" + ");
        builder.appendToken("2");
        // This "*" token carries the Area slot, which completes 2*Area inside the root before
        // sqrtEnd closes it.
        builder.appendToken("*", RectangleValue.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> subs = null;
        if(a != null || b != null){
            subs = new HashMap<>();
            if(a != null)
                subs.put(RectangleValue.Diagonal.ordinal(), a);
            if(b != null)
                subs.put(RectangleValue.Area.ordinal(), b);
        }
        return builder.renderWithSubstitutions(subs);
    }

    public String[] diagonalSteps(){
        return diagonalSteps(null, null);
    }

    /**
     * Renders Diagonal = sqrt(Perimeter^2 - 8*Area) / 2 with a filling Perimeter and b filling
     * Area; Perimeter 14 and Area 12 give sqrt(196 - 96) / 2 = 5.
     */
    public String[] diagonalSteps(Expression a, Expression b){
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(RectangleValue.Diagonal.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
            builder.appendToken(FormulaTags.counterStart);
            // The root sits wholly inside the numerator, so only the root, not the 2 below, is
            // divided.
            builder.appendToken(FormulaTags.sqrtStart, RectangleValue.Perimeter.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            builder.appendToken(FormulaTags.powStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.powEnd);
            builder.appendToken(" - ");
            // The factor 8 comes from squaring the perimeter: P^2 = 4(d^2 + 2*Area), so d^2 = (P^2
            // - 8*Area) / 4, and the root of that 4 becomes the denominator 2.
            builder.appendToken("8");
            builder.appendToken("*", RectangleValue.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(FormulaTags.sqrtEnd);
            builder.appendToken(FormulaTags.counterEnd);
            builder.appendToken(FormulaTags.denominatorStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> subs = null;
        if(a != null || b != null){
            subs = new HashMap<>();
            if(a != null)
                subs.put(RectangleValue.Perimeter.ordinal(), a);
            if(b != null)
                subs.put(RectangleValue.Area.ordinal(), b);
        }
        return builder.renderWithSubstitutions(subs);
    }

    public String[] areaFromDiagonalSteps(){
        return areaFromDiagonalSteps(null, null);
    }

    /**
     * Renders Area = (Perimeter^2 - 4*Diagonal^2) / 8 with a filling Perimeter and b filling
     * Diagonal; Perimeter 14 and diagonal 5 give (196 - 100) / 8 = 12.
     */
    public String[] areaFromDiagonalSteps(Expression a, Expression b){
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(RectangleValue.Area.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
            builder.appendToken(FormulaTags.counterStart, RectangleValue.Perimeter.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            builder.appendToken(FormulaTags.powStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.powEnd);
            builder.appendToken(" - ");
            builder.appendToken("4");
            // The Diagonal slot sits on this "*", and the following power tags square it, so the
            // substituted diagonal is shown squared.
            builder.appendToken("*", RectangleValue.Diagonal.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            builder.appendToken(FormulaTags.powStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.powEnd);
            builder.appendToken(FormulaTags.counterEnd);
            builder.appendToken(FormulaTags.denominatorStart);
            // The denominator is a plain 8 with no slot, so no argument can replace it.
            builder.appendToken("8");
            builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> subs = null;
        if(a != null || b != null){
            subs = new HashMap<>();
            if(a != null)
                subs.put(RectangleValue.Perimeter.ordinal(), a);
            if(b != null)
                subs.put(RectangleValue.Diagonal.ordinal(), b);
        }
        return builder.renderWithSubstitutions(subs);
    }

    /**
     * Builds a = Perimeter / (2 + 2*tg(alpha)), from P = 2a + 2b with b = a*tg(alpha), e.g.
     * Perimeter 14 and tg(alpha) 4/3 give 14 / (14/3) = 3. a fills Perimeter and b fills Alpha.
     */
    public String[] sideFromPerimeterAndAngleSteps(Expression a, Expression b){
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(RectangleValue.SideA.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, RectangleValue.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart);
        builder.appendToken("2");
        builder.appendToken(" + ");
        builder.appendToken("2");
        builder.appendToken("*");
        // Alpha is bound to the tg name token, so a substituted angle appears as the tangent
        // argument.
        builder.appendToken(FormulaTags.tgName, RectangleValue.Alpha.ordinal(), StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        // Unlike the other methods there is no overload without arguments; both may still be null.
        HashMap<Integer, Expression> subs = null;
        if(a != null || b != null){
            subs = new HashMap<>();
            if(a != null)
                subs.put(RectangleValue.Perimeter.ordinal(), a);
            if(b != null)
                subs.put(RectangleValue.Alpha.ordinal(), b);
        }
        return builder.renderWithSubstitutions(subs);
    }

    public String[] angleSteps(int alpha){
        return angleSteps(alpha, null, null);
    }

    public String[] angleSteps(int alpha, Expression a, Expression b){
        return angleSteps(alpha, a, b, false);
    }

    /**
     * Renders side = sqrt(Area / tg(angle)), with a filling Area and b filling the angle; for
     * SideA with Area 12 and tg(Alpha) 4/3, 12 / (4/3) = 9 gives 3.
     */
    public String[] angleSteps(int alpha, Expression a, Expression b, boolean reciprocal){
        RectangleValue angle;
        // Only SideA's ordinal selects Alpha; every other value, despite the parameter's name,
        // selects Beta.
        if(alpha == RectangleValue.SideA.ordinal())
            angle = RectangleValue.Alpha;
        else
            angle = RectangleValue.Beta;

        // set when the angle could be replaced by its computed tangent reciprocal
        boolean tangentReplaced = false;
        // The conversion runs only when reciprocal is true and an angle value was given; otherwise
        // b is used as passed.
        if(reciprocal  && b != null){
            // b goes through degreesToRadians before the tangent is built, so the caller's angle
            // is taken as degrees.
            Sum  degree = TrigFunction.degreesToRadians(b);
            TrigFunction tang = new TrigFunction(TrigFunction.FunctionKind.Tg, degree);
            Expression inverse = tang.reciprocal();
            // A null reciprocal leaves b and the flag unchanged, so the layout falls back to the
            // tg token form.
            if(inverse != null){
                b = inverse;
                tangentReplaced = true;
            }
        }
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(alpha));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.sqrtStart);
            builder.appendToken(FormulaTags.fractionStart);
                builder.appendToken(FormulaTags.counterStart, RectangleValue.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
                builder.appendToken(FormulaTags.counterEnd);
               // When replaced, the denominator slot shows the substituted value itself with
               // IfNotSimpleOrRoot, instead of wrapping the angle in a tg name that is hidden by
               // NotDisplay.
               if(tangentReplaced)
                builder.appendToken(FormulaTags.denominatorStart, angle.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
                else {
                   builder.appendToken(FormulaTags.denominatorStart);
                   builder.appendToken(FormulaTags.tgName, angle.ordinal(), StepEntry.DisplayMode.NotDisplay);
               }
                builder.appendToken(FormulaTags.denominatorEnd);
            builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(FormulaTags.sqrtEnd);
        HashMap<Integer, Expression> subs = null;
        // b is stored under the chosen angle's ordinal, whether or not it was replaced by the
        // reciprocal.
        if(a != null || b != null){
            subs = new HashMap<>();
            if(a != null)
                subs.put(RectangleValue.Area.ordinal(), a);
            if(b != null)
                subs.put(angle.ordinal(), b);
        }
        return builder.renderWithSubstitutions(subs);
    }
}
