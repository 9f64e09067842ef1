/*
 * Builds a formula as a tree of FormulaNode objects from single input tokens, such as digits,
 * operators and commands like "sqrt", "fraction" or "end", and flattens that tree back into a
 * token array. classify maps each token to a NodeType. input then adds a node either to the
 * top-level list or to the children of the current container. Containers that wait for an "end"
 * token are kept in the openNodes stack, and selected marks the highlighted node that backspace
 * works on. toStringArray and checkIncomplete read only the top-level list and pass the work to
 * each node.
 */
package formula.editor;

import java.util.ArrayList;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.MathUtils;

public class FormulaEditor {
    /**
     * Container whose children receive new nodes; null means new nodes go into the top-level nodes
     * list.
     */
    private FormulaNode current;
    /**
     * Highlighted node that backspace acts on; select(null) clears its highlight but keeps the
     * reference.
     */
    private FormulaNode selected;
    /**
     * Error message of the first invalid top-level node, set by checkIncomplete or from outside by
     * setResult.
     */
    private String result;
    /**
     * Set by select(null); toStringArray then appends FormulaTags.absBar after all node tokens.
     */
    private boolean endPending = false;
    /**
     * Extra output of classify, read by the Sqrt and Pow constructors; reset on every classify
     * call so other token types see null.
     */
    private String exponent = null;
    private ArrayList<FormulaNode> nodes = new ArrayList<FormulaNode>();
    /**
     * Stack of Sqrt, Counter and Denominator containers that are still waiting for "end"; the last
     * entry is closed first.
     */
    private ArrayList<FormulaNode> openNodes = new ArrayList<FormulaNode>();

    /**
     * Checks the token against each known command in order, and anything unmatched falls through
     * to Default; "sqrt3", "pow2" and "pow3" also set exponent, e.g. "pow3" gives Pow with
     * exponent "3".
     */
    private NodeType classify(String input) {
        exponent = null;
        NodeType nodeType;

        // contains matches any substring of the digit run, so "45" is classified Default as well
        // as single digits.
        if (("1234567890").contains(input))
            nodeType = NodeType.Default;
        else if (("+-*" + FormulaTags.multiplyDot).contains(input))
            nodeType = NodeType.Operator;
        else if (input == "()")
            nodeType = NodeType.Bracket;
        else if (input == "end")
            nodeType = NodeType.End;
        else if (input == "sqrt")
            nodeType = NodeType.Sqrt;
        else if (input == "sqrt3") {
            exponent = "3";
            nodeType = NodeType.Sqrt;
        } else if (input == "reciprocal")
            nodeType = NodeType.Reciprocal;
        else if (input == "counter")
            nodeType = NodeType.Counter;
        else if (input == "denominator")
            nodeType = NodeType.Denominator;
        else if (input == "fraction")
            nodeType = NodeType.Fraction;
        else if (input == "pow2") {
            exponent = "2";
            nodeType = NodeType.Pow;
        } else if (input == "pow3") {
            exponent = "3";
            nodeType = NodeType.Pow;
        } else if ((input == ".") || (input.charAt(0) == MathUtils.getDecimalSeparator2()))
            nodeType = NodeType.DecimalSeparator;
        else if (input == "deleteAll")
            nodeType = NodeType.DeleteAll;
        else if (input == "delete")
            nodeType = NodeType.Delete;
        else
            nodeType = NodeType.Default;
        return nodeType;
    }

    /**
     * The previously selected node is always unhighlighted; passing null only sets endPending and
     * leaves selected pointing at the old node.
     */
    private void select(FormulaNode node) {
        if (this.selected != null)
            this.selected.setHighlighted(false);
        if (node == null) {
            this.endPending = true;
        } else {
            this.selected = node;
            this.selected.setHighlighted(true);
            this.endPending = false;
        }
    }

