/*
 * Holds a mutable fraction of two longs and changes it in place. reduce moves any minus sign to
 * the numerator and then divides out the gcd. add brings both operands to their lcm denominator,
 * and multiply cancels across the two fractions before multiplying. add and multiply reduce and
 * rescale their argument while they work, then put back its numerator and denominator, so only
 * this object keeps the result. Equality and hashing go through the double from value().
 */
package symbolic.algebra;

/**
 * Klasa sluzaca do manipulowania ulamkami
 *
 *
 */
public class Fraction implements Cloneable {

	private long numerator;

	private long denominator;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}
	
	public Fraction(long numerator, long denominator) {
		super();
		this.numerator = numerator;
		this.denominator = denominator;
	}

	public Fraction(long a) {
		this(a, 1);
	}

	public long getNumerator() {
		return numerator;
	}

	public void setNumerator(long numerator) {
		this.numerator = numerator;
	}

	public long getDenominator() {
		return denominator;
	}

	public void setDenominator(long denominator) {
		this.denominator = denominator;
	}

	/**
	 * A zero numerator returns 0.0 without dividing, so 0/0 yields 0.0 and not NaN.
	 */
	public double value() {
		return (getNumerator() == 0 ? 0.0 : (double) getNumerator()
				/ (double) getDenominator());
	}

	public void reduce() {
		// The sign is normalized first so the reduced denominator is never negative, and gcd works
		// on absolute values: 4/-6 becomes -4/6, then -2/3.
		normalizeSign();
		long divisor = MathUtils.gcd(Math.abs(getNumerator()), Math
				.abs(getDenominator()));
		if (divisor > 1) {
			setNumerator(getNumerator() / divisor);
			setDenominator(getDenominator() / divisor);
		}
	}

	public void normalizeSign() {
		if (getDenominator() < 0) {
			setNumerator(getNumerator() * (-1));
			setDenominator(getDenominator() * (-1));
		}
	}

	/**
	 * The numerator takes factor but the denominator only its absolute value, so a positive factor
	 * keeps the value (1/2 scaled by 3 is 3/6) while a negative one also flips the sign; zero is
	 * ignored.
	 */
	public void scale(long factor) {
		if (factor != 0) {
			setNumerator(getNumerator() * factor);
			long temp = factor;
			if (temp < 0) {
				temp = temp * (-1);
			}
			setDenominator(getDenominator() * temp);
		}
	}

	public void invert() {
		long oldDenominator = getDenominator();
		setDenominator(getNumerator());
		setNumerator(oldDenominator);
		normalizeSign();
	}

	/**
	 * A negative exponent inverts first, then the reduced numerator and denominator each go to
	 * MathUtils.powerLong with the positive exponent.
	 */
	public void divide(long exponent) {
		if (exponent < 0) {
			invert();
			exponent *= (-1);
		}
		reduce();
		setNumerator(MathUtils.powerLong(getNumerator(), exponent));
		setDenominator(MathUtils.powerLong(getDenominator(), exponent));
	}

	public void add(Fraction addend) {
		long oldDenominator = addend.getDenominator();
		long oldNumerator = addend.getNumerator();
		reduce();
		addend.reduce();
		// Example 1/6 plus 1/4: lcm 12, this scales by 2 to 2/12, the addend by 3 to 3/12, and the
		// numerators give 5/12; two denominators of 1 skip scaling.
		long divisor = MathUtils.lcm(Math.abs(getDenominator()), Math.abs(addend
				.getDenominator()));
		if (divisor > 1) {
			scale(divisor / Math.abs(getDenominator()));
			addend.scale(divisor / Math.abs(addend.getDenominator()));
		}
		setNumerator(getNumerator() + addend.getNumerator());
		reduce();
		addend.setDenominator(oldDenominator);
		addend.setNumerator(oldNumerator);
	}

	public void multiply(Fraction factor) {
		long oldDenominator = factor.getDenominator();
		long oldNumerator = factor.getNumerator();
		reduce();
		factor.reduce();
		// Swapping denominators cancels across the product: 2/3 times 9/4 becomes 2/4 and 9/3,
		// reduced to 1/2 and 3/1, giving 3/2 with smaller intermediate longs.
		long temp = factor.getDenominator();
		factor.setDenominator(getDenominator());
		setDenominator(temp);
		reduce();
		factor.reduce();
		setNumerator(getNumerator() * factor.getNumerator());
		setDenominator(getDenominator() * factor.getDenominator());
		factor.setDenominator(oldDenominator);
		factor.setNumerator(oldNumerator);
	}

	public boolean isZero() {
		return numerator == 0;
	}
	
	public boolean isPositive() {
		return (numerator > 0 && denominator > 0) || (numerator < 0 && denominator < 0);
	}
	
	public Fraction copy() {
		Fraction r;
		try {
			r = (Fraction) super.clone();
		} catch (CloneNotSupportedException e) {
			// No chance of cloning not being supported!
			System.out.println("Cloning not allowed.");
			r = null;
		}
		return r;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Fraction) {
			// Equality compares double values, so 1/2 equals 2/4, and hashCode is derived from
			// the same value to match.
			return value() == ((Fraction)obj).value();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// -0.0 is mapped to 0.0 because == treats them as equal while their Double hash codes
		// differ.
		double v = value();
		return Double.valueOf(v == 0.0 ? 0.0 : v).hashCode();
	}

	@Override
	public String toString() {
		return String.format("%d przez %d", getNumerator(), getDenominator());
	}
	
}
