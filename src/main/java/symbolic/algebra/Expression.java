/*
 * Contract for a symbolic algebra expression: numeric evaluation, arithmetic and letter
 * substitution that return an Expression, in-place changes such as simplify and invert, and
 * rendering to display lines or strings.
 */
package symbolic.algebra;

import java.util.ArrayList;

public interface Expression{
    double evaluate();
    Expression add(Expression other);
    Expression substitute(String letter, Expression expr);
    void setFraction(Fraction fraction);
    void setVisible(boolean visible);
    Expression multiply(Expression other);
    Expression divide(Fraction other);
    Fraction getFraction();
    Expression copy();
    void simplify();
    Expression reciprocal();
    void invert();
    ArrayList<String> getLines();
    String[] toStrings();
    boolean isZero();
    boolean isNegative();
}
