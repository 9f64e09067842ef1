/*
 * Presents a shape task as a selectable list of rows, one per key of a CellStore built from the
 * task's keys, and ties it to a keyboard panel, a figure view and three result grids. Selecting a
 * row by tap or by keyboard highlights it and, for clickable or input rows, fills the formula,
 * input data and calculation grids from the session. Typed keys edit a FormulaEditor kept per row
 * id, and complete input is parsed and submitted to the session. Every session change and every
 * edit ends in refreshGrids, which rebuilds each row's lines and status.
 */
package ui;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.calc.CellStore;
import app.calc.ChangeEvent;
import app.calc.Refreshable;
import app.calc.AbstractSheet.Section;
import app.calc.TextStyle;
import app.calc.Validation;
import symbolic.algebra.ExpressionParser;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.TokenNode;
import app.diagram.FigureContainer;
import formula.editor.FormulaEditor;
import app.geometry.FigureStyles;
import app.geometry.ShapeTaskBase;
import app.keyboard.KeyboardPanel;
import app.keyboard.SelectionListener;
import app.keyboard.TextInputListener;
import app.keypad.Row;
import app.keypad.RowList;
import app.keypad.RowStatus;
import app.keypad.ValueListener;
import app.editor.EditorPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SolutionPresenter implements Refreshable {
	private CellStore solver;
	private ShapeTaskBase session;

	/**
	 * One Row per solver key, looked up by id.
	 */
	private RowList items;
	private Row currentGrid;

	/**
	 * Typed answer per row id; an entry replaces the row's alternate lines and decides its error
	 * status.
	 */
	private HashMap<Integer, FormulaEditor> answers;

	/**
	 * Row id that typed input edits; only keyboard selection changes it, tapping a row does not.
	 */
	private int selectedIndex;

	private TextView hintView;

	private ScrollView scrollView;

	private KeyboardPanel selector;

	private EditorPanel solutionGrid;
	private EditorPanel calculationGrid;
	private EditorPanel formulaGrid;
	private EditorPanel inputGrid;

	/**
	 * When false, an empty selected row shows the "|" cursor marker instead of a blank.
	 */
	private boolean showAll;

	private FigureContainer helper;

	/**
	 * Passed to getRowValues to request the compact form of computed values.
	 */
	private boolean compact = false;

	public SolutionPresenter(ShapeTaskBase session, Boolean showHints, boolean showAll, boolean compact2) {
		super();

		this.session = session;
		this.session.setListener(this);
		this.items = new RowList();

		this.showAll = showAll;
		this.compact = compact2;

		solver = FigureStyles.createFigure(session.getKeys());

		selectedIndex = 0;
		int i = 0;
		for (int id : solver.getKeys()) {
			// Rows with a null label get "-" as their hint, and no row gets a hint when showHints
			// is false.
			String hint = session.getLabel(id) != null ? session.getLabel(id) : "-";

			Row row = new Row(solver.getCell(id), new String[] { "" }, id, session.getDirtyRows().contains(id), null, showHints ? hint : null);

			// The format from getEntry, when present, supplies the row's initial line.
			if (solver.getEntry(id).getFormat() != null)
				row.setLine(solver.getEntry(id).resolveValues());

			if (i == 0) {
				row.setSelected(true);
				// The first row starts selected and current; without showAll its line becomes "|"
				// even when a format line was set above.
				if (!showAll) {
					String[] strings = new String[1];
					strings[0] = "|";
					row.setLine(strings);
				}
				currentGrid = row;
			}
			i++;

			items.add(row);
		}

		answers = new HashMap<Integer, FormulaEditor>();

	}

	public RowList getItems() {
		return items;
	}

	/**
	 * Rebuilds every row from the session. A row without computed values shows the cursor marker
	 * or a blank with status None. A row with values shows them all, with the first as its
	 * alternate. A stored answer replaces the alternate lines: its result text marks the row
	 * Error, and when values exist a null result marks it OK. setButtonBar must have run, since
	 * solutionGrid is used unchecked.
	 */
	private void refreshGrids() {
		for (int id : solver.getKeys()) {
			Row row = items.findById(id);

			row.setAltLines(null);
			row.setErrorText(null);

			ArrayList<String[]> calculatedValues = session.getRowValues(id, compact);
			if (calculatedValues == null) {
				if (row.isSelected() && !showAll) {
					String[] strings = new String[1];
					strings[0] = "|";
					row.setLine(strings);
				} else {
					String[] strings1 = new String[1];
					strings1[0] = "";
					row.setLine(strings1);
				}
				row.setStatus(RowStatus.None);

				if (answers.containsKey(id)) {
					row.setAltLines(answers.get(id).toStringArray());

					if (answers.get(id).getResult() != null) {
						row.setStatus(RowStatus.Error);
						row.setErrorText(answers.get(id).getResult());
					}

				}
			} else {
				row.setLines(calculatedValues);
				row.setAltLines(calculatedValues.get(0));

				if (answers.containsKey(id)) {
					row.setAltLines(answers.get(id).toStringArray());
					if (answers.get(id).getResult() != null) {
						row.setStatus(RowStatus.Error);
						row.setErrorText(answers.get(id).getResult());
					} else {
						row.setStatus(RowStatus.OK);
					}
				}
			}

			// Only dirty rows accept taps; selectItem checks this flag.
			row.setClickable(session.getDirtyRows().contains(id));
		}

		solutionGrid.refreshContent();
	}

	@Override
	public void update(final ChangeEvent event) {
		refreshGrids();
	}

	public void setButtonBar(EditorPanel buttonBarPanel) {
		this.solutionGrid = buttonBarPanel;
		solutionGrid.getContentView().setOnGridViewClickListener(new ValueListener() {

			@Override
			public void onValueSelected(Object value) {
				selectItem(value);
			}
		});

	}

	/**
	 * Highlights the tapped row and shows results only for clickable or input rows, scrolling to
	 * the bottom only for non-input rows. selectedIndex stays unchanged, so typed input still goes
	 * to the row chosen on the keyboard.
	 */
	private void selectItem(Object value) {
		if (currentGrid != null)
			currentGrid.setSelected(false);

		// While dirty rows exist and no input rows do, the keyboard's solution buttons are
		// refreshed from the dirty rows.
		if (session.getDirtyRows().size() > 0 && session.getInputRows().size() == 0)
			selector.setSolutionTypes(session.getDirtyRows());

		currentGrid = items.findById((Integer) value);
		currentGrid.setSelected(true);

		if (currentGrid.isClickable() || session.getInputRows().contains(value)) {
			LinkedHashMap<Integer, NodeGroup> results = session.getRowCells((Integer) value);

			showResults(results, !session.getInputRows().contains(value) ? true : false);

			if (selector != null)
				selector.setSelectedButton(((Integer) value));
		} else {
			if (selector != null)
				selector.setSelectedButton(((Integer) value));
		}

		refreshGrids();
	}

	protected void hideGrids() {
		if (calculationGrid != null) {
			calculationGrid.clearContent();
			calculationGrid.setVisibility(View.GONE);
		}

		if (formulaGrid != null) {
			formulaGrid.clearContent();
			formulaGrid.setVisibility(View.GONE);
		}

		if (inputGrid != null) {
			inputGrid.clearContent();
			inputGrid.setVisibility(View.GONE);
		}

		if (hintView != null) {
			hintView.setVisibility(View.GONE);
		}
	}

	/**
	 * A null map hides all grids. Otherwise each grid takes the section keyed by its Section
	 * ordinal, and only the calculations grid bolds its last line. All three grids must already be
	 * set.
	 */
	protected void showResults(LinkedHashMap<Integer, NodeGroup> results, boolean scroll) {
		if (results == null) {
			hideGrids();
		} else {

			fillGrid(results.get(Section.Formula.ordinal()), formulaGrid, false);
			fillGrid(results.get(Section.InputData.ordinal()), inputGrid, false);
			fillGrid(results.get(Section.Calculations.ordinal()), calculationGrid, true);

			if (scroll && scrollView != null)
				scrollView.fullScroll(View.FOCUS_DOWN);
		}
	}

	/**
	 * A node equal to the one before it is skipped, but i still counts it, so bold lands on a row
	 * only when the final node itself is shown. A null or empty group clears and hides the panel.
	 */
	private void fillGrid(NodeGroup values, EditorPanel gridPanel, boolean lastLineBold) {
		boolean hasContent = false;
		if (values != null) {
			ArrayList<TokenNode> list = values.getNodes();
			if (list != null && !list.isEmpty()) {

				RowList rlist = new RowList();
				TokenNode last = null;
				int i = 0;
				ArrayList<TokenNode> list2 = values.getNodes();
				int s = list2.size();
				// consecutive equal nodes are shown only once
				for (TokenNode node2 : list2) {
					if (!node2.equals(last)) {

						Row row = new Row(new String[] { "-" }, node2.getTokens(), 1, false, null, node2.getWeight() > 0, null, ((lastLineBold && i == s - 1) ? TextStyle.NormalBold : node2.getKind()), null, null);
						rlist.add(row);

					}
					last = node2;
					i++;
				}
				hasContent = true;

				gridPanel.setVisibility(android.view.View.VISIBLE);
				gridPanel.setContentSource(rlist);
			}
		}
		if (!hasContent) {
			gridPanel.clearContent();
			gridPanel.setVisibility(android.view.View.GONE);
		}
	}

	public void setCalculationGrid(EditorPanel calculationGrid2) {
		calculationGrid = calculationGrid2;
	}

	public void setFormulaGrid(EditorPanel formulaGrid2) {
		formulaGrid = formulaGrid2;
	}

	public void setInputGrid(EditorPanel inputGrid2) {
		inputGrid = inputGrid2;
	}

	/**
	 * Handles keyboard selection: sets the figure view's mode to the id, records the id as the
	 * target for typed input, then highlights the row and shows its results as selectItem does.
	 */
	private void selectIndex(int value) {
		if (helper != null)
			helper.getFigureView().setMode(value);
		selectedIndex = value;
		if (currentGrid != null)
			currentGrid.setSelected(false);

		currentGrid = items.findById(value);
		currentGrid.setSelected(true);

		if (currentGrid.isClickable() || session.getInputRows().contains(value))
			showResults(session.getRowCells(value), !session.getInputRows().contains(value) ? true : false);

		refreshGrids();

	}

	public void setSelector(KeyboardPanel selector2) {
		selector = selector2;
		selector.setSelectionListener(new SelectionListener() {

			@Override
			public void onValueSelected(int value) {
				selectIndex(value);

			}
		});

		// Each key press edits the answer for selectedIndex. The answer is stored before parsing,
		// so incomplete input still shows. A complete formula is parsed and submitted after the
		// session caches are cleared, and any returned validation text becomes the row's error
		// while the refused value is dropped from the session, leaving the row empty.
		selector.setTextInputListener(new TextInputListener() {

			@Override
			public void onTextEntered(String value) {
				hideGrids();

				FormulaEditor formula;
				// Reusing the row's existing editor lets key presses accumulate.
				if (answers.containsKey(selectedIndex))
					formula = answers.get(selectedIndex);
				else
					formula = new FormulaEditor();

				formula.input(value);

				answers.put(selectedIndex, formula);

				String[] expr = formula.toStringArray();
				if (value == "deleteAll") {
					reset();
				} else {
					// Deleting from an already empty editor drops the answer, so the row falls
					// back to its computed or blank lines.
					if (value == "delete" && formula != null && formula.isEmpty()) {
						formula.clear();
						answers.remove(selectedIndex);
					}

					// For incomplete input nothing is parsed or sent to the session.
					if (formula.checkIncomplete()) {
						refreshGrids();
					} else {

						ExpressionParser parser = new ExpressionParser(expr);

						session.clearCaches();
						Validation warning = session.createResult(selectedIndex, parser.parse());
						if (warning == null) {
							formula.setResult(null);
						} else {
							formula.setResult(warning.getText());
							session.createResult(selectedIndex, null);
						}

						refreshGrids();

					}
					selector.setSolutionTypes(session.getDirtyRows());
				}

			}
		});

	}

	/**
	 * Clears session data and all answers, rebuilds the rows, hides the grids and resets the
	 * keyboard buttons; selector must already be set, since it is used unchecked.
	 */
	public void reset() {
		session.clearAll();
		answers.clear();
		refreshGrids();
		hideGrids();
		selector.setSolutionTypes(session.getDirtyRows());
	}

	/**
	 * Syncs the new figure view with the current selectedIndex, so a helper attached later still
	 * shows the selected row's mode.
	 */
	public void setHelper(FigureContainer helper) {
		this.helper = helper;
		this.helper.getFigureView().setMode(selectedIndex);
	}

	public void setScrollView(ScrollView outputContainer) {
		scrollView = outputContainer;
	}
}
