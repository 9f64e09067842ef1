/*
 * Base for a sheet of numbered rows whose cell expressions are stored and recalculated by
 * subclasses through getCell, setCell and invalidate. Raw row values live in a CellStore and
 * per-row display state lives in cellData. For each row, cells maps a Section ordinal to a
 * NodeGroup of token nodes. Changing an input row updates inputRows and then calls invalidate.
 * Each edit of a row's groups is bracketed by beginEdit and endEdit, and beginEdit must have run
 * for a row before nodes are added to it or its formula groups are built.
 */
package app.calc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import app.text.Translator;
import symbolic.algebra.Expression;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;

public abstract class AbstractSheet
{
    /**
     * The ordinals of these constants are the keys of each row's group map, so reordering them
     * changes which group each key refers to.
     */
    public enum Section
    {
        Calculations(), InputData(), Formula(), Result();
    }

    /**
     * Maps a row number to its groups keyed by Section.ordinal(): Calculations is 0, InputData 1,
     * Formula 2 and Result 3. The map is created lazily by beginEdit.
     */
    protected HashMap<Integer, LinkedHashMap<Integer, NodeGroup>> cells;
    protected CellStore data;

    protected LinkedHashMap<Integer, CellData> cellData;

    /**
     * Rows that hold user input, kept free of duplicates by addInputRow. These rows are excluded
     * from dirtyRows and from descendant copying.
     */
    protected ArrayList<Integer> inputRows;
    /**
     * Rows marked for recalculation; recalculateRow acts only while this list is empty.
     */
    protected ArrayList<Integer> dirtyRows;
    protected ArrayList<NodeGroup> outputs;

    protected LinkedHashMap<Integer, String> labels;
    protected Refreshable listener;
    protected int activeRow;

    /**
     * Number of beginEdit calls not yet matched by endEdit. Only the outermost beginEdit resets a
     * row's groups.
     */
    protected int editDepth = 0;

    /**
     * Return the values of a row's cell, or null when the cell is empty.
     */
    public ArrayList<String[]> getRowValues(int row, boolean withSubgroup)
    {
        String values[] = null;
        boolean setAsSubgroup = false;

        ArrayList<String[]> result = null;
        // An empty cell yields null rather than an empty list; otherwise the list holds exactly
        // one string array.
        Expression exp = getCell(row);
        if (exp != null)
        {
            result = new ArrayList<String[]>();

            // Only a nonzero expression without variables is treated as a subgroup. It is made
            // visible just for the toStrings call and then set invisible, so its visibility ends
            // false whatever it was before.
            setAsSubgroup = withSubgroup && !Sum.containsVariable(exp) && !exp.isZero();
            if (setAsSubgroup)
            {
                exp.setVisible(true);
            }

            values = exp.toStrings();
            result.add(values);

            if (setAsSubgroup)
            {
                exp.setVisible(false);
            }
        }

        return result;
    }

    public AbstractSheet()
    {
        inputRows = new ArrayList<Integer>();
        dirtyRows = new ArrayList<Integer>();
    }

    public abstract void setCell(int row, Expression result);

    public abstract Expression getCell(int row);

    /**
     * Input rows, cell data and labels are kept; only computed state is dropped.
     */
    public void clearCaches()
    {
        dirtyRows.clear();

        if (cells != null)
        {
            cells.clear();
        }

        if (outputs != null)
        {
            outputs.clear();
        }
    }

    /**
     * Clear input rows and caches.
     */
    public void clearAll()
    {
        // clearCaches alone keeps inputRows, while this also forgets which rows are inputs.
        inputRows.clear();

        clearCaches();
    }

    /**
     * Validate the data form.
     */
    public abstract Validation createResult(int row, Expression cell);

    /**
     * A null value means the row stops being an input, and any other value makes it one. Either
     * way invalidate follows, so subclasses recompute.
     */
    protected void setInputValue(int row, Object value)
    {
        if (value == null)
        {
            removeInputRow(row);
        }
        else
        {
            addInputRow(row);
        }
    }

    private void addInputRow(int row)
    {
        // Add input row.
        if (!inputRows.contains(row))
        {
            inputRows.add(row);
        }

        invalidate();
    }

    private void removeInputRow(int row)
    {
        // Integer.valueOf selects remove(Object), so the row number is removed as a value;
        // remove(int) would treat it as an index.
        inputRows.remove(Integer.valueOf(row));

        invalidate();
    }

    protected abstract void invalidate();

    /**
     * Input rows are never marked dirty. Other rows are appended without a duplicate check, so a
     * row can appear more than once.
     */
    protected void markDirty(int row)
    {
        if (!inputRows.contains(row))
        {
            dirtyRows.add(row);
        }
    }

    public String getTitle()
    {
        return null;
    }

    /**
     * Null when no labels map exists or when the row has no label.
     */
    public String getLabel(int row)
    {
        return labels != null ? labels.get(row) : null;
    }

    /**
     * Return underlying cell storage.
     */
    public CellStore getData()
    {
        return data;
    }

