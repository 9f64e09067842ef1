/*
 * Models one node of an editable formula tree and turns that tree into validation results and a
 * flat token list. Each node holds a kind, a display value, an optional secondary text and its
 * child nodes. A node without a parent finds its siblings in the shared topLevel list instead.
 * isValid checks the children first, then applies per-kind rules that look at the node's
 * neighbours among its siblings, and leaves the reason in errorMessage. appendTokens walks the
 * tree depth first and writes opening tags, then the children, then values or closing tags into
 * one list owned by the caller.
 */
package formula.editor;

import app.text.Translator;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.MathUtils;

import java.util.ArrayList;

public class FormulaNode {
	
	/**
	 * Display text of the node; for Operator, Bracket, Default and DecimalSeparator nodes it is
	 * emitted as a token.
	 */
	private String value;
	private NodeType type;
	private ArrayList<FormulaNode> children;
	private FormulaNode parent;
	/**
	 * Written only by isValid and read back through getErrorMessage after a false result.
	 */
	private String errorMessage;
	private String secondary; //exponent, root index or subscript text
	/**
	 * Sibling list used when parent is null, so root-level nodes can still find their neighbours
	 * by index.
	 */
	private ArrayList<FormulaNode> topLevel;
	/**
	 * When true, appendTokens writes an absBar token after this node's content.
	 */
	private boolean highlighted = false;
	
	/**
	 * Children start empty and are added through the live list that getChildren returns.
	 */
	public FormulaNode(String value, NodeType type, FormulaNode parent, String element, ArrayList<FormulaNode> top) {
		this.value = value;
		this.type = type;
		this.children = new ArrayList<FormulaNode>();
		this.parent = parent;
		secondary = element;
		topLevel = top;
	}
	
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
	
	public boolean isHighlighted() {
		return highlighted;
	}
	
	public NodeType getType() {
		return type;
	}
	
