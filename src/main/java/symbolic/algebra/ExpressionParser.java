/*
 * Turns a flat list of formula tokens (numbers, operators, parentheses and markup tags for
 * fractions, roots and powers) into an Expression tree built from Sum, Fraction2, Variable and
 * Expression2 nodes. The constructor copies the tokens, and parse hands them to parseTokens. That
 * method walks the tokens left to right, recursing on the span between each matching pair of
 * parentheses or tags, and folds each operand into a running total using the operator seen before
 * it. A pending minus wraps the next operand in a multiplication by -1, and exponent and root
 * tokens change the power fraction each Expression exposes through getFraction.
 */
package symbolic.algebra;

import java.util.ArrayList;
import java.util.Arrays;

public class ExpressionParser {
   /**
    * parseTokens only reads this list; every span it recurses on is copied into a new list first.
    */
   ArrayList<String>tokens;


    public ExpressionParser(String[]tokens){
       // The array is copied into a new list, so later writes to the caller's array do not reach
       // the parser.
       this.tokens = new ArrayList<>(Arrays.asList(tokens));
    }

    public Expression parse(){
      // Parses at top level with no parent expression and returns null when no operand is
      // produced, e.g. for an empty array or when the first token is of unknown type.
      return parseTokens(this.tokens,null);
    }



    /**
     * Classifies a token by exact match against tag and symbol strings first, then by its first
     * character: 1 parenthesis, 2 number, 3 operator, 4 root start, 5 pi, 6 fraction, 7 fraction
     * with a whole part, 8 the k symbol, 0 anything else. The power tag and the multiplication dot
     * both count as operators, while '/' and '^' fall to 0 here even though toOperator maps them.
     */
    private int tokenType(String token){
        int result=0;//0 = unknown
        if(token.equals(FormulaTags.powStart)){
            result = 3;//operator
        }else {
            if(token.equals(FormulaTags.sqrtStart)){
                result = 4;//sqrt symbol
            }else if(token.equals(FormulaTags.piSymbol)) {
                result = 5;//pi symbol
            }else if(token.equals(FormulaTags.kSymbol)) {
                result = 8;//symbol k
            }else if(token.equals(FormulaTags.fractionStart)) {
                result = 6; //fraction
            }else if(token.equals(FormulaTags.fractionNStart)) {
                result = 7; //fraction with whole part
            }else if(token.equals(FormulaTags.multiplyDot)) {
                result = 3; //·
            }else {

                // The token must be non-empty here, since charAt(0) throws on an empty string.
                char first = token.charAt(0);

                if (first == '(' || first == ')') {
                    result = 1;//parenthesis
                } else if (('0' <= first && first <= '9') || (first=='.')|| (first==',')|| (first== MathUtils.getDecimalSeparator2())) {
                    result = 2;//number
                } else if (first == '*' || first == '+' || first == '-') {
                    result = 3;//operator
                }
            }
        }
        return result;
    }
    /**
     * Maps an operator token to Operator by tag match first, then by first character, and returns
     * null for anything else; every token that tokenType marks as 3 maps to a non-null value.
     */
    private  Operator toOperator(String token){
        Operator result;
        if(token.equals(FormulaTags.powStart)){
            result = Operator.Exponentiation;
        }else{

            if(token.equals(FormulaTags.sqrtStart)){
                result = Operator.Root;
            }else{

                if(token.equals(FormulaTags.multiplyDot)){
                    result = Operator.Multiplication;
                }else {
                    char first = token.charAt(0);

                    result = first == '/' ? Operator.Division : first == '*' ? Operator.Multiplication
                            : first == '^' ? Operator.Exponentiation : first == '+' ? Operator.Addition
                            : first == '-' ? Operator.Subtraction : null;
                }
            }
        }
        return result;
    }

