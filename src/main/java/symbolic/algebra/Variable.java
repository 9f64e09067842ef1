/*
 * Models π raised to a mutable Fraction exponent: evaluate passes Math.PI and that exponent to
 * MathUtils.power, and getLines renders a π symbol with an encoded power. add and multiply combine
 * it with other Expressions, adding exponents for like powers and building Sum nodes otherwise.
 * After a merge, reciprocal splits the integer part off an improper exponent. Most operations
 * change this object's fraction, and some change the operands passed in, so a caller that needs
 * the original should work on copy().
 */
package symbolic.algebra;

import java.util.ArrayList;
import app.calc.PaletteColor;

public class Variable implements Expression, Cloneable {

	
	/**
	 * When false, getLines renders the π symbol with its power; when true, it renders the numeric
	 * value.
	 */
	private boolean showSteps;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
	
	/**
	 * Color appended to the rendered lines only when set.
	 */
	private PaletteColor history;

	/**
	 * Exponent of π, held by reference from the constructor or setFraction and changed in place by
	 * simplify, invert, reciprocal and multiply.
	 */
	private Fraction value;

	public Variable() {
		this(new Fraction(1));	//standardowa
	}
	
	public Variable(Fraction value) {
		this.value = value;
	}
	
	@Override
	public double evaluate() {
		return MathUtils.power(Math.PI, value.value());
	}
		
	@Override
	public Fraction getFraction() {
		return value;
	}
	
	@Override
	public void setFraction(Fraction value) {
		this.value = value;
	}			
	
	@Override
	public boolean isZero() {
		return showSteps;
	}
	
	@Override
	public void setVisible(boolean visible) {
		this.showSteps = visible;
	}	
	
	
	@Override
	public Expression divide(Fraction divisor) {
		value.multiply(divisor);
		return null;
	}
	
	@Override
	public void simplify() {
		value.reduce();
	}

	@Override
	public Expression reciprocal() {
		simplify();
		
		Expression result = null;
		Expression result2 = null;
		// wydziela czesc calkowita z niewlasciwego wykladnika
		if (MathUtils.abs(value.getNumerator()) > MathUtils.abs(value.getDenominator()) && value.getDenominator() > 1) {
			result2 = new Variable();
			long sgn = value.getNumerator() < 0 ? -1 : 1;
			result2.setFraction(new Fraction(MathUtils.abs(value.getNumerator()) / value.getDenominator() * sgn));
			value.setNumerator(sgn * (MathUtils.abs(value.getNumerator()) % value.getDenominator()));
		}
		// A negative non-integer exponent is lifted by adding 1 and compensating with a Division
		// Sum: for -7/3 the split -2 is negated to 2 and raised to 3, and this becomes 2/3,
		// matching π^(-7/3) = π^(2/3)/π^3.
		if (value.value() < 0.0 && value.getDenominator() > 1) {
			if (result2 != null) {
				if (result2.getFraction().value() < 0.0) {
					result = new Sum(new Fraction2(1), Sum.Operator.Division);
					result2.invert();
					result2.getFraction().add(new Fraction(1));
					((Sum) result).addOperand(result2);
				}
			} else {
				// Without an integer part, e.g. -1/3, the divisor is a new π^1 and this becomes
				// 2/3.
				result = new Sum(new Fraction2(1), Sum.Operator.Division);
				((Sum) result).addOperand(new Variable());
			}
			value.add(new Fraction(1));
		} else {
			// A non-negative exponent returns only the split-off integer part, or null when
			// nothing was split.
			result = result2;
		}
		return result;
	}
	
	@Override
	public Expression add(Expression term) {
		Sum res;
		if (term instanceof Variable) {
			// Equal exponents give a Multiplication Sum of the constant 2 and this.
			if (MathUtils.equalsWithinEpsilon(value.value(),
					((Variable) term).getFraction().value())) {
				res = new Sum(new Fraction2(2), Sum.Operator.Multiplication);
				res.addOperand(this);
			} else {
				res = new Sum(term, Sum.Operator.Addition);
				res.addOperand(this);
			}
		} 
		else {
			if (term instanceof Sum) {
				// When the Sum's numeric value matches this, that Sum is reused and changed in
				// place: its unit constant from findUnitConstant is raised by one, or a constant 2
				// is added when there is none.
				if (MathUtils.equalsWithinEpsilon(this.evaluate(), ((Sum)term).numericValue())) {
					res = (Sum)term;
					Fraction2 fraction2 = res.findUnitConstant();
					if (fraction2 != null) {
						fraction2.add(new Fraction2(new Fraction(1)));
					} else {
						res.addOperand(new Fraction2(new Fraction(2)));
					}
				} else {
					res = new Sum(term, Sum.Operator.Addition);
					res.addOperand(this);
				}
			} else {
				res = new Sum(term, Sum.Operator.Addition);
				res.addOperand(this);
			}
		}
		return res;
	}

