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
import symbolic.algebra.Variable;

/**
 * The {@code BarrelFigure} class solves a barrel-shaped vessel described by
 * the radii or diameters of both ends and its height. The arc of the side of
 * the vessel is treated either as a fragment of an ellipse or of a parabola.
 * <p>There are two ways to calculate the volume of the barrel:</p>
 * <ul>
 * <li><b>Based on an ellipse:</b> <i>V = (h*&pi;)/3*(2*R^2 + r^2)</i> or</li>
 * <li><b>Based on a parabola:</b> <i>V = (h*&pi;)/15*(8*R^2 + 3*r^2 + 4*r*R)</i></li></ul>
 *
 * @see CircleSolver
 * @see ShapeTaskBase
 * @see ShapeType
 * @see VaultParameter
 * @see VaultVolumeFormulas
 */
public class BarrelFigure extends ShapeTaskBase {
    private Expression radiusLarge;
    private Expression radiusSmall;
    private Expression diameterLarge;
    private Expression diameterSmall;
    private Expression height;
    private Expression volumeFromEllipse;
    private Expression volumeFromParabola;

    // additional cells that are only cleared by clearAll()
    private Expression spare1, spare2, spare3, spare4;

    // solvers and formula builders       
    private CircleSolver ellipseSolver;
    private CircleSolver parabolaSolver;
    private VaultVolumeFormulas formulas;

    /**
     * Creates a new instance of {@code BarrelFigure} and an underlying 
     * {@code VaultVolumeFormulas} object, both using default settings.
     *
     * @see VaultVolumeFormulas
     */
    public BarrelFigure() {
        // Delegates with a default settings store, so this object and its VaultVolumeFormulas
        // share the same store.
        this(VaultVolumeFormulas.createDefaultSettings());
    }

    /**
     * Creates a new instance of {@code BarrelFigure} and an underlying
     * {@code VaultVolumeFormulas} object, both using the given formula store.
     *
     * @param cells   the formula store for the underlying math engine
     * @see CellStore
     * @see VaultVolumeFormulas
     */
    public BarrelFigure(CellStore cells) {
        // Uses the standard descriptions as labels.
        this(cells, VaultVolumeFormulas.getDescriptions());
    }

    /**
     * Creates a new instance of {@code BarrelFigure} and an underlying
     * {@code VaultVolumeFormulas} object, both using the given formula store
     * and labels.
     *
     * @param cells   the formula store for the underlying math engine
     * @param labels  a map with cell labels
     * @see CellStore
     * @see VaultVolumeFormulas
     */
    public BarrelFigure(CellStore cells, LinkedHashMap<Integer, String> labels) {
        // initialize fields
        super();

        // initialize the store and the float formula labels
        this.data = cells;
        // The store and labels are assigned before VaultVolumeFormulas is built, because it
        // receives them.
        this.labels = labels;

        // create an object responsible for updating labels
        formulas = new VaultVolumeFormulas(data, this.labels);

        // the volumes of the barrel must be calculated at startup
        dirtyRows.add(VaultParameter.VolumeFromEllipse.ordinal());
        dirtyRows.add(VaultParameter.VolumeFromParabola.ordinal());
    }

    /**
     * Gets the title of the task. The title can be used to print a meaningful
     * description of the task on a label or a tab of a tabbed pane.
     *
     * @return  the title of the task
     */
    @Override
    public String getTitle() {
        return typeName();
    }

    /**
     * Gets the translated name of the task type.
     *
     * @return   the name of the task type
     */
    public static String typeName() {
        return Translator.translate("Beczka");
    }

    /**
     * Gets the type of the figure that can be solved by this class. The
     * values are represented by {@code ShapeType.Barrel} constant.
     *
     * @return   the type of the figure that can be solved by this class
     * @see ShapeType
     */
    @Override
    public ShapeType getKeys() {
        return ShapeType.Barrel;
    }

    // getters and setters
    public Expression getRadiusLarge() {
        return radiusLarge;
    }

    /**
     * The previous value is handed to setInputWithChange so that the base class can
     * compare the old and new values of the row; the same pattern is used by every setter below.
     */
    public void setRadiusLarge(Expression value) {
        Expression old_ = radiusLarge;
        radiusLarge = value;
        setInputWithChange(VaultParameter.RadiusLarge.ordinal(), radiusLarge, old_);
    }