	/**
	 * Checks if expression under this node is correctly defined
	 * @return true if correct, false otherwise with errorMessage set
	 */
	public boolean isValid() {
		
		boolean valid = true;
		for (FormulaNode child: children) {
			if (!child.isValid()) {
				errorMessage = child.getErrorMessage();
				return false;
			}
		}

		ArrayList<FormulaNode> siblings;
        
		if (parent != null) {
			siblings = parent.getChildren();
		} else {
			siblings = topLevel;
		}
		
		// The position among the siblings drives every neighbour rule below. A root node whose
		// topLevel list does not contain it gets -1.
		int index = siblings.indexOf(this);
		
		switch (type) {
		case Fraction:
			// The message is assigned before the test, so it is also present when the node turns
			// out to be valid.
			errorMessage = Translator.translate("Ułamek jest błędnie zdefiniowany. Musi mieć licznik i mianownik.");
			// A fraction needs exactly two children, which hasValidOperands reads as numerator
			// then denominator.
			if (children.size() == 2) {
				valid = true;
			} else {
				valid = false;
			}
			break;
		case Counter:
			errorMessage = Translator.translate("Licznik jest błędnie zdefiniowany. Musi mieć zawartość.");
			if (children.size() > 0) {
				valid = true;
			} else {
				valid = false;
			}
			break;
		case Denominator:
			errorMessage = Translator.translate("Mianownik jest błędnie zdefiniowany. Musi mieć zawartość");
			if (children.size() > 0) {
				// Returns at once instead of falling through to the shared return value.
				return true;
			} else {
				return false;	
			}
		case Sqrt:
			errorMessage = Translator.translate("Pierwiastek jest błędnie zdefiniowany. Musi mieć zawartość.");
			if (children.size() > 0) {
				valid = true;
			} else {
				valid = false;
			}
			break;
		case Pow:
			// A power written as the first sibling has no base.
			if (index == 0) {
				errorMessage = Translator.translate("Niepoprawnie zdefiniowana potęga liczby");
				return false;
			}
			
			if (index > 0) {
				if (siblings.get(index - 1).getType() == NodeType.Bracket && siblings.get(index - 1).getValue() == "(" || value == FormulaTags.multiplyDot) {
					errorMessage = Translator.translate("Niepoprawnie zdefiniowana potęga liczby");
					return false;
				}
			}
			if (index > 0) {
				// A power placed right after an operator has no base either.
				if (siblings.get(index - 1).getType() == NodeType.Operator) {
					errorMessage = Translator.translate("Niepoprawnie zdefiniowana potęga liczby");
					return false;
				}
			}
			break;
		
		case Operator:
			if (index == 0 && value == FormulaTags.multiplyDot) {
				errorMessage = Translator.translate("Operator mnożenia nie może być pierwszym symbolem.");
				return false;
			}
			
			// Two operators side by side are rejected whichever operator comes first.
			if (index > 0) {
				if (siblings.get(index - 1).getType() == NodeType.Operator) {
					errorMessage = Translator.translate("Nie można umieszczać dwóch operatorów obok siebie.");
					return false;
				} 
			}
			
			if (index > 0) {
				if (siblings.get(index - 1).getType() == NodeType.Bracket && siblings.get(index - 1).getValue() == "(" && value == FormulaTags.multiplyDot) {
					errorMessage = Translator.translate("Operator mnożenia nie może być pierwszym symbolem.");
					return false;
				}
			}
			
			// An operator in the last position has no right operand.
			if (siblings.size() == index + 1) {
				errorMessage = Translator.translate("Operator nie może być ostatnim znakiem.");
				return false;
			}
			break;
			
		case Bracket:
			if (value == "(") {
				// Scans right from this opening bracket, adding one for each "(" and subtracting
				// one for each ")", and stops at the first bracket that brings the count back to
				// zero. For the siblings ( ( x ) ) the count runs 1, 2, 2, 1, 0 and stops as
				// balanced. For ( x it ends at 1 and fails.
				int bClose = 0;
				for(int i = index; i < siblings.size(); i++) {
					if (siblings.get(i).getValue() == "(") {
						bClose+=1;
					} else if (siblings.get(i).getValue() == ")") {
						bClose-=1;
					}
					
					if (siblings.get(i).getType() == NodeType.Bracket && bClose == 0)
						break;
				}
				
				if (bClose != 0) {
					errorMessage = Translator.translate("Niepoprawnie zdefiniowane wyrażenie. Brak odpowiednich nawiasów!");
					valid = false;
				}
				
				
			}
			break;
		case DecimalSeparator:
			if (index == 0) {
				errorMessage = Translator.translate("Niepoprawnie zdefiniowana liczba dziesiętna.");
				return false;
			}
			
			if (siblings.size() == index + 1) {
				errorMessage = Translator.translate("Niepoprawnie zdefiniowana liczba dziesiętna.");
				return false;
			}
			
			// Both neighbours of a separator must be plain Default digits; pi and k count as
			// non-digits even though they are Default nodes.
			if (siblings.size() > index + 1) {
				if (siblings.get(index + 1).getType() != NodeType.Default || siblings.get(index + 1).getValue() == FormulaTags.piSymbol  || siblings.get(index + 1).getValue() == FormulaTags.kSymbol) {
					errorMessage = Translator.translate("Niepoprawnie zdefiniowana liczba dziesiętna.");
					return false;
				}
			}
			
			if (index > 0) {
				if (siblings.get(index - 1).getType() != NodeType.Default|| siblings.get(index - 1).getValue() == FormulaTags.piSymbol  || siblings.get(index - 1).getValue() == FormulaTags.kSymbol) {
					errorMessage = Translator.translate("Niepoprawnie zdefiniowana liczba dziesiętna.");
					return false;
				}
			}
			
			// Walks left through the run of Default and DecimalSeparator nodes and fails if
			// another separator is found. For 1 . 2 . 5, checking the second separator passes 2
			// and then finds the first separator.
			for (int i = index - 1; i >= 0; i--) {
				if (siblings.get(i).getType() != NodeType.Default && siblings.get(i).getType() != NodeType.DecimalSeparator ) {
					break;

				} else if (siblings.get(i).getType() == NodeType.DecimalSeparator) {
					errorMessage = Translator.translate("Niepoprawnie zdefiniowana liczba dziesiętna.");
					return false;
				}
			}
		}

		return valid;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public ArrayList<FormulaNode> getChildren() {
		return children;
	}

	public FormulaNode getParent() {
		return parent;
	}
	
	/**
	 * Returns the last remaining child after removal. It returns null when the list becomes empty
	 * or when the child is null or not present.
	 */
	public FormulaNode removeChild(FormulaNode child) {
		FormulaNode ref = null;
		if (child != null && children.contains(child)) {
			children.remove(child);
			
			if (children.size() == 0)
				
				ref = null;
			else 
				ref = children.get(children.size() - 1);
		}
		
		return ref;
	}
	
	/**
	 * Appends this node's tokens in three steps: an opening tag or value for structural kinds,
	 * then every child recursively, then the node's own value or closing tag and, if highlighted,
	 * the absBar marker.
	 */
	public void appendTokens(ArrayList<String> tokens) {
		switch (type) {
		case Fraction:
			
			ArrayList<FormulaNode> siblings;
	        
			if (parent != null) {
				siblings = parent.getChildren();
			} else {
				siblings = topLevel;
			}
			int index = siblings.indexOf(this);
			if (index == 0) {
				tokens.add(FormulaTags.fractionStart); 
			
			} else {
				// Looks left over the digits directly before the fraction. If at least one Default
				// node is there and the run does not stop at a decimal separator, a fraction with
				// valid operands opens with fractionNStart. For 2 followed by a fraction, index 0
				// is Default, so the flag stays true. For 1 . 5 followed by a fraction, reaching
				// the separator clears it.
				boolean foundNoDigit = false;
				
				index--;
				
				while (index >= 0) {
					
					if (siblings.get(index).getType() == NodeType.Default) {
						index--;
						foundNoDigit = true;
					} else if (siblings.get(index).getType() == NodeType.DecimalSeparator) {
						foundNoDigit = false;
						break;
					} else break;
				}
				
				if (foundNoDigit) {
					if (hasValidOperands())
						tokens.add(FormulaTags.fractionNStart);
					else
						tokens.add(FormulaTags.fractionStart);
				} else {
					tokens.add(FormulaTags.fractionStart); 
				}
			}
			
			break;
		case Counter:
			tokens.add(FormulaTags.counterStart);
			break;
		case Denominator:
			tokens.add(FormulaTags.denominatorStart);
			break;
		case Sqrt:
			tokens.add(FormulaTags.sqrtStart);
			// A root index is emitted between its own tags only when secondary is set.
			if (secondary != null) {
				tokens.add(FormulaTags.sqrtPowStart);
				tokens.add(secondary);
				tokens.add(FormulaTags.sqrtPowEnd);
			}
			break;
		case Operator:
			tokens.add(value);
			break;
		case Pow:
			tokens.add(FormulaTags.powStart);
			tokens.add(secondary);
			tokens.add(FormulaTags.powEnd);
			break;
		case SubScript:
			tokens.add(FormulaTags.subStart);
			tokens.add(secondary);
			tokens.add(FormulaTags.subEnd);
			break;
		case Bracket:
			tokens.add(value);
			break;
		}
				
		for (FormulaNode child: children) {
			child.appendTokens(tokens);
		}
		
		switch(type) {
		case Default:		
		case DecimalSeparator:
				// A digit joins the previous token when that token parses as a number. For
				// example, last token "1" and value "2" become "12". Pi, k and "e" always start a
				// new token.
				if (tokens.size() > 0) {
					if (value != FormulaTags.piSymbol && value != FormulaTags.kSymbol && value != "e") {
						if (FormulaNode.isNumeric(tokens.get(tokens.size() - 1))) {
							String last = tokens.get(tokens.size() - 1);
							tokens.set(tokens.size() - 1, last + value);
						} else {
							tokens.add(value);
						}
					} else {
						tokens.add(value);
					}
				} else {
					tokens.add(value);
				}
				if (highlighted) {
					tokens.add(FormulaTags.absBar);
				}
				break;
		case Fraction:
			tokens.add(FormulaTags.fractionEnd);
			if (highlighted) { 
				tokens.add(FormulaTags.absBar);
			} else if (children.size() == 0) {
				// An empty fraction, counter or root emits a blank token, and an empty denominator
				// emits "_", so an empty slot still produces a token.
				tokens.add(" ");
			}
			break;
		case Counter:
			if (highlighted) { 
				tokens.add(FormulaTags.absBar);
			} else if (children.size() == 0) {
				tokens.add(" ");
			}
			tokens.add(FormulaTags.counterEnd);
			
			// A counter that is its parent's only child closes an empty denominator itself. This
			// relies on a Counter always having a parent.
			if (getParent().getChildren().size() == 1) {
				tokens.add(FormulaTags.denominatorStart);
				tokens.add(" ");
				tokens.add(FormulaTags.denominatorEnd);
			}
			break;
		case Denominator:
			if (highlighted) { 
				tokens.add(FormulaTags.absBar);
			} else if (children.size() == 0) {
				tokens.add("_");
			}
			tokens.add(FormulaTags.denominatorEnd);
			break;
		case Sqrt:
			if (highlighted) { 
				tokens.add(FormulaTags.absBar);
			} else if (children.size() == 0) {
				tokens.add(" ");
			}
			tokens.add(FormulaTags.sqrtEnd);
			break;
		default:
			if (highlighted) { 
				tokens.add(FormulaTags.absBar);
			} 
			break;
		}
	}
	
	/**
	 * True only for exactly two children, each with at least one child and all grandchildren of
	 * Default kind.
	 */
	private boolean hasValidOperands() {
		if (children.size() != 2) {
			return false;
		} else {
			FormulaNode top = children.get(0);
			FormulaNode bottom = children.get(1);
			if (top.getChildren().size() == 0 || bottom.getChildren().size() == 0) {
				return false;
			} else {
				for (FormulaNode element: top.getChildren()) {
					if (element.getType() != NodeType.Default) {
						return false;
					}
				}
				for (FormulaNode element: bottom.getChildren()) {
					if (element.getType() != NodeType.Default) {
						return false;
					}
				}
				return true;
			}
		}
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * Any string MathUtils.parseNumber accepts without a NumberFormatException counts as numeric;
	 * other exceptions propagate.
	 */
	public static boolean isNumeric(String str){
	    boolean isNum = false;
	    try {
	    	MathUtils.parseNumber(str);
	        isNum = true;
	    } catch(NumberFormatException e) {
	        
	    }
	    return isNum;
	}
	
}
