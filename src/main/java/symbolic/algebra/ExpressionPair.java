/*
 * Mutable holder for two expressions, each with its own enabled flag. Both flags start true and
 * both expressions start null until set. Each setter touches only its own field, so enabling and
 * content change independently.
 */
package symbolic.algebra;

public class ExpressionPair {

    private Expression first;
    private Expression second;

    private boolean firstEnabled = true;
    private boolean secondEnabled = true;


    public Expression getFirst() {
        return first;
    }

    public void setFirst(Expression first) {
        this.first = first;
    }

    public boolean isFirstEnabled() {
        return firstEnabled;
    }

    public void setFirstEnabled(boolean firstEnabled) {
        this.firstEnabled = firstEnabled;
    }



    public Expression getSecond() {
        return second;
    }

    public void setSecond(Expression second) {
        this.second = second;
    }


    public boolean isSecondEnabled() {
        return secondEnabled;
    }

    public void setSecondEnabled(boolean secondEnabled) {
        this.secondEnabled = secondEnabled;
    }
}