    public Expression getRadiusSmall() {
        return radiusSmall;
    }

    public void setRadiusSmall(Expression value) {
        Expression old_ = radiusSmall;
        radiusSmall = value;
        setInputWithChange(VaultParameter.RadiusSmall.ordinal(), radiusSmall, old_);
    }

    public Expression getDiameterLarge() {
        return diameterLarge;
    }

    public void setDiameterLarge(Expression value) {
        Expression old_ = diameterLarge;
        diameterLarge = value;
        setInputWithChange(VaultParameter.DiameterLarge.ordinal(), diameterLarge, old_);
    }

    public Expression getDiameterSmall() {
        return diameterSmall;
    }

    public void setDiameterSmall(Expression value) {
        Expression old_ = diameterSmall;
        diameterSmall = value;
        setInputWithChange(VaultParameter.DiameterSmall.ordinal(), diameterSmall, old_);
    }

    public Expression getHeight() {
        return height;
    }

    public void setHeight(Expression value) {
        Expression old_ = height;
        height = value;
        setInputWithChange(VaultParameter.Height.ordinal(), height, old_);
    }

    public Expression getVolumeFromEllipse() {
        return volumeFromEllipse;
    }

    public void setVolumeFromEllipse(Expression value) {
        Expression old_ = volumeFromEllipse;
        volumeFromEllipse = value;
        setInputWithChange(VaultParameter.VolumeFromEllipse.ordinal(), volumeFromEllipse, old_);
    }

    public Expression getVolumeFromParabola() {
        return volumeFromParabola;
    }

    public void setVolumeFromParabola(Expression value) {
        Expression old_ = volumeFromParabola;
        volumeFromParabola = value;
        setInputWithChange(VaultParameter.VolumeFromParabola.ordinal(), volumeFromParabola, old_);
    }

    /**
     * Clears cached values and symbolic formulas.
     */
    @Override
    public void clearAll() {
        // clear the values of all the cells
        radiusLarge = null;
        radiusSmall = null;
        diameterLarge = null;
        diameterSmall = null;
        height = null;
        volumeFromEllipse = null;
        volumeFromParabola = null;
        spare1 = null;
        spare2 = null;
        spare3 = null;
        spare4 = null;

        // clear cached values and formulas and start from scratch
        super.clearAll();
    }

    /**
     * Sets the symbolic value of a specific parameter directly.
     *
     * @param   row    the parameter row concerned by the method
     * @param   value  the symbolic value that can be set
     * @see     #clearCaches()
     */
    @Override
    public void setCell(int row, Expression value) {
        // translate a row number to an enumeration constant
        VaultParameter parameter = VaultParameter.values()[row];

        // change the value
        switch (parameter) {
            case RadiusSmall:
                radiusSmall = value;
                break;
            case RadiusLarge:
                radiusLarge = value;
                break;
            case DiameterSmall:
                diameterSmall = value;
                break;
            case DiameterLarge:
                diameterLarge = value;
                break;
            case Height:
                height = value;
                break;
            case VolumeFromEllipse:
                volumeFromEllipse = value;
                break;
            case VolumeFromParabola:
                volumeFromParabola = value;
                break;
        }
    }

    /**
     * Validates a symbolic value of a parameter and stores it if it is
     * acceptable.
     *
     * @param   row    the parameter row
     * @param   value  the value as a symbolic formula
     * @return         {@code null} if the value was accepted, otherwise an
     *                 object of the {@code Validation} class with the errors
     */
    @Override
    public Validation createResult(int row, Expression value) {
        // translate a row number to an enumeration constant
        VaultParameter parameter  = VaultParameter.values()[row];
        // The row is recalculated before the new value is checked, so the check sees the current
        // values of the related rows.
        recalculateRow(row);

        // the basic validation checks the value against the range of
        // acceptable values of the parameter row
        Validation result = checkValue(row, value);

        // continue if no basic error was found
        if (!result.hasErrors()) {
            // A value that passed the range check is stored through its setter and the method
            // returns null, which callers read as "accepted". A rejected value is never stored and
            // the Validation with its messages is returned instead.
            switch (parameter) {
                case RadiusSmall -> {
                    setRadiusSmall(value);
                    result = null;
                }
                case RadiusLarge -> {
                    setRadiusLarge(value);
                    result = null;
                }
                case DiameterSmall -> {
                    setDiameterSmall(value);
                    result = null;
                }
                case DiameterLarge -> {
                    setDiameterLarge(value);
                    result = null;
                }
                case Height -> {
                    setHeight(value);
                    result = null;
                }
                case VolumeFromEllipse -> {
                    setVolumeFromEllipse(value);
                    result = null;
                }
                case VolumeFromParabola -> {
                    setVolumeFromParabola(value);
                    result = null;
                }
                default -> result = null;
            }
        }
        return result;
    }