    public CellData getCellData(int row)
    {
        CellData result = null;
        // Returns null both when no cell data exists yet and when the row has no entry.
        if (cellData != null && cellData.containsKey(row))
        {
            result = cellData.get(row);
        }
        return result;
    }

    /**
     * Creates the map and an empty CellData for the row on first use, so the setters below never
     * meet a missing entry.
     */
    private void ensureCellData(int row)
    {
        if (cellData == null)
        {
            cellData = new LinkedHashMap<Integer, CellData>();
        }
        if (!cellData.containsKey(row))
        {
            cellData.put(row, new CellData());
        }
    }

    public String[] getCellValues(int row)
    {
        String[] result = null;

        CellData dat = getCellData(row);
        if (dat != null)
        {
            result = dat.getDisplayValues();
        }

        return result;
    }

    public void setCellValues(int row, String values[])
    {
        ensureCellData(row);
        cellData.get(row).setDisplayValues(values);
    }

    /**
     * Reports the locked flag, or false for a row with no cell data.
     */
    public boolean isCellFlagged(int row)
    {
        boolean result = false;

        CellData dat = getCellData(row);
        if (dat != null)
        {
            result = dat.isLocked();
        }

        return result;
    }

    public void setCellFlag(int row, boolean flag)
    {
        ensureCellData(row);
        cellData.get(row).setLocked(flag);
    }

    public NodeGroup getResult(int row)
    {
        NodeGroup result = null;
        if (cells != null)
        {
            // Null unless beginEdit has created this row's groups; beginEdit also puts a
            // Calculations group in place.
            if (cells.get(row) != null && !cells.get(row).isEmpty())
            {
                result = cells.get(row).get(Section.Calculations.ordinal());
            }
        }

        return result;
    }

    public LinkedHashMap<Integer, NodeGroup> getRowCells(int row)
    {
        LinkedHashMap<Integer, NodeGroup> result = null;
        if (cells != null)
        {
            // Returns the stored map itself, so changes made to it change the sheet's groups.
            result = cells.get(row);
        }

        return result;
    }

    protected void setInputWithChange(int row, Object newval, Object oldval)
    {
        // The input state and invalidate are updated before the listener is told, so the listener
        // sees the updated sheet.
        setInputValue(row, newval);

        if (listener != null)
        {
            listener.update(new ChangeEvent(row, newval, oldval));
        }
    }

    public void setListener(Refreshable listener)
    {
        this.listener = listener;
    }

    public ArrayList<NodeGroup> getSummaryCells()
    {
        return null;
    }

    public void beginEdit(int row)
    {
        if (cells == null)
        {
            cells = new HashMap<Integer, LinkedHashMap<Integer, NodeGroup>>();
        }
        if (!cells.containsKey(row) || cells.get(row) == null)
        {
            cells.put(row, new LinkedHashMap<Integer, NodeGroup>());
        }

        // On the outermost call, the row is remembered and its old groups are dropped so the edit
        // starts fresh. Nested calls, for this row or another, keep the existing groups.
        if (editDepth == 0)
        {
            activeRow = row;
            cells.get(row).clear();
        }

        // Prepare an empty calculations group when the row has none.
        if (cells.get(row).isEmpty() || !cells.get(row).containsKey(Section.Calculations.ordinal()))
        {
            NodeGroup result = new NodeGroup();
            result.setName(Translator.translate("Obliczenia:"));
            cells.get(row).put(Section.Calculations.ordinal(), result);
        }

        ++editDepth;
    }

    public void endEdit(int row)
    {
        // Only the depth changes; groups built during the edit stay in cells.
        --editDepth;
    }

    protected void copyResultValues(int row, int fromrow, int level, boolean doubles)
    {
        // fromrow must already have a Calculations group, or getResult returns null and this call
        // fails.
        addMessages(row, getResult(fromrow).getNodes(), level, doubles);
    }

