package geometry.presentation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import ui.SolutionPresenter;

/**
 * A calculator screen: the diagram, the parameters panel, the keyboard and the result panels that
 * PresentationActivity stacks in its scroll view.
 */
public interface FigureScreen {
    View getTopView();

    View getContentView();

    /**
     * Panel getters may return null. PresentationActivity skips null parts and checks the formulas
     * tab before using it.
     */
    View getParametersTab();

    View getSolutionTab();

    View getFormulasTab();

    View getDataTab();

    View getPromoView();

    ViewGroup getSidebar();

    String getTitle();

    void attachScrollView(ScrollView scrollView);

    void setMode(int mode);

    SolutionPresenter getPresenter();

    View createMenu();
}
