/*
 * Shows a list of release-note cards. onCreate inflates the layout, builds a header with ads off,
 * applies optional backgrounds from intent extras, and then appends one card for each item that a
 * subclass returns from getItems. Each card is a vertical LinearLayout holding a centered
 * bold-italic title and an HTML-rendered description, with sizes scaled through PaintFactory.
 * onDestroy recycles the view tree under the root view and then requests garbage collection.
 */
package common.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calc.PaintFactory;
import app.resources.AppResources.Drawables;
import app.resources.AppResources.Ids;
import app.resources.AppResources.Layouts;
import app.text.Translator;

import java.util.List;

public abstract class WhatsNewActivity extends BaseActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(Layouts.whatsnewlayout);
        
        // Set before addHeader so the header is built without the ad banner.
        adsEnabled = false;
        
        LinearLayout ll = (LinearLayout) findViewById(Ids.mainLayout);
        LinearLayout rootLayout = (LinearLayout) findViewById(Ids.root);
        addHeader(Translator.translate("Co nowego"), rootLayout, ll);  
        
        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        // Bundle.getInt returns 0 for a missing key, so an absent key is not treated as -1: 0
        // passes the checks and is handed to setBackgroundResource. Callers pass -1 to keep the
        // layout's own background.
        int topBackground = getIntent().getExtras().getInt("topBackground");
        int backgroundResourceId = getIntent().getExtras().getInt("background");
               
        if (backgroundResourceId != -1) rootLayout.setBackgroundResource(backgroundResourceId);
        if (topBackground != -1) getHeader().setBackgroundResource(topBackground);
        
        // Runs after addHeader so the cards follow whatever addHeader put in the main layout.
        showItems();      
    }
    
    private void showItems()
    {
        Context c = getApplicationContext();
        LinearLayout ll = (LinearLayout)findViewById(Ids.mainLayout);

        // The list is read once per onCreate, and its order becomes the card order. An empty list
        // leaves only the header, while a null list throws in the loop.
        List<WhatsNewItem> items = this.getItems();
        for(WhatsNewItem item : items)
        {
            addItemView(item, ll, c);
        }
    }

    private void addItemView(WhatsNewItem item, LinearLayout ll, Context c)
    {

        LayoutParams fp1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        LinearLayout productRow = new LinearLayout(c);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins are 10, 5 and 10 scaled pixels left, top and right, and 0 at the bottom, so
        // consecutive cards are separated only by each card's top margin.
        rowParams.setMargins(PaintFactory.scalePixels(10), PaintFactory.scalePixels(5), PaintFactory.scalePixels(10), 0);
        productRow.setLayoutParams(rowParams);
        productRow.setBackgroundResource(Drawables.graybackground);
        // Only the horizontal padding is replaced. The top and bottom padding already on the row,
        // such as padding from its background drawable, are kept.
        productRow.setPadding(PaintFactory.scalePixels(10), productRow.getPaddingTop(), PaintFactory.scalePixels(10), productRow.getPaddingBottom());
        productRow.setOrientation(LinearLayout.VERTICAL);
        ll.addView(productRow);
        
        TextView tvTitle = new TextView(c);
        tvTitle.setTextColor(Color.rgb(195, 128, 119));
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tvTitle.setPadding(0, 0, 0, PaintFactory.scalePixels(2));
        tvTitle.setTypeface(null, Typeface.BOLD_ITALIC);
        tvTitle.setTextSize(PaintFactory.scaleLine(16.0F));
        tvTitle.setText(item.getTitle());
        productRow.addView(tvTitle);
        
        TextView tv = new TextView(c);
        tv.setTextColor(Color.rgb(132, 141, 145));
        tv.setGravity(Gravity.LEFT);
        tv.setLayoutParams(fp1);
        tv.setTextSize(PaintFactory.scaleLine(14.0F));
        // The description is parsed as HTML, so tags in an item's text render as formatting and a
        // literal '<' must be escaped.
        tv.setText(Html.fromHtml(item.getDescription()));
        productRow.addView(tv);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The root view is looked up again here, after super.onDestroy, and its whole tree is
        // handed to recycleViews.
        recycleViews(findViewById(Ids.root));
        System.gc();
    }

    /**
     * Subclasses supply the items. This method is called from onCreate on each creation, so it
     * must be ready to run by the time onCreate executes.
     */
    protected abstract List<WhatsNewItem> getItems();

}