    /**
     * @param level
     *            -1 for all messages.
     */
    public void addMessages(int row, ArrayList<TokenNode> messages, int level, boolean doubles)
    {
        // Requires beginEdit for this row first; ensureNodes supplies the node list of its
        // Calculations group to append to.
        ArrayList<TokenNode> result = getResult(row).ensureNodes();

        if (messages != null)
        {
            // Level -1 appends every message, including ones already present, whatever doubles
            // says.
            if (level == -1)
            {
                result.addAll(messages);
            }
            else
            {
                // Add selected type only.
                for (TokenNode n : messages)
                {
                    // Keeps messages at or below the level: level 0 keeps levels 0 and below but
                    // drops level 1. With doubles false, a node equal to one already in the list
                    // is skipped.
                    if (n.getLevel() <= level)
                    {
                        if (doubles || !result.contains(n))
                        {

                            result.add(n);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies messages without duplicates.
     */
    public void copyResultsWithDefault(int row, NodeGroup org, int level)
    {
        copyResults(row, org, level, false);
    }

    /**
     * @param level
     *            -1 for all messages.
     */
    public void copyResults(int row, NodeGroup org, int level, boolean doubles)
    {
        addMessages(row, org.getNodes(), level, doubles);
    }

    /**
     * Builds the formula, input data and message groups of a row, skipping
     * messages already present.
     */
    protected void resetFormulas(int row, int... descendants)
    {
        buildFormulaRows(row, descendants, false);
    }

    protected void buildFormulaRows(int row, int descendants[], boolean doubles)
    {
        // cells.get(row) must exist, so beginEdit(row) has to have run first. The Formula group
        // takes the row's current calculation nodes.
        FormulaFormatter f = new FormulaFormatter();

        {
            NodeGroup formula = new NodeGroup();
            formula.setName(Translator.translate("Wzór:"));
            cells.get(row).put(Section.Formula.ordinal(), formula);
            formula.addNodes(getResult(row).getNodes());
        }

        // Add input data.
        if (inputRows != null)
        {
            NodeGroup data = new NodeGroup();
            data.setName(Translator.translate("Dane:"));
            cells.get(row).put(Section.InputData.ordinal(), data);

            // Each input row becomes a node built from its stored values and expression.
            // data.lookup throws for an input row that has no CellStore entry.
            for (Integer inrow : inputRows)
            {
                TokenNode node =
                        new TokenNode(f.format(this.data.lookup(inrow), getCell(inrow)), 0, 1);
                data.addNode(node);
            }
        }

        for (int drow : descendants)
        {
            // Descendants that are inputs or have no nodes are skipped. Each remaining descendant
            // adds its level 0 and lower messages to this row's Calculations group.
            if (!inputRows.contains(drow) && getResult(drow) != null && getResult(drow).getNodes() != null)
            {
                copyResultValues(row, drow, 0, doubles);
            }
        }
    }

    public ArrayList<Integer> getDirtyRows()
    {
        return dirtyRows;
    }

    public ArrayList<Integer> getInputRows()
    {
        return inputRows;
    }

    protected void checkRange(Validation result, double lower, boolean lowerStrong, double upper,
            boolean upperStrong)
    {
        // The extremes of double mean "no bound", so passing -Double.MAX_VALUE or Double.MAX_VALUE
        // leaves that side open.
        if (lower > -Double.MAX_VALUE || upper < Double.MAX_VALUE)
        {
            // Each bound that is set adds one Error message stating it, which makes the Validation
            // report errors; the strong flag selects the strict wording. Example: lower 0 with
            // lowerStrong true and upper open gives one message with MathUtils.format(0) filled
            // in.
            if (lower > -Double.MAX_VALUE)
            {
                if (lowerStrong)
                {
                    result.addMessage(new Message(Message.Severity.Error, String
                            .format(Translator.translate("Wartość musi być większa niż %s"), MathUtils.format(lower))));
                }
                else
                {
                    result.addMessage(new Message(Message.Severity.Error, String
                            .format(Translator.translate("Wartość nie może być mniejsza niż %s"), MathUtils.format(lower))));
                }
            }

            if (upper < Double.MAX_VALUE)
            {
                if (upperStrong)
                {
                    result.addMessage(new Message(Message.Severity.Error, String
                            .format(Translator.translate("Wartość musi być mniejsza niż %s"), MathUtils.format(upper))));
                }
                else
                {
                    result.addMessage(new Message(Message.Severity.Error, String
                            .format(Translator.translate("Wartość nie może być większa niż %s"), MathUtils.format(upper))));
                }
            }
        }
    }

    protected void recalculateRow(int row)
    {
        // Runs only when no rows are dirty; otherwise the row is left unchanged.
        if (dirtyRows != null && dirtyRows.size() == 0)
        {
            // Temporarily disable inputs. Recalculate current cell.
            int idx = inputRows.indexOf(row);
            // The row is taken out of inputRows so that invalidate treats it as a computed row.
            if (idx >= 0)
            {
                inputRows.remove(idx);
            }

            // Clearing the cell, invalidating and then writing the old expression back makes
            // subclasses recompute around this row.
            Expression orgval = getCell(row);
            setCell(row, null);
            invalidate();
            setCell(row, orgval);

            // Restore inputs.
            if (idx >= 0)
            {
                inputRows.add(row);
            }
        }
    }

    /**
     * Return true for non-null expressions without variables.
     */
    protected boolean hasContent(Expression exp)
    {
        // False for null and for any expression containing a variable; isRowAvailable applies the
        // same test.
        return exp != null && !Sum.containsVariable(exp);
    }

    protected boolean isRowAvailable(Expression exp)
    {
        return exp != null && !Sum.containsVariable(exp);
    }

    /**
     * Adds the formatted value of each non-empty input row to its calculations
     * group.
     */
    protected void recomputeInputs()
    {
        if (inputRows != null)
        {
            FormulaFormatter f = new FormulaFormatter();
            for (Integer row : inputRows)
            {
                // Empty input cells are skipped. When no edit is open, beginEdit resets the row's
                // groups, leaving one Calculations group with this single formatted node. Inside
                // an open edit, the node is appended to the existing group.
                if (getCell(row) != null)
                {
                    beginEdit(row);
                    TokenNode node =
                            new TokenNode(f.format(data.lookup(row), getCell(row)));
                    getResult(row).addNode(node);
                    endEdit(row);
                }
            }
        }
    }

    public boolean supportsEdit()
    {
        return false;
    }
}
