/*
 * Solves a circle from whichever of ten measures are known: radius, diameter, area, perimeter, the
 * central angle alpha, arc, sector, segment, chord and apothem. createResult checks an entered
 * value against limits set by the other known measures and stores it through a setter that reports
 * the change. invalidate then runs canDerive over every measure, pass after pass, and each derive
 * method builds one missing measure as a symbolic expression plus a worked formula, until a pass
 * derives nothing new. Relations that need the triangle made by the chord and two radii go to a
 * lazily built isosceles TriangleSolver whose cells are linked to this store.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import symbolic.algebra.TrigFunction;
import symbolic.algebra.Variable;

/**
 * Circle calculator built on ShapeTaskBase. Perimeter is stored in the inherited "first" field and
 * area in "second". Every other measure has its own field here. Rows are addressed by
 * GeometryMeasure ordinal, so setCell, getCell, clearCaches and createResult must list the same
 * set of measures.
 */
public class CircleSolver extends ShapeTaskBase {
    /**
     * A null field means the measure is neither entered nor derived. Derive methods write these
     * fields directly or through setCell, so derived values never go through setInputWithChange.
     */
    Expression radius;
    Expression diameter;
    Expression arc;
    Expression sector;
    Expression segment;
    Expression chord;
    Expression apothem;
    /**
     * The central angle is in degrees: derive formulas pair it with 180 and 360, deriveSegment
     * converts it with degreesToRadians, and clampToLimits caps it at 180.
     */
    private Expression alpha;
    /**
     * Stays null until ensureTriangle first runs; after that the same solver is reused and cleared
     * at the start of each later ensureTriangle call.
     */
    private TriangleSolver triangle;
    /**
     * When false, hasContent counts any non-null value as content; when true, the base class test
     * decides.
     */
    boolean manual = false;

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public Expression getRadius() {
        return radius;
    }

    /**
     * The old value is read before the field is replaced so setInputWithChange can compare old and
     * new for the Radius row; every setter below keeps this order of read, assign, report.
     */
    public void setRadius(Expression radius) {
        Expression old=this.radius;
        this.radius = radius;
        setInputWithChange(GeometryMeasure.Radius.ordinal(), this.radius,old);
    }

    public Expression getDiameter() {
        return diameter;
    }

    public void setDiameter(Expression diameter) {
        Expression old=this.diameter;
        this.diameter = diameter;
        setInputWithChange(GeometryMeasure.Diameter.ordinal(), this.diameter,old);
    }

    private CircleFormulas formulas;

    public Expression getAlpha() {
        return alpha;
    }

    public void setAlpha(Expression alpha) {
        Expression old=this.alpha;
        this.alpha = alpha;
        // An entered angle is marked visible before the change is reported; derive methods that
        // hide alpha while building an expression set it back to true afterwards.
        if (this.alpha != null)
            this.alpha.setVisible(true);
        setInputWithChange(GeometryMeasure.Alpha.ordinal(), this.alpha,old);
    }

    public Expression getArc() {
        return arc;
    }

    public void setArc(Expression arc) {
        Expression old=this.arc;
        this.arc = arc;
        setInputWithChange(GeometryMeasure.Arc.ordinal(), this.arc,old);
    }

    public Expression getSector() {
        return sector;
    }

    public void setSector(Expression sector) {
        Expression old=this.sector;
        this.sector = sector;
        setInputWithChange(GeometryMeasure.Sector.ordinal(), this.sector,old);
    }

    public Expression getSegment() {
        return segment;
    }

    public void setSegment(Expression segment) {
        Expression old=this.segment;
        this.segment = segment;
        setInputWithChange(GeometryMeasure.Segment.ordinal(), this.segment,old);
    }

    /**
     * Perimeter has no field here and lives in the base field first; this override keeps the base
     * assignment and adds change reporting for the Perimeter row. old must be read before
     * super.setFirst overwrites first.
     */
    @Override
    public void setFirst(Expression first) {
        Expression old=this.first;
        super.setFirst(first);
        setInputWithChange(GeometryMeasure.Perimeter.ordinal(), this.first,old);
    }

    /**
     * Area lives in the base field second; as with setFirst, the old value is taken before the
     * base setter runs, then the change is reported for the Area row.
     */
    @Override
    public void setSecond(Expression second) {
        Expression old=this.second;
        super.setSecond(second);
        setInputWithChange(GeometryMeasure.Area.ordinal(), this.second,old);
    }

    public Expression getChord() {
        return chord;
    }

    public void setChord(Expression chord) {
        Expression old=this.chord;

        this.chord = chord;
        setInputWithChange(GeometryMeasure.Chord.ordinal(), this.chord,old);
    }

    public Expression getApothem() {
        return apothem;
    }

    public void setApothem(Expression apothem) {
        Expression old=this.apothem;
        this.apothem = apothem;
        setInputWithChange(GeometryMeasure.Apothem.ordinal(), this.apothem, old);
    }

    /**
     * The subclass fields are nulled before the base class clears its own state; the triangle
     * helper and the manual flag are not touched.
     */
    @Override
    public void clearAll() {
        radius = null;
        diameter = null;
        alpha = null;
        arc = null;
        sector = null;
        segment = null;
        apothem = null;
        chord = null;
        super.clearAll();
    }

