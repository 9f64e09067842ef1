/*
 * Models one trigonometric function (Sin, Cos, Tg or Ctg) of an argument expression, with a
 * mutable Fraction coefficient, as a node of the Expression tree. evaluate gives the numeric value
 * through Math and MathUtils.power, while reciprocal matches the argument's value against a table
 * of angles and returns an exact expression for the function, folding the coefficient into it.
 * multiply combines this node with other expressions, preferring those exact values and otherwise
 * building Sum nodes, and several of its paths change this object or the other Sum in place; add
 * only builds a Sum or delegates. getLines renders the function for display, and the static
 * methods turn a function value back into an angle, an exact value, a multiple of Variable or a
 * degree expression. Nearly every decision compares arg.evaluate() within epsilon, so arguments
 * are matched by value, not by form.
 */
package symbolic.algebra;

import app.calc.PaletteColor;
import app.text.Translator;
import java.util.ArrayList;

/**
 * a trig function
 */
public class TrigFunction implements Expression, Cloneable {  
    
    /**
     * This holds the kind of function. invert() swaps it in place between Tg and Ctg.
     */
    private FunctionKind kind;
    
    /**
     * The argument. evaluate, reciprocal, hasSameArgument and the degree display in getLines all
     * work from arg.evaluate(), so two arguments built differently count as the same when their
     * values agree within epsilon. getArg and setArg hand over this same reference, not a copy.
     */
    private Expression arg;
    /**
     * Mutable Fraction held by reference. evaluate passes its value to MathUtils.power as the
     * second argument, multiply adds another function's coefficient into it, divide and invert
     * change it in place, and reciprocal zeroes its numerator after a table match. getFraction
     * returns this same object, so a caller that changes it changes this function.
     */
    private Fraction coefficient;
    /**
     * Flag written by setVisible and read back by isZero. While it is true, getLines skips the
     * symbolic form and prints toString(), the formatted numeric value.
     */
    private boolean negated;
    /**
     * Color tag; getLines wraps its output with FormulaTags.encodeColor only when this is
     * non-null. copy() gives a clone the same PaletteColor reference, because super.clone copies
     * field values.
     */
    private PaletteColor extra;

    /**
     * cloning
     * @return deep clone
     * @throws java.lang.CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning goes through copy(), so a clone always carries arg.copy() and a separate
        // copy of the coefficient.
        return copy();
    }   

    /**
     * possible kinds of this function
     */
    public enum FunctionKind {
        /**
         * getLines translates the keys "sin", "cos", "tg" and "ctg" for these constants, and
         * invert swaps Tg with Ctg while leaving Sin and Cos as they are.
         */
        Sin,
        Cos,
        Tg,
        Ctg
    }
    
    /**
     * constructs trig function 
     * @param kind kind (sin, cos, etc.)
     * @param arg argument
     */
    public TrigFunction(FunctionKind kind, Expression arg) {
        // Delegates with a new Fraction(1), so each function built this way gets its own
        // coefficient of 1 rather than a shared one.
        this(kind, arg, new Fraction(1));
    }
    
    /**
     * constructs trig function 
     * @param kind kind (sin, cos, etc.)
     * @param arg argument
     * @param coefficient coefficient
     */
    public TrigFunction(FunctionKind kind, Expression arg, Fraction coefficient) {
        // Stores kind, arg and coefficient as given, without copying. The caller's Expression and
        // Fraction become shared with this function, so later in-place changes on either side show
        // on both.
        this.kind = kind;
        this.arg = arg;
        this.coefficient = coefficient;
    }
    
    /**
     * @return kind of trig function
     */
    public FunctionKind getKind() {
        return kind;
    }
    
    /**
     * @return argument of trig function
     */
    public Expression getArg() {
        // Returns the live argument, not a copy.
        return arg;
    }
    
    /**
     * @param arg new argument of trig function
     */
    public void setArg(Expression arg) {
        // Replaces the argument reference; copy() uses this to install a copy of the argument on a
        // clone.
        this.arg = arg;
    }
    
    @Override
    public Fraction getFraction() {
        // Returns the coefficient object itself; multiply reads other functions' coefficients
        // through this and adds them into its own.
        return coefficient;
    }

    @Override
    public void setFraction(Fraction number) {
        // Replaces the coefficient reference without copying; copy() relies on this to give a
        // clone its own Fraction.
        this.coefficient = number;
    }

    @Override
    public boolean isZero() {
        // Reports the negated flag, not whether the value is zero: a function whose value is 0 but
        // whose flag is false returns false.
        return negated;
    }
    
    @Override
    public void setVisible(boolean enable) {
        // Sets the negated flag that isZero reports and that getLines uses to switch to numeric
        // output.
        negated = enable;
    }

    @Override
    public double evaluate() {
        // NaN is the answer at a pole: every early return below hands back this untouched value.
        double result = Double.NaN;
        // The argument is evaluated once and reused by every case.
        double argValue = arg.evaluate();
        double fnValue;
        
        // Each case fills fnValue. Sin and Cos have no poles and go straight to Math; Tg and Ctg
        // return NaN early at their poles.
        switch (kind) {
            case Sin:
                fnValue = Math.sin(argValue);
                break;
            case Cos:
                fnValue = Math.cos(argValue);
                break;
            case Tg:
                // Tg has a pole where the argument is π/2 plus a whole multiple of π: subtracting
                // π/2 and dividing by π then lands near an integer. For 3π/2 that gives π/π = 1,
                // so NaN is returned without calling Math.tan.
                if (!MathUtils.equalsWithinEpsilon((argValue-Math.PI/2)/Math.PI, Math.round((argValue-Math.PI/2)/Math.PI)))
                    fnValue = Math.tan(argValue);
                else 
                    return result;
                break;
            case Ctg:
                // Ctg has a pole at every whole multiple of π, where argValue/π is near an
                // integer; 0 and π both give NaN. Elsewhere the value is 1 divided by Math.tan.
                if (!MathUtils.equalsWithinEpsilon(argValue/Math.PI, Math.round(argValue/Math.PI)))
                    fnValue = 1/Math.tan(argValue);
                else 
                    return result;
                break;
            default:
                return result;    
        }
        // The coefficient enters only here, as the second argument of MathUtils.power; with the
        // constructor default Fraction(1) that argument is 1.
        result = MathUtils.power(fnValue, coefficient.value());         
        return result;
    }
    
    @Override
    public Expression divide(Fraction denominator) {
        // The coefficient is changed in place, multiplied by denominator and then reduced; kind
        // and argument stay as they are.
        coefficient.multiply(denominator);
        coefficient.reduce();
        // Null tells the caller that no new expression was built and only this object changed, the
        // same signal multiply gives when two coefficients are added.
        return null;
    }

