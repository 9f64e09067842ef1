/*
 * Holds one coefficient of a linear system: its symbolic expression, the number that expression
 * evaluates to, and a formula over the letter the coefficient multiplies. The setup method builds
 * the formula first and then calls setExpression, which re-evaluates the number and rebuilds the
 * solved product, so the three stay in step. Either the three-argument constructor or setup must
 * run before setExpression, because setExpression multiplies by the formula. The no-argument
 * constructor leaves every field null or zero.
 */
package app.quadratic;

import symbolic.algebra.Expression;
import symbolic.algebra.Expression2;
import symbolic.algebra.Sum;

public class CoefficientSet {
    private SystemSymbol type; // which coefficient this is
    private Expression expression; // expression for coefficient
    private double numericValue; // numeric value of coefficient
    private String[] coefficients; // tokens passed to the formula as its variables
    private String variable; // which variable this is

    private Expression solvedExpression; // product of expression and formula
    private Expression2 formula; // formula for calculating value

    public CoefficientSet(){

    }

    public CoefficientSet(SystemSymbol type, Expression expression, String[] coefficients){
        setup(type, expression, coefficients);
    }

    public void setup(SystemSymbol type, Expression expression, String[] coefficients){
        this.type = type;
        this.coefficients = coefficients;

        // X1 to X3 give "x" and Y1 to Y3 give "y". Every other symbol falls through to "z",
        // including constants and results.
        this.variable = this.type == SystemSymbol.CoefficientX1 ||
                this.type == SystemSymbol.CoefficientX2 ||
                this.type == SystemSymbol.CoefficientX3 ? "x" :
                (this.type == SystemSymbol.CoefficientY1 ||
                        this.type == SystemSymbol.CoefficientY2 ||
                        this.type == SystemSymbol.CoefficientY3 ? "y" : "z");

        this.formula = new Expression2(variable);
        // The coefficient tokens become the formula's variables, so the formula is built before
        // any expression is attached.
        this.formula.setVariables(this.coefficients);

        // This runs last because setExpression multiplies the expression by the formula built just
        // above.
        setExpression(expression);
    }

    public Expression getExpression() {
        return expression;
    }

    public void setExpression(Expression expression) {
        this.expression = expression;
        // The numeric value is cached here, so it only changes when a new expression is set.
        this.numericValue = expression.evaluate();
        this.solvedExpression = Sum.product(expression, formula);
    }

    public double getNumericValue() {
        return numericValue;
    }

    public String[] getCoefficients() {
        return coefficients;
    }

    public String getVariable() {
        return variable;
    }

    public Expression getSolvedExpression() {
        return solvedExpression;
    }

    public Expression2 getFormula() {
        return formula;
    }

    public boolean isCoefficientX(){
        return this.type == SystemSymbol.CoefficientX1 ||
                this.type == SystemSymbol.CoefficientX2 ||
                this.type == SystemSymbol.CoefficientX3;
    }

    public boolean isCoefficientY(){
        return  this.type == SystemSymbol.CoefficientY1 ||
                this.type == SystemSymbol.CoefficientY2 ||
                this.type == SystemSymbol.CoefficientY3;
    }
}
