/*
 * Tests the geometry launcher under Robolectric. Its grid adapter holds the tutorial tile at
 * position 0 and then one tile per ShapeType in enum order, so a shape sits at 1 + ordinal.
 * Clicking a tile starts PresentationActivity with the same "TaskType"/"Pro" extras that
 * PresentationActivityTest.open builds by hand. The tests also check that a stored decimal
 * precision reaches the solution panel. AdManager's static fields are reset by reflection to count
 * interstitial calls. View lookups, typing and row selection come from PresentationActivityTest's
 * static helpers.
 */
package main.common.mathlab;

import static org.junit.Assert.*;
import static geometry.presentation.PresentationActivityTest.find;
import static geometry.presentation.PresentationActivityTest.press;
import static geometry.presentation.PresentationActivityTest.result;
import static geometry.presentation.PresentationActivityTest.select;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;
import app.core.AdManager;
import app.editor.EditorPanel;
import app.geometry.GeometryMeasure;
import app.geometry.ShapeType;
import com.google.android.gms.ads.AdView;
import geometry.presentation.GeometryTutorialActivity;
import geometry.presentation.PresentationActivity;
import ui.widget.ColumnGridView;
import ui.widget.ImageLabelView;

@RunWith(RobolectricTestRunner.class)
public class GeometryActivityTest
{
    /**
     * Reads the tile's private "text" field by reflection. Renaming that field makes these tests
     * throw NoSuchFieldException.
     */
    private static String caption(ImageLabelView tile) throws Exception
    {
        Field text = ImageLabelView.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(tile);
    }

    @Test
    public void menuListsTheTutorialAndEveryShapeInTheDevicesLanguage() throws Exception
    {
        GeometryActivity launcher = Robolectric.buildActivity(GeometryActivity.class).setup().get();
        ColumnGridView grid = find(launcher.getWindow().getDecorView(), ColumnGridView.class, new ArrayList<ColumnGridView>()).get(0);
        // One tutorial tile plus one tile for each ShapeType.
        assertEquals(1 + ShapeType.values().length, grid.getAdapter().getCount());
        assertEquals("Tutorial", caption((ImageLabelView) grid.getAdapter().getItem(0)));
        // Position 1 is Square, which matches Square's ordinal of 0 under the 1 + ordinal layout
        // used below.
        assertEquals("Square", caption((ImageLabelView) grid.getAdapter().getItem(1)));
        // Covers the tutorial tile as well as every shape.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            assertFalse(caption((ImageLabelView) grid.getAdapter().getItem(i)).isEmpty());
        // The banner stand-in never loads, so it stays hidden.
        assertEquals(View.GONE, find(launcher.getWindow().getDecorView(), AdView.class, new ArrayList<AdView>()).get(0).getVisibility());
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception
    {
        GeometryActivity launcher = Robolectric.buildActivity(GeometryActivity.class).setup().get();
        ColumnGridView grid = find(launcher.getWindow().getDecorView(), ColumnGridView.class, new ArrayList<ColumnGridView>()).get(0);

        ((View) grid.getAdapter().getItem(1 + ShapeType.Square.ordinal())).performClick();
        // Each call takes the next queued intent, so the three clicks are checked in the order
        // they happen.
        Intent square = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PresentationActivity.class.getName(), square.getComponent().getClassName());
        // The -1 default makes a missing extra fail instead of reading as 0, which is Square's own
        // ordinal.
        assertEquals(ShapeType.Square.ordinal(), square.getIntExtra("TaskType", -1));
        assertFalse(square.hasExtra("Pro"));

        ((View) grid.getAdapter().getItem(1 + ShapeType.Octagon.ordinal())).performClick();
        Intent octagon = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ShapeType.Octagon.ordinal(), octagon.getIntExtra("TaskType", -1));
        // The 0 default makes a missing "Pro" extra fail, since PRO tiles must carry 1.
        assertEquals(1, octagon.getIntExtra("Pro", 0));

        ((View) grid.getAdapter().getItem(0)).performClick();
        Intent tutorial = shadowOf(launcher).getNextStartedActivity();
        // The intent started by the tutorial tile is used directly to build the tutorial activity.
        GeometryTutorialActivity pages = Robolectric.buildActivity(GeometryTutorialActivity.class, tutorial).setup().get();
        ViewFlipper flipper = find(pages.getWindow().getDecorView(), ViewFlipper.class, new ArrayList<ViewFlipper>()).get(0);
        // The tutorial holds 10 pages and starts at page 0.
        assertEquals(10, flipper.getChildCount());
        // A swipe to the left shows the next page.
        pages.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pages.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 175, 100, 0));
        pages.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 100, 0));
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void resultsShowTheStoredNumberOfDecimals() throws Exception
    {
        // commit() writes synchronously, so the precision of 2 is stored before the launcher and
        // the circle screen are built.
        RuntimeEnvironment.getApplication().getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE).edit()
                .putInt("decimalPrecision", 2).commit();
        GeometryActivity launcher = Robolectric.buildActivity(GeometryActivity.class).setup().get();
        ColumnGridView grid = find(launcher.getWindow().getDecorView(), ColumnGridView.class, new ArrayList<ColumnGridView>()).get(0);
        ((View) grid.getAdapter().getItem(1 + ShapeType.Circle.ordinal())).performClick();
        View circle = Robolectric.buildActivity(PresentationActivity.class, shadowOf(launcher).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        // A 1 in the circle's first row gives an area of π. At two decimals that is shown as 3.14.
        press(circle, "1");
        List<EditorPanel> panels = find(circle, EditorPanel.class, new ArrayList<EditorPanel>());
        // Circle rows use GeometryMeasure ordinals as ids, not RegularPolygonQuantity.
        select(panels.get(0), GeometryMeasure.Area.ordinal());
        assertEquals("3.14", result(panels.get(1)));
    }

    @Test
    public void interstitialBecomesDueAtEveryFifthCall() throws Exception
    {
        // The launcher is built first so AdManager is set up before its static fields are
        // overwritten.
        Robolectric.buildActivity(GeometryActivity.class).setup();
        Field due = AdManager.class.getDeclaredField("interstitialReady");
        due.setAccessible(true);
        // Resetting both statics by reflection stops calls made by earlier tests from shifting the
        // count.
        due.set(null, false);
        Field count = AdManager.class.getDeclaredField("showCount");
        count.setAccessible(true);
        count.set(null, 0);
        // Four calls from a zero count must leave the interstitial not due.
        for (int i = 0; i < 4; i++)
            AdManager.showInterstitialIfDue();
        assertFalse((Boolean) due.get(null));
        // The fifth call makes it due.
        AdManager.showInterstitialIfDue();
        // The stand-in never loads an ad, so it stays due.
        assertTrue((Boolean) due.get(null));
    }
}