	@Override
	public Expression multiply(Expression term) {
		Expression result = this;
		if (MathUtils.equalsWithinEpsilon(term.evaluate(), 1.0)) {
			return null; // ONE
		} else if (MathUtils.equalsWithinEpsilon(evaluate(), 1.0) || term.isNegative()) {
			if (term instanceof TrigFunction) {
				result = term.reciprocal();
				if (result != null) {
					return result;
				}
			}
			return term;
		} else if (term instanceof Variable) {
			// Like powers add exponents in this, then reciprocal splits off any integer part.
			// Example π^(2/3)·π^(2/3): exponent 4/3, split π^1, this keeps 1/3, result is a
			// Multiplication Sum of π^1 and this. If nothing splits, null is returned and the
			// product exists only in this.
			value.add(term.getFraction());
			term = this.reciprocal();
			if (term != null) {
				if (!MathUtils.equalsWithinEpsilon(this.evaluate(), 1.0)) {
					// When the split gave a Division Sum whose first operand is about 1, this
					// takes that slot instead of wrapping the Sum again.
					if (term instanceof Sum 
							&& ((Sum)term).getOperator() == Sum.Operator.Division 
							&& ((Sum) term).size() > 0 
							&& MathUtils.equalsWithinEpsilon(((Sum) term).getOperand(0).evaluate(), 1.0)) {
						((Sum) term).getOperands().set(0, this);
					} else {
						term = new Sum(term, Sum.Operator.Multiplication);
						((Sum) term).addOperand(this);						
					}
				}
			} else {
				term = null;
			}
			return term;
		} else if (term instanceof Sum) {
			Sum polynomial = (Sum) term;
			// A one-operand Sum holding a Variable is merged the same way as a bare Variable.
			if (polynomial.size() == 1 && polynomial.getOperand(0) instanceof Variable) {
				value.add(polynomial.getOperand(0).getFraction());
				term = this.reciprocal();
				if (term != null) {
					if (!MathUtils.equalsWithinEpsilon(this.evaluate(), 1.0)) {
						if (term instanceof Sum 
								&& ((Sum)term).getOperator() == Sum.Operator.Division 
								&& ((Sum) term).size() > 0 
								&& MathUtils.equalsWithinEpsilon(((Sum) term).getOperand(0).evaluate(), 1.0)) {
							((Sum) term).getOperands().set(0, this);
						} else {
							term = new Sum(term, Sum.Operator.Multiplication);
							((Sum) term).addOperand(this);						
						}
					}
				} else {
					term = null;
				}
				return term;
			} else
			if (polynomial.getOperator() == Sum.Operator.Division
					&& (polynomial.size() > 0)
					&& (polynomial.getOperand(0) != null) 
					&& (polynomial.size() == 2) 
					&& (polynomial.getOperand(1) != null)
					&& (polynomial.getFraction().equals(value)|| polynomial.getOperand(1) instanceof Variable)) {
				// With a Variable divisor, a Variable numerator's exponent moves into this and is
				// replaced by 1; the divisor's exponent is negated in place and added, since
				// dividing by π^b multiplies by π^-b.
				if (polynomial.getOperand(1) instanceof Variable) {
					if (polynomial.getOperand(0) instanceof Variable  
							) {
						value.add(polynomial.getOperand(0).getFraction());
						polynomial.getOperands().set(0, new Fraction2(new Fraction(1)));
					}
					Variable tempVar = (Variable) polynomial.getOperand(1);
					tempVar.invert();
					value.add(tempVar.getFraction());
					term = this.reciprocal();
					if (term != null) {						
						if (!MathUtils.equalsWithinEpsilon(this.evaluate(), 1.0)) {
							if (term instanceof Sum 
									&& ((Sum)term).getOperator() == Sum.Operator.Division 
									&& ((Sum) term).size() > 0 
									&& MathUtils.equalsWithinEpsilon(((Sum) term).getOperand(0).evaluate(), 1.0)) {
								((Sum) term).getOperands().set(0, this);
							} else {
								term = new Sum(term, Sum.Operator.Multiplication);
								((Sum) term).addOperand(this);						
							}
						}
					} else {
						term = null;
					}
					// After the merge, a zero exponent drops the divisor, a negative one is
					// negated back and kept as divisor, and a positive one leaves the division and
					// is multiplied into the numerator.
					if (term == null) {
						term = this;
					}
					if (term.getFraction().getNumerator() == 0) {
						polynomial.removeOperand(1);
					} else 
					if (term.getFraction().value() < 0) {
						term.invert();
						polynomial.getOperands().set(1, term);
					} 
					else {
						polynomial.removeOperand(1);
						if (!polynomial.getOperand(0).getFraction().equals(value)) {
							if (!MathUtils.equalsWithinEpsilon(polynomial.evaluate(), 1.0)) {
								Sum product = new Sum(polynomial, Sum.Operator.Multiplication);
								product.addOperand(term);
								term = product;
							}
							return term;
						}
						Expression mult = term.multiply(polynomial.getOperand(0));
						if (mult != polynomial.getOperand(0) && mult != term) {
							term = mult;
						} else if (mult == polynomial.getOperand(0)){
							term = polynomial.getOperand(0);
						}
						if (term!=null) {polynomial.getOperands().set(0, term);
						} else {
							polynomial.getOperands().clear();
						}
					}
				} else {
					// With a divisor that is not a Variable, only the numerator is multiplied by
					// this.
					Expression temp = this.multiply(polynomial.getOperand(0));
					if (temp != null) {
						result = temp;
					}
					if (result != polynomial.getOperand(0)) {
						polynomial.getOperands().set(0, result);	
					}
				}
				 				
				polynomial.simplify();
				return polynomial;
			} else
			if (polynomial.getFraction().equals(value) 
					&& polynomial.getOperator() == Sum.Operator.Multiplication) {
				// Multiplies this into the first operand with the same exponent fraction and drops
				// that operand when the product is about 1; with no match it falls back to
				// multiplyBy.
				for (int i = 0; i < polynomial.size(); i++) {
					if (polynomial.getOperand(i).getFraction().equals(value)) {
						Expression temp = this.multiply(polynomial.getOperand(i));
						if (temp == polynomial.getOperand(i) || temp == this) {
							if (temp == polynomial.getOperand(i)) {
								temp = polynomial.getOperand(i);
							} else {
								temp = null;
							}
						}
						if (temp != null) {
							result = temp;
						} 
						if (MathUtils.equalsWithinEpsilon(result.evaluate(), 1.0)) {
							polynomial.removeOperand(i);
						} else {
							polynomial.getOperands().set(i, result);
						}
						polynomial.simplify();
						return polynomial;
					}
				}
				return multiplyBy(term);
			} else
			if (polynomial.getFraction().equals(value) 
					&& polynomial.getOperator() == Sum.Operator.Addition) {
				// Distributes over an Addition Sum: this and the Sum get exponent 1 while each
				// operand is multiplied by a copy of this, and only the Sum's fraction is restored
				// afterward. A product replaces its operand only when it is not about 1.
				Fraction oldFraction = polynomial.getFraction().copy();
				setFraction(new Fraction(1));
				polynomial.setFraction(new Fraction(1));
				for (int i = 0; i < polynomial.size(); i++) {
					Expression operand = polynomial.getOperand(i);
					Expression product = operand.multiply(copy());
					if (product != null) {
						if (MathUtils.equalsWithinEpsilon(operand.evaluate(), 1.0)) {
							if (!MathUtils.equalsWithinEpsilon(product.evaluate(), 1.0)) {
								polynomial.getOperands().set(i, product);
							}
						} else if (!MathUtils.equalsWithinEpsilon(product.evaluate(), 1.0) && product != operand) {
							polynomial.getOperands().set(i, product);
						}
					}
				}
				polynomial.setFraction(oldFraction);
				polynomial.simplify();
				return polynomial;
			} else {
				result = multiplyBy(term);
			} 
		} else {
			result = multiplyBy(term);
		}
		return result;
	}
	private Expression multiplyBy(Expression term) {
		// A zero exponent means π^0 = 1, so term is returned unwrapped; otherwise term and this
		// are joined in a Multiplication Sum.
		if (value.getNumerator() != 0) {
			if (value.value() > 0.0) {
				Sum result = new Sum(term, Sum.Operator.Multiplication);
				result.addOperand(this);
				term = result;
			} else {
				Sum result = new Sum(term, Sum.Operator.Multiplication);
				result.addOperand(this);
				term = result;
			}
		}
		return term;
	}	
	@Override
	public void invert() {
		// Negates the exponent, turning π^x into π^-x.
		value.multiply(new Fraction(-1));
	}	
	@Override
	public Expression copy() {
		Variable r;
		try {
			r = (Variable) super.clone();
			// The fraction is copied too, or the clone would share the Fraction that the methods
			// above change in place.
			r.setFraction(this.value.copy());
		} catch (CloneNotSupportedException e) {
			//No chance of cloning not being supported!
			System.out.println("Cloning not allowed.");
			r = null;
		}
		return r;
	}
	@Override
	public ArrayList<String> getLines() {
		ArrayList<String> lines = new ArrayList<String>();
		if (!showSteps) {
			lines.add(FormulaTags.piSymbol);
			FormulaTags.encodePower(this, lines);
		} else {
			lines.add(this.toString());
		}
		if (this.history != null) {
			FormulaTags.encodeColor(this.history, lines);
		}
		return lines;
	}	
	
	@Override
	public String[] toStrings() {		
		ArrayList<String> lines = this.getLines();
		String[] str = new String[lines.size()];
		lines.toArray(str);
		return str;
	}
	
	@Override
	public String toString() {			
		return MathUtils.format(this.evaluate());
	}

	@Override
	public Expression substitute(String variable, Expression expression) {
		// π^x names no variable, so substitution returns it unchanged.
		return this;
	}

	@Override
	public boolean isNegative() {
		// π to any real power is positive.
		return false;
	}	

}