    /**
     * Stores a value for a row with no change reporting, which is why the chord, apothem and
     * triangle derive methods use it for computed results. An element past the last enum constant
     * makes values()[element] throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public void setCell(int element, Expression value) {
        GeometryMeasure m = GeometryMeasure.values()[element];
        switch (m) {
            case Radius:
                radius = value;
                break;
            case Diameter:
                diameter = value;
                break;
            case Area:
                second = value;
                break;
            case Perimeter:
                first = value;
                break;
            case Alpha:
                alpha = value;
                break;
            case Arc:
                arc = value;
                break;
            case Sector:
                sector = value;
                break;
            case Segment:
                segment = value;
                break;
            case Chord:
                chord = value;
                break;
            case Apothem:
                apothem = value;
                break;
        }
    }


    @Override
    protected boolean hasContent(Expression value) {
        // In manual mode the base class decides what counts as content; otherwise a null value is
        // the only one without content, so range checks run on every non-null entry.
        if (manual) {
            return super.hasContent(value);
        } else {
            return (value != null);
        }
    }

    /**
     * Validates then stores one entered value. On errors the measure keeps its previous value and
     * the failing Validation is returned; otherwise the value goes through the matching reporting
     * setter and null is returned.
     */
    @Override
    public Validation createResult(int order, Expression e) {
        Validation notif = null;
        GeometryMeasure m = GeometryMeasure.values()[order];
        // A value without content skips both recalculateRow and the range check and goes straight
        // to the setter, so passing null clears the measure.
        if (hasContent(e)) {
            recalculateRow(order);
            notif = this.clampToLimits(order, e);
            // Only errors stop the store: a notification that holds warnings alone is dropped, the
            // value is stored and the method still returns null.
            if (notif.hasErrors()) return notif;
        }
        // Each case uses the reporting setter rather than setCell, so an entered value counts as
        // an input change while derived values written by setCell do not.
        switch (m) {
            case Radius:
                setRadius(e);
                break;
            case Diameter:
                setDiameter(e);
                break;
            case Area:
                setSecond(e);
                break;
            case Perimeter:
                setFirst(e);
                break;
            case Alpha:
                setAlpha(e);
                break;
            case Arc:
                setArc(e);
                break;
            case Sector:
                setSector(e);
                break;
            case Segment:
                setSegment(e);
                break;
            case Chord:
                setChord(e);
                break;
            case Apothem:
                setApothem(e);
                break;
        }
        return null;
    }

    /**
     * Builds the allowed range for an entered value of one measure from the measures already
     * known, then lets checkRange record any messages. Each rule only tightens a bound, so several
     * rules can combine.
     */
    private Validation clampToLimits(int order, Expression expression) {
        GeometryMeasure m = GeometryMeasure.values()[order];
        // The notification is built for this row together with its cell from the data store.
        Validation notification = new Validation(order, data.getCell(order));
        // The bounds are seeded from the numeric value of the entered expression; its scale is
        // tested before any per-measure rule runs.
        Bounds lim = new Bounds(expression.evaluate());
        // A scale that MathUtils reports as unrepresentable yields a single error and returns at
        // once, skipping every range rule.
        if (MathUtils.isUnrepresentable(lim.getScale())) {
            notification.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
            return notification;
        }
        // For a scale at or below zero the lower bound becomes 0 inclusive before the measure
        // rules are applied.
        if (lim.getScale() <= 0) {
            lim.setMin(0d);
            lim.setMinInclusive(true);
        }
        // A bound moves only when both the scale and the current bound lie on the side of the new
        // limit that it tightens, so a tighter bound set earlier is kept.
        switch (m) {
            case Radius:
                // Half the chord and the apothem are both lower limits for the radius. With chord
                // 10 and apothem 7 and a scale of 4, the chord rule lifts min to 5, then the
                // apothem rule lifts it to 7 because 5 is at most 7.
                if (chord != null) {
                    double v = chord.evaluate() / 2;
                    if (lim.getScale() <= v && lim.getMin() <= v) {
                        lim.setMin(v);
                        lim.setMinInclusive(true);
                    }
                }
                if (apothem != null) {
                    double v = apothem.evaluate();
                    if (lim.getScale() <= v && lim.getMin() <= v) {
                        lim.setMin(v);
                        lim.setMinInclusive(true);
                    }
                }
                break;
            case Apothem:
                // The apothem is capped above by the radius; with radius 5 and a scale of 8, max
                // drops to 5 inclusive.
                if (radius != null) {
                    double v = radius.evaluate();
                    if (lim.getScale() >= v && lim.getMax() >= v) {
                        lim.setMax(v);
                        lim.setMaxInclusive(true);
                    }
                }
                break;
            case Diameter:
                break;
            case Area:
                // The whole area is bounded below by twice the sector and twice the segment; with
                // sector 6 and segment 2, min becomes 12 first, and the segment rule leaves it
                // there because 12 is above 4.
                if (sector != null) {
                    double v = sector.evaluate() * 2;
                    if (lim.getScale() <= v && lim.getMin() <= v) {
                        lim.setMin(v);
                        lim.setMinInclusive(true);
                    }
                }
                if (segment != null) {
                    double v = segment.evaluate() * 2;
                    if (lim.getScale() <= v && lim.getMin() <= v) {
                        lim.setMin(v);
                        lim.setMinInclusive(true);
                    }
                }
                break;
            case Perimeter:
                // The perimeter is bounded below by twice the arc; an arc of 9 gives a minimum of
                // 18.
                if (arc != null) {
                    double v = arc.evaluate() * 2;
                    if (lim.getScale() <= v && lim.getMin() <= v) {
                        lim.setMin(v);
                        lim.setMinInclusive(true);
                    }
                }
                break;
            case Alpha:
                // Alpha is capped at 180 inclusive; a scale of 200 with an open max ends with max
                // 180.
                if (lim.getScale() >= 180.0 && lim.getMax() >= 180) {
                    lim.setMax(180.0);
                    lim.setMaxInclusive(true);
                }
                break;
            case Arc:
                // The arc is capped at half the perimeter read from the base field first; a
                // perimeter of 20 gives a max of 10.
                if (first != null) {
                    double v = first.evaluate() / 2;
                    if (lim.getScale() >= v && lim.getMax() >= v) {
                        lim.setMax(v);
                        lim.setMaxInclusive(true);
                    }
                }
                break;
            case Sector:
                // A sector lies between the segment below and half the area above; with area 30
                // and segment 4, the bounds become 4 to 15 when the scale falls in that span.
                if (second != null) {
                    double v = second.evaluate() / 2;
                    if (lim.getScale() >= v && lim.getMax() >= v) {
                        lim.setMax(v);
                        lim.setMaxInclusive(true);
                    }
                }
                if (segment != null) {
                    double v = segment.evaluate();
                    if (lim.getScale() <= v && lim.getMin() <= v) {
                        lim.setMin(v);
                        lim.setMinInclusive(true);
                    }
                }
                break;
            case Segment:
                // A segment is capped by half the area and by the sector; whichever is smaller
                // wins, since the second rule runs only while the current max is at least its
                // value.
                if (second != null) {
                    double v = second.evaluate() / 2;
                    if (lim.getScale() >= v && lim.getMax() >= v) {
                        lim.setMax(v);
                        lim.setMaxInclusive(true);
                    }
                }
                if (sector != null) {
                    double v = sector.evaluate();
                    if (lim.getScale() >= v && lim.getMax() >= v) {
                        lim.setMax(v);
                        lim.setMaxInclusive(true);
                    }
                }
                break;
            case Chord:
                // The chord is capped at twice the radius; a radius of 5 gives a max of 10
                // inclusive.
                if (radius != null) {
                    double v = radius.evaluate() * 2;
                    if (lim.getScale() >= v && lim.getMax() >= v) {
                        lim.setMax(v);
                        lim.setMaxInclusive(true);
                    }
                }
                break;

        }
        // The final bounds and their inclusive flags go to checkRange, which adds its messages to
        // this notification.
        checkRange(notification, lim.getMin(), lim.isMinInclusive(), lim.getMax(), lim.isMaxInclusive());
        return notification;
    }