    @Override
    public Expression reciprocal() {
        // Stays null when the argument matches no table angle, which multiply and
        // inverseExpression treat as "no exact value known".
        Expression result = null;
        // One evaluation of the argument drives every comparison below, so matching is by numeric
        // value within epsilon, never by the shape of arg.
        double argValue = arg.evaluate();
        
        // Sine repeats every 2π, so each test subtracts a table angle, divides by 2π and checks
        // for a near-integer; two angles with the same sine share a branch, as the comments beside
        // them name. For example 13π/6 minus π/6 is 2π, and 2π over 2π is 1, so it matches the
        // first branch. Branches are tried top to bottom and the first hit wins.
        if (kind == FunctionKind.Sin) {
            if (MathUtils.equalsWithinEpsilon((argValue-0.5235987755982988)/(2*Math.PI), Math.round((argValue-0.5235987755982988)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-2.6179938779914944)/(2*Math.PI), Math.round((argValue-2.6179938779914944)/(2*Math.PI)))) {
                // pi/6, 5pi/6
                result = new Fraction2(new Fraction(1, 2));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.0471975511965976)/(2*Math.PI), Math.round((argValue-1.0471975511965976)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-2.0943951023931953)/(2*Math.PI), Math.round((argValue-2.0943951023931953)/(2*Math.PI)))) {
                // pi/3, 2pi/3
                Expression fraction = MathUtils.makeFraction(3, 1);        
                // A quotient is built as a Division Sum holding the dividend, with the divisor
                // appended by addOperand; here MathUtils.makeFraction(3, 1) over Fraction2(2). The
                // same pattern recurs throughout the table.
                result = new Sum(fraction, Sum.Operator.Division);      
                ((Sum)result).addOperand(new Fraction2(2));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.7853981633974483)/(2*Math.PI), Math.round((argValue-0.7853981633974483)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-2.356194490192345)/(2*Math.PI), Math.round((argValue-2.356194490192345)/(2*Math.PI)))) {
                // pi/4, 3pi/4
                Expression fraction = MathUtils.makeFraction(2, 1);        
                result = new Sum(fraction, Sum.Operator.Division);      
                ((Sum)result).addOperand(new Fraction2(2));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-3.665191429188092)/(2*Math.PI), Math.round((argValue-3.665191429188092)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.759586531581287)/(2*Math.PI), Math.round((argValue-5.759586531581287)/(2*Math.PI)))) {
                // 7pi/6, 11pi/6
                result = new Fraction2(new Fraction(-1, 2));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-4.1887902047863905)/(2*Math.PI), Math.round((argValue-4.1887902047863905)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.235987755982989)/(2*Math.PI), Math.round((argValue-5.235987755982989)/(2*Math.PI)))) {
                // 4pi/3, 5pi/3
                Sum fraction = new Sum(MathUtils.makeFraction(3, 1), Sum.Operator.Division);
                fraction.addOperand(new Fraction2(2));
                // Here the complete quotient is wrapped in Sum.negate, while other branches negate
                // only the dividend before dividing, so both shapes can come out of this method.
                result = Sum.negate(fraction);
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-3.9269908169872414)/(2*Math.PI), Math.round((argValue-3.9269908169872414)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.497787143782138)/(2*Math.PI), Math.round((argValue-5.497787143782138)/(2*Math.PI)))) {
                // 5pi/4, 7pi/4
                Sum fraction = new Sum(MathUtils.makeFraction(2, 1), Sum.Operator.Division);
                fraction.addOperand(new Fraction2(2));
                result = Sum.negate(fraction);
                 
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.5707963267948966)/(2*Math.PI), Math.round((argValue-1.5707963267948966)/(2*Math.PI)))) {
                                  
                // This branch and the next return the exact values 1 and -1 as Fraction2, each
                // testing a single angle.
                Expression fraction = new Fraction2(new Fraction(1));        
                result = fraction; 
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-4.71238898038469)/(2*Math.PI), Math.round((argValue-4.71238898038469)/(2*Math.PI)))) {
                                  
                Expression fraction = new Fraction2(new Fraction(-1));        
                result = fraction; 
                
            } else if (MathUtils.equalsWithinEpsilon(argValue/Math.PI, Math.round(argValue/Math.PI))) {
                                  
                // Any whole multiple of π gives 0. The test divides by π, not 2π, so 0, π, 2π and
                // -π all match this one branch.
                Expression fraction = new Fraction2(new Fraction(0));
                result = fraction; 
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.2617993877991494)/(2*Math.PI), Math.round((argValue-0.2617993877991494)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-2.8797932657906435)/(2*Math.PI), Math.round((argValue-2.8797932657906435)/(2*Math.PI)))) {
                // pi/12, 11pi/12
                result = new Sum(Sum.sum(MathUtils.makeFraction(6, 1), Sum.negate(MathUtils.makeFraction(2, 1))), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.3089969389957472)/(2*Math.PI), Math.round((argValue-1.3089969389957472)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-1.832595714594046)/(2*Math.PI), Math.round((argValue-1.832595714594046)/(2*Math.PI)))) {
                // 5pi/12, 7pi/12
                result = new Sum(Sum.sum(MathUtils.makeFraction(6, 1), MathUtils.makeFraction(2, 1)), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-3.4033920413889427)/(2*Math.PI), Math.round((argValue-3.4033920413889427)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-6.021385919380436)/(2*Math.PI), Math.round((argValue-6.021385919380436)/(2*Math.PI)))) {
                // 13pi/12, 23pi/12
                result = new Sum(Sum.sum(MathUtils.makeFraction(2, 1), Sum.negate(MathUtils.makeFraction(6, 1))), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-4.4505895925855405)/(2*Math.PI), Math.round((argValue-4.4505895925855405)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-4.974188368183839)/(2*Math.PI), Math.round((argValue-4.974188368183839)/(2*Math.PI)))) {
                // 17pi/12, 19pi/12
                result = new Sum(Sum.negate(Sum.sum(MathUtils.makeFraction(6, 1), MathUtils.makeFraction(2, 1))), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.6283185307179586)/(2*Math.PI), Math.round((argValue-0.6283185307179586)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-2.5132741228718345)/(2*Math.PI), Math.round((argValue-2.5132741228718345)/(2*Math.PI)))) {
                // pi/5, 4pi/5
                Sum fraction = new Sum(new Fraction2(10), Sum.Operator.Addition, new Fraction(1, 2));
                // Sum.product builds a product node, here Fraction2(-2) times
                // MathUtils.makeFraction(5, 1), which is appended as one more operand of the
                // Addition Sum.
                fraction.addOperand(Sum.product(new Fraction2(-2), MathUtils.makeFraction(5, 1)));
                // The Addition Sum becomes the dividend of a Division Sum, and Fraction2(4) is
                // appended as its divisor.
                result = new Sum(fraction, Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.2566370614359172)/(2*Math.PI), Math.round((argValue-1.2566370614359172)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-1.8849555921538759)/(2*Math.PI), Math.round((argValue-1.8849555921538759)/(2*Math.PI)))) {
                // 2pi/5, 3pi/5
                Sum fraction = new Sum(new Fraction2(10), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(Sum.product(new Fraction2(2), MathUtils.makeFraction(5, 1)));
                result = new Sum(fraction, Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-3.7699111843077517)/(2*Math.PI), Math.round((argValue-3.7699111843077517)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.654866776461628)/(2*Math.PI), Math.round((argValue-5.654866776461628)/(2*Math.PI)))) {
                // 6pi/5, 9pi/5
                Sum fraction = new Sum(new Fraction2(10), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(Sum.product(new Fraction2(-2), MathUtils.makeFraction(5, 1)));
                // Compared with the pi/5 branch, only the Sum.negate around the dividend differs,
                // giving the negated value for the angles listed beside it.
                result = new Sum(Sum.negate(fraction), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-4.39822971502571)/(2*Math.PI), Math.round((argValue-4.39822971502571)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.026548245743669)/(2*Math.PI), Math.round((argValue-5.026548245743669)/(2*Math.PI)))) {
                // 7pi/5, 8pi/5
                Sum fraction = new Sum(new Fraction2(10), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(Sum.product(new Fraction2(2), MathUtils.makeFraction(5, 1)));
                result = new Sum(Sum.negate(fraction), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.9424777960769379)/(2*Math.PI), Math.round((argValue-0.9424777960769379)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-2.199114857512855)/(2*Math.PI), Math.round((argValue-2.199114857512855)/(2*Math.PI)))) {
                // 3pi/10, 7pi/10
                result = new Sum(Sum.sum(MathUtils.makeFraction(5, 1), new Fraction2(1)), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.3141592653589793)/(2*Math.PI), Math.round((argValue-0.3141592653589793)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-2.827433388230814)/(2*Math.PI), Math.round((argValue-2.827433388230814)/(2*Math.PI)))) {
                // pi/10, 9pi/10
                result = new Sum(Sum.sum(MathUtils.makeFraction(5, 1), new Fraction2(-1)), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-4.084070449666731)/(2*Math.PI), Math.round((argValue-4.084070449666731)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.340707511102648)/(2*Math.PI), Math.round((argValue-5.340707511102648)/(2*Math.PI)))) {
                // 13pi/10, 17pi/10
                result = new Sum(Sum.negate(Sum.sum(MathUtils.makeFraction(5, 1), new Fraction2(1))), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-3.455751918948772)/(2*Math.PI), Math.round((argValue-3.455751918948772)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.969026041820607)/(2*Math.PI), Math.round((argValue-5.969026041820607)/(2*Math.PI)))) {
                // 11pi/10, 19pi/10
                result = new Sum(Sum.sum(Sum.negate(MathUtils.makeFraction(5, 1)), new Fraction2(1)), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.39269908169872414)/(2*Math.PI), Math.round((argValue-0.39269908169872414)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-2.748893571891069)/(2*Math.PI), Math.round((argValue-2.748893571891069)/(2*Math.PI)))) {
                // pi/8, 7pi/8
                Sum fraction = new Sum(new Fraction2(2), Sum.Operator.Addition, new Fraction(1, 2));
                // The pi/8 group divides by 2 rather than 4; its dividend's last term is
                // Fraction2(-1) times MathUtils.makeFraction(2, 1) here and plain
                // MathUtils.makeFraction(2, 1) in the 3pi/8 group.
                fraction.addOperand(Sum.product(new Fraction2(-1), MathUtils.makeFraction(2, 1)));
                result = new Sum(fraction, Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(2));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.1780972450961724)/(2*Math.PI), Math.round((argValue-1.1780972450961724)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-1.9634954084936207)/(2*Math.PI), Math.round((argValue-1.9634954084936207)/(2*Math.PI)))) {
                // 3pi/8, 5pi/8
                Sum fraction = new Sum(new Fraction2(2), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(MathUtils.makeFraction(2, 1));
                result = new Sum(fraction, Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(2));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-3.5342917352885173)/(2*Math.PI), Math.round((argValue-3.5342917352885173)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.890486225480862)/(2*Math.PI), Math.round((argValue-5.890486225480862)/(2*Math.PI)))) {
                // 9pi/8, 15pi/8
                Sum fraction = new Sum(new Fraction2(2), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(Sum.product(new Fraction2(-1), MathUtils.makeFraction(2, 1)));
                result = new Sum(Sum.negate(fraction), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(2));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-4.319689898685965)/(2*Math.PI), Math.round((argValue-4.319689898685965)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.105088062083414)/(2*Math.PI), Math.round((argValue-5.105088062083414)/(2*Math.PI)))) {
                // 11pi/8, 13pi/8
                Sum fraction = new Sum(new Fraction2(2), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(MathUtils.makeFraction(2, 1));
                result = new Sum(Sum.negate(fraction), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(2));
                
            } 
        } else if (kind == FunctionKind.Cos) {
            // Cosine branches pair each angle with the angle that shares its cosine within one
            // period, such as pi/6 with 11pi/6 as named beside the test, using the same 2π period
            // test as the sine table.
            if (MathUtils.equalsWithinEpsilon((argValue-0.5235987755982988)/(2*Math.PI), Math.round((argValue-0.5235987755982988)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.759586531581287)/(2*Math.PI), Math.round((argValue-5.759586531581287)/(2*Math.PI)))) {
                // pi/6, 11pi/6
                Expression fraction = MathUtils.makeFraction(3, 1);        
                result = new Sum(fraction, Sum.Operator.Division);      
                ((Sum)result).addOperand(new Fraction2(2));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.0471975511965976)/(2*Math.PI), Math.round((argValue-1.0471975511965976)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.235987755982989)/(2*Math.PI), Math.round((argValue-5.235987755982989)/(2*Math.PI)))) {
                // pi/3, 5pi/3
                result = new Fraction2(new Fraction(1, 2));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.7853981633974483)/(2*Math.PI), Math.round((argValue-0.7853981633974483)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.497787143782138)/(2*Math.PI), Math.round((argValue-5.497787143782138)/(2*Math.PI)))) {
                // pi/4, 7pi/4
                Expression fraction = MathUtils.makeFraction(2, 1);        
                result = new Sum(fraction, Sum.Operator.Division);      
                ((Sum)result).addOperand(new Fraction2(2));  
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.6179938779914944)/(2*Math.PI), Math.round((argValue-2.6179938779914944)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-3.665191429188092)/(2*Math.PI), Math.round((argValue-3.665191429188092)/(2*Math.PI)))) {
                // 5pi/6, 7pi/6
                Sum fraction = new Sum(MathUtils.makeFraction(3, 1), Sum.Operator.Division);
                fraction.addOperand(new Fraction2(2));
                result = Sum.negate(fraction);
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.0943951023931953)/(2*Math.PI), Math.round((argValue-2.0943951023931953)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-4.1887902047863905)/(2*Math.PI), Math.round((argValue-4.1887902047863905)/(2*Math.PI)))) {
                // 2pi/3, 4pi/3
                result = new Fraction2(new Fraction(-1, 2));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.356194490192345)/(2*Math.PI), Math.round((argValue-2.356194490192345)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-3.9269908169872414)/(2*Math.PI), Math.round((argValue-3.9269908169872414)/(2*Math.PI)))) {
                // 3pi/4, 5pi/4
                Sum fraction = new Sum(MathUtils.makeFraction(2, 1), Sum.Operator.Division);
                fraction.addOperand(new Fraction2(2));
                result = Sum.negate(fraction);
            
            } else if (MathUtils.equalsWithinEpsilon(argValue/(2*Math.PI), Math.round(argValue/(2*Math.PI)))) {
                result = new Fraction2(new Fraction((long)1)); 
            } else if (MathUtils.equalsWithinEpsilon((argValue-Math.PI)/(2*Math.PI), Math.round((argValue-Math.PI)/(2*Math.PI)))) {
                result = new Fraction2(new Fraction((long)-1));
            } else if (MathUtils.equalsWithinEpsilon((argValue-Math.PI/2)/Math.PI, Math.round((argValue-Math.PI/2)/Math.PI))) {
                result = new Fraction2(new Fraction((long)0));
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.2617993877991494)/(2*Math.PI), Math.round((argValue-0.2617993877991494)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-6.021385919380436)/(2*Math.PI), Math.round((argValue-6.021385919380436)/(2*Math.PI)))) {
                // pi/12, 23pi/12
                result = new Sum(Sum.sum(MathUtils.makeFraction(6, 1), MathUtils.makeFraction(2, 1)), Sum.Operator.Division);    
                ((Sum)result).addOperand(new Fraction2(4)); 
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.8797932657906435)/(2*Math.PI), Math.round((argValue-2.8797932657906435)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-3.4033920413889427)/(2*Math.PI), Math.round((argValue-3.4033920413889427)/(2*Math.PI)))) {
                // 11pi/12, 13pi/12
                result = new Sum(Sum.negate(Sum.sum(MathUtils.makeFraction(6, 1), MathUtils.makeFraction(2, 1))), Sum.Operator.Division);    
                ((Sum)result).addOperand(new Fraction2(4));    
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.3089969389957472)/(2*Math.PI), Math.round((argValue-1.3089969389957472)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-4.974188368183839)/(2*Math.PI), Math.round((argValue-4.974188368183839)/(2*Math.PI)))) {
                // 5pi/12, 19pi/12
                result = new Sum(Sum.sum(MathUtils.makeFraction(6, 1), Sum.negate(MathUtils.makeFraction(2, 1))), Sum.Operator.Division);    
                ((Sum)result).addOperand(new Fraction2(4));    
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.832595714594046)/(2*Math.PI), Math.round((argValue-1.832595714594046)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-4.4505895925855405)/(2*Math.PI), Math.round((argValue-4.4505895925855405)/(2*Math.PI)))) {
                // 7pi/12, 17pi/12
                result = new Sum(Sum.sum(MathUtils.makeFraction(2, 1), Sum.negate(MathUtils.makeFraction(6, 1))), Sum.Operator.Division);    
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.6283185307179586)/(2*Math.PI), Math.round((argValue-0.6283185307179586)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.654866776461628)/(2*Math.PI), Math.round((argValue-5.654866776461628)/(2*Math.PI)))) {
                // pi/5, 9pi/5
                result = new Sum(Sum.sum(MathUtils.makeFraction(5, 1), new Fraction2(1)), Sum.Operator.Division);    
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.5132741228718345)/(2*Math.PI), Math.round((argValue-2.5132741228718345)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-3.7699111843077517)/(2*Math.PI), Math.round((argValue-3.7699111843077517)/(2*Math.PI)))) {
                // 4pi/5, 6pi/5
                result = new Sum(Sum.negate(Sum.sum(MathUtils.makeFraction(5, 1), new Fraction2(1))), Sum.Operator.Division);    
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.2566370614359172)/(2*Math.PI), Math.round((argValue-1.2566370614359172)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.026548245743669)/(2*Math.PI), Math.round((argValue-5.026548245743669)/(2*Math.PI)))) {
                // 2pi/5, 8pi/5
                result = new Sum(Sum.sum(MathUtils.makeFraction(5, 1), new Fraction2(-1)), Sum.Operator.Division);    
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.8849555921538759)/(2*Math.PI), Math.round((argValue-1.8849555921538759)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-4.39822971502571)/(2*Math.PI), Math.round((argValue-4.39822971502571)/(2*Math.PI)))) {
                // 3pi/5, 7pi/5
                result = new Sum(Sum.sum(new Fraction2(1), Sum.product(MathUtils.makeFraction(5, 1), new Fraction2(-1))), Sum.Operator.Division);    
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.9424777960769379)/(2*Math.PI), Math.round((argValue-0.9424777960769379)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.340707511102648)/(2*Math.PI), Math.round((argValue-5.340707511102648)/(2*Math.PI)))) {
                // 3pi/10, 17pi/10
                Sum fraction = new Sum(new Fraction2(10), Sum.Operator.Addition, new Fraction(1, 2));
                // The dividends for these angles reuse the shapes the sine table uses for pi/5 and
                // 2pi/5, with the angle pairs changed.
                fraction.addOperand(Sum.product(new Fraction2(-2), MathUtils.makeFraction(5, 1)));
                result = new Sum(fraction, Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.199114857512855)/(2*Math.PI), Math.round((argValue-2.199114857512855)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-4.084070449666731)/(2*Math.PI), Math.round((argValue-4.084070449666731)/(2*Math.PI)))) {
                // 7pi/10, 13pi/10
                Sum fraction = new Sum(new Fraction2(10), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(Sum.product(new Fraction2(-2), MathUtils.makeFraction(5, 1)));
                result = new Sum(Sum.negate(fraction), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.3141592653589793)/(2*Math.PI), Math.round((argValue-0.3141592653589793)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.969026041820607)/(2*Math.PI), Math.round((argValue-5.969026041820607)/(2*Math.PI)))) {
                // pi/10, 19pi/10
                Sum fraction = new Sum(new Fraction2(10), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(Sum.product(new Fraction2(2), MathUtils.makeFraction(5, 1)));
                result = new Sum(fraction, Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.827433388230814)/(2*Math.PI), Math.round((argValue-2.827433388230814)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-3.455751918948772)/(2*Math.PI), Math.round((argValue-3.455751918948772)/(2*Math.PI)))) {
                // 9pi/10, 11pi/10
                Sum fraction = new Sum(new Fraction2(10), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(Sum.product(new Fraction2(2), MathUtils.makeFraction(5, 1)));
                result = new Sum(Sum.negate(fraction), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(4));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.39269908169872414)/(2*Math.PI), Math.round((argValue-0.39269908169872414)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.890486225480862)/(2*Math.PI), Math.round((argValue-5.890486225480862)/(2*Math.PI)))) {
                // pi/8, 15pi/8
                Sum fraction = new Sum(new Fraction2(2), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(MathUtils.makeFraction(2, 1));
                result = new Sum(fraction, Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(2));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.748893571891069)/(2*Math.PI), Math.round((argValue-2.748893571891069)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-3.5342917352885173)/(2*Math.PI), Math.round((argValue-3.5342917352885173)/(2*Math.PI)))) {
                // 7pi/8, 9pi/8
                Sum fraction = new Sum(new Fraction2(2), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(MathUtils.makeFraction(2, 1));
                result = new Sum(Sum.negate(fraction), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(2));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.1780972450961724)/(2*Math.PI), Math.round((argValue-1.1780972450961724)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-5.105088062083414)/(2*Math.PI), Math.round((argValue-5.105088062083414)/(2*Math.PI)))) {
                // 3pi/8, 13pi/8
                Sum fraction = new Sum(new Fraction2(2), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(Sum.product(new Fraction2(-1), MathUtils.makeFraction(2, 1)));
                result = new Sum(fraction, Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(2));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.9634954084936207)/(2*Math.PI), Math.round((argValue-1.9634954084936207)/(2*Math.PI))) || 
                MathUtils.equalsWithinEpsilon((argValue-4.319689898685965)/(2*Math.PI), Math.round((argValue-4.319689898685965)/(2*Math.PI)))) {
                // 5pi/8, 11pi/8
                Sum fraction = new Sum(new Fraction2(2), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(Sum.product(new Fraction2(-1), MathUtils.makeFraction(2, 1)));
                result = new Sum(Sum.negate(fraction), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(2));
                
            } 
        } else if (kind == FunctionKind.Tg) {
            // Tg repeats every π, so each test divides by π instead of 2π and one angle per branch
            // is enough: 7π/6 minus π/6 is π, which divides to 1 and matches the pi/6 branch.
            if (MathUtils.equalsWithinEpsilon((argValue-0.5235987755982988)/Math.PI, Math.round((argValue-0.5235987755982988)/Math.PI))) {
                // pi/6
                result = new Sum(MathUtils.makeFraction(3, 1), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(3));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.0471975511965976)/Math.PI, Math.round((argValue-1.0471975511965976)/Math.PI))) {
                // pi/3
                result = MathUtils.makeFraction(3, 1);
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.7853981633974483)/Math.PI, Math.round((argValue-0.7853981633974483)/Math.PI))) {
                // pi/4
                result = new Fraction2(new Fraction(1));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.6179938779914944)/Math.PI, Math.round((argValue-2.6179938779914944)/Math.PI))) {
                // 5pi/6
                result = new Sum(Sum.negate(MathUtils.makeFraction(3, 1)), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(3));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.0943951023931953)/Math.PI, Math.round((argValue-2.0943951023931953)/Math.PI))) {
                // 2pi/3
                result = Sum.negate(MathUtils.makeFraction(3, 1));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.356194490192345)/Math.PI, Math.round((argValue-2.356194490192345)/Math.PI))) {
                // 3pi/4
                result = new Fraction2(new Fraction(-1));
            
            } else if (MathUtils.equalsWithinEpsilon(argValue/Math.PI, Math.round(argValue/Math.PI))) {
                
                // Whole multiples of π give 0 for Tg; values 1 and -1 are already covered by the
                // pi/4 and 3pi/4 branches above.
                result = new Fraction2(new Fraction((long)0));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.2617993877991494)/Math.PI, Math.round((argValue-0.2617993877991494)/Math.PI))) {
                // pi/12
                result = Sum.sum(new Fraction2(2), Sum.negate(MathUtils.makeFraction(3, 1)));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.3089969389957472)/Math.PI, Math.round((argValue-1.3089969389957472)/Math.PI))) {
                // 5pi/12
                result = Sum.sum(new Fraction2(2), MathUtils.makeFraction(3, 1));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.8797932657906435)/Math.PI, Math.round((argValue-2.8797932657906435)/Math.PI))) {
                // 11pi/12
                result = Sum.sum(MathUtils.makeFraction(3, 1), new Fraction2(-2));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.832595714594046)/Math.PI, Math.round((argValue-1.832595714594046)/Math.PI))) {
                // 7pi/12
                result = Sum.negate(Sum.sum(new Fraction2(2), MathUtils.makeFraction(3, 1)));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.3141592653589793)/Math.PI, Math.round((argValue-0.3141592653589793)/Math.PI))) {
                // pi/10
                Expression fraction = new Sum(new Fraction2(25), Sum.Operator.Addition, new Fraction(1, 2));           
                ((Sum)fraction).addOperand(Sum.product(new Fraction2(-10), MathUtils.makeFraction(5, 1)));    
                result = new Sum(fraction, Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(5));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.9424777960769379)/Math.PI, Math.round((argValue-0.9424777960769379)/Math.PI))) {
                // 3pi/10
                Expression fraction = new Sum(new Fraction2(25), Sum.Operator.Addition, new Fraction(1, 2));           
                ((Sum)fraction).addOperand(Sum.product(new Fraction2(10), MathUtils.makeFraction(5, 1)));    
                result = new Sum(fraction, Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(5));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.827433388230814)/Math.PI, Math.round((argValue-2.827433388230814)/Math.PI))) {
                // 9pi/10
                Expression fraction = new Sum(new Fraction2(25), Sum.Operator.Addition, new Fraction(1, 2));           
                ((Sum)fraction).addOperand(Sum.product(new Fraction2(-10), MathUtils.makeFraction(5, 1)));    
                result = new Sum(Sum.negate(fraction), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(5));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.199114857512855)/Math.PI, Math.round((argValue-2.199114857512855)/Math.PI))) {
                // 7pi/10
                Expression fraction = new Sum(new Fraction2(25), Sum.Operator.Addition, new Fraction(1, 2));           
                ((Sum)fraction).addOperand(Sum.product(new Fraction2(10), MathUtils.makeFraction(5, 1)));    
                result = new Sum(Sum.negate(fraction), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(5));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.39269908169872414)/Math.PI, Math.round((argValue-0.39269908169872414)/Math.PI))) {
                // pi/8
                result = Sum.sum(MathUtils.makeFraction(2, 1), new Fraction2(-1));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.1780972450961724)/Math.PI, Math.round((argValue-1.1780972450961724)/Math.PI))) {
                // 3pi/8
                result = Sum.sum(MathUtils.makeFraction(2, 1), new Fraction2(1));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.748893571891069)/Math.PI, Math.round((argValue-2.748893571891069)/Math.PI))) {
                // 7pi/8
                result = Sum.sum(new Fraction2(1), Sum.negate(MathUtils.makeFraction(2, 1)));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.9634954084936207)/Math.PI, Math.round((argValue-1.9634954084936207)/Math.PI))) {
                // 5pi/8
                result = Sum.sum(Sum.negate(MathUtils.makeFraction(2, 1)), new Fraction2(-1));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.6283185307179586)/Math.PI, Math.round((argValue-0.6283185307179586)/Math.PI))) {
                // pi/5
                result = new Sum(new Fraction2(5), Sum.Operator.Addition, new Fraction(1, 2));
                ((Sum)result).addOperand(Sum.product(new Fraction2(-2), MathUtils.makeFraction(5, 1)));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.2566370614359172)/Math.PI, Math.round((argValue-1.2566370614359172)/Math.PI))) {
                // 2pi/5
                result = new Sum(new Fraction2(5), Sum.Operator.Addition, new Fraction(1, 2));
                ((Sum)result).addOperand(Sum.product(new Fraction2(2), MathUtils.makeFraction(5, 1)));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.5132741228718345)/Math.PI, Math.round((argValue-2.5132741228718345)/Math.PI))) {
                // 4pi/5
                Sum fraction = new Sum(new Fraction2(5), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(Sum.product(new Fraction2(-2), MathUtils.makeFraction(5, 1)));
                result = Sum.negate(fraction);
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.8849555921538759)/Math.PI, Math.round((argValue-1.8849555921538759)/Math.PI))) {
                // 3pi/5
                Sum fraction = new Sum(new Fraction2(5), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(Sum.product(new Fraction2(2), MathUtils.makeFraction(5, 1)));
                result = Sum.negate(fraction);                 
            } 
        } else if (kind == FunctionKind.Ctg) {
            // Ctg uses the same π period as Tg. Its result for pi/6 is the Tg result for pi/3 and
            // the reverse, and its 0 branch sits at π/2 plus multiples of π instead.
            if (MathUtils.equalsWithinEpsilon((argValue-0.5235987755982988)/Math.PI, Math.round((argValue-0.5235987755982988)/Math.PI))) {
                // pi/6
                result = MathUtils.makeFraction(3, 1);
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.0471975511965976)/Math.PI, Math.round((argValue-1.0471975511965976)/Math.PI))) {
                // pi/3
                result = new Sum(MathUtils.makeFraction(3, 1), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(3));
                                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.7853981633974483)/Math.PI, Math.round((argValue-0.7853981633974483)/Math.PI))) {
                // pi/4
                result = new Fraction2(new Fraction(1));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.6179938779914944)/Math.PI, Math.round((argValue-2.6179938779914944)/Math.PI))) {
                // 5pi/6
                result = Sum.negate(MathUtils.makeFraction(3, 1));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.0943951023931953)/Math.PI, Math.round((argValue-2.0943951023931953)/Math.PI))) {
                // 2pi/3
                result = new Sum(Sum.negate(MathUtils.makeFraction(3, 1)), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(3));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.356194490192345)/Math.PI, Math.round((argValue-2.356194490192345)/Math.PI))) {
                // 3pi/4
                result = new Fraction2(new Fraction(-1));
                                
            } else if (MathUtils.equalsWithinEpsilon((argValue-Math.PI/2)/Math.PI, Math.round((argValue-Math.PI/2)/Math.PI))) {
                
                // π/2 plus any multiple of π gives 0 for Ctg; an argument that is a whole multiple
                // of π matches no Ctg branch, so null is returned for it.
                result = new Fraction2(new Fraction((long)0));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.2617993877991494)/Math.PI, Math.round((argValue-0.2617993877991494)/Math.PI))) {
                // pi/12
                result = Sum.sum(new Fraction2(2), MathUtils.makeFraction(3, 1));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.3089969389957472)/Math.PI, Math.round((argValue-1.3089969389957472)/Math.PI))) {
                // 5pi/12
                result = Sum.sum(new Fraction2(2), Sum.negate(MathUtils.makeFraction(3, 1)));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.8797932657906435)/Math.PI, Math.round((argValue-2.8797932657906435)/Math.PI))) {
                // 11pi/12
                result = Sum.negate(Sum.sum(new Fraction2(2), MathUtils.makeFraction(3, 1)));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.832595714594046)/Math.PI, Math.round((argValue-1.832595714594046)/Math.PI))) {
                // 7pi/12
                result = Sum.sum(MathUtils.makeFraction(3, 1), new Fraction2(-2));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.3141592653589793)/Math.PI, Math.round((argValue-0.3141592653589793)/Math.PI))) {
                // pi/10
                result = new Sum(new Fraction2(5), Sum.Operator.Addition, new Fraction(1, 2));
                ((Sum)result).addOperand(Sum.product(new Fraction2(2), MathUtils.makeFraction(5, 1)));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.9424777960769379)/Math.PI, Math.round((argValue-0.9424777960769379)/Math.PI))) {
                // 3pi/10
                result = new Sum(new Fraction2(5), Sum.Operator.Addition, new Fraction(1, 2));
                ((Sum)result).addOperand(Sum.product(new Fraction2(-2), MathUtils.makeFraction(5, 1)));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.827433388230814)/Math.PI, Math.round((argValue-2.827433388230814)/Math.PI))) {
                // 9pi/10
                Sum fraction = new Sum(new Fraction2(5), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(Sum.product(new Fraction2(2), MathUtils.makeFraction(5, 1)));
                result = Sum.negate(fraction);
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.199114857512855)/Math.PI, Math.round((argValue-2.199114857512855)/Math.PI))) {
                // 7pi/10
                Sum fraction = new Sum(new Fraction2(5), Sum.Operator.Addition, new Fraction(1, 2));
                fraction.addOperand(Sum.product(new Fraction2(-2), MathUtils.makeFraction(5, 1)));
                result = Sum.negate(fraction);
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.39269908169872414)/Math.PI, Math.round((argValue-0.39269908169872414)/Math.PI))) {
                // pi/8
                result = Sum.sum(MathUtils.makeFraction(2, 1), new Fraction2(1));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.1780972450961724)/Math.PI, Math.round((argValue-1.1780972450961724)/Math.PI))) {
                // 3pi/8
                result = Sum.sum(MathUtils.makeFraction(2, 1), new Fraction2(-1));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.748893571891069)/Math.PI, Math.round((argValue-2.748893571891069)/Math.PI))) {
                // 7pi/8
                result = Sum.sum(Sum.negate(MathUtils.makeFraction(2, 1)), new Fraction2(-1));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.9634954084936207)/Math.PI, Math.round((argValue-1.9634954084936207)/Math.PI))) {
                // 5pi/8
                result = Sum.sum(new Fraction2(1), Sum.negate(MathUtils.makeFraction(2, 1)));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-0.6283185307179586)/Math.PI, Math.round((argValue-0.6283185307179586)/Math.PI))) {
                // pi/5
                Expression fraction = new Sum(new Fraction2(25), Sum.Operator.Addition, new Fraction(1, 2));           
                ((Sum)fraction).addOperand(Sum.product(new Fraction2(10), MathUtils.makeFraction(5, 1)));    
                result = new Sum(fraction, Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(5));
            
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.2566370614359172)/Math.PI, Math.round((argValue-1.2566370614359172)/Math.PI))) {
                // 2pi/5
                Expression fraction = new Sum(new Fraction2(25), Sum.Operator.Addition, new Fraction(1, 2));           
                ((Sum)fraction).addOperand(Sum.product(new Fraction2(-10), MathUtils.makeFraction(5, 1)));    
                result = new Sum(fraction, Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(5));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-2.5132741228718345)/Math.PI, Math.round((argValue-2.5132741228718345)/Math.PI))) {
                // 4pi/5
                Expression fraction = new Sum(new Fraction2(25), Sum.Operator.Addition, new Fraction(1, 2));           
                ((Sum)fraction).addOperand(Sum.product(new Fraction2(10), MathUtils.makeFraction(5, 1)));    
                result = new Sum(Sum.negate(fraction), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(5));
                
            } else if (MathUtils.equalsWithinEpsilon((argValue-1.8849555921538759)/Math.PI, Math.round((argValue-1.8849555921538759)/Math.PI))) {
                // 3pi/5
                Expression fraction = new Sum(new Fraction2(25), Sum.Operator.Addition, new Fraction(1, 2));           
                ((Sum)fraction).addOperand(Sum.product(new Fraction2(-10), MathUtils.makeFraction(5, 1)));    
                result = new Sum(Sum.negate(fraction), Sum.Operator.Division);
                ((Sum)result).addOperand(new Fraction2(5));
                
            }           
        }
        // On a match the coefficient moves into the result: a copy of it multiplies the result's
        // Fraction, then this function's own numerator is set to 0. Calling reciprocal therefore
        // changes this object, and a second call on it multiplies by a Fraction whose numerator is
        // 0. With no match nothing here runs.
        if (result != null) {
            result.getFraction().multiply(coefficient.copy());
            coefficient.setNumerator(0);
        }
                
        return result;
    }

    @Override
    public Expression copy() {
        TrigFunction copy;
        try {
            // super.clone copies every field value, so kind, negated and the extra reference carry
            // over; arg and coefficient are then replaced with copies, so in-place changes to the
            // clone's coefficient, such as those made by divide or reciprocal, leave this object's
            // coefficient alone.
            copy = (TrigFunction)super.clone();
            copy.setArg(arg.copy());
            copy.setFraction(coefficient.copy());
           
        } catch (CloneNotSupportedException ex) {
            // On failure the message goes to standard output and null is returned, so clone()
            // returns null as well.
            System.out.println("Cloning not allowed.");
            copy = null;
        }
        return copy;
    }

    /**
     * Empty: the function is left as built, and combining of equal functions happens in multiply.
     */
    @Override
    public void simplify() {
        
    }

    @Override
    public Expression add(Expression other) {
        Expression result;
        // Two trig functions become a new Addition Sum of other followed by this, with no attempt
        // to combine equal terms. The Sum holds this object itself, not a copy.
        if (other instanceof TrigFunction) {
            result = new Sum(other, Sum.Operator.Addition);
            ((Sum)result).addOperand(this);
        } else {
            // For any other kind of expression the work is handed to other.add(this), so the other
            // type decides how a trig term joins it.
            result = other.add(this);
        }
        return result;
    }

    @Override
    public Expression multiply(Expression other) {
        
        // Result starts null; an other that is none of TrigFunction, Variable, Expression2,
        // Fraction2 or Sum and that reaches the last branch leaves it null.
        Expression result = null;  
        // If other is about 1 or this is about 0, the product is this function's exact table
        // value, or null when unknown, and other is dropped. For sin at π/6 times an other that
        // evaluates to 1, the answer is the Fraction2 1/2 with the coefficient folded in.
        // reciprocal zeroes this coefficient's numerator on a match.
        if (MathUtils.equalsWithinEpsilon(other.evaluate(), 1) || MathUtils.equalsWithinEpsilon(this.evaluate(), 0)) {  
            result = this.reciprocal();
        } else if (MathUtils.equalsWithinEpsilon(this.evaluate(), 1) || MathUtils.equalsWithinEpsilon(other.evaluate(), 0)) {
            // If this is about 1 or other is about 0, other itself stands for the product, not a
            // copy.
            result = other;
            if (other instanceof TrigFunction) {
                // exact value of the other function, if known
                Expression exact = other.reciprocal();
                // Null means other's argument is not a table angle, so other itself stays the
                // answer.
                if (exact != null)
                    result = exact;
            }
        } else {
            // Otherwise an exact value of this, if known, is multiplied by other.
            result = this.reciprocal();
            if (result != null) {
                Expression temp = result.multiply(other);
                // A null back from that multiply means the exact value was changed in place, so it
                // is still the answer.
                if (temp != null)
                    result = temp;
            } else {
                if (other instanceof TrigFunction) {
                    TrigFunction trig = (TrigFunction)other;
                    
                    // try to multiply exact value of the other function
                    result = trig.reciprocal();
                    // When only other has a table value, the call recurses with that value; this
                    // still has no table value, so the recursion goes to the type branches for the
                    // non-trig value, where for example a Fraction2 becomes a Multiplication Sum.
                    if (result != null) {   
                        result = this.multiply(result); 
                    } else {
                        // same functions
                        if (isSameFunction(trig)) {
                            // For the same kind and the same argument, the exponents add and null is
                            // returned. The caller receives no new expression and only this object
                            // has changed.
                            this.coefficient.add(trig.getFraction());
                            result = null;
                        } else if (hasSameArgument(trig) && this.coefficient.equals(trig.getFraction())) {
                            // different functions
                            if (((this.kind == FunctionKind.Ctg) && 
                                    (trig.getKind() == FunctionKind.Tg)) || 
                                    ((this.kind == FunctionKind.Tg) && 
                                    (trig.getKind() == FunctionKind.Ctg))) {
                                // With equal coefficients, tg times ctg of the same argument is
                                // returned as Fraction2(1); any other pair of different kinds
                                // stays a Multiplication Sum.
                                result = new Fraction2(1);
                            } else {
                                result = new Sum(this, Sum.Operator.Multiplication);
                                ((Sum)result).addOperand(other);
                            }
                        } else {
                            // Different arguments are kept as a Multiplication Sum of this and
                            // other, both held by reference.
                            result = new Sum(this, Sum.Operator.Multiplication);
                            ((Sum)result).addOperand(other);
                        }
                    }
                    
                } else if ((other instanceof Variable) || (other instanceof Expression2)) {
                    // Variable and Expression2 decide the product themselves through
                    // other.multiply(this).
                    result = other.multiply(this);
                    // An answer that is this itself is turned into null, while an answer that is
                    // other is kept; any new expression passes through unchanged.
                    if ((result == other) || (result == this)) {
                        if (result != other) {
                            result = null;
                        }
                    }
                } else if (other instanceof Fraction2) {
                    // A plain Fraction2 factor is not folded into the coefficient; it is kept
                    // beside this in a Multiplication Sum.
                    result = new Sum(this, Sum.Operator.Multiplication);
                    ((Sum)result).addOperand(other);

                } else if (other instanceof Sum) {
                    // The other Sum is merged into only when its coefficient equals this one or
                    // its coefficient's value is about 1; otherwise the last else wraps both in a
                    // new Multiplication Sum.
                    if (this.coefficient.equals(other.getFraction()) 
                            || MathUtils.equalsWithinEpsilon(other.getFraction().value(), 1)) {
                        // From here the other Sum itself is changed and returned, not a copy of
                        // it. The copies added below come from this function's copy().
                        result = (Sum)other;
                        // A Multiplication Sum gets a copy of this appended as one more factor
                        // before simplify.
                        if (((Sum)result).getOperator() == Sum.Operator.Multiplication) {
                            ((Sum)result).addOperand(this.copy());
                            ((Sum)result).simplify();
                        } else if (((Sum)result).getOperator() == Sum.Operator.Division){
                            // For a Division Sum only the first operand, the dividend, is
                            // multiplied; an empty Division Sum simply receives the copy as its
                            // first operand.
                            if (((Sum)result).size() == 0) {
                                ((Sum)result).addOperand(this.copy());
                                ((Sum)result).simplify();
                            } else {
                                Expression operand = ((Sum)result).getOperand(0);
                                Expression temp = operand.multiply(this.copy());
                                if (temp != null) {
                                    // The product replaces the dividend only when it does not
                                    // evaluate to about 1. When the dividend itself was about 1
                                    // the product is taken even if it is the same object;
                                    // otherwise the same object is left in place.
                                    if (MathUtils.equalsWithinEpsilon(operand.evaluate(), 1)) {
                                        if (!MathUtils.equalsWithinEpsilon(temp.evaluate(), 1))
                                            ((Sum)result).getOperands().set(0, temp);
                                    } else {
                                        if (!MathUtils.equalsWithinEpsilon(temp.evaluate(), 1))
                                            if (temp != operand)
                                                ((Sum)result).getOperands().set(0, temp);
                                    }
                                }
                                ((Sum)result).simplify();
                            }                       
                        } else {
                            // For any other operator, such as Addition, this is distributed: each
                            // operand is multiplied by its own copy of this and replaced under the
                            // same rules as the dividend above, so in a + b, a becomes the product
                            // of a and the copy when that product is a different object not
                            // evaluating to about 1.
                            for (int i = 0; i < ((Sum)result).size(); i++) {
                                Expression operand = ((Sum)result).getOperand(i);
                                // A separate copy per operand keeps the operands from sharing one
                                // TrigFunction whose coefficient a later in-place change could
                                // alter.
                                Expression temp = operand.multiply(this.copy());
                                if (temp != null) {
                                if (MathUtils.equalsWithinEpsilon(operand.evaluate(), 1)) {
                                    if (!MathUtils.equalsWithinEpsilon(temp.evaluate(), 1))
                                        ((Sum)result).getOperands().set(i, temp);
                                } else {
                                    if (!MathUtils.equalsWithinEpsilon(temp.evaluate(), 1))
                                        if (temp != operand)
                                            ((Sum)result).getOperands().set(i, temp);
                                }
                                }
                            }      
                            ((Sum)result).simplify();
                        } 
                    } else {

                        result = new Sum(this, Sum.Operator.Multiplication);
                        ((Sum)result).addOperand(other);                     
                    }  
                }                    
            }            
        }      
        return result;
    }

    @Override
    public void invert() {
        // invert swaps tg and ctg in place. Sin and cos keep their kind and instead have their
        // coefficient multiplied by -1.
        if (kind == FunctionKind.Ctg) {
            kind = FunctionKind.Tg;
        } else if (kind == FunctionKind.Tg) {
            kind = FunctionKind.Ctg;
        } else {
            // For sin with coefficient 2 the coefficient becomes -2 and the kind stays Sin.
            coefficient.multiply(new Fraction(-1));
        }
    }

    @Override
    public ArrayList<String> getLines() {
        ArrayList<String> result = new ArrayList<>();
        // Symbolic output is built only while negated is false; otherwise the single line is the
        // formatted numeric value from toString().
        if (!negated) {
            // The function name goes first, passed through Translator.translate with the key sin,
            // cos, tg or ctg.
            switch (kind) {
                case Sin:
                    result.add(Translator.translate("sin"));
                    break;
                case Cos:
                    result.add(Translator.translate("cos"));
                    break;
                case Tg:
                    result.add(Translator.translate("tg"));
                    break;
                case Ctg:
                    result.add(Translator.translate("ctg"));
                    break;
                default:
                    break;
            }
            // When arg.isZero() is true the argument is shown as a number, not as its own lines:
            // its value goes through MathUtils.toDegreesRounded, and a result not within epsilon
            // of an integer, such as 22.5, is wrapped in parentheses while 45 is written bare.
            if (arg.isZero()) {
                double argDeg = MathUtils.toDegreesRounded(arg.evaluate());
                if (!MathUtils.equalsWithinEpsilon(argDeg, Math.round(argDeg))) {
                    result.add("(");
                    result.add(MathUtils.format(argDeg));
                    result.add(")");
                } else {
                    result.add(MathUtils.format(argDeg));
                }
            } else {
                // Otherwise the argument's own lines follow the name directly.
                ArrayList<String> argLines = arg.getLines();
                result.ensureCapacity(argLines.size());
                result.addAll(argLines);
            }
            // Only the numerator is tested: a coefficient with numerator 1 gets no parentheses
            // whatever its denominator, while numerator 2 wraps name and argument before
            // FormulaTags.encodePower processes the list with this function.
            if (coefficient.getNumerator() != 1) {
                result.add(0, "(");
                result.add(")");
            }
            FormulaTags.encodePower(this, result);
        } else {
            // Numeric form: toString() formats evaluate(), so at a pole of tg or ctg the line is
            // MathUtils.format of NaN.
            result.add(toString());
        } 
        
        // The color tag is applied last, so it covers both the symbolic and the numeric form.
        if (extra != null) {
            FormulaTags.encodeColor(extra, result);
        }
        return result;
    }

    @Override
    public String[] toStrings() {
        // Same content as getLines, copied into an array sized to the list.
        ArrayList<String> list = getLines();
        String[] lines = new String[list.size()];
        list.toArray(lines);
        return lines;
    }
    
    @Override
    public String toString() {
        // Shows the numeric value, including the coefficient through evaluate, not the symbolic
        // form.
        return MathUtils.format(evaluate());
    }

    @Override
    public Expression substitute(String varName, Expression expression) {
        // Returns this unchanged: the variable name and expression are ignored, so no substitution
        // is made inside arg.
        return this;
    }
    
    /**
     * @param other other function to compare with
     * @return true if arguments are equal
     */
    private boolean hasSameArgument(TrigFunction other) {
        // Compares values, not structure: two arguments equal within epsilon count as the same,
        // while angles that differ by 2π, such as 0 and 2π, do not. Both arguments are evaluated
        // on every call.
        return MathUtils.equalsWithinEpsilon(arg.evaluate(), other.getArg().evaluate());
    }   
    
    /**
     * @param other other function to compare with
     * @return true if arguments and kind of function are equal
     */
    private boolean isSameFunction(TrigFunction other) {
        // Requires equal kind as well; multiply uses this to decide when two coefficients can be
        // added.
        return hasSameArgument(other) && (kind == other.getKind());
    } 

    @Override
    public boolean isNegative() {
        // The answer depends only on whether evaluate() is within epsilon of 0: a value of 0 gives
        // true, while 0.5 and -0.5 both give false.
        return MathUtils.equalsWithinEpsilon(evaluate(), 0);
    }

    
    
    /**
     * converts degrees to radians
     * @param expr expression that represents degrees (will become fraction expr/180)
     * @return radian expression
     */
    public static Sum degreesToRadians(Expression expr) {
        // The result is expr.copy() divided by 180, multiplied by a Variable. For example, 90
        // gives 90/180, which simplifies to 1/2 and then becomes 1/2 times Variable. 180 gives
        // exactly 1, so only the Variable is kept. When expr.isNegative() is true, the bare
        // unfinished Division Sum is returned.
        Sum result = new Sum(expr.copy(), Sum.Operator.Division);
        if (!expr.isNegative()) {
            result.addOperand(new Fraction2(180)); 
            result.simplify();
            if (MathUtils.equalsWithinEpsilon(result.evaluate(), 1)) {
                result = new Sum(new Variable(), Sum.Operator.Multiplication);                
            } else {
                // The simplified quotient, such as 1/4 for an input of 45, becomes the first
                // factor of a Multiplication Sum and the new Variable is appended as the second.
                result = new Sum(result, Sum.Operator.Multiplication);
                result.addOperand(new Variable());
            }        
            // Copies the input's isZero() answer onto the finished Sum through setVisible.
            result.setVisible(expr.isZero());
        }        
        return result;
    }  
    
    /**
     * @param kind kind of function
     * @param value value of function
     * @return value of inverse trig function
     */
    public static double inverseValue(FunctionKind kind, double value) {
        // NaN is kept for inputs outside a function's domain: Math.asin and Math.acos return NaN
        // when the absolute value exceeds 1, for example 2.
        double result = Double.NaN;
        switch (kind) {
            case Sin:
                result = Math.asin(value);
                break;
            case Cos:
                result = Math.acos(value);
                break;
            case Tg:
                // Math.atan gives an angle strictly between -π/2 and π/2; for 1 that is π/4.
                result = Math.atan(value);
                break;
            case Ctg:
                // Ctg is inverted through atan(1/value), which for value -1 gives -π/4; values
                // within epsilon of 0 are mapped straight to π/2.
                if (!MathUtils.equalsWithinEpsilon(value, 0))
                    result = Math.atan(1 / value);
                else 
                    result = Math.PI/2;
                break;
            default:
        }  
        return result;
    }
    
    /**
     * @param kind kind of function
     * @param value value of function
     * @return exact expression for value, or null if it is not a known table value
     */
    public static Expression inverseExpression(FunctionKind kind, double value) {
        Expression result = null;

        // A NaN value gives null straight away, as does an angle inverseValue cannot produce, such
        // as for Sin and value 2.
        if (!Double.isNaN(value)) {
            // angle in radians
            double radValue = TrigFunction.inverseValue(kind, value);

            // The angle becomes a Fraction2 inside a fresh TrigFunction with the default
            // coefficient, so the table lookup in reciprocal and the coefficient zeroing it does
            // touch only this temporary object. For Sin and value 0.5 the angle is about π/6 and
            // the lookup gives the Fraction2 1/2; angles not in the table give null.
            if (!Double.isNaN(radValue)) {
                // get fraction 
                Fraction2 radFraction = Fraction2.fromDouble(radValue);

                // function of that angle
                TrigFunction trig = new TrigFunction(kind, radFraction);

                // exact value of the function
                result = trig.reciprocal();
            }
        }
        return result;
    }
    
    /**
     * @param kind kind of function
     * @param value value of function
     * @return angle of inverse function as pi*k expression
     */
    public static Expression exactPiMultiple(FunctionKind kind, double value) {
        Expression result = null;

        // Null for NaN input or for an angle outside the domain.
        if (!Double.isNaN(value)) {
            // angle in radians
            double radValue = TrigFunction.inverseValue(kind, value);

            if (!Double.isNaN(radValue)) {
                // An angle of 0 within epsilon gives Fraction2(0) without going through degrees.
                if (MathUtils.equalsWithinEpsilon(radValue, 0)) 
                    result = new Fraction2(0);                
                else {
                    // The angle is converted to degrees and then back to a multiple of Variable by
                    // degreesToRadians; for Tg and value -1, atan gives -π/4 and degValue is -45.
                    double degValue = (radValue/Math.PI)*180;
                    result = TrigFunction.degreesToRadians(Fraction2.fromDouble(degValue));
                    // A negative angle is shifted by one period, added through Sum.sum: 2 times a
                    // Variable for Sin and Cos, one Variable for Tg and Ctg.
                    if (result.evaluate() < 0) {
                        if ((kind == FunctionKind.Sin) || (kind == FunctionKind.Cos)) {
                            result = Sum.sum(result, Sum.product(new Fraction2(2), new Variable()));
                        } else
                            result = Sum.sum(result, new Variable());
                    }
                    // If degValue differs beyond epsilon from MathUtils.toDegreesRounded of the
                    // same angle, the result is marked with setVisible(true); otherwise its flag
                    // stays as degreesToRadians set it.
                    if (!MathUtils.equalsWithinEpsilon(degValue, MathUtils.toDegreesRounded(radValue)))
                        result.setVisible(true);
                }
            }
        }
        return result;
    }
    
    /**
     * @param kind kind of function
     * @param value value of function
     * @return angle of inverse function in degrees, or null for NaN
     */
    public static Expression exactDegrees(FunctionKind kind, double value) {
        Expression result = null;

        if (!Double.isNaN(value)) {
            // angle in radians
            double radValue = TrigFunction.inverseValue(kind, value);

            if (!Double.isNaN(radValue)) {
                // An angle of 0 within epsilon gives Fraction2(0) directly, and that result is not
                // marked visible.
                if (MathUtils.equalsWithinEpsilon(radValue, 0)) 
                    result = new Fraction2(0);                
                else {
                    // The angle in degrees becomes a Fraction2; for Sin and value -0.5, asin gives
                    // -π/6, so degValue is -30.
                    double degValue = (radValue/Math.PI)*180;
                    result = Fraction2.fromDouble(degValue);
                    // Negative angles are moved up by 360 for Sin and Cos or 180 for Tg and Ctg
                    // through Sum.sum: the -30 from above becomes -30 plus 360, and a Tg value of
                    // -1 gives -45 plus 180. Math.acos returns 0 to π, so Cos reaches this test
                    // with 0 to 180 degrees.
                    if (result.evaluate() < 0) {
                        if ((kind == FunctionKind.Sin) || (kind == FunctionKind.Cos)) {
                            result = Sum.sum(result, new Fraction2(360));
                        } else
                            result = Sum.sum(result, new Fraction2(180));
                    }
                    // Every nonzero result is marked through setVisible(true), unlike
                    // exactPiMultiple, which marks it only when the rounded degrees disagree.
                    result.setVisible(true);
                }
            }
        }
        return result;
    }
    
    
    
    
}
