/*
 * Opens the calculator of one shape from its launch intent. It reads the shape ordinal and the pro
 * flag from the extras and asks FigureFactory for the screen and its colour style. It then puts a
 * coloured header holding the screen's menu on top and sends menu choices to the presenter or to
 * other screens. Last, it stacks the screen's non-null parts into the main layout inside the
 * scroll view.
 */
package geometry.presentation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.core.AppSettings;
import app.core.ProductId;
import app.editor.EditorPanel;
import app.geometry.ShapeType;
import app.res.full.AppResources;
import common.activity.BaseActivity;
import common.activity.DisclaimerActivity;
import common.activity.MenuBar;
import common.activity.MenuItem;
import common.activity.MenuListener;

/**
 * The calculator screen of one shape: "TaskType" is the ShapeType ordinal, "Pro" 1 for a pro
 * tile, which stays locked unless the product is purchased.
 */
public class PresentationActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.presentationactivity);

        // Both extras must be present, and TaskType must be a valid ShapeType ordinal, or
        // values()[...] throws.
        Bundle extras = getIntent().getExtras();
        ShapeType type = ShapeType.values()[extras.getInt("TaskType")];
        // Pro ends up true only for a pro tile whose product is not purchased: Pro = 1 with
        // GeometrySolver bought gives false, so the screen is built unlocked.
        boolean pro = extras.getInt("Pro") == 1 && !AppSettings.getConfig().isPurchased(ProductId.GeometrySolver);

        final FigureScreen screen = FigureFactory.createScreen(type, this, 0, pro);
        FigureStyle style = FigureFactory.createStyle(type, this);

        LinearLayout rootLayout = (LinearLayout) findViewById(AppResources.Id.rootLayout);
        final ScrollView scrollView = (ScrollView) findViewById(AppResources.Id.scrollView1);
        LinearLayout mainLayout = (LinearLayout) findViewById(AppResources.Id.mainLayout);

        addHeaderWithColor(screen.getTitle(), rootLayout, rootLayout, style.getColor());
        // The menu view is cast to MenuBar just below, so every screen's createMenu must return a
        // MenuBar.
        View menu = screen.createMenu();
        setHeaderContent(menu);
        ((MenuBar) menu).setListener(new MenuListener()
        {
            @Override
            public void onMenuItemSelected(MenuItem menuItem, String parameter)
            {
                switch (menuItem)
                {
                case ClearAll:
                    screen.getPresenter().reset();
                    break;
                case Information:
                    Intent info = new Intent(PresentationActivity.this, DisclaimerActivity.class);
                    info.putExtra("topBackground", AppResources.Drawable.paneltop);
                    info.putExtra("background", AppResources.Drawable.bacgroundmain);
                    info.putExtra("logo", AppResources.Drawable.logoactionbar);
                    startActivity(info);
                    break;
                case Formulas:
                    // Formulas does nothing when the tab is null or its editor content has no
                    // children; the tab must be an EditorPanel for this cast to hold.
                    if (screen.getFormulasTab() != null && ((EditorPanel) screen.getFormulasTab()).getContentView().getChildCount() > 0)
                    {
                        screen.getFormulasTab().setVisibility(View.VISIBLE);
                        // Asking the scroll view to focus the tab scrolls it so the now visible
                        // formulas section comes into view.
                        scrollView.requestChildFocus(screen.getFormulasTab(), screen.getFormulasTab());
                    }
                    break;
                case Pro:
                    AppSettings.getUriCallback().onUriSelected(PresentationActivity.this, Uri.parse("market://details?id=main.common.mathlab.pro"));
                    break;
                default:
                    break;
                }
            }
        });

        screen.attachScrollView(scrollView);
        // The parts are added top to bottom in this order; a screen without, say, a promo view
        // returns null for it and is simply skipped.
        View[] parts = { screen.getContentView(), screen.getParametersTab(), screen.getPromoView(),
                screen.getSolutionTab(), screen.getFormulasTab(), screen.getDataTab() };
        for (View part : parts)
            if (part != null)
                mainLayout.addView(part);
    }
}