    @Override
    public void clearCaches() {
        // Each dirty row loses its stored value before the base class clears its caches, so
        // dirtyRows is read here as it stands on entry; rows not listed keep their values.
        for (int row : dirtyRows) {
            GeometryMeasure m = GeometryMeasure.values()[row];
            switch (m) {

                case Radius:
                    radius = null;
                    break;

                case Diameter:
                    diameter = null;
                    break;
                case Perimeter:
                    first = null;
                    break;
                case Area:
                    second = null;
                    break;
                case Alpha:
                    alpha = null;
                    break;
                case Arc:
                    arc = null;
                    break;
                case Sector:
                    sector = null;
                    break;
                case Segment:
                    segment = null;
                    break;
                case Chord:
                    chord = null;
                    break;
                case Apothem:
                    apothem = null;
                    break;
            }
        }
        super.clearCaches();
    }

    @Override
    public Expression getCell(int i) {
        // Perimeter and Area are read through getFirst and getSecond from the base fields. A
        // measure without a case here falls through to the null return.
        GeometryMeasure m = GeometryMeasure.values()[i];
        switch (m) {
            case Radius:
                return getRadius();
            case Diameter:
                return getDiameter();
            case Perimeter:
                return getFirst();
            case Area:
                return getSecond();
            case Alpha:
                return getAlpha();
            case Arc:
                return getArc();
            case Sector:
                return getSector();
            case Segment:
                return getSegment();
            case Chord:
                return getChord();
            case Apothem:
                return getApothem();
        }
        return null;
    }

    @Override
    protected void invalidate() {
        // Inputs are recomputed first so inputRows reflects the current entries before anything is
        // derived.
        recomputeInputs();
        boolean changed;
        // haveCells starts as the entered rows plus the rows already derived; the clones keep
        // inputRows and dirtyRows themselves unchanged by the addAll calls on haveCells.
        ArrayList<Integer> haveCells = (ArrayList<Integer>) inputRows.clone();
        haveCells.addAll((ArrayList<Integer>)dirtyRows.clone());
        // Each pass tries every measure once in fixed order, and a measure derived in a pass is
        // usable by others only on the next pass. With only Diameter entered, Radius is derived on
        // the first pass, Area and Perimeter on the second once Radius is in dirtyRows, and the
        // third pass changes nothing and ends the loop.
        do {
            changed = false;

            if (canDerive(GeometryMeasure.Radius, haveCells)) {
                markDirty(GeometryMeasure.Radius.ordinal());
                changed = true;
            }
            if (canDerive(GeometryMeasure.Diameter, haveCells)) {
                markDirty(GeometryMeasure.Diameter.ordinal());
                changed = true;
            }
            if (canDerive(GeometryMeasure.Area, haveCells)) {
                markDirty(GeometryMeasure.Area.ordinal());
                changed = true;
            }
            if (canDerive(GeometryMeasure.Perimeter, haveCells)) {
                markDirty(GeometryMeasure.Perimeter.ordinal());
                changed = true;
            }

            if (canDerive(GeometryMeasure.Alpha, haveCells)) {
                markDirty(GeometryMeasure.Alpha.ordinal());
                changed = true;
            }
            if (canDerive(GeometryMeasure.Arc, haveCells)) {
                markDirty(GeometryMeasure.Arc.ordinal());
                changed = true;
            }
            if (canDerive(GeometryMeasure.Sector, haveCells)) {
                markDirty(GeometryMeasure.Sector.ordinal());
                changed = true;
            }
            if (canDerive(GeometryMeasure.Segment, haveCells)) {
                markDirty(GeometryMeasure.Segment.ordinal());
                changed = true;
            }
            if (canDerive(GeometryMeasure.Chord, haveCells)) {
                markDirty(GeometryMeasure.Chord.ordinal());
                changed = true;
            }
            if (canDerive(GeometryMeasure.Apothem, haveCells)) {
                markDirty(GeometryMeasure.Apothem.ordinal());
                changed = true;
            }
            // Rows can be added more than once here; haveCells is only ever queried with contains,
            // so duplicates do not change the result.
            haveCells.addAll((ArrayList<Integer>)dirtyRows.clone());
        } while (changed);
    }