    /**
     * Reciprocal is expanded by recursion: "counter" first inputs "fraction", then the Counter is
     * created inside it, "1" goes into the counter, and "end" on a Counter turns into a
     * Denominator; so after "reciprocal" the cursor sits in a new denominator.
     */
    public void input(String input) {
        int countOpen = 0, countClosed = 0;
        FormulaNode node = null;
        // classify runs before any recursive call, and each nested input call resets exponent
        // again.
        NodeType nodeType = classify(input);

        if (nodeType == NodeType.DeleteAll) {
            clear();
            // clear leaves endPending untouched, so it is reset here.
            endPending = false;
        } else if (nodeType == NodeType.Delete) {
            if (!isEmpty())
                backspace();
        } else {
            if (nodeType == NodeType.Counter)
                input("fraction");
            if (nodeType == NodeType.Reciprocal) {
                input("counter");
                input("1");
                input("end");
            } else {
                // New nodes go into the top-level list unless a container is current.
                ArrayList<FormulaNode> activeNodes = nodes;
                if (current != null) {
                    current.getParent();
                    activeNodes = current.getChildren();
                }

                // "end" pops the last open container and moves the cursor to that container's
                // parent; with nothing open, the token is ignored.
                if (nodeType == NodeType.End) {
                    if (openNodes.size() != 0) {
                        FormulaNode openNode = openNodes.get(openNodes.size() - 1);
                        // Closing a Counter does not stop here: nodeType becomes Denominator, so
                        // the switch below creates the denominator next to it.
                        if (openNode.getType() == NodeType.Counter)// Damage control, if the last openNodes is a counter
                            nodeType = NodeType.Denominator;
                        current = openNode.getParent();
                        if (current != null) {
                            select(current);
                            activeNodes = current.getChildren();
                        } else {
                            // With no parent, the popped node is selected and then deselected, so
                            // selected keeps it and endPending is set.
                            select(openNode);
                            select((FormulaNode) null);
                            activeNodes = nodes;
                        }
                        // A Denominator lives inside a Fraction, which is never pushed itself, so
                        // closing it moves one more level up to leave the fraction too.
                        if (openNode.getType() == NodeType.Denominator) {// Damage control, if the last openNodes are a fraction followed by a denominator
                            if (current.getParent() != null) {
                                current = current.getParent();
                                select(current);
                                activeNodes = current.getChildren();
                            } else {
                                activeNodes = nodes;
                                select((FormulaNode) null);
                                current = null;
                            }
                        }
                        openNodes.remove(openNode);
                    } else
                        return;
                    // Only a plain "end" stops here; a Counter converted to Denominator goes on
                    // into the switch.
                    if (nodeType == NodeType.End)
                        return;
                }
                switch (nodeType) {
                    case SubScript:
                        node = new FormulaNode(input, nodeType, current, exponent, nodes);
                        activeNodes.add(node);

                        break;

                    // The root node becomes the container for what follows and stays open until
                    // "end".
                    case Sqrt:
                        node = new FormulaNode(input, nodeType, current, exponent, nodes);

                        current = node;
                        activeNodes.add(current);
                        openNodes.add(current);
                        break;

                    // A Fraction becomes current but is not pushed; only its Counter and
                    // Denominator children are pushed onto openNodes.
                    case Fraction:
                        node = new FormulaNode(null, nodeType, current, null, nodes);

                        activeNodes.add(node);
                        current = node;
                        break;

                    case Counter:
                    case Denominator:
                        node = new FormulaNode(null, nodeType, current, null, nodes);

                        activeNodes.add(node);
                        current = node;
                        openNodes.add(node);
                        break;

                    // The base is wrapped before the power node is appended, so the power follows
                    // the closing bracket.
                    case Pow:
                        node = new FormulaNode(input, nodeType, current, exponent, nodes);
                        // Wrap the base of the power in brackets where needed
                        if (activeNodes.size() > 0) {
                            FormulaNode lastNode = activeNodes.get(activeNodes.size() - 1);
                            switch (lastNode.getType()) {
                                // A root or fraction base is wrapped whole, e.g. [2, +, sqrt]
                                // becomes [2, +, (, sqrt, )].
                                case Sqrt:
                                case Fraction:
                                    FormulaNode open = new FormulaNode("(", NodeType.Bracket, current, null, nodes);
                                    activeNodes.add(activeNodes.size() - 1, open);

                                    FormulaNode closed = new FormulaNode(")", NodeType.Bracket, current, null, nodes);
                                    activeNodes.add(closed);
                                    break;

                                // For a base that already ends in a power, the start of that base
                                // is found by scanning left.
                                case Pow:
                                    int sizeBeforeWrap = activeNodes.size();
                                    if (activeNodes.size() > 1)
                                        if ((activeNodes.get(activeNodes.size() - 2).getType() == NodeType.Bracket && activeNodes.get(activeNodes.size() - 2).getValue() == ")")) {
                                            // Walks left from the ")" and counts it +1 and each
                                            // "(" as -1; at zero the new "(" is inserted before
                                            // the matching one, e.g. [(, 3, ), pow2] becomes [(,
                                            // (, 3, ), pow2].
                                            int index = activeNodes.size() - 2;
                                            countClosed = 0;
                                            for (; index >= 0; index--) {
                                                if (activeNodes.get(index).getValue() == "(")
                                                    countClosed--;
                                                else if (activeNodes.get(index).getValue() == ")")
                                                    countClosed++;

                                                if (countClosed == 0) {
                                                    open = new FormulaNode("(", NodeType.Bracket, current, null, nodes);
                                                    activeNodes.add(index, open);
                                                    break;
                                                }
                                            }
                                        } else if (activeNodes.get(activeNodes.size() - 2).getType() == NodeType.Default)
                                            for (int index = activeNodes.size() - 2; index >= 0; index--) {
                                                if (activeNodes.get(index).getType() == NodeType.Default
                                                        || activeNodes.get(index).getType() == NodeType.DecimalSeparator) {
                                                    // When the number reaches the start of the list, "("
                                                    // goes at index 0, and the loop then ends because
                                                    // index becomes -1.
                                                    if (index == 0) {
                                                        open = new FormulaNode("(", NodeType.Bracket, current, null, nodes);
                                                        activeNodes.add(index, open);
                                                    }
                                                    continue;
                                                } else {
                                                    open = new FormulaNode("(", NodeType.Bracket, current, null, nodes);
                                                    activeNodes.add(index + 1, open);
                                                    break;
                                                }
                                            }
                                    // The closing bracket is added only when one of the branches
                                    // above inserted a "(".
                                    if (activeNodes.size() > sizeBeforeWrap) {
                                        closed = new FormulaNode(")", NodeType.Bracket, current, null, nodes);
                                        activeNodes.add(closed);
                                    }
                                    break;
                            }
                        }

                        activeNodes.add(node);
                        break;

                    // One bracket key serves both sides: it closes only when more "(" than ")" are
                    // open in this list and the last node is neither "(" nor an Operator, e.g. [(,
                    // 2] gives ")" but [(, 2, +] gives "(".
                    case Bracket:
                        for (FormulaNode subNode : activeNodes)
                            if (subNode.getType() == NodeType.Bracket)
                                if (subNode.getValue() == "(")
                                    countOpen++;
                                else
                                    countClosed++;

                        if (countOpen > countClosed) {
                            // The list cannot be empty here, because countOpen is greater than
                            // zero.
                            FormulaNode last = activeNodes.get(activeNodes.size() - 1);
                            switch (last.getType()) {
                                case Bracket:
                                    if (last.getValue() == ")")
                                        input = ")";
                                    else
                                        input = "(";
                                    break;

                                case Operator:
                                    input = "(";
                                    break;

                                default:
                                    input = ")";
                                    break;
                            }
                        } else
                            input = "(";

                        node = new FormulaNode(input, nodeType, current, null, nodes);
                        activeNodes.add(node);
                        break;

                    case DecimalSeparator:
                    case Default:
                        node = new FormulaNode(input, nodeType, current, null, nodes);
                        activeNodes.add(node);
                        break;

                    case Operator:
                        node = new FormulaNode(input, nodeType, current, null, nodes);
                        activeNodes.add(node);
                        break;

                }
                // If no case built a node, node stays null and select only sets endPending.
                select(node);
            }
        }
    }

