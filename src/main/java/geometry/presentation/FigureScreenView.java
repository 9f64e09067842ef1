/*
 * Builds the parts of one shape's calculation screen and wires each part into a single
 * SolutionPresenter, the state they all share. The constructor creates the shape model and the
 * presenter. Each getter then creates its panel on the first call, caches it in a field and hands
 * it to the presenter. In mode 1 or the pro variant, the solution, formulas and data tabs are
 * null, and pro also drops the parameters tab.
 */
package geometry.presentation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.calc.PaletteColor;
import app.core.AppSettings;
import app.diagram.FigureContainer;
import app.diagram.ShapeViewFactory;
import app.editor.EditorMode;
import app.editor.EditorPanel;
import app.geometry.ShapeTaskBase;
import app.geometry.ShapeFactory;
import app.geometry.ShapeType;
import app.keyboard.KeyboardPanel;
import app.text.Translator;
import ui.widget.RowStyle;
import common.activity.MenuItem;
import common.activity.MenuBar;
import ui.SolutionPresenter;

public class FigureScreenView implements FigureScreen {
    private ShapeTaskBase figure;
    private Context context;
    int pageIndex=0;
    private int mode;
    private EditorPanel solutionTab;
    private EditorPanel dataTab;
    private EditorPanel formulasTab;
    private EditorPanel parametersTab;
    private KeyboardPanel promoView;
    private View contentView;
    private SolutionPresenter presenter;
    private boolean pro;


    public FigureScreenView(Context context, ShapeType shapeType, int mode, boolean pro){
        this.context = context;
        figure = ShapeFactory.createShape(shapeType);

        // purchased is declared further down with the initializer false. Field initializers run
        // before the constructor body, so the value assigned here is the one kept.
        purchased = AppSettings.isResultsInDecimal(context);
        // The presenter gets mode == 1 as a fixed flag. setMode later changes only this.mode, so
        // the presenter keeps the flag it was given here.
        presenter = new SolutionPresenter(figure, mode == 1, pro, purchased);
        this.mode = mode;
        this.pro = pro;
    }

    /**
     * Pro builds put a Pro entry where the others have ClearAll. Both lists start with Information
     * and Formulas.
     */
    public View createMenu() {
        MenuItem[] items;
        if(pro)
            items = new MenuItem[] { MenuItem.Information, MenuItem.Formulas , MenuItem.Pro};
        else
            items = new MenuItem[] {MenuItem.Information, MenuItem.Formulas, MenuItem.ClearAll};
        MenuBar menu = new MenuBar(context, items);
        return menu;
    }

    @Override
    public View getTopView() {
        return null;
    }

    @Override
    public View getContentView() {
        if(contentView == null) {
            // The view is built with mode == 0 and passed to the presenter as its helper. The cast
            // throws ClassCastException if the factory returns a view that is not a
            // FigureContainer. A null result leaves contentView null, so the next call tries
            // again.
            contentView = ShapeViewFactory.createView(figure.getKeys(), context, figure, mode == 0);
            if(contentView != null)
                presenter.setHelper((FigureContainer) contentView);
        }

        return contentView;
    }

    @Override
    public View getParametersTab() {
        // Unlike the other tabs, this one is still returned in mode 1; only the pro variant
        // suppresses it.
        if (pro)
            return null;
        if(parametersTab == null)
        {
            parametersTab = new EditorPanel(context, Translator.translate("Parametry"), RowStyle.Normal, EditorMode.FullEdition, PaletteColor.Orange);

            presenter.setButtonBar(parametersTab);
            parametersTab.setContentSource(presenter.getItems());
        }
        return parametersTab;
    }

    @Override
    public View getSolutionTab() {
        if (mode == 1 || pro)
            return null;
        if(this.solutionTab == null) {
            this.solutionTab = new EditorPanel(context, Translator.translate("Rozwiązanie"), RowStyle.Normal, EditorMode.Preview, PaletteColor.Red2);
            // Result tabs start as GONE, and nothing in this class makes them visible.
            this.solutionTab.setVisibility(View.GONE);
            this.solutionTab.getContentView().setShowIcon(false);
            presenter.setCalculationGrid(solutionTab);
        }
        return this.solutionTab;
    }

    @Override
    public View getFormulasTab() {
        if (mode == 1 || pro)
            return null;
        if(this.formulasTab == null) {
            this.formulasTab = new EditorPanel(context, Translator.translate("Wzory"), RowStyle.Normal, EditorMode.Preview, PaletteColor.LightGreen2);
            this.formulasTab.setVisibility(View.GONE);
            this.formulasTab.getContentView().setShowIcon(false);
            presenter.setFormulaGrid(formulasTab);
        }
        return this.formulasTab;
    }

    @Override
    public View getDataTab() {
        if (mode == 1 || pro)
            return null;
        if(this.dataTab == null) {
            this.dataTab = new EditorPanel(context, Translator.translate("Dane"), RowStyle.Normal, EditorMode.Preview, PaletteColor.Gray);
            this.dataTab.setVisibility(View.GONE);
            this.dataTab.getContentView().setShowIcon(false);
            presenter.setInputGrid(dataTab);
        }
        return this.dataTab;
    }

    @Override
    public ViewGroup getSidebar() {
        return null;
    }

    @Override
    public String getTitle() {
        return figure.getTitle();
    }

    private boolean purchased = false;
    @Override
    public View getPromoView() {
        // The first call creates the keyboard and registers it with the presenter.
        if(promoView == null) {
            promoView = new KeyboardPanel(context, figure, AppSettings.isSmallScreen(), AppSettings.isSmallScreen());
            presenter.setSelector(promoView);
        }
        // the keyboard is hidden in mode 1 or in the pro variant
        if(mode == 1 || pro)
            promoView.setVisibility(View.GONE);
        // Visibility is only ever set to GONE here, so after setMode moves away from mode 1 this
        // method does not show the keyboard again.
        return promoView;
    }

    @Override
    public void attachScrollView(ScrollView scrollView)
    {
        presenter.setScrollView(scrollView);
    }

    @Override
    public void setMode(int mode){
        // Only the stored mode changes. Cached panels and the presenter's flag are not rebuilt,
        // and the getters test the new value only on later calls.
        this.mode = mode;
    }

    @Override
    public SolutionPresenter getPresenter(){
        return this.presenter;
    }
}
