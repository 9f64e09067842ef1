/*
 * Static numeric helpers for the algebra code: epsilon comparisons, gcd and lcm, exponentiation
 * with exact special cases, inverse trigonometry in degrees, and locale-aware formatting and
 * parsing. Two mutable static settings, decimalPlaces and forceDotSeparator, are shared
 * process-wide and drive format and parseNumber. toDegreesRounded sends format output back through
 * parseNumber, so the separator parseNumber expects must match the one formatting emits.
 */
package symbolic.algebra;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class MathUtils {

    public static int decimalPlaces = 4;
    public static boolean forceDotSeparator = false;

    /**
     * This returns the separator that formatWithPrecision emits. That is the locale's own when it
     * is '.' or ',' and dot is not forced; otherwise it is '.'.
     */
    public static char getDecimalSeparator2(){
        char result = MathUtils.getLocaleDecimalSeparator();
        if(result == '.' || result == ',') {
            if (forceDotSeparator) {
                result = '.';
            }
        }
        else {
            result = '.';
        }

        return result;
    }

    public static char getLocaleDecimalSeparator(){
        char result = ((DecimalFormat)NumberFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();
        return result;
    }

    public static double getEpsilon(){
        // The tolerance is 5e-9, used by the epsilon comparisons and by isInteger.
        double epsilon = 5.0 / 1000000000.0;
        return epsilon;
    }


    /**
     * This is Euclid's algorithm, for example gcd(12, 18) → gcd(18, 12) → gcd(12, 6) → gcd(6, 0) =
     * 6.
     */
    public static long gcd(long n1, long n2){
        if(n2 == 0){
            return n1;
        }

        return gcd(n2, n1 % n2);
    }

    public static long lcm(long n1, long n2){
        // Dividing before multiplying keeps the intermediate small: lcm(4, 6) = 6 / 2 * 4 = 12.
        // lcm(0, 0) divides by zero and throws ArithmeticException.
        long result = n2 / gcd(n1, n2) * n1;
        return result;
    }

    public static double power(double value, double power){
        double result;

        // Order matters: power 0 gives 1 even for value 0. Whole powers above 1 recurse, so
        // power(2, 3) = 2 * 2 * 2. A square root of a negative gives NaN, an exponent exactly
        // equal to 1.0/3 uses cbrt so negatives work, and everything else goes to Math.pow.
        if(power == 0){
            result = 1;
        }
        else if(power == 1 || (value == 0 && power > 0)) {
            result = value;
        }
        else if(power > 1 && power == Math.floor(power)){
            result = value * power(value, power - 1);
        }
        else if(power == 0.5){
            if(value >= 0){
                result = Math.sqrt(value);
            }
            else {
                result = Double.NaN;
            }
        }
        else if(power == 1.0 / 3){
            result = Math.cbrt(value);
        }
        else {
            result = Math.pow(value, power);
        }

        return result;
    }

    public static long powerLong(long value, long power){
        long result;

        // Bases 1 and -1 short-circuit. Exponents 2 to 199 multiply recursively with ordinary long
        // wraparound. From 200 up the result is Math.pow rounded, which Math.round clamps to the
        // long range. Negative exponents return Long.MIN_VALUE.
        if(power == 0){
            result = 1L;
        }
        else if(power == 1) {
            result = value;
        }
        else if(value == 1){
            result = 1L;
        }
        else if(value == -1){
            result = power % 2 == 0? 1: -1;
        }
        else if(power > 1) {

            if (power < 200) {
                result = value * powerLong(value, power - 1);
            } else {
                result = Math.round(Math.pow(value, power));
            }
        }
        else {
            result = Long.MIN_VALUE;

        }

        return result;
    }

    public static boolean equalsWithinEpsilon(double n1, double n2){
        double epsilon = getEpsilon();
        // The comparison is strict, so a difference of exactly epsilon counts as unequal.
        return Math.abs(n1 - n2) < epsilon;
    }

    public static boolean lessOrEqual(double n1, double n2){
        double epsilon = getEpsilon();
        // This is true when n1 is within epsilon of n2, even if n1 is slightly larger.
        return Math.abs(n1 - n2) < epsilon || n1 < n2;
    }

    public static boolean greaterOrEqual(double n1, double n2){
        double epsilon = getEpsilon();
        return Math.abs(n1 - n2) < epsilon || n1 > n2;
    }

    public static boolean greaterThan(double n1, double n2){
        // The strict comparisons use no epsilon.
        return n1 > n2;
    }

    public static boolean lessThan(double n1, double n2){
        return n1 < n2;
    }

    public static boolean isInteger(double n){
        boolean result;

        if(Double.isNaN(n)){
            result = false;
        }
        else {
            // rint rounds to the nearest whole number, so 2.9999999999 counts as an integer.
            result = equalsWithinEpsilon(Math.rint(n), n);
        }

        return result;
    }

    public static Fraction2 makeFraction(long n, long d){
        return makeScaledFraction(n, d, 2);
    }

    public static Fraction2 makeScaledFraction(long n, long d, int scale){
        // The value fraction is n/d and the second fraction is 1/scale; makeFraction always uses
        // scale 2.
        Fraction2 result = new Fraction2(new Fraction(n, d), new Fraction(1L, scale));
        return result;
    }

    public static long abs(long value){
        long sign = Long.signum(value);
        // signum times value gives the magnitude. Long.MIN_VALUE stays negative because its
        // negation overflows.
        long result = sign * value;

        return result;
    }

    public static double toDegreesRounded(double angleInRadians){
        // Passing through format and parseNumber keeps only decimalPlaces digits of the degree
        // value.
        return parseNumber(MathUtils.format(Math.toDegrees(angleInRadians)));
    }

    public static double inverseTrig(TrigFunction.FunctionKind func, double value){
        double angleInRadians = 0;

        switch (func){
            case Sin:
                angleInRadians = Math.asin(value);
                break;
            case Cos:
                angleInRadians = Math.acos(value);
                break;
            case Tg:
                angleInRadians = Math.atan(value);
                break;
            case Ctg:
                // A value of 0 gives 1 / 0 = Infinity, and atan of that is 90 degrees.
                angleInRadians = Math.atan(1 / value);
                break;
        }

        return toDegreesRounded(angleInRadians);
    }

    public static String format(double value){
        return formatWithPrecision(value, getDecimalPlaces());
    }

    public static String formatWithPrecision(double value, int decimalPlaces){

        StringBuilder sb = new StringBuilder();

        double precisionFactor = 1;
        // Each pass adds one optional digit, so 4 places give the pattern "#0.####" and a factor
        // of 10000.
        for(int i = 0; i < decimalPlaces; i++){
            sb.append("#");
            precisionFactor *= 10;
        }

        char sep = MathUtils.getLocaleDecimalSeparator();
        DecimalFormat deci;
        // US symbols, and so a dot, are used whenever dot is forced or the locale separator is
        // neither '.' nor ','.
        if(sep == '.' || sep == ',') {
            if (forceDotSeparator) {
                deci = new DecimalFormat();
                deci.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
                deci.applyLocalizedPattern("#0." + sb.toString());
            } else {
                deci = new DecimalFormat("#0." + sb.toString());
            }
        }
        else {
            deci = new DecimalFormat();
            deci.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
            deci.applyLocalizedPattern("#0." + sb.toString());
        }

        // This rounds half up: with 4 places, 1.23456 * 10000 + 0.5 = 12346.1, floored to 12346,
        // gives 1.2346. The pattern then drops trailing zeros, so 3.0 prints as "3".
        double rounded = Math.floor(value * precisionFactor + 0.5) / precisionFactor;
        String result = deci.format(rounded);

        return result;
    }

    public static double parseNumber(String value){
        char sep = getDecimalSeparator2();
        // Text that is still malformed after the separator swap throws NumberFormatException.
        double result = Double.parseDouble(value.replace(sep, '.'));
        return result;
    }

    public static boolean isUnrepresentable(double value){
        // This covers NaN, infinities and values outside the long range.
        boolean result = Double.isNaN(value) || Double.isInfinite(value) ||
                value > Long.MAX_VALUE || value < Long.MIN_VALUE;

        return result;
    }

    public static int getDecimalPlaces() {
        return decimalPlaces;
    }

    public static void setDecimalPlaces(int places) {
        decimalPlaces = places;
    }

    public static void setForceDotSeparator(boolean value){
        forceDotSeparator = value;
    }

}
