package main.common.mathlab;

import android.os.Bundle;
import android.widget.LinearLayout;

import ads.AdInitializer;
import app.core.AppSettings;
import app.res.full.AppResources;
import common.activity.AdActivity;
import geometry.menu.ShapeMenuBuilder;

/**
 * The launcher: the grid of shape tiles.
 */
public class GeometryActivity extends AdActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The settings are read from here on, so the flavour and callbacks go in first.
        AdInitializer.init(this, getAssets(), getResources());
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.main);

        LinearLayout rootLayout = (LinearLayout) findViewById(AppResources.Id.rootLayout);
        LinearLayout mainLayout = (LinearLayout) findViewById(AppResources.Id.mainLayout);
        new ShapeMenuBuilder().buildShapeGrid(mainLayout, this, this, "", rootLayout);

        loadInterstitial();

        // checkVersionChanged runs on every launch. The callback fires only on a change, after the
        // grid and the interstitial are set up.
        if (AppSettings.checkVersionChanged(this))
            AppSettings.getActivityCallback().onActivityReady(this);
    }
}