    //recursive function
    private Expression parseTokens(ArrayList<String>tokens, Expression parentExpression){
        // resultExpression holds the operand just built, and total holds everything merged so far;
        // total starts from parentExpression, which every call in this class passes as null.
        Expression resultExpression = null,
                total = parentExpression;


        // Decides how the next operand joins total. It stays null only before the first operand,
        // which needs none because it becomes total directly; after each operand it defaults to
        // Multiplication, so adjacent operands such as "2" "(" "3" ")" multiply implicitly.
        Sum.Operator nextOperator = null;

        String token;

        int i=0,len = tokens.size(),tokenType;

        // sign is -1 after a '-' until the next operand consumes it; lastSign keeps the sign the
        // most recent number was read with, which whole-part fractions consult below.
        int sign=1,lastSign=1;

        //the current operand is wrapped in a multiplication by -1
        boolean signWrapped = false;
        //the last operand was a parenthesis group that has not been wrapped yet
        boolean afterParenthesis = false;
        //the last operand was a root
        boolean previousRoot = false;

        ArrayList<String>subTokens;

        // Each pass consumes one operand or one operator and moves i past everything it read,
        // including nested spans; an unknown token ends the loop.
        while(i<len){
            token = tokens.get(i).trim();
            tokenType = tokenType(token);
            // Operand tokens are handled here; type 3 operators and type 0 unknown tokens are
            // handled in the branches further down.
            if(tokenType == 1|| tokenType == 2||tokenType==4||tokenType==5||tokenType==6
                  ||tokenType==7 ||tokenType==8){
                // isRoot starts from whether the previous operand was a root; firstRoot and
                // firstParenthesis mark the first of a run of adjacent roots or groups, and the
                // merge step uses them to start a new Sum level for the second one.
                boolean isRoot = previousRoot;
                boolean firstRoot = false;
                boolean firstParenthesis = false;

                if(tokenType==1){//parenthesis
                    boolean closeFound = false;
                    int parenthesisBalance = 0;
                    // The scan starts after the '(' and the balance counts nested opens, so the
                    // first ')' met at balance 0 is the matching one; for "( ( 1 ) 2 )" the
                    // balance goes to 1, back to 0 at the inner ')', and the scan closes at the
                    // last token.
                    int startIndex = i+1;

                    i = startIndex;
                    for(int e=startIndex;e<len;e++){
                        if(closeFound){
                            break;
                        }
                        token = tokens.get(e).trim();
                        //search for parenthesis balance,always look for the closing parenthesis
                        if(token.startsWith("(")){
                            parenthesisBalance++;
                        }else if(token.startsWith(")")){
                            if(parenthesisBalance==0){
                                closeFound = true;
                                // subList's end index is exclusive, so the inner tokens exclude
                                // both parentheses.
                                subTokens = new ArrayList<>(tokens.subList(startIndex,e));
                                //recursive call of parseTokens, to parse the inner parenthesis
                                Expression subResult = parseTokens(subTokens,null);//parse subtokens

                                signWrapped = false;
                                // A pending minus turns the group into (-1)·group; signWrapped
                                // lets a following exponent raise the group rather than the -1
                                // factor.
                                if(sign==-1 && subResult!=null){
                                    Sum S = new Sum(new Fraction2(-1L), Sum.Operator.Multiplication);//enforce a minus sign
                                    S.addOperand(subResult);
                                    resultExpression = S;
                                    signWrapped = true;
                                }else{
                                    resultExpression = subResult;
                                }
                                // firstParenthesis is true only when the previous operand was not
                                // a group, so in "(a)(b)" the second group starts a new Sum
                                // instead of joining the first.
                                firstParenthesis = !afterParenthesis;
                                afterParenthesis = true;
                                i = e+1;
                            }else{
                                parenthesisBalance--;
                            }
                        }
                    }
                }else if(tokenType==2){//number
                    i+=1;//move to the next token
                    // The -1 wrapping below only happens when Fraction2.parse returned non-null.
                    resultExpression = Fraction2.parse(token);

                    if(sign==-1 && resultExpression != null) {//check for minus sign
                        Sum S = new Sum(new Fraction2(-1L), Sum.Operator.Multiplication);//enforce a minus sign
                        S.addOperand(resultExpression);
                        resultExpression = S;
                        signWrapped = true;
                    }else{
                        signWrapped = false;
                    }
                    lastSign = sign;

                }else if(tokenType==5){//pi symbol
                    // Pi becomes a Variable, wrapped as (-1)·π under a pending minus; signWrapped
                    // is left as it was.
                    i = i+1;

                    if(sign==-1){
                        Sum S = new Sum(new Fraction2(-1L), Sum.Operator.Multiplication);//enforce a minus sign
                        S.addOperand(new Variable());
                        resultExpression = S;
                    }else{
                        resultExpression = new Variable();
                    }
                }else if(tokenType==8){//k symbol
                    // The k symbol becomes an Expression2 built from the k tag, negated the same
                    // way as pi.
                    i = i+1;

                    if(sign==-1){
                        Sum S = new Sum(new Fraction2(-1L), Sum.Operator.Multiplication);//enforce a minus sign
                        S.addOperand(new Expression2(FormulaTags.kSymbol));
                        resultExpression = S;
                    }else{
                        resultExpression = new Expression2(FormulaTags.kSymbol);
                    }
                }else if(tokenType==6 ||tokenType==7){//fraction or fraction with whole part
                    int startIndex,closeCount;
                    boolean closeFound;

                    // The fraction tag itself is skipped; a numerator is read only if the next
                    // token is the counter start, otherwise sufix stays null.
                    i = i+1;

                    Expression sufix = null;
                    if(tokens.get(i).trim().equals(FormulaTags.counterStart)){
                        closeCount = 0;
                        closeFound = false;
                        // Nested counter tags are counted like parentheses, so only the counter
                        // end at depth 0 closes the numerator.
                        startIndex = i+1;
                        i = startIndex;

                        for(int e=startIndex;e<len;e++){
                            if(closeFound){
                                break;
                            }

                            //search for the matching counter end
                            token = tokens.get(e).trim();

                            if(token.equals(FormulaTags.counterStart)){
                                closeCount++;
                            }else if(token.equals(FormulaTags.counterEnd)){

                                if(closeCount==0){
                                    closeFound = true;
                                    subTokens = new ArrayList<>(tokens.subList(startIndex,e));
                                    //recursive call of parseTokens, to parse the inner tokens
                                    sufix = parseTokens(subTokens,null);//parse subtokens

                                    i = e+1;
                                }else{
                                    closeCount--;
                                }
                            }
                        }
                    }

                    // After a numerator is found, i points at the token following its counter end,
                    // which is expected to be the denominator start.
                    token = tokens.get(i).trim();

                    tokenType(token);

                    Expression denominator  = null;
                    // The denominator span is matched the same way, counting nested denominator
                    // tags.
                    if(token.equals(FormulaTags.denominatorStart)){

                        closeFound = false;
                        closeCount = 0;

                        startIndex = i+1;

                        i = startIndex;

                        for(int e=startIndex;e<len;e++){
                            if(closeFound){
                                break;
                            }
                            token = tokens.get(e).trim();
                            //search for the matching denominator end
                            if(token.equals(FormulaTags.denominatorStart)){
                                closeCount++;
                            }else if(token.equals(FormulaTags.denominatorEnd)){
                                if(closeCount==0){
                                    closeFound = true;
                                    subTokens = new ArrayList<>(tokens.subList(startIndex,e));
                                    //recursive call of parseTokens, to parse the inner tokens
                                    denominator = parseTokens(subTokens,null);//parse subtokens

                                    i = e+1;
                                }else{
                                    closeCount--;
                                }
                            }
                        }
                    }

                    //move to the next token
                    i = i+1;

                    if(sufix!=null){

                        // The numerator is negated for a pending minus, or for a whole-part
                        // fraction whose whole number was read with a minus.
                        if(sign==-1||(lastSign==-1&&tokenType==7)){

                            resultExpression = Sum.product(sufix,new Fraction2(-1L));

                        }else{
                            resultExpression = sufix;
                        }

                        if(denominator!=null){

                            // When both parts are Fraction2 with equal getFraction values and
                            // numerators whose denominator is 1, the denominator's numerator is
                            // written straight into the numerator part; any other pair becomes a
                            // Division Sum of numerator and denominator.
                            if((resultExpression instanceof Fraction2)&&(denominator instanceof Fraction2)&&
                                    MathUtils.equalsWithinEpsilon(resultExpression.getFraction().value(),denominator.getFraction().value())&&
                                    ((Fraction2) resultExpression).getNumerator().getDenominator()==1&&
                                    ((Fraction2) denominator).getNumerator().getDenominator()==1) {
                             //set numerator and denominator
                                ((Fraction2) resultExpression).getNumerator().setDenominator(((Fraction2) denominator).getNumerator().getNumerator());
                            }else{
                                //divide expressions
                                Sum s = new Sum(resultExpression, Sum.Operator.Division);
                                s.addOperand(denominator);
                                resultExpression = s;
                            }

                        }

                    }//sufix != null


                    // A whole-part fraction joins the preceding whole number by Addition. When
                    // total's last operand is a Fraction2, the fraction is added into that operand
                    // in place and resultExpression is cleared, so the merge step below adds
                    // nothing more.
                    if(tokenType==7){
                        nextOperator = Sum.Operator.Addition;

                        if (total != null) {
                            if ((total instanceof Sum) && ((Sum) total).size() > 0) {
                                Expression lastExp = ((Sum) total).getOperand(((Sum) total).size()-1);

                                //add the fraction to the whole part before it
                                if (lastExp instanceof Fraction2) {
                                    double lastExpValue = lastExp.evaluate();
                                    if((!MathUtils.equalsWithinEpsilon(lastExpValue,0)&&!(lastExpValue>0))||lastSign!=-1) {
                                        lastExp.add(resultExpression);
                                    } else {
                                        //put a minus before the expression
                                        lastExp.add(Sum.product(resultExpression, new Fraction2(-1L)));
                                    }
                                    resultExpression = null;
                                }

                            }
                        }
                    }

                }else if(tokenType == 4) {//sqrt symbol
                    // currentIndex looks past the root tag. An optional index tag is followed by
                    // the index number and its end tag, and all three are skipped; without it, the
                    // index stays 2.
                    int startIndex ,currentIndex= i+1;
                    boolean closeFound = false;

                    long sqrtPower = 2;
                    int sqrtCloseCount = 0;

                    if(tokens.get(currentIndex).trim().equals(FormulaTags.sqrtPowStart)){
                       currentIndex++;
                       token = tokens.get(currentIndex).trim();
                       if(tokenType(token)==2){
                           // The index must be an integer string, because Integer.parseInt throws
                           // NumberFormatException on a number token such as "2.5" or ",5".
                           sqrtPower = Integer.parseInt(token);
                       }
                        //skip the power and its end tag
                        currentIndex++;
                        currentIndex++;
                    }
                    startIndex = currentIndex;
                    i = startIndex;

                    for(int e=startIndex;e<len;e++){
                        if(closeFound){
                            break;
                        }

                        token = tokens.get(e).trim();

                        if(token.equals(FormulaTags.sqrtStart)){
                            sqrtCloseCount++;
                        }else if(token.equals(FormulaTags.sqrtEnd)){
                            if(sqrtCloseCount==0){
                                closeFound = true;

                                subTokens = new ArrayList<>(tokens.subList(startIndex,e));
                                //recursive call of parseTokens, to parse the inner tokens
                                resultExpression = parseTokens(subTokens,null);//parse subtokens

                                i = e+1;
                            }else{
                                sqrtCloseCount--;
                            }
                        }
                    }

                    if(resultExpression!=null){
                        // The root becomes a power: the inner expression's power fraction is
                        // multiplied by 1/index, so a cube root of an expression with power 2 ends
                        // with power 2·1/3 = 2/3.
                        resultExpression.getFraction().multiply(new Fraction(1,sqrtPower));
                        if(sign==-1){
                            Sum S = new Sum(new Fraction2(-1L), Sum.Operator.Multiplication);//enforce a minus sign
                            S.addOperand(resultExpression);
                            resultExpression = S;
                        }
                    }
                    // Marks this operand as a root; firstRoot is set only when the previous
                    // operand was not one, so two roots in a row get separate Sum levels.
                    isRoot = true;
                    firstRoot = !previousRoot;
                }

                // Merge step: the first operand becomes total, and later ones are attached by
                // nextOperator.
                if(total==null){
                    total = resultExpression;
                }else{
                    if(resultExpression!=null){
                        // After '+' or a division, a root does not force a new Sum level.
                        if((nextOperator == Sum.Operator.Division || nextOperator == Sum.Operator.Addition) && isRoot) {
                            isRoot = false;
                        }
                        // A leaf total, a second adjacent group or a second adjacent root starts a
                        // new Sum with total as its first operand; e.g. "2" "+" "3" gives Sum(2 +
                        // 3).
                        if(total instanceof Fraction2||total instanceof Variable||total instanceof TrigFunction||(total instanceof Expression2)
                                ||(afterParenthesis&&!firstParenthesis)||(isRoot&&!firstRoot)){
                            Sum s = new Sum(total, nextOperator);
                            s.addOperand(resultExpression);
                            total = s;
                            isRoot = false;
                            afterParenthesis = false;
                        }else if(total instanceof Sum){
                            // With the same operator and total at power 1, the operand is appended
                            // to the flat Sum, so 1+2+3 stays one Sum of three operands; a total
                            // raised to another power is wrapped first so the power keeps covering
                            // all of it.
                            if(nextOperator == ((Sum) total).getOperator()){//integrated in the same operation already
                                if(MathUtils.equalsWithinEpsilon(total.getFraction().value(),1)){
                                    ((Sum) total).addOperand(resultExpression);
                                }else{
                                    Sum s = new Sum(total,nextOperator);
                                    s.addOperand(resultExpression);
                                    total = s;
                                }
                            }else {

                                // A one-operand Sum at power 1 simply takes the new operator
                                // instead of nesting.
                                if(((Sum) total).size()==1){
                                    if(MathUtils.equalsWithinEpsilon(total.getFraction().value(),1)){
                                        ((Sum) total).addOperand(resultExpression);
                                        ((Sum) total).setOperator(nextOperator);
                                    }else{
                                        Sum s = new Sum(total,nextOperator);
                                        s.addOperand(resultExpression);
                                        total = s;
                                    }

                                }else{
                                    // Addition after a multi-operand Sum of another operator wraps
                                    // total, giving (a·b)+c.
                                    if(nextOperator==Sum.Operator.Addition){
                                        Sum s = new Sum(total, nextOperator);
                                        s.addOperand(resultExpression);
                                        total = s;
                                    }else if(nextOperator== Sum.Operator.Multiplication||nextOperator==Sum.Operator.Division){
                                        //multiplication of a division expression applies to its first operand
                                        if((nextOperator== Sum.Operator.Multiplication)&&
                                                (((Sum) total).getOperator()==Sum.Operator.Division)){

                                            // Multiplying after a division multiplies the
                                            // dividend: a÷b followed by ·c becomes (a·c)÷b.
                                            Sum s= new Sum(((Sum) total).getOperand(0),nextOperator);
                                            s.addOperand(resultExpression);
                                            ((Sum) total).getOperands().set(0,s);
                                        }else{

                                            // Otherwise the operand binds to the last operand
                                            // only, so a+b followed by ·c becomes a+(b·c), which
                                            // gives multiplication precedence over addition.
                                            int operandIndex = ((Sum) total).size()-1;
                                            Expression operand = ((Sum) total).getOperand(operandIndex);
                                            Sum s= new Sum(operand,nextOperator);
                                            s.addOperand(resultExpression);
                                            ((Sum) total).getOperands().set(operandIndex,s);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }

                // Each operand consumes the pending sign and restores implicit multiplication for
                // whatever follows.
                sign = 1;//reset sign
                nextOperator = Sum.Operator.Multiplication;
                previousRoot = isRoot;
            }else if(tokenType==3){//operator

                Operator operator = toOperator(token);
                if(operator!=null){
                    // The power applies to resultExpression, the operand just parsed. An optional
                    // '-' makes the exponent negative, and a fraction tag gives a
                    // numerator-over-denominator exponent; e.g. "<pow>" "2" "<\pow>" multiplies
                    // the operand's power by 2 and leaves i past the end tag.
                    if(operator== Operator.Exponentiation) {
                        i=i+1;//number part
                        token = tokens.get(i).trim();
                        //search for negative exponent
                        tokenType = tokenType(token);

                        int denominator = 1;
                        boolean isDenominatorFraction = false;
                        if(tokenType==3){
                            operator = toOperator(token);
                            if(operator!=null && operator == Operator.Subtraction){
                                sign = -1;//minus
                            }else{
                                sign = 1;
                            }
                            i = i+1;//go to the next token
                            token = tokens.get(i).trim();
                            tokenType = tokenType(token);
                        }else{
                            sign=1;
                        }

                        if(token.equals(FormulaTags.fractionStart)){//fractional exponent
                            // Skips the fraction tag and the counter start so the token read is
                            // the exponent's numerator.
                            i=i+2;//skip the counter start tag
                            token = tokens.get(i).trim();
                            tokenType = tokenType(token);
                            isDenominatorFraction=true;
                        }

                        if(tokenType==2){
                            i = i+1;

                            // parseInt requires an integer string; e.g. "2" after a '-' gives
                            // power -2.
                            int power = Integer.parseInt(token) * sign;

                            String numberToken = tokens.get(i).trim();

                            if(isDenominatorFraction && numberToken.equals(FormulaTags.counterEnd)){
                                i++;
                                if(tokens.get(i).trim().equals(FormulaTags.denominatorStart)){
                                    i++;
                                    //read the denominator number token
                                    numberToken = tokens.get(i).trim();
                                    if(tokenType(numberToken)==2){
                                        denominator = Integer.parseInt(numberToken);
                                    }
                                    i++;
                                }
                            }


                            //move past the denominator end tag
                            if(isDenominatorFraction) i++;

                            //apply the power to the wrapped operand, not to the -1 factor
                            if(signWrapped && (resultExpression instanceof Sum)){
                                // The -1 factor was passed to the Sum constructor and the operand
                                // added after it, so operand 1 is the one raised, and -2² stays
                                // -(2²).
                                Sum exp = (Sum)resultExpression;
                                exp.getOperand(1).getFraction().multiply(new Fraction(power,denominator));
                            }else{
                                resultExpression.getFraction().multiply(new Fraction(power,denominator));
                            }

                            i++;
                        }
                    }else if(operator== Operator.Subtraction){
                        // Subtraction is addition of a negated operand: 5 - 3 becomes Sum(5 +
                        // (-1)·3).
                        i=i+1;
                        sign=-1;
                        nextOperator = Sum.Operator.Addition;
                    }else if(operator== Operator.Addition){
                        i=i+1;
                        nextOperator = Sum.Operator.Addition;
                    }else if(operator== Operator.Multiplication){
                        i=i+1;
                        nextOperator = Sum.Operator.Multiplication;
                    }else{
                       // Any other operator only advances past its token.
                       i = i+1;
                    }
                }
            }else{
                //unknown token
                i = len;
            }
        }

        // A lone Fraction2 total is replaced by its reciprocal when it evaluates to 1, or by
        // reciprocal·total otherwise; when reciprocal() returns null, total is kept as it is.
        if(total!=null){
            if(total instanceof Fraction2){
                Expression reciprocal = total.reciprocal();
                if(reciprocal!=null){

                    if(MathUtils.equalsWithinEpsilon( total.evaluate(),1)){

                    }else{
                        Sum s = new Sum(reciprocal, Sum.Operator.Multiplication);
                        s.addOperand(total);
                        reciprocal = s;
                    }

                    resultExpression = reciprocal;
                }else{
                    resultExpression = total;
                }
            }else{
                resultExpression = total;
            }
            // After simplification, a one-operand Sum at power 1 is unwrapped, so a group that
            // reduced to one operand is returned as that operand.
            resultExpression.simplify();
            if(resultExpression instanceof Sum){//strip off extra parenthesis
                Sum s = (Sum)resultExpression;
                if(s.size()==1&&MathUtils.equalsWithinEpsilon(resultExpression.getFraction().value(), 1)) {
                    resultExpression = s.getOperand(0);
                }
            }
        }else{
            resultExpression = null;
        }

        return resultExpression;
    }

    /**
     * Token-level operator kinds, separate from the Sum.Operator used in the tree; parseTokens
     * turns Subtraction into Addition with a pending minus.
     */
    private enum Operator{
        Division,Multiplication,Addition,Subtraction,Exponentiation,Root
    }

}