    /**
     * It is an auxiliary method that converts a symbolic value to an object of
     * the {@code Validation} class that can include an error message if the
     * value is not acceptable. Non-numerical values are rejected and the range
     * of acceptable values is limited by the related parameters.
     *
     * @param   row    the parameter row
     * @param   value  the value as a symbolic formula
     * @return         value as an object of the {@code Validation} class
     */
    private Validation checkValue(int row, Expression value) {
        // translate a row number to an enumeration constant
        VaultParameter parameter = VaultParameter.values()[row];
        // A null value produces a Validation without messages, so createResult accepts null and
        // stores it, which clears the row.
        Validation result = new Validation(row, data.getCell(row));

        if (value != null) {
            // get a range of acceptable values starting from a specific value
            // that can be tested for validity later
            Bounds bounds = new Bounds(value.evaluate());

            // shows an error if the value cannot be represented as a double 
            if (MathUtils.isUnrepresentable(bounds.getScale())) {
                result.addMessage(new Message(Message.Severity.Error, 
                        Translator.translate("Niepoprawna wartość")));
            }
            else {
                // negative values of all the parameters are prohibited. The 
                // minimum value that can be accepted is zero.
                if (bounds.getScale() <= 0) {
                    bounds.setMin(0.0);
                    bounds.setMinInclusive(true);
                }

                /*
                Narrow the range of acceptable values if the related value of
                the other base is already set, so that the smaller base does
                not exceed the larger one.
                 */
                switch(parameter) {
                    case RadiusSmall -> {
                        if (radiusLarge != null) {
                            double limit = radiusLarge.evaluate();

                            // reduce the max limit
                            if (bounds.getScale() >= limit && bounds.getMax() >= limit) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                    }
                    case RadiusLarge -> {
                        if (radiusSmall != null) {
                            double limit = radiusSmall.evaluate();

                            // reduce the min limit
                            if (bounds.getScale() <= limit && bounds.getMin() <= limit) {
                                bounds.setMin(limit);
                                bounds.setMinInclusive(true);
                            }
                        }
                    }
                    case DiameterSmall -> {
                        if (diameterLarge != null) {
                            double limit = diameterLarge.evaluate();

                            // reduce the max limit
                            if (bounds.getScale() >= limit && bounds.getMax() >= limit) {
                                bounds.setMax(limit);
                                bounds.setMaxInclusive(true);
                            }
                        }
                    }
                    case DiameterLarge -> {
                        if (diameterSmall != null) {
                            double limit = diameterSmall.evaluate();

                            // reduce the min limit
                            if (bounds.getScale() <= limit && bounds.getMin() <= limit) {
                                bounds.setMin(limit);
                                bounds.setMinInclusive(true);
                            }
                        }
                    }
                }
                // The range check runs for every parameter, so the zero floor applies even where
                // no cross-limit was set.
                checkRange(result, bounds.getMin(), bounds.isMinInclusive(), 
                        bounds.getMax(), bounds.isMaxInclusive());
            }
        }
        return result;
    }

    /**
     * Removes the values of all the dirty rows, clears the caches of the base
     * class and marks both volumes as dirty again.
     */
    @Override
    public void clearCaches() {
        // remove all the values of the dirty rows
        for (int key : dirtyRows) {
            setCell(key, (Expression) null);
        }

        super.clearCaches();

        // the volumes of the barrel must be recalculated
        dirtyRows.add(VaultParameter.VolumeFromEllipse.ordinal());
        dirtyRows.add(VaultParameter.VolumeFromParabola.ordinal());
    }

    /**
     * Gets a value of a specific variable in a row.
     *
     * @param   row the variable of interest
     * @return      a symbolic value of a formula of the variable
     * @see         CellStore
     */
    @Override
    public Expression getCell(int row) {
        // translate a row number to an enumeration constant
        VaultParameter parameter = VaultParameter.values()[row];

        return switch(parameter) {
            case RadiusSmall -> getRadiusSmall();
            case RadiusLarge -> getRadiusLarge();
            case DiameterSmall -> getDiameterSmall();
            case DiameterLarge -> getDiameterLarge();
            case Height -> getHeight();
            case VolumeFromEllipse -> getVolumeFromEllipse();
            case VolumeFromParabola -> getVolumeFromParabola();
            default -> null;
        };
    }

    /**
     * Derives all the values that can be calculated from the input rows and
     * the dirty rows, repeating until nothing more can be derived. Both
     * volumes are kept out of the dirty rows during the derivation and are
     * put back afterwards.
     * <p>
     * The volumes are calculated either from the radii or from the diameters
     * of both ends of the barrel, together with its height.</p>
     */
    @Override
    protected void invalidate() {
        // temp starts from the rows the user entered; whatever is in temp counts as known for
        // canDerive, so a known row is never derived again.
        recomputeInputs();

        // create a temporary list of the rows whose values are known
        ArrayList<Integer> temp = (ArrayList<Integer>) inputRows.clone();

        // remove the volume formulas from the dirty list and add all the
        // remaining dirty rows to the temporary list
        dirtyRows.remove(Integer.valueOf(VaultParameter.VolumeFromEllipse.ordinal()));
        dirtyRows.remove(Integer.valueOf(VaultParameter.VolumeFromParabola.ordinal()));
        temp.addAll((ArrayList<Integer>) dirtyRows.clone());

        /*
        Derive every value that can be calculated from the known rows and add
        the dirty rows to the temporary list. Repeat as long as something was
        derived in the previous pass.
         */
        boolean doOnceMore;
        // One pass can enable another. For example, with D, d and h entered, the first pass
        // derives both volumes from the diameters and then R and r. The next pass finds nothing
        // new, because every row it could derive is already in temp. Each derived row is marked
        // dirty and then added to temp, so it is derived at most once and the loop ends.
        do {
            doOnceMore = false;

            // derive the volumes from the radii or the diameters of both
            // ends of the barrel and its height
            if (canDerive(VaultParameter.VolumeFromEllipse, temp)) {
                markDirty(VaultParameter.VolumeFromEllipse.ordinal());
                doOnceMore = true;
            }
            if (canDerive(VaultParameter.VolumeFromParabola, temp)) {
                markDirty(VaultParameter.VolumeFromParabola.ordinal());
                doOnceMore = true;
            }

            // derive radii from diameters and diameters from radii
            if (canDerive(VaultParameter.RadiusLarge, temp)) {
                markDirty(VaultParameter.RadiusLarge.ordinal());
                doOnceMore = true;
            }
            if (canDerive(VaultParameter.RadiusSmall, temp)) {
                markDirty(VaultParameter.RadiusSmall.ordinal());
                doOnceMore = true;
            }
            if (canDerive(VaultParameter.DiameterLarge, temp)) {
                markDirty(VaultParameter.DiameterLarge.ordinal());
                doOnceMore = true;
            }
            if (canDerive(VaultParameter.DiameterSmall, temp)) {
                markDirty(VaultParameter.DiameterSmall.ordinal());
                doOnceMore = true;
            }

            // refill the temporary list with dirty values
            temp.addAll((ArrayList<Integer>) dirtyRows.clone());
        }
        while (doOnceMore);

        // put the volume formulas back to the dirty list
        if (!dirtyRows.contains(VaultParameter.VolumeFromEllipse.ordinal())) {
            dirtyRows.add(VaultParameter.VolumeFromEllipse.ordinal());
        }

        // put the volume formulas back to the dirty list
        if (!dirtyRows.contains(VaultParameter.VolumeFromParabola.ordinal())) {
            dirtyRows.add(VaultParameter.VolumeFromParabola.ordinal());
        }
    }

    /**
     * It is an auxiliary method to check whether a specific value can be
     * calculated using the values present in a temporary list of known rows and
     * calculate it if possible:
     * <ul><li> {@code deriveLarge()} derives the radius or the diameter of the
     * larger base of the vessel from the other one;</li>
     * <li> {@code deriveSmall()} does the same for the smaller base;</li>
     * <li> the volume methods calculate both volumes from the radii or the
     * diameters of both ends of the vessel and its height.</li></ul>
     *
     * @param  row  the value of interest
     * @param  temp a temporary list of rows whose values are known
     * @return      {@code true} if the value was recalculated.
     */
    private boolean canDerive(VaultParameter row, ArrayList<Integer> temp) {
        // will be true if a value was recalculated
        boolean result = false;

        // the value is derived only if it is not known yet
        if (!temp.contains(row.ordinal())) {
            switch (row) {
                case RadiusSmall:
                    // calculate the radius of the smaller base of the
                    // vessel using the value of the diameter of that base
                    if (temp.contains(VaultParameter.DiameterSmall.ordinal())) {
                        deriveSmall(row, VaultParameter.DiameterSmall);
                        result = true;
                    }
                    break;

                case RadiusLarge:
                    // calculate the radius of the larger base of the
                    // vessel using the value of the diameter of that base
                    if (temp.contains(VaultParameter.DiameterLarge.ordinal())) {
                        deriveLarge(row, VaultParameter.DiameterLarge);
                        result = true;
                    }
                    break;

                case DiameterSmall:
                    // calculate the diameter of the smaller base of the
                    // vessel using the radius of that base
                    if (temp.contains(VaultParameter.RadiusSmall.ordinal())) {
                        deriveSmall(row, VaultParameter.RadiusSmall);
                        result = true;
                    }
                    break;

                case DiameterLarge:
                    // calculate the diameter of the larger base of the
                    // vessel using the radius of that base
                    if (temp.contains(VaultParameter.RadiusLarge.ordinal())) {
                        deriveLarge(row, VaultParameter.RadiusLarge);
                        result = true;
                    }
                    break;

                case VolumeFromEllipse:
                    // calculate the volume of the figure using radii
                    if (temp.contains(VaultParameter.RadiusLarge.ordinal()) && 
                            temp.contains(VaultParameter.RadiusSmall.ordinal()) && 
                            temp.contains(VaultParameter.Height.ordinal())) {
                        computeEllipseVolume();
                        result = true;
                    }

                    // calculate the volume of the figure using diameters
                    else if (temp.contains(VaultParameter.DiameterLarge.ordinal()) && 
                            temp.contains(VaultParameter.DiameterSmall.ordinal()) && 
                            temp.contains(VaultParameter.Height.ordinal())) {
                        computeEllipseVolumeFromDiameters();
                        result = true;
                    }
                    break;

                // The same choice of radii over diameters applies to the parabola-based volume.
                case VolumeFromParabola:
                    // calculate the volume of the figure using radii
                    if (temp.contains(VaultParameter.RadiusLarge.ordinal()) && 
                            temp.contains(VaultParameter.RadiusSmall.ordinal()) && 
                            temp.contains(VaultParameter.Height.ordinal())) {
                        computeParabolaVolume();
                        result = true;
                    }

                    // calculate the volume of the figure using diameters
                    else if (temp.contains(VaultParameter.DiameterLarge.ordinal()) && 
                            temp.contains(VaultParameter.DiameterSmall.ordinal()) && 
                            temp.contains(VaultParameter.Height.ordinal())) {
                        computeParabolaVolumeFromDiameters();
                        result = true;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Calculates the radius or the diameter of the larger base of the barrel
     * from the other one, using a circle solver.
     *
     * @param row the value to be calculated (a radius or a diameter)
     * @param other the value used in the calculation
     * @see #deriveSmall(app.geometry.VaultParameter, app.geometry.VaultParameter) 
     */
    public void deriveLarge(VaultParameter row, VaultParameter other) {
        // get the value of the source row
        Expression value = getCell(other.ordinal());

        // continue only if the source value is set
        if (value != null) {
            // create or reset the helper object
            initEllipseSolver();

            if (ellipseSolver != null) {
                int key = row.ordinal();
                // row and other must both belong to the larger base, that is RadiusLarge or
                // DiameterLarge. For any other row, measureOfLarge returns null and the next lines
                // throw.
                GeometryMeasure measure = measureOfLarge(other);
                GeometryMeasure target = measureOfLarge(row);

                // calculate the value in the helper object
                ellipseSolver.createResult(measure.ordinal(), value);
                Expression output = ellipseSolver.getCell(target.ordinal());

                if (output != null) {
                    // start editing the row
                    beginEdit(key);

                    // copy the formula calculated by the helper object
                    getResult(key).addNode(ellipseSolver.getResult(target.ordinal()).getNode(0));
                    resetFormulas(key, new int[]{other.ordinal()});

                    // save the value
                    setCell(key, ellipseSolver.getCell(target.ordinal()));
                    // The value is stored with setCell before the helper's remaining result nodes
                    // are copied; copyResultsWithDefault is called with 0.
                    copyResultsWithDefault(key, ellipseSolver.getResult(target.ordinal()), 0);

                    // finish editing the row
                    endEdit(key);
                }
            }
        }
    }

    /**
     * Calculates the radius or the diameter of the smaller base of the barrel
     * from the other one, using a circle solver.
     *
     * @param row the value to be calculated (a radius or a diameter)
     * @param other the value used in the calculation
     * @see #deriveLarge(app.geometry.VaultParameter, app.geometry.VaultParameter) 
     */
    public void deriveSmall(VaultParameter row, VaultParameter other) {
        // get the value of the source row
        Expression value = getCell(other.ordinal());

        // continue only if the source value is set
        if (value != null) {
            // create or reset the helper object
            initParabolaSolver();

            if (parabolaSolver != null) {
                int key = row.ordinal();
                // row and other must be RadiusSmall or DiameterSmall; any other row makes
                // measureOfSmall return null.
                GeometryMeasure measure = measureOfSmall(other);
                GeometryMeasure target = measureOfSmall(row);

                // calculate the value in the helper object
                parabolaSolver.createResult(measure.ordinal(), value);
                Expression output = parabolaSolver.getCell(target.ordinal());

                if (output != null) {
                    // start editing the row
                    beginEdit(key);

                    // copy the formula calculated by the helper object
                    getResult(key).addNode(parabolaSolver.getResult(target.ordinal()).getNode(0));
                    resetFormulas(key, new int[]{other.ordinal()});

                    // save the value
                    setCell(key, parabolaSolver.getCell(target.ordinal()));
                    copyResultsWithDefault(key, parabolaSolver.getResult(target.ordinal()), 0);

                    // finish editing the row
                    endEdit(key);
                }
            }
        }
    }

    /**
     * Calculates the volume of the barrel from the radii and the height when
     * the arc of the side is a fragment of an ellipse:
     * V = (1/3)*&pi;*h*(2*R^2 + r^2).
     */
    public void computeEllipseVolume() {
        // calculate the volume only if all the values are present
        if (radiusLarge != null && radiusSmall != null && height != null) {
            int key = VaultParameter.VolumeFromEllipse.ordinal();

            // start editing the row
            beginEdit(key);

            // add the description of the volume formula
            getResult(key).addNode(new TokenNode(formulas.getEllipseVolumeFormula()));

            // set the rows the volume is calculated from
            resetFormulas(key, new int[]{VaultParameter.RadiusSmall.ordinal(), 
                VaultParameter.RadiusLarge.ordinal(), VaultParameter.Height.ordinal()});

            // add the formula illustrating the calculation
            getResult(key).addNode(new TokenNode(formulas.buildEllipseVolumeFormula(radiusSmall, radiusLarge, height)));

            Expression h = getHeight();
            // The fresh Variable enters the product as a symbolic factor next to h and 1/3. The
            // last assignment to h replaces the height with the volume expression; the height
            // field itself is not changed.
            Expression V = new Variable();

            // set the correct calculated volume
            h = Sum.product(Sum.product(new Fraction2(1L, 3L), V, h), Sum.sum(Sum.product(
                    new Fraction2(2L), Sum.scale(getRadiusLarge(), new Fraction(2L))), Sum.scale(
                    getRadiusSmall(), new Fraction(2L))));
            setCell(key, h);

            // add formulas describing numerical calculations
            getResult(key).addNode(new TokenNode(formulas.format(key, h)));

            // finish editing the row
            endEdit(key);
        }
    }

    /**
     * Calculates the volume of the barrel from the radii and the height when
     * the arc of the side is a fragment of a parabola:
     * V = (1/15)*&pi;*h*(8*R^2 + 3*r^2 + 4*r*R).
     */
    public void computeParabolaVolume() {
        // calculate the volume only if all the values are present
        if (radiusLarge != null && radiusSmall != null && height != null) {
            int key = VaultParameter.VolumeFromParabola.ordinal();

            // start editing the row
            beginEdit(key);

            // add the description of the volume formula
            getResult(key).addNode(new TokenNode(formulas.getParabolaVolumeFormula()));

            // set the rows the volume is calculated from
            resetFormulas(key, new int[]{VaultParameter.RadiusSmall.ordinal(), 
                VaultParameter.RadiusLarge.ordinal(), VaultParameter.Height.ordinal()});

            // add the formula illustrating the calculation
            getResult(key).addNode(new TokenNode(formulas.buildParabolaVolumeFormula(radiusSmall, radiusLarge, height)));

            Expression h = getHeight();
            // As in the ellipse case, a fresh Variable is multiplied in as a symbolic factor, here
            // next to h and 1/15.
            Expression V = new Variable();

            // set the correct calculated volume
            h = Sum.product(Sum.product(new Fraction2(1L, 15L), V, h), 
                    Sum.sum(Sum.product(new Fraction2(8L), 
                    Sum.scale(getRadiusLarge(), new Fraction(2L))), 
                    Sum.product(new Fraction2(3L), Sum.scale(
                    getRadiusSmall(), new Fraction(2L))), Sum.product(new Fraction2(4L),
                    getRadiusSmall(), getRadiusLarge())));
            setCell(key, h);

            // add formulas describing numerical calculations
            getResult(key).addNode(new TokenNode(formulas.format(key, h)));

            // finish editing the row
            endEdit(key);
        }
    }

    /**
     * Calculates the volume of the barrel from the diameters and the height
     * when the arc of the side is a fragment of an ellipse:
     * V = (1/12)*&pi;*h*(2*D^2 + d^2).
     */
    public void computeEllipseVolumeFromDiameters() {
        // calculate the volume only if all the values are present
        if (diameterLarge != null && diameterSmall != null && height != null) {
            int key = VaultParameter.VolumeFromEllipse.ordinal();

            // start editing the row
            beginEdit(key);

            // add the description of the volume formula
            getResult(key).addNode(new TokenNode(formulas.getEllipseDiameterFormula()));

            // set the rows the volume is calculated from
            resetFormulas(key, new int[]{VaultParameter.DiameterSmall.ordinal(), 
                VaultParameter.DiameterLarge.ordinal(), VaultParameter.Height.ordinal()});

            // add the formula illustrating the calculation
            getResult(key).addNode(new TokenNode(formulas.buildEllipseDiameterFormula(diameterSmall, diameterLarge, height)));

            Expression h = getHeight();
            Expression V = new Variable();

            // set the correct calculated volume
            h = Sum.product(Sum.product(new Fraction2(1L, 12L), V, h), 
                    Sum.sum(Sum.product(new Fraction2(2L), 
                    Sum.scale(getDiameterLarge(), new Fraction(2L))), 
                    Sum.scale(getDiameterSmall(), new Fraction(2L))));
            setCell(key, h);

            // add formulas describing numerical calculations
            getResult(key).addNode(new TokenNode(formulas.format(key, h)));

            // finish editing the row
            endEdit(key);
        }
    }

    /**
     * Calculates the volume of the barrel from the diameters and the height
     * when the arc of the side is a fragment of a parabola:
     * V = (1/60)*&pi;*h*(8*D^2 + 3*d^2 + 4*d*D).
     */
    public void computeParabolaVolumeFromDiameters() {
        // calculate the volume only if all the values are present
        if (diameterLarge != null && diameterSmall != null && height != null) {
            int key = VaultParameter.VolumeFromParabola.ordinal();

            // start editing the row
            beginEdit(key);

            // add the description of the volume formula
            getResult(key).addNode(new TokenNode(formulas.getParabolaDiameterFormula()));

            // set the rows the volume is calculated from
            resetFormulas(key, new int[]{VaultParameter.DiameterSmall.ordinal(), 
                VaultParameter.DiameterLarge.ordinal(), VaultParameter.Height.ordinal()});

            // add the formula illustrating the calculation
            getResult(key).addNode(new TokenNode(formulas.buildParabolaDiameterFormula(diameterSmall, diameterLarge, height)));

            Expression h = getHeight();
            Expression V = new Variable();

            // set the correct calculated volume
            h = Sum.product(Sum.product(new Fraction2(1L, 60L), V, h), 
                    Sum.sum(Sum.product(new Fraction2(8L), 
                    Sum.scale(getDiameterLarge(), new Fraction(2L))), 
                    Sum.product(new Fraction2(3L), Sum.scale(
                    getDiameterSmall(), new Fraction(2L))), Sum.product(new Fraction2(4L),
                    getDiameterSmall(), getDiameterLarge())));
            setCell(key, h);

            // add formulas describing numerical calculations
            getResult(key).addNode(new TokenNode(formulas.format(key, h)));

            // finish editing the row
            endEdit(key);
        }
    }

    /**
     * Gets the groups of formulas describing the way how the volumes are
     * calculated by this class.
     *
     * @return a collection of groups of formulas
     * @see NodeGroup
     */
    @Override
    public ArrayList<NodeGroup> getSummaryCells() {
        // Each group lists the radius form and then the diameter form of one volume, in the order
        // the formulas are named.
        ArrayList<NodeGroup> groups = new ArrayList<>();

        // create a group of formulas for the ellipse-based volume
        NodeGroup ellipse = new NodeGroup();
        ellipse.setName(Translator.translate("Objętość, gdy łuk jest fragmentem elipsy"));
        ellipse.addNode(new TokenNode(formulas.getEllipseVolumeFormula()));
        ellipse.addNode(new TokenNode(formulas.getEllipseDiameterFormula()));
        groups.add(ellipse);
        
        // create a group of formulas for the parabola-based volume
        NodeGroup parabola = new NodeGroup();
        parabola.setName(Translator.translate("Objętość, gdy łuk jest fragmentem paraboli"));
        parabola.addNode(new TokenNode(formulas.getParabolaVolumeFormula()));
        parabola.addNode(new TokenNode(formulas.getParabolaDiameterFormula()));
        groups.add(parabola);

        return groups;
    }

    /**
     * Creates the helper object for the larger base on first use, otherwise
     * clears the existing one so that it can be reused.
     */
    private void initEllipseSolver() {
        // create the solver on first use
        if (ellipseSolver == null) {
            // create a temporary store for the solver
            CellStore temp = CircleFormulas.createLabels();

            // take the entries of the larger base and create the solver
            temp.setCellValues(GeometryMeasure.Radius.ordinal(), 
                    data.getCell(VaultParameter.RadiusLarge.ordinal()));
            temp.setCellValues(GeometryMeasure.Diameter.ordinal(), 
                    data.getCell(VaultParameter.DiameterLarge.ordinal()));
            ellipseSolver = new CircleSolver(temp);
        }

        // reuse the existing object
        else {
            ellipseSolver.clearAll();
        }
    }

    /**
     * Translates a row of the larger base to the row of the matching measure
     * of a circle.
     *
     * @param   measure diameter or radius
     * @return          adequate matrix row
     */
    private GeometryMeasure measureOfLarge(VaultParameter measure) {
        // Only the larger-base rows are mapped; any other parameter yields null.
        GeometryMeasure result = null;

        switch (measure) {
            case RadiusLarge:
                result = GeometryMeasure.Radius;
                break;
            case DiameterLarge:
                result = GeometryMeasure.Diameter;
                break;
        }
        return result;
    }

    /**
     * Creates the helper object for the smaller base on first use, otherwise
     * clears the existing one so that it can be reused.
     */
    private void initParabolaSolver() {
        // create the solver on first use
        if (parabolaSolver == null) {
            // create a temporary store for the solver
            CellStore temp = CircleFormulas.createLabels();

            // take the entries of the smaller base and create the solver
            temp.setCellValues(GeometryMeasure.Radius.ordinal(), 
                    data.getCell(VaultParameter.RadiusSmall.ordinal()));
            temp.setCellValues(GeometryMeasure.Diameter.ordinal(), 
                    data.getCell(VaultParameter.DiameterSmall.ordinal()));
            parabolaSolver = new CircleSolver(temp);
        }

        // reuse the existing object
        else {
            parabolaSolver.clearAll();
        }
    }

    /**
     * Translates a row of the smaller base to the row of the matching measure
     * of a circle.
     *
     * @param   measure diameter or radius
     * @return          adequate matrix row
     */
    private GeometryMeasure measureOfSmall(VaultParameter measure) {
        // Only the smaller-base rows are mapped; any other parameter yields null.
        GeometryMeasure result = null;

        switch (measure) {
            case RadiusSmall:
                result = GeometryMeasure.Radius;
                break;
            case DiameterSmall:
                result = GeometryMeasure.Diameter;
                break;
        }
        return result;
    }
}