    /**
     * Expects selected to be set. One press either steps into a container or removes one node and
     * moves the cursor.
     */
    public void backspace() {

        // For a fraction with children, the work moves to its child at index 1 and the highlight
        // is dropped, so the switch below reopens that child.
        if ((selected.getType() == NodeType.Fraction) && (selected.getChildren().size() > 0)) {
            select(selected.getChildren().get(1));
            select((FormulaNode) null);
        }
        if (selected != null) {
            // A container with children is not deleted at once: the first press highlights and
            // reopens it, and a later press moves the selection to its last child.
            switch (selected.getType()) {
                case Counter:
                case Denominator:
                case Fraction:
                case Sqrt:
                    if (selected.getChildren().size() > 0) {
                        current = selected;
                        if (!selected.isHighlighted()) {
                            select(selected);
                            if (!openNodes.contains(selected))
                                openNodes.add(selected);
                            return;
                        } else {
                            select(selected.getChildren().get(selected.getChildren().size() - 1));
                            // If that last child is itself a container, the cursor enters it and
                            // stops, so deletion goes down one level per press.
                            if ((selected.getType() == NodeType.Sqrt)
                                    || (selected.getType() == NodeType.Counter)
                                    || (selected.getType() == NodeType.Denominator)
                                    || (selected.getType() == NodeType.Fraction)) {
                                current = selected;
                                if (!openNodes.contains(selected))
                                    openNodes.add(selected);
                                return;
                            }
                        }
                    }
            }

            // A nested node is detached from its parent, and openNodes is adjusted to match.
            if (selected.getParent() != null) {
                FormulaNode parent = selected.getParent();
                parent.removeChild(selected);
                switch (selected.getType()) {
                    case Fraction:
                    case Sqrt:
                    case Counter:
                    case Denominator:
                        if (selected.getType() == NodeType.Denominator) {
                            if (openNodes.contains(selected))
                                openNodes.remove(selected);
                            // Removing a Denominator reopens the parent's last remaining child, so
                            // the next input goes back into it.
                            openNodes.add(parent.getChildren().get(parent.getChildren().size() - 1));
                        } else if (selected.getType() == NodeType.Counter) {
                            if (openNodes.contains(selected))
                                openNodes.remove(selected);
                        } else {
                            if (!openNodes.contains(selected))
                                openNodes.add(selected);
                        }

                        break;
                }
                // Selection falls back to the parent's new last child, or to the parent when it is
                // empty.
                if (parent.getChildren().size() > 0) {
                    selected = parent.getChildren().get(parent.getChildren().size() - 1);
                    select(selected);
                } else {
                    select(parent);
                    // An empty Fraction left behind is removed as well by a recursive backspace.
                    if (parent.getType() == NodeType.Fraction) {
                        backspace();
                        if (nodes.size() == 0)
                            return;
                    }
                }

                // A container selection becomes the cursor itself; otherwise input continues in
                // the parent.
                switch (selected.getType()) {
                    case Fraction:
                    case Sqrt:
                    case Counter:
                    case Denominator:
                        current = selected;
                        break;
                    default:
                        current = parent;
                }
            } else {
                switch (selected.getType()) {
                    case Fraction:
                    case Sqrt:
                    case Counter:
                    case Denominator:
                        if (!openNodes.contains(selected))
                            openNodes.add(selected);
                        break;
                }
                current = null;
                // Removes the last top-level node by position, whatever selected is.
                nodes.remove(nodes.size() - 1);
                if (nodes.size() > 0) {
                    FormulaNode temp = nodes.get(nodes.size() - 1);
                    select(temp);
                    // A top-level root is left unhighlighted and marks endPending.
                    if (temp.getType() == NodeType.Sqrt)
                        select((FormulaNode) null);
                } else
                    openNodes.clear();
            }
        }
    }

    /**
     * Returns true at the first top-level node that is not valid and stores its message; otherwise
     * result is cleared and false is returned.
     */
    public Boolean checkIncomplete() {
        result = null;
        for (FormulaNode node : nodes)
            if (!node.isValid()) {
                result = node.getErrorMessage();
                return true;
            }
        return false;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public Boolean isEmpty() {
        return (nodes.size() == 0) ? true : false;
    }

    /**
     * This empties nodes and openNodes and resets current and selected.
     */
    public void clear() {
        nodes.clear();
        openNodes.clear();
        current = null;
        // endPending and result are not touched here.
        selected = null;
    }

    /**
     * Each top-level node appends its own tokens in order, and the extra FormulaTags.absBar comes
     * last when endPending is set.
     */
    public String[] toStringArray() {
        ArrayList<String> tokens = new ArrayList<String>();
        for (FormulaNode node : nodes)
            node.appendTokens(tokens);
        if (endPending)
            tokens.add(FormulaTags.absBar);
        String[] result = new String[tokens.size()];
        tokens.toArray(result);
        return result;
    }
}