    /**
     * Returns false for a measure already in haveInput. Otherwise the first rule whose inputs are
     * all present runs its derive method and the call returns true, so the order of the checks
     * sets which formula wins when several apply.
     */
    private boolean canDerive(GeometryMeasure m, ArrayList<Integer> haveInput) {
        if ( haveInput.contains(m.ordinal())) return false;
        switch (m) {
            case Radius:
                // Single-input rules come first, so with Diameter and Area both known the radius
                // is taken from Diameter.
                if (haveInput.contains(GeometryMeasure.Diameter.ordinal())) {
                    deriveRadiusFromDiameter();
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Perimeter.ordinal())) {
                    deriveRadiusFromPerimeter();
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Area.ordinal())) {
                    deriveRadiusFromArea();
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Arc.ordinal()) && haveInput.contains(GeometryMeasure.Alpha.ordinal())) {
                    deriveRadiusFromArc();
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Sector.ordinal()) && haveInput.contains(GeometryMeasure.Alpha.ordinal())) {
                    deriveRadiusFromSector();
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Sector.ordinal()) && haveInput.contains(GeometryMeasure.Arc.ordinal())) {
                    deriveRadiusFromArcAndSector();
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Apothem.ordinal()) && haveInput.contains(GeometryMeasure.Chord.ordinal())) {
                    deriveRadiusFromChordAndApothem();
                    return true;
                }
                // Triangle rules come after every closed form, so they serve only when no direct
                // formula has its inputs.
                if (haveInput.contains(GeometryMeasure.Chord.ordinal()) && haveInput.contains(GeometryMeasure.Alpha.ordinal())) {
                    deriveWithTriangle(GeometryMeasure.Radius, GeometryMeasure.Chord, GeometryMeasure.Alpha);
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Apothem.ordinal()) && haveInput.contains(GeometryMeasure.Alpha.ordinal())) {
                    deriveWithTriangle(GeometryMeasure.Radius, GeometryMeasure.Apothem, GeometryMeasure.Alpha);
                    return true;
                }
                break;
            case Diameter:
                if (haveInput.contains(GeometryMeasure.Radius.ordinal())) {
                    deriveDiameter();
                    return true;
                }
                break;
            case Area:
                if (haveInput.contains(GeometryMeasure.Radius.ordinal())) {
                    deriveArea();
                    return true;
                }
                break;
            case Perimeter:
                if (haveInput.contains(GeometryMeasure.Radius.ordinal())) {
                    derivePerimeter();
                    return true;
                }
                break;
            case Alpha:
                // Alpha prefers the arc, then the sector, and falls back to the triangle for chord
                // or apothem pairs.
                if (haveInput.contains(GeometryMeasure.Radius.ordinal()) && haveInput.contains(GeometryMeasure.Arc.ordinal())) {
                    deriveAlphaFromArc();
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Radius.ordinal()) && haveInput.contains(GeometryMeasure.Sector.ordinal())) {
                    deriveAlphaFromSector();
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Radius.ordinal()) && haveInput.contains(GeometryMeasure.Chord.ordinal())) {
                    deriveWithTriangle(GeometryMeasure.Alpha, GeometryMeasure.Radius, GeometryMeasure.Chord);
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Apothem.ordinal()) && haveInput.contains(GeometryMeasure.Chord.ordinal())) {
                    deriveWithTriangle(GeometryMeasure.Alpha, GeometryMeasure.Apothem, GeometryMeasure.Chord);
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Radius.ordinal()) && haveInput.contains(GeometryMeasure.Apothem.ordinal())) {
                    deriveWithTriangle(GeometryMeasure.Alpha, GeometryMeasure.Radius, GeometryMeasure.Apothem);
                    return true;
                }
                break;
            case Arc:
                if (haveInput.contains(GeometryMeasure.Radius.ordinal()) && haveInput.contains(GeometryMeasure.Alpha.ordinal())) {
                    deriveArcFromRadiusAlpha();
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Radius.ordinal()) && haveInput.contains(GeometryMeasure.Sector.ordinal())) {
                    deriveArcFromRadiusSector();
                    return true;
                }
                break;
            case Sector:
                if (haveInput.contains(GeometryMeasure.Radius.ordinal()) && haveInput.contains(GeometryMeasure.Alpha.ordinal())) {
                    deriveSectorFromAlpha();
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Radius.ordinal()) && haveInput.contains(GeometryMeasure.Arc.ordinal())) {
                    deriveSectorFromArc();
                    return true;
                }
                break;
            case Segment:
                // A segment has one rule only: it needs both radius and alpha, even when sector
                // and area are known.
                if (haveInput.contains(GeometryMeasure.Radius.ordinal()) && haveInput.contains(GeometryMeasure.Alpha.ordinal())) {
                    deriveSegment();
                    return true;
                }
                break;
            case Chord:
                // The closed form from radius and apothem is preferred; the two triangle rules
                // cover pairs that include alpha.
                if (haveInput.contains(GeometryMeasure.Radius.ordinal()) && haveInput.contains(GeometryMeasure.Apothem.ordinal())) {
                    deriveChord();
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Radius.ordinal()) && haveInput.contains(GeometryMeasure.Alpha.ordinal())) {
                    deriveWithTriangle(GeometryMeasure.Chord, GeometryMeasure.Radius, GeometryMeasure.Alpha);
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Apothem.ordinal()) && haveInput.contains(GeometryMeasure.Alpha.ordinal())) {
                    deriveWithTriangle(GeometryMeasure.Chord, GeometryMeasure.Apothem, GeometryMeasure.Alpha);
                    return true;
                }
                break;
            case Apothem:
                // Mirrors the Chord case: radius and chord use the closed form, pairs with alpha
                // use the triangle.
                if (haveInput.contains(GeometryMeasure.Radius.ordinal()) && haveInput.contains(GeometryMeasure.Chord.ordinal())) {
                    deriveApothem();
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Radius.ordinal()) && haveInput.contains(GeometryMeasure.Alpha.ordinal())) {
                    deriveWithTriangle(GeometryMeasure.Apothem, GeometryMeasure.Radius, GeometryMeasure.Alpha);
                    return true;
                }
                if (haveInput.contains(GeometryMeasure.Chord.ordinal()) && haveInput.contains(GeometryMeasure.Alpha.ordinal())) {
                    deriveWithTriangle(GeometryMeasure.Apothem, GeometryMeasure.Chord, GeometryMeasure.Alpha);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Every derive method follows one sequence: open the row with beginEdit, add the general
     * formula, resetFormulas with the source rows, add the formula with values filled in, build
     * the result, add its formatted form, endEdit. The null guard returns before beginEdit, so a
     * missing source leaves the row untouched.
     */
    public void deriveArea() {
        if (radius == null) return;
        int order = GeometryMeasure.Area.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.area()));
        resetFormulas(order, GeometryMeasure.Radius.ordinal());
        getResult(order).addNode(new TokenNode(formulas.area(radius)));
        // Written to the base field second directly, so a derived area is not reported as an input
        // change.
        second = Sum.product(
                Sum.scale(radius, new Fraction(2L)),
                new Variable());
        getResult(order).addNode(new TokenNode(formulas.format(order, second)));
        endEdit(order);
    }

    public void derivePerimeter() {
        if (radius == null) return;
        int order = GeometryMeasure.Perimeter.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.perimeter()));
        resetFormulas(order, GeometryMeasure.Radius.ordinal());
        getResult(order).addNode(new TokenNode(formulas.perimeter(radius)));

        // The perimeter is the product of radius, Fraction2(2) and a Variable, stored in the base
        // field first without change reporting.
        first = Sum.product(
                Sum.product(
                        radius, new Fraction2(2L)
                ), new Variable());
        getResult(order).addNode(new TokenNode(formulas.format(order, first)));
        endEdit(order);
    }

    public void deriveDiameter() {
        if (radius == null) return;
        int order = GeometryMeasure.Diameter.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.diameter()));
        resetFormulas(order, GeometryMeasure.Radius.ordinal());
        getResult(order).addNode(new TokenNode(formulas.diameter(radius)));
        // No Variable appears here: the diameter is just the radius times Fraction2(2), so a
        // radius of 4 gives 8.
        diameter = Sum.product(radius, new Fraction2(2L));
        getResult(order).addNode(new TokenNode(formulas.format(order, diameter)));
        endEdit(order);
    }

    public void deriveRadiusFromDiameter() {
        if (diameter == null) return;
        int order = GeometryMeasure.Radius.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.radiusFromDiameter()));
        resetFormulas(order, GeometryMeasure.Diameter.ordinal());
        getResult(order).addNode(new TokenNode(formulas.radiusFromDiameter(diameter)));
        // Inverse of deriveDiameter: a diameter of 8 times Fraction2(1, 2) gives a radius of 4.
        radius = Sum.product(diameter, new Fraction2(1L, 2L));
        getResult(order).addNode(new TokenNode(formulas.format(order, radius)));
        endEdit(order);
    }

    public void deriveRadiusFromPerimeter() {
        if (first == null) return;
        int order = GeometryMeasure.Radius.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.radiusFromPerimeter()));
        resetFormulas(order, GeometryMeasure.Perimeter.ordinal());
        getResult(order).addNode(new TokenNode(formulas.radiusFromPerimeter(first)));


        // Half the perimeter becomes the dividend; the Variable divisor is appended with
        // addOperand, and simplify is called only after the divisor is in place.
        Expression numerator = Sum.product(first, new Fraction2(1L, 2L));
        radius = new Sum(numerator, Sum.Operator.Division);
        ((Sum) radius).addOperand(new Variable());
        radius.simplify();

        getResult(order).addNode(new TokenNode(formulas.format(order, radius)));
        endEdit(order);
    }


    public void deriveRadiusFromArea() {
        if (second == null) return;
        int order = GeometryMeasure.Radius.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.radiusFromArea()));
        resetFormulas(order, GeometryMeasure.Area.ordinal());
        getResult(order).addNode(new TokenNode(formulas.radiusFromArea(second)));

        // A division Sum over the area with Fraction(1, 2) as its third argument; the Variable
        // divisor is appended afterwards and simplify runs last.
        radius = new Sum(second.copy(), Sum.Operator.Division, new Fraction(1, 2));
        ((Sum) radius).addOperand(new Variable());
        radius.simplify();

        getResult(order).addNode(new TokenNode(formulas.format(order, radius)));
        endEdit(order);
    }

    public void deriveRadiusFromArc() {
        if (arc == null || alpha == null) return;
        int order = GeometryMeasure.Radius.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.radiusFromArc()));
        resetFormulas(order, GeometryMeasure.Arc.ordinal(), GeometryMeasure.Alpha.ordinal());
        getResult(order).addNode(new TokenNode(formulas.radiusFromArc(arc, alpha)));
        // The radius is arc times 180 divided by alpha times a Variable; with arc 10 and alpha 90
        // the dividend is 1800 and the divisor is 90 times the Variable.
        Expression numerator = Sum.product(arc, new Fraction2(180));
        radius = new Sum(numerator, Sum.Operator.Division);
        // alpha's visible flag is off only while the product that takes it is built and is set
        // back to true at once, so the stored alpha keeps its flag set.
        alpha.setVisible(false);
        ((Sum) radius).addOperand(Sum.product(alpha, new Variable()));
        alpha.setVisible(true);


        radius.simplify();

        getResult(order).addNode(new TokenNode(formulas.format(order, radius)));
        endEdit(order);
    }

    public void deriveRadiusFromSector() {
        if (sector == null || alpha == null) return;
        int order = GeometryMeasure.Radius.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.radiusFromSector()));
        resetFormulas(order, GeometryMeasure.Sector.ordinal(), GeometryMeasure.Alpha.ordinal());
        getResult(order).addNode(new TokenNode(formulas.radiusFromSector(sector, alpha)));

        // Sector times 360 is divided by alpha times a Variable, with Fraction(1, 2) as the third
        // Sum argument as in deriveRadiusFromArea; alpha is hidden only while its product is
        // built.
        Expression numerator = Sum.product(sector, new Fraction2(360));
        radius = new Sum(numerator, Sum.Operator.Division, new Fraction(1, 2));
        alpha.setVisible(false);
        ((Sum) radius).addOperand(Sum.product(alpha, new Variable()));
        alpha.setVisible(true);


        radius.simplify();

        getResult(order).addNode(new TokenNode(formulas.format(order, radius)));
        endEdit(order);
    }

    public void deriveRadiusFromArcAndSector() {
        if (arc == null || sector == null) return;
        int order = GeometryMeasure.Radius.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.radiusFromSectorArc()));
        resetFormulas(order, GeometryMeasure.Arc.ordinal(), GeometryMeasure.Sector.ordinal());
        getResult(order).addNode(new TokenNode(formulas.radiusFromSectorArc(arc, sector)));

        // Twice the sector divided by the arc: a sector of 15 with an arc of 5 gives 30 / 5 = 6.
        // No Variable is needed because both inputs already carry it.
        radius = new Sum(
                Sum.product(sector, new Fraction2(2L)),
                Sum.Operator.Division);

        ((Sum) radius).addOperand(arc.copy());

        radius.simplify();

        getResult(order).addNode(new TokenNode(formulas.format(order, radius)));
        endEdit(order);
    }

    public void deriveArcFromRadiusAlpha() {
        if (radius == null || alpha == null) return;
        int order = GeometryMeasure.Arc.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.arcLength()));
        resetFormulas(order, GeometryMeasure.Radius.ordinal(), GeometryMeasure.Alpha.ordinal());
        getResult(order).addNode(new TokenNode(formulas.arcLength(radius, alpha)));

        alpha.setVisible(false);
        // The arc is radius times alpha over 180, then times a Variable; radius 6 and alpha 90
        // give 6 · 90 / 180 = 3 before the Variable factor.
        Expression expression = Sum.product(radius, Sum.product(alpha, new Fraction2(1, 180)));
        alpha.setVisible(true);

        arc = Sum.product(expression, new Variable());

        getResult(order).addNode(new TokenNode(formulas.format(order, arc)));
        endEdit(order);
    }

    public void deriveArcFromRadiusSector() {
        if (radius == null || sector == null) return;
        int order = GeometryMeasure.Arc.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.arcFromSector()));
        resetFormulas(order, GeometryMeasure.Radius.ordinal(), GeometryMeasure.Sector.ordinal());
        getResult(order).addNode(new TokenNode(formulas.arcFromSector(radius, sector)));

        // Inverse of deriveSectorFromArc: twice the sector over the radius, so sector 15 and
        // radius 6 give 30 / 6 = 5.
        arc = new Sum(
                Sum.product(sector, new Fraction2(2L)),
                Sum.Operator.Division);

        ((Sum) arc).addOperand(radius.copy());

        arc.simplify();

        getResult(order).addNode(new TokenNode(formulas.format(order, arc)));
        endEdit(order);
    }

    public void deriveSegment() {
        if (radius == null || alpha == null) return;
        int order = GeometryMeasure.Segment.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.segmentArea()));
        resetFormulas(order, GeometryMeasure.Radius.ordinal(), GeometryMeasure.Alpha.ordinal());
        getResult(order).addNode(new TokenNode(formulas.segmentArea(radius, alpha)));

        // numerator is the radius scaled by Fraction(2) and is used in both terms of the segment.
        Expression numerator = Sum.scale(radius, new Fraction(2L));
        alpha.setVisible(false);
        // The first term has the same shape as the sector built by deriveSectorFromAlpha: scaled
        // radius times alpha over 360 times a Variable.
        Expression bracket1 = Sum.product(
                numerator,
                Sum.product(alpha, new Fraction2(1L, 360L)));

        alpha.setVisible(true);
        bracket1 = Sum.product(bracket1, new Variable());

        // this.alpha is the same field as alpha; the sine is taken of the angle converted to
        // radians, while the first term keeps alpha in degrees over 360. An alpha of 90 gives a
        // sine of 1.
        Sum bracket2 = TrigFunction.degreesToRadians(this.alpha);
        TrigFunction sine = new TrigFunction(TrigFunction.FunctionKind.Sin, bracket2);
        // The second term is the product of the scaled radius, -1, the sine and 1/2, so Sum.sum
        // below subtracts it from the sector-shaped first term.
        Sum bracket3 = new Sum(numerator, Sum.Operator.Multiplication);
        bracket3.addOperand(new Fraction2(-1L));
        bracket3.addOperand(sine);
        bracket3.addOperand(new Fraction2(1L, 2L));
        bracket3.simplify();
        segment = Sum.sum(bracket1, bracket3);
        getResult(order).addNode(new TokenNode(formulas.format(order, segment)));
        endEdit(order);
    }

    public void deriveSectorFromAlpha() {
        if (radius == null || alpha == null) return;
        int order = GeometryMeasure.Sector.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.sectorArea()));
        resetFormulas(order, GeometryMeasure.Radius.ordinal(), GeometryMeasure.Alpha.ordinal());
        getResult(order).addNode(new TokenNode(formulas.sectorArea(radius, alpha)));
        // Same construction as the first term of deriveSegment, stored as the sector: the scaled
        // radius times alpha over 360 times a Variable.
        Expression numerator = Sum.scale(radius, new Fraction(2L));
        alpha.setVisible(false);
        Expression bracket = Sum.product(
                numerator,
                Sum.product(alpha, new Fraction2(1L, 360L)));
        alpha.setVisible(true);
        this.sector = Sum.product(bracket, new Variable());
        getResult(order).addNode(new TokenNode(formulas.format(order, sector)));
        endEdit(order);
    }

    public void deriveSectorFromArc() {
        if (radius == null || arc == null) return;
        int order = GeometryMeasure.Sector.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.sectorFromArc()));
        resetFormulas(order, GeometryMeasure.Radius.ordinal(), GeometryMeasure.Arc.ordinal());
        getResult(order).addNode(new TokenNode(formulas.sectorFromArc(radius, arc)));

        // Half of radius times arc: radius 6 and arc 5 give 15, which deriveArcFromRadiusSector
        // turns back into an arc of 5.
        sector = Sum.product(radius, Sum.product(arc, new Fraction2(1, 2)));

        getResult(order).addNode(new TokenNode(formulas.format(order, sector)));
        endEdit(order);
    }

    public void deriveAlphaFromArc() {
        if (arc == null || radius == null) return;
        int order = GeometryMeasure.Alpha.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.alphaFromArc()));
        resetFormulas(order, GeometryMeasure.Arc.ordinal(), GeometryMeasure.Radius.ordinal());
        getResult(order).addNode(new TokenNode(formulas.alphaFromArc(arc, radius)));

        // Arc times 180 divided by radius times a Variable; simplify runs after the divisor is
        // added, and alpha is marked visible like an entered angle.
        Expression numerator = Sum.product(arc, new Fraction2(180));
        alpha = new Sum(numerator, Sum.Operator.Division);
        ((Sum) alpha).addOperand(Sum.product(radius, new Variable()));

        alpha.simplify();
        alpha.setVisible(true);
        getResult(order).addNode(new TokenNode(formulas.format(order, alpha)));
        endEdit(order);
    }

    public void deriveAlphaFromSector() {
        if (sector == null || radius == null) return;
        int order = GeometryMeasure.Alpha.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.alphaFromSector()));
        resetFormulas(order, GeometryMeasure.Sector.ordinal(), GeometryMeasure.Radius.ordinal());
        getResult(order).addNode(new TokenNode(formulas.alphaFromSector(sector, radius)));

        // numerator is reused: first for sector times 360 as the dividend, then for the radius
        // scaled by Fraction(2) that forms the divisor with a Variable.
        Expression numerator = Sum.product(sector, new Fraction2(360));
        alpha = new Sum(numerator, Sum.Operator.Division);
        numerator = Sum.scale(radius, new Fraction(2L));
        ((Sum) alpha).addOperand(Sum.product(numerator, new Variable()));

        alpha.simplify();
        alpha.setVisible(true);
        getResult(order).addNode(new TokenNode(formulas.format(order, alpha)));
        endEdit(order);
    }

    public void deriveChord() {
        if (radius == null || apothem == null) return;
        int order = GeometryMeasure.Chord.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.chord()));
        resetFormulas(order, GeometryMeasure.Radius.ordinal(), GeometryMeasure.Apothem.ordinal());
        getResult(order).addNode(new TokenNode(formulas.chord(radius, apothem)));

        // The nominator is the radius scaled by Fraction(2) minus the apothem scaled by
        // Fraction(2); the result is Fraction2(2) times that nominator scaled by Fraction(1, 2),
        // stored through setCell.
        Expression nominator = Sum.sum(
                Sum.scale(radius, new Fraction(2L)),
                Sum.negate(Sum.scale(apothem, new Fraction(2L))));
        Expression result     = Sum.product(new Fraction2(2L), Sum.scale(nominator, new Fraction(1, 2)));
        setCell(order, result);

        getResult(order).addNode(new TokenNode(formulas.format(order, result)));
        endEdit(order);
    }

    public void deriveRadiusFromChordAndApothem() {
        if (chord == null || apothem == null) return;
        int order = GeometryMeasure.Radius.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.radiusFromChord()));
        resetFormulas(order, GeometryMeasure.Chord.ordinal(), GeometryMeasure.Apothem.ordinal());
        getResult(order).addNode(new TokenNode(formulas.radiusFromChord(chord, apothem)));

        // The nominator adds the chord scaled by Fraction(2) to Fraction2(4) times the apothem
        // scaled by Fraction(2); the radius is Fraction2(1, 2) times the nominator scaled by
        // Fraction(1, 2).
        Expression nominator = Sum.sum(
                Sum.scale(chord, new Fraction(2L)),
                Sum.product(new Fraction2(4L), Sum.scale(apothem, new Fraction(2L))));
        Expression result  = Sum.product(new Fraction2(1L, 2L), Sum.scale(nominator, new Fraction(1, 2)));
        setCell(order, result);

        getResult(order).addNode(new TokenNode(formulas.format(order, result)));
        endEdit(order);
    }

    public void deriveApothem() {
        if (radius == null || chord == null) return;
        int order = GeometryMeasure.Apothem.ordinal();
        beginEdit(order);
        getResult(order).addNode(new TokenNode(formulas.apothem()));
        resetFormulas(order, GeometryMeasure.Radius.ordinal(), GeometryMeasure.Chord.ordinal());
        getResult(order).addNode(new TokenNode(formulas.apothem(radius, chord)));

        // Same shape as deriveRadiusFromChordAndApothem with roles swapped: Fraction2(4) times the
        // scaled radius minus the scaled chord, then halved after scaling by Fraction(1, 2).
        Expression nominator = Sum.sum(
                Sum.product(new Fraction2(4L), Sum.scale(radius, new Fraction(2L))),
                Sum.negate(Sum.scale(chord, new Fraction(2L))));
        Expression result     = Sum.product(new Fraction2(1L, 2L), Sum.scale(nominator, new Fraction(1, 2)));
        setCell(order, result);

        getResult(order).addNode(new TokenNode(formulas.format(order, result)));
        endEdit(order);
    }

    // Solves for the result through the isosceles triangle formed by the chord and two radii.
    public void deriveWithTriangle(GeometryMeasure result, GeometryMeasure a, GeometryMeasure b) {
        // Values are read through getCell; canDerive only passes Radius, Alpha, Chord and Apothem,
        // the four measures toTriangleProperty maps, since any other would give null and fail at
        // ta.ordinal().
        Expression av = getCell(a.ordinal());
        Expression bv = getCell(b.ordinal());
        if (av == null || bv == null) return;
        // An existing triangle is cleared by ensureTriangle, so results from an earlier call do
        // not mix with these two inputs.
        ensureTriangle();
        if (triangle == null) return;
        int order = result.ordinal();
        TriangleQuantity ta = toTriangleProperty(a);
        TriangleQuantity tb = toTriangleProperty(b);
        TriangleQuantity tr = toTriangleProperty(result);

        // The wanted quantity is made active before the two inputs are fed through the triangle's
        // createResult; its value for tr is read back afterwards.
        triangle.setActiveProperty(tr);
        triangle.createResult(ta.ordinal(), av);
        triangle.createResult(tb.ordinal(), bv);
        Expression cv = triangle.getCell(tr.ordinal());
        // When the triangle yields no value, no edit is opened and the row gets neither a value
        // nor a formula.
        if (cv != null) {
            beginEdit(order);
            // The first node of the triangle's result stands where other derive methods put their
            // general formula; the value is stored through setCell and copyResultsWithDefault
            // brings over the triangle's result with default 0.
            getResult(order).addNode(triangle.getResult(tr.ordinal()).getNode(0));
            resetFormulas(order, a.ordinal(), b.ordinal());
            setCell(order, cv);
            copyResultsWithDefault(order, triangle.getResult(tr.ordinal()), 0);
            endEdit(order);
        }
    }


    @Override
    public String getTitle() {
        return Translator.translate("Okrąg");
    }


    @Override
    public ShapeType getKeys() {
        return ShapeType.Circle;
    }

    /**
     * data and labels must be assigned before CircleFormulas is built, since it is given both.
     */
    public CircleSolver(CellStore data, LinkedHashMap<Integer, String> labels) {
        this.data = data;
        this.labels = labels;
        formulas = new CircleFormulas(this.data, this.labels);
    }

    public CircleSolver() {
        // Chains to the CellStore constructor with the store from CircleFormulas.createLabels(),
        // which in turn supplies polishLabels as the labels.
        this(CircleFormulas.createLabels());
    }

    public CircleSolver(CellStore data) {
        this(data, CircleFormulas.polishLabels());
    }

    /**
     * Builds the reference formula groups in a fixed order: basic formulas, sector, segment, arc
     * length, chord, then supplementary radius formulas; each group name is passed through
     * Translator.
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        ArrayList<NodeGroup> r = new ArrayList<>();
        NodeGroup ng = new NodeGroup();
        ng.setName(Translator.translate("Wzory podstawowe"));
        ng.addNode(new TokenNode(formulas.area()));
        ng.addNode(new TokenNode(formulas.perimeter()));
        ng.addNode(new TokenNode(formulas.diameter()));
        r.add(ng);
        ng = new NodeGroup();
        ng.setName(Translator.translate("Wycinek koła"));
        ng.addNode(new TokenNode(formulas.sectorArea()));
        ng.addNode(new TokenNode(formulas.alphaFromSector()));
        // The second constructor argument, 1, is given only to selected entries such as this
        // radius formula and the matching ones in the arc and chord groups.
        ng.addNode(new TokenNode(formulas.radiusFromSector(), 1));
        ng.addNode(new TokenNode(formulas.sectorFromArc()));
        r.add(ng);
        ng = new NodeGroup();
        ng.setName(Translator.translate("Odcinek koła"));
        ng.addNode(new TokenNode(formulas.segmentArea()));
        r.add(ng);
        ng = new NodeGroup();
        ng.setName(Translator.translate("Długość łuku"));
        ng.addNode(new TokenNode(formulas.arcLength()));
        ng.addNode(new TokenNode(formulas.alphaFromArc()));
        ng.addNode(new TokenNode(formulas.radiusFromArc(), 1));
        ng.addNode(new TokenNode(formulas.arcFromSector()));
        r.add(ng);
        ng = new NodeGroup();
        ng.setName(Translator.translate("Cięciwa"));
        ng.addNode(new TokenNode(formulas.chord()));
        ng.addNode(new TokenNode(formulas.radiusFromChord()));
        ng.addNode(new TokenNode(formulas.apothem(), 1));
        // ensureTriangle also runs triangle.clearAll() when a triangle already exists, so building
        // the summary resets the helper's cells.
        ensureTriangle();
        RightTriangleFormulas t = triangle.getParent();
        // The two triangle formulas are added only when the triangle has a parent formula object;
        // both use the chord and alpha mappings, SideA and Alpha.
        if (t != null) {
            ng.addNode(new TokenNode(t.getTrigFormula(
                    toTriangleProperty(GeometryMeasure.Chord).ordinal(),
                    TrigFunction.FunctionKind.Sin)));
            ng.addNode(new TokenNode(t.getTrigRatioFormula(
                    toTriangleProperty(GeometryMeasure.Chord).ordinal(),
                    toTriangleProperty(GeometryMeasure.Alpha).ordinal())));
        }
        r.add(ng);
        ng = new NodeGroup();
        ng.setName(Translator.translate("Wzory uzupełniające"));
        ng.addNode(new TokenNode(formulas.radiusFromArea()));
        ng.addNode(new TokenNode(formulas.radiusFromPerimeter()));
        ng.addNode(new TokenNode(formulas.radiusFromDiameter()));
        ng.addNode(new TokenNode(formulas.radiusFromSectorArc()));
        r.add(ng);
        return r;
    }

    private void ensureTriangle() {
        // Built once: the triangle's SideA, SideB, HeightA and Alpha cells take their values from
        // this store's Chord, Radius, Apothem and Alpha entries, matching toTriangleProperty.
        // Later calls keep that store and only clear the solver.
        if (triangle == null) {
            CellStore triangleData;
            triangleData = IsoscelesTriangle.createTable(TriangleQuantity.Alpha, true);
            triangleData.setCellValues(TriangleQuantity.SideA.ordinal(), data.lookup(GeometryMeasure.Chord.ordinal()));
            triangleData.setCellValues(TriangleQuantity.SideB.ordinal(), data.lookup(GeometryMeasure.Radius.ordinal()));
            triangleData.setCellValues(TriangleQuantity.HeightA.ordinal(), data.lookup(GeometryMeasure.Apothem.ordinal()));
            triangleData.setCellValues(TriangleQuantity.Alpha.ordinal(), data.lookup(GeometryMeasure.Alpha.ordinal()));
            triangle = new TriangleSolver(ShapeType.IsoscelesTriangle, triangleData);
        } else
            triangle.clearAll();
    }

    private TriangleQuantity toTriangleProperty(GeometryMeasure p) {
        // In the isosceles triangle the chord is the base SideA, each radius is a leg SideB, the
        // apothem is the height onto the base and alpha is the apex angle opposite the chord;
        // every other measure maps to null.
        switch (p) {
            case Radius:
                return TriangleQuantity.SideB;
            case Alpha:
                return TriangleQuantity.Alpha;
            case Chord:
                return TriangleQuantity.SideA;
            case Apothem:
                return TriangleQuantity.HeightA;
            default:
                return null;
        }
    }

    /**
     * Exposes the same CircleFormulas instance the derive methods and getSummaryCells use, built
     * with this solver's data and labels.
     */
    public CircleFormulas getFormulas() {
        return formulas;
    }
}
