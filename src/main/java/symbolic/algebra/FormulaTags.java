/*
 * Holds the tag strings and symbols that mark structure in formula token lists: fractions with
 * counter and denominator, roots with an optional index, powers and subscripts, plus localized
 * trig function names. encodePower wraps an expression's tokens in power or root tags derived from
 * its power fraction. encodeColor and wrapWithColor surround a token list with color tags carrying
 * a PaletteColor's ARGB integer; the first changes the list in place and the second returns a new
 * array.
 */
package symbolic.algebra;

import java.util.ArrayList;

import app.calc.PaletteColor;
import app.text.Translator;

public class FormulaTags {
 public static String fractionStart= "<fraction>";
 public static String fractionNStart= "<fractionN>";
 /**
  * In source the backslash is escaped, so the end tag string is <\fraction>.
  */
 public static String fractionEnd= "<\\fraction>";
 public static String counterStart= "<counter>";
 public static String counterEnd= "<\\counter>";
 public static String denominatorStart= "<denominator>";
 public static String denominatorEnd= "<\\denominator>";


    public static String sqrtStart= "<sqrt>";
    public static String sqrtEnd="<\\sqrt>";
    public static String sqrtPowStart= "<sqrtPow>";
    public static String sqrtPowEnd= "<\\sqrtPowEnd>";

    public static String powStart= "<pow>";
    public static String powEnd= "<\\pow>";
    public static String absBar = "|";


    public static String piSymbol = "\u03c0";
    public static String kSymbol = "k";
    public static String multiplyDot = "\u00b7";//multiplication dot
    public static String timesSymbol = "\u00D7";

    /**
     * Trig names are translated once, when the class is initialized.
     */
    public static String sinName = Translator.translate("sin");
    public static String cosName = Translator.translate("cos");
    public static String tgName = Translator.translate("tg");
    public static String ctgName = Translator.translate("ctg");

    //subscript ...
    public static String subStart= "<sub>";
    public static String subEnd= "<\\sub>";


    /**
     * inserts the power control tags of the expression eg. <pow>2<\pow> or <sqrt>..<\sqrt>
     */
    public static void encodePower(Expression expr, ArrayList<String>tokens){
        Fraction f = expr.getFraction();

        // A power p/q with q > 1 and p > 0 becomes a root: pow tags are added for p ≠ 1 and an
        // index prefix for q ≠ 2. E.g. 2/3 gives <sqrt> <sqrtPow> 3 <\sqrtPowEnd> … <pow> 2 <\pow>
        // <\sqrt>; inserting at index 0 in reverse order leaves the prefix in reading order.
        if(f.getDenominator()>1&&f.getNumerator()>0){
            if(f.getNumerator()!=1) {
                tokens.add(FormulaTags.powStart);
                tokens.add(Long.toString(f.getNumerator()));
                tokens.add(FormulaTags.powEnd);
            }
            if(f.getDenominator()!=2) {
                tokens.add(0, FormulaTags.sqrtPowEnd);
                tokens.add(0, Long.toString(f.getDenominator()));
                tokens.add(0, FormulaTags.sqrtPowStart);
            }
            tokens.add(0,FormulaTags.sqrtStart);
            tokens.add(FormulaTags.sqrtEnd);
        }else {
            // Power 1 adds nothing. Otherwise -2 gives <pow> - 2 <\pow>, -3/4 gives a minus
            // followed by a fraction of the absolute values, and 0 gives <pow> 0 <\pow>.
            if(f.getDenominator()==1&&f.getNumerator()==1){
            }else {

                //there is a non-trivial power
                tokens.add(FormulaTags.powStart);

                if(f.value()<0) tokens.add("-");

                if (f.getDenominator() != 1) {
                    tokens.add(FormulaTags.fractionStart);
                    tokens.add(FormulaTags.counterStart);
                    tokens.add(Long.toString(MathUtils.abs(f.getNumerator())));
                    tokens.add(FormulaTags.counterEnd);
                    tokens.add(FormulaTags.denominatorStart);
                    tokens.add(Long.toString(MathUtils.abs(f.getDenominator())));
                    tokens.add(FormulaTags.denominatorEnd);
                    tokens.add(FormulaTags.fractionEnd);
                } else {
                    tokens.add(Long.toString(MathUtils.abs(f.getNumerator())));
                }

                tokens.add(FormulaTags.powEnd);
            }
        }
    }

    public static void encodeColor(PaletteColor color,ArrayList<String>formulaTokens){

        String tagStart = "<color>",tagEnd = "<\\color>";
        String argbStart = "<colorN>",argbEnd = "<\\colorN>";

        // Inserting at index 0 in reverse order makes the list read <color> <colorN> argb
        // <\colorN> … <\color>.
        formulaTokens.add(0,argbEnd);
        formulaTokens.add(0,Integer.toString(color.getArgb()));
        formulaTokens.add(0,argbStart);
        formulaTokens.add(0,tagStart);
        formulaTokens.add(tagEnd);

    }

    public static String[] wrapWithColor(PaletteColor color,String[] formulaTokens){
        ArrayList<String>wrapped = new ArrayList<>();

        String tagStart = "<color>",tagEnd = "<\\color>";
        String argbStart = "<colorN>",argbEnd = "<\\colorN>";

        wrapped.add(tagStart);
        wrapped.add(argbStart);
        wrapped.add(Integer.toString(color.getArgb()));
        wrapped.add(argbEnd);

        // Tokens are copied into a new list, so the input array is left unchanged.
        for(int i=0;i<=formulaTokens.length-1;i++){
            wrapped.add(formulaTokens[i]);
        }
        wrapped.add(tagEnd);

        String[]wrappedFormulaTokens = new String[wrapped.size()];

        wrapped.toArray(wrappedFormulaTokens);
        return wrappedFormulaTokens;
    }
}
