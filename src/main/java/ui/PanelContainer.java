/*
 * Bundles the view references of one solution screen: the editor grid list, a figure container and
 * a scroll view, each stored by reference through its setter, plus a map of formula editors keyed
 * by integer that starts empty.
 */
package ui;

import android.widget.ScrollView;

import app.diagram.FigureContainer;
import formula.editor.FormulaEditor;
import app.editor.EditorPanel;

import java.util.ArrayList;
import java.util.HashMap;

public class PanelContainer {
	private HashMap<Integer, FormulaEditor> answers = new HashMap<Integer, FormulaEditor>();
	
	private ArrayList<EditorPanel> gridViews;
	private FigureContainer helper;
	private ScrollView scrollView;

	public void setGridViews(ArrayList<EditorPanel> calculationGrid2) {
		this.gridViews = calculationGrid2;
	}

	public void setHelper(FigureContainer helper) {
		this.helper = helper;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

}
